/*
 * Shows one chat, either with a single peer or with a group, as a list of messages fetched page by
 * page from the server, and sends text, image and audio messages from a bottom input panel.
 * loadActivity reads the launch extras to choose the mode and may resolve the peer first. loadPage
 * then wires the list and calls connect, and parseData prepends each response into
 * messageArrayList behind one load-more row. Outgoing messages are appended to the same list at
 * once with a sending status; sendMessage uploads them and its callbacks mark each one sent or
 * retryable. Incoming push messages and live socket events are filtered by group or peer id and
 * are either appended here or passed to the hosting activity.
 */
package com.norvivia.newlms.Messenger;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.jean.jcplayer.JcPlayerView;
import com.github.clans.fab.FloatingActionButton;
import com.luseen.autolinklibrary.AutoLinkTextView;
import com.norvivia.newlms.Global;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.Objects.FileDownloader;
import com.norvivia.newlms.Objects.Group;
import com.norvivia.newlms.Objects.Image;
import com.norvivia.newlms.Objects.Post;
import com.norvivia.newlms.Objects.Socket.LiveMessage;
import com.norvivia.newlms.Objects.Socket.OnUIMessageReceivedListener;
import com.norvivia.newlms.Objects.Socket.SocketConnection;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Timeline.HashTagProcessor;
import com.norvivia.newlms.Utils.Attachment;
import com.norvivia.newlms.Utils.BaseFragment;
import com.norvivia.newlms.Utils.DynamicListAdapter;
import com.norvivia.newlms.Utils.DynamicMenuButton;
import com.norvivia.newlms.Utils.DynamicRecyclerAdapter;
import com.norvivia.newlms.Utils.ImageCompressionAsyncTask;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.MyBase64;
import com.norvivia.newlms.Utils.OnAlertButtonClickListener;
import com.norvivia.newlms.Utils.OnDynamicMenuClickListener;
import com.norvivia.newlms.Utils.TelegramPanel;
import com.norvivia.newlms.Utils.TelegramPanelEventListener;
import com.norvivia.newlms.Utils.User;

import info.abdolahi.CircularMusicProgressBar;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class P2PFragment extends BaseFragment implements TelegramPanelEventListener, OnUIMessageReceivedListener {

    /**
     * Set only in group mode, from the "data" extra, and left null in peer mode.
     */
    public Group currentGroup;
    public TelegramPanel mBottomPanel;
    /**
     * Launch flags read from the intent extras; each defaults to false, which gives a plain
     * one-to-one chat.
     */
    boolean isNotification = false;
    boolean isGroup = false, isServer = false;
    /**
     * While true, the next parseData replaces the whole list and scrolls to the bottom. connect's
     * success callback sets it false, so later pages are added above the list as older history.
     */
    private boolean isRefresh = true;
    /**
     * Ordered oldest to newest, with the load-more row at index 0 and the newest message last. The
     * adapter, the send path and the incoming-message path all share this one list.
     */
    public final ArrayList<Message> messageArrayList = new ArrayList<>();
    ListView listView;
    DynamicListAdapter messageAdapter;
    /**
     * A single sentinel Message that parseData marks with type 2 and keeps at index 0; the adapter
     * draws it as the load-more button.
     */
    final Message loadMore = new Message();
    /**
     * List size, including the load-more row, taken before a page is added. parseData uses it to
     * keep the old top message in view after prepending.
     */
    int oldListCount = 0;
    JcPlayerView jcPlayerView;
    /**
     * Preview text of the message being replied to, or empty when not replying. It is
     * Base64-encoded into the next outgoing message and then cleared.
     */
    String repliedMsg = "";
    /**
     * currentUser is the peer in a one-to-one chat and stays an empty User until it is resolved in
     * notification mode. senderAccount comes from the "sender" extra and, when present, replaces
     * the logged-in account as "me".
     */
    User currentUser = new User(), senderAccount;
    RecyclerView recyclerView;
    DynamicRecyclerAdapter dynamicRecyclerAdapter;
    AutoLinkTextView reason;
    SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Live socket events for the current group, shown in the horizontal recycler; only onLiveEnded
     * and onAttendanceChanged add to it.
     */
    final ArrayList<LiveMessage> attendanceLiveMessageArrayList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public int getLayout() {
        return R.layout.activity_p2_pmessenger;
    }

    /**
     * The panel gets this fragment as its listener, so attach, mic and send taps arrive in the
     * callbacks below.
     */
    @Override
    public void setUpView(View root) {
        mBottomPanel = new TelegramPanel(managedActivity, root.findViewById(R.id.bottompanel), this);
        jcPlayerView = root.findViewById(R.id.jcplayer);
        reason = root.findViewById(R.id.reason);
        loadActivity();
        // Registered only after the views exist and removed in onDestroyView, so socket callbacks
        // arrive only while the view is alive.
        SocketConnection.getInstance().registerUIListener(this);
    }

    /**
     * Unregisters from the shared socket connection before the view is torn down, which pairs with
     * the registration in setUpView.
     */
    @Override
    public void onDestroyView() {
        SocketConnection.getInstance().removeUIListener(this);
        super.onDestroyView();
    }

    /**
     * The fragment is configured from the hosting activity's intent extras, not from fragment
     * arguments.
     */
    Intent getIntent() {
        return managedActivity.getIntent();
    }

    /**
     * Reads every launch extra, picks peer, group or server mode, and starts the first page load,
     * either directly or after the peer is fetched. It then applies the input hint, any prefilled
     * text and the per-mode panel setup.
     */
    private void loadActivity() {
        final String sender = getIntent().getStringExtra("sender");
        if (sender != null) {
            // If the "sender" JSON fails to parse, senderAccount stays null and getSenderAccount
            // falls back to the logged-in account.
            try {
                senderAccount = new User(new JSONObject(sender));
            } catch (JSONException e) {
            }
        }
        isGroup = getIntent().getBooleanExtra("group", false);
        isServer = getIntent().getBooleanExtra("server", false);
        isNotification = getIntent().getBooleanExtra("isnotification", false);
        if (!isGroup) {
            currentUser = new User();
            // On a notification launch only the peer is fetched here. loadPage runs once the peer
            // is resolved.
            if (isNotification) {
                getUser(getIntent().getStringExtra("sender_id"));
            } else {
                // In direct launches the peer is built from the username, photo and userid extras
                // without a server call.
                currentUser.setFirstName(getIntent().getStringExtra("username"));
                currentUser.setImage(getIntent().getStringExtra("photo"));
                currentUser.setId(getIntent().getStringExtra("userid"));
                setTitle((currentUser.getFullName()));
                loadPage();
            }
        } else {
            try {
                // The "data" extra holds the group as JSON. If it does not parse, loadPage is not
                // called and no messages are fetched.
                JSONObject obj = new JSONObject(getIntent().getStringExtra("data"));
                currentGroup = new Group(obj);
                Group g = currentGroup;
                setTitle(g.getName());
                loadPage();
            } catch (JSONException e) {

            }
        }
        mBottomPanel.setHint("Type message");
        // An optional "hint" extra prefills the input with text the user can send or edit.
        try {
            String hint = getIntent().getStringExtra("hint");
            if (hint != null) {
                mBottomPanel.setText(hint);
            }
        } catch (Exception e) {
        }
        // Server chats show only the send button in the panel.
        if (isServer) {
            mBottomPanel.showOnlySendButton();
        }
        // These run right after the mode is chosen, so in notification mode they run before the
        // peer has been resolved.
        setUpEffects();
        setUpRecycler();
    }

    /**
     * Applies posting rules in group mode only. A canPost value that is empty or "true" leaves the
     * input unchanged. Any other value is treated as a restriction: admins keep the input with a
     * hint that reflects onlyAdminsCanPost, while everyone else sees that value in the reason view
     * and has the input hidden.
     */
    public void setUpEffects() {
        if (!isGroup) return;
        mBottomPanel.getEmojiEditText().setHint("Ask your questions here");
        reason.setAutoLinkOnClickListener((linkMode, text) -> {
            new HashTagProcessor(managedActivity).process(linkMode, text);
        });
        if (!currentGroup.getCanPost().equalsIgnoreCase("") && !currentGroup.getCanPost().equalsIgnoreCase("true") && !currentGroup.getCanPost().equalsIgnoreCase("")) {
            if (currentGroup.isAdmin(managedActivity)) {
                if (currentGroup.onlyAdminsCanPost()) {
                    mBottomPanel.getEmojiEditText().setHint("Set to only admins can post");
                } else {
                    mBottomPanel.getEmojiEditText().setHint("Any students can comment");
                }
            } else {
                reason.setText(currentGroup.getCanPost());
                mBottomPanel.getEmojiEditText().setVisibility(View.GONE);
            }
        }
    }

    /**
     * The identity treated as "me" when sending, when fetching history, and when deciding which
     * side a bubble is drawn on. The sender from the extras takes precedence over the logged-in
     * account.
     */
    public User getSenderAccount() {
        if (senderAccount != null) {
            return senderAccount;
        } else {
            return managedActivity.getMyAccountSingleton();
        }
    }

    /**
     * Prefers the toolbar_title view in this layout. If that lookup or the cast throws, the
     * hosting activity's title is set instead.
     */
    public void setTitle(CharSequence txt) {
        try {
            TextView t = (TextView) root.findViewById(R.id.toolbar_title);
            t.setText(txt);
        } catch (Exception e) {
            managedActivity.setTitle(txt);
        }
    }

    /**
     * Resolves the peer by id, showing a loading message. On the first resolution the list is not
     * yet wired, so loadPage wires it and fetches. Later calls, such as from pull-to-refresh, only
     * refetch page 0.
     */
    void getUser(String userId) {
        new ActionUtil(managedActivity).getUser(userId, "Loading messages", data -> {
            currentUser = (User) data;
            setTitle(currentUser.getFullName());
            if (listView == null) {
                loadPage();
            } else {
                connect(0);
            }
        }, false);
    }

    /**
     * Wires the message list, the swipe-to-refresh gesture and the send button, then starts the
     * first fetch.
     */
    void loadPage() {
        listView = root.findViewById(R.id.listView2);
        mSwipeRefreshLayout = root.findViewById(R.id.activity_main_swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(
                () -> {
                    // parseData always leaves the load-more row in the list, so this refetch runs
                    // only while the list is empty, for example after a failed first load.
                    // Otherwise the gesture just stops the spinner, and older history is reached
                    // through the load-more row.
                    if (messageArrayList.size() > 0) {
                        mSwipeRefreshLayout.setRefreshing(false);
                    } else {
                        managedActivity.playsound(R.raw.pull_to_refresh_fast);
                        isRefresh = true;
                        // A notification launch whose peer id is still empty retries the peer
                        // lookup instead of fetching with no peer.
                        if (!isGroup && isNotification && currentUser.getId().length() < 1) {
                            getUser(getIntent().getStringExtra("sender_id"));
                        } else {
                            connect(0);
                        }
                    }
                }
        );
        // Posting defers this until the layout is attached, so the refresh spinner is visible
        // during the first fetch.
        mSwipeRefreshLayout.post(() -> {
            mSwipeRefreshLayout.setRefreshing(true);
            connect(0);
        });

        // This button sends the typed text. It is tinted with the school theme colour, and a
        // missing or unparsable colour keeps the default tint.
        FloatingActionButton off = root.findViewById(R.id.copy);
        try {
            String theme = managedActivity.getCurrentSchoolSingleton().getTheme();
            int color = Color.parseColor(theme);
            off.setColorNormal(color);
        } catch (Exception e) {
        }
        off.setOnClickListener(view -> sendAction());
        // Tapping a row calls rePost, which resends only messages still marked as posting, so the
        // tap acts as a retry for pending or failed sends.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            try {
                rePost(messageArrayList.get(position));
            } catch (Exception e) {
            }
        });
    }

    /**
     * Sends the panel's current text with no attachment.
     */
    void sendAction() {
        String msg = mBottomPanel.getText();
        sendAction(null, null, msg);
    }

    /**
     * Builds a local Message that appears at once with status "Sending...". sendMessage posts it
     * with add=true so it is appended to the list, and then the input and reply banner are cleared
     * and the list scrolls to the end.
     */
    public void sendAction(File file, String type, String msg) {

        // attachments may be sent without any text
        if (msg.length() < 1 && file == null) return;
        Message message = new Message();
        message.setMessage(msg);
        message.setUser(getSenderAccount());
        // isPosting keeps the status line visible and lets a row tap retry, until the upload's
        // success callback clears it.
        message.setIsPosting(true);
        message.setStatus("Sending...");
        message.setFileAttachment(file);
        message.setAttachmentType(type);
        // The reply field is set on the message before sendMessage is called. The upload sends
        // the message's own reply, and the field also affects how the message is displayed.
        message.setReply(MyBase64.encode(repliedMsg));
        // Cleared right away so the next message does not carry the same quote.
        repliedMsg = "";
        sendMessage(message, true);
        mBottomPanel.setText("");
        root.findViewById(R.id.repliesx).setVisibility(View.GONE);
        scrollToBottom();
    }

    /**
     * Resends the same Message object with add=false, so no duplicate row is created and the
     * upload callbacks update the existing row.
     */
    void rePost(Message m) {
        if (m.isPosting()) {
            try {
                m.setStatus("Sending...");
                messageAdapter.notifyDataSetChanged();
                sendMessage(m, false);
            } catch (Exception ignored) {

            }
        }
    }

    /**
     * Builds a multipart upload. The text is Base64-encoded and flagged with encode=true, and the
     * message id goes as "unique". When add is true the message is appended after the upload
     * starts, and the callbacks update that same object wherever it sits in the list.
     */
    void sendMessage(Message msg, boolean add) {
        InternetReader i = new InternetReader(managedActivity);
        i.setShowProgress(false);
        i.setUrl("schoolfunctions.php?sendmsg=true");
        i.addParams("message", MyBase64.encode(msg.getMessage()));
        i.addParams("myid", msg.getUser().getId());
        i.addParams("userid", currentUser.getId());
        // The reply stored on the message is sent, so a retry keeps its own quote.
        i.addParams("reply", msg.getReply());
        i.addParams("unique", msg.getId());
        // When the sending identity is an app account, the logged-in user's id is also sent as
        // realid. parseData reads it back into userRealID, which server mode uses to open
        // profiles.
        if (getSenderAccount().isAppAccount()) {
            i.addParams("realid", managedActivity.getMyAccountSingleton().getId());
        }
        i.addParams("encode", "true");
        // If attaching the file throws, the request still goes out without it. A message with a
        // file must have a non-null attachment type, since the type is compared just below.
        if (msg.getFileAttachment() != null) {
            try {
                i.addInputStreamBody(msg.getFileAttachment());
            } catch (Exception ignored) {
            }
            if (msg.getAttachmentType().equalsIgnoreCase("IMAGE")) {
                i.addParams("image", "im");
            }
            i.addParams("attachmenttype", msg.getAttachmentType());
        }
        i.addParams("school_id", managedActivity.getCurrentSchoolSingleton().getId());
        // Group messages carry the group id; one-to-one messages send an empty groupid and reach
        // the peer through userid.
        if (isGroup) {
            i.addParams("group", "true");
            i.addParams("groupid", currentGroup.getId());
        } else {
            i.addParams("group", "false");
            i.addParams("groupid", "");
        }
        i.addParams("type", managedActivity.getMyAccountSingleton().getType());
        // On success the reply is cleared again, a sound plays, and isPosting is set false, which
        // hides the status line.
        i.setOnInternetCompleteListener(response -> {
            repliedMsg = "";
            managedActivity.playsound(R.raw.send_message);
            msg.setIsPosting(false);
            messageAdapter.notifyDataSetChanged();
        });
        // On failure isPosting stays true, so the row shows "Tap to retry" and a tap resends
        // through rePost.
        i.setOnErrorListener(response -> {
            msg.setStatus("Tap to retry");
            messageAdapter.notifyDataSetChanged();
        });
        i.uploadAllData();
        if (add) messageArrayList.add(msg);
        // The adapter does not exist until the first parseData. Until then the appended message
        // only sits in the list and is drawn when the adapter is created.
        try {
            messageAdapter.notifyDataSetChanged();
        } catch (Exception ignored) {
        }
        scrollToBottom();
    }

    /**
     * Scans from the newest entry backwards and returns the index of the first message with the
     * same id; entries whose id lookup throws are skipped. With no match it returns size-1. For
     * example, ids [a,b,c] give 1 for b and 2 for z, and an empty list gives -1.
     */
    public int getMessage(Message message, ArrayList<Message> messages) {
        for (int c = messages.size() - 1; c > -1; c--) {
            try {
                Message m = messages.get(c);
                if (message.getId().contentEquals(m.getId())) {
                    return c;
                }
            } catch (Exception ignored) {
            }
        }
        return messages.size() - 1;
    }

    /**
     * Fetches one page of messages. position is an offset into the history: 0 gives the newest
     * page, and loadMore passes the number of messages shown, not counting the load-more row.
     */
    void connect(final int position) {
        InternetReader internetReader = new InternetReader(managedActivity);
        internetReader.setUrl("schoolfunctions.php?readusermsg=true");
        // History is requested for the sending identity, with the page offset sent as a string.
        internetReader.addParams("id", getSenderAccount().getId());
        String id = String.valueOf(position);
        internetReader.addParams("position", id);
        // One-to-one fetches name the peer and the account type, while group fetches send only the
        // group id.
        if (!isGroup) {
            internetReader.addParams("peerid", currentUser.getId());
            internetReader.addParams("type", managedActivity.getMyAccountSingleton().getType());
        } else {
            internetReader.addParams("groupid", currentGroup.getId());
        }
        internetReader.addParams("school_id", managedActivity.getCurrentSchoolSingleton().getId());
        internetReader.setShowProgress(false);
        // isRefresh is cleared only after a successful parse, so any later load-more call appends
        // older pages. A failed fetch leaves both the list and isRefresh unchanged.
        internetReader.setOnInternetCompleteListener(response -> {
            mSwipeRefreshLayout.setRefreshing(false);
            parseData(response);
            isRefresh = false;
        });
        internetReader.setOnErrorListener(response -> {
            mSwipeRefreshLayout.setRefreshing(false);
            managedActivity.toast("Could not connect.");
        });
        internetReader.start();
    }

    /**
     * Turns one JSON page into Messages and merges it into messageArrayList, then creates or
     * refreshes the adapter and fixes the scroll position. The load-more row is removed first and
     * then added back at index 0. If a JSON element fails to parse, the loop stops, and the
     * messages already added stay in the list.
     */
    void parseData(String contents) {
        if (isRefresh) {
            messageArrayList.clear();
        }
        // Taken before the load-more row is removed, so the count includes that row.
        oldListCount = messageArrayList.size();
        if (messageArrayList.contains(loadMore)) {
            messageArrayList.remove(loadMore);
        }
        try {
            JSONArray array = new JSONArray(contents);
            for (int cx = 0; cx < array.length(); cx++) {
                Message m = new Message();
                JSONObject w = array.getJSONObject(cx);
                MyBase64 base64 = new MyBase64();
                // Message text arrives Base64-encoded and is turned into a String with the
                // platform default charset.
                byte[] val = base64.decode(w.getString("message"));
                String content = new String(val);
                m.setMessage(content);
                m.setId(w.getString("id"));
                m.setIsGroup(Global.toBoolean(w.getString("isgroup")));
                m.setGroupID(w.getString("group_id"));
                m.setAttachmentType(w.getString("type"));
                m.setUploadFilePath(w.getString("path"));
                m.setUploadFileSnapshot(w.getString("snapshot"));
                m.setEncoded(Global.toBoolean(w.getString("encoded")));
                m.setStatus(w.getString("status"));
                m.setReply(w.getString("reply"));
                m.setUserRealID(w.getString("realid"));
                String senderId = w.getString("sender_id");
                User user = new User();
                user.setId(senderId);
                user.setImage(w.getString("photo"));
                user.setFirstName(w.getString("firstname"));
                user.setLastname(w.getString("lastname"));
                m.setSenderId(senderId);
                // In groups each message shows its own sender. In a one-to-one chat, messages from
                // the peer keep the parsed user, and any other sender is shown as the local
                // sending identity, so those rows are drawn as mine.
                if (isGroup) {
                    m.setUser(user);
                } else {
                    if (senderId.equalsIgnoreCase(currentUser.getId())) {
                        m.setUser(user);
                    } else {
                        m.setUser(getSenderAccount());
                    }
                }
                String d = w.getString("date");
                m.setDate(d);
                // Each item is inserted at index 0, so the server's array must come newest first.
                // For example, with [m5,m6] shown and a page [m4,m3], the list becomes [m4,m5,m6],
                // then [m3,m4,m5,m6], and finally the load-more row is added in front.
                messageArrayList.add(0, m);
            }
        } catch (JSONException e) {
        }
        loadMore.setType(2);
        if (!messageArrayList.contains(loadMore)) {
            messageArrayList.add(0, loadMore);
        }
        // The adapter is created once, on the first parse, and bound to this same list, so later
        // changes only need notifyDataSetChanged.
        if (messageAdapter == null) {
            messageAdapter = new DynamicListAdapter(messageArrayList, managedActivity) {

                @Override
                public boolean isFiltered(Object object, String constraint) {
                    return false;
                }

                @Override
                public int getView(int position, Object object) {
                    return R.layout.new_messenger_item;
                }

                // In groups, tints the bubble with the sender's colour through a
                // LightingColorFilter that uses that colour as both multiply and add.
                private Drawable getColoredChatBubble(Message message) {
                    Drawable incomingBubble = ContextCompat.getDrawable(managedActivity, R.drawable.message_incoming_orange);
                    incomingBubble.setColorFilter(new LightingColorFilter(getColor(message), getColor(message)));
                    Log.d("adsfasdfasdf", "setting back " + getColor(message) + ">>>" + message.getUser().getFirstname());
                    return incomingBubble;
                }

                // Maps the user's stored colour value through the activity's getRealColor.
                private int getColor(Message message) {
                    String value = message.getUser().getColor();
                    return managedActivity.getRealColor(value);
                }

                // Rows are recycled, so all three variants are hidden first and exactly one is
                // shown again.
                @Override
                public View setUpView(View convertView, Object object, int position) {
                    convertView.findViewById(R.id.chata).setVisibility(View.GONE);
                    convertView.findViewById(R.id.chatb).setVisibility(View.GONE);
                    convertView.findViewById(R.id.loadmore).setVisibility(View.GONE);
                    final Message message = (Message) object;
                    View chatb = convertView.findViewById(R.id.chatb);
                    View chata = convertView.findViewById(R.id.chata);
                    // A loadMore row returns early, before any getUser() call. Tapping it swaps
                    // the button for a spinner and fetches the next page, starting after the
                    // messages shown.
                    if (message.getType() == 2) {
                        convertView.findViewById(R.id.loadmore).setVisibility(View.VISIBLE);
                        convertView.findViewById(R.id.ddd).setVisibility(View.VISIBLE);
                        convertView.findViewById(com.norvivia.app.diction.R.id.progress).setVisibility(View.GONE);
                        convertView.findViewById(R.id.ddd).setOnClickListener(view -> {
                            convertView.findViewById(com.norvivia.app.diction.R.id.progress).setVisibility(View.VISIBLE);
                            convertView.findViewById(R.id.ddd).setVisibility(View.GONE);
                            loadMore();
                        });
                        return convertView;
                    }
                    // Messages whose user id matches the sending identity use chatb, with the "Me"
                    // label and read receipts; all others use chata.
                    if (message.getUser().getId().matches(getSenderAccount().getId())) {
                        chatb.setVisibility(View.VISIBLE);
                        setUpChat(message, chatb, true);
                    } else {
                        chata.setVisibility(View.VISIBLE);
                        setUpChat(message, chata, false);
                    }
                    if (isGroup) {
                        ((LinearLayout) convertView.findViewById(R.id.orangebubble)).setBackground(getColoredChatBubble(message));
                        Log.d("asdfasdfasdf", "isgroup >>>" + isGroup);
                    }


                    // A long press anywhere on the row is routed to chata's long click, which
                    // vibrates and opens the options sheet. Short taps open the sheet directly.
                    chata.setOnLongClickListener(view -> {
                        showMoreOptions(message);
                        managedActivity.vibrate();
                        return true;
                    });
                    chatb.setOnLongClickListener(view -> {
                        chata.performLongClick();
                        return true;
                    });
                    convertView.setOnLongClickListener(view -> {
                        chata.performLongClick();
                        return true;
                    });
                    convertView.findViewById(R.id.top).setOnLongClickListener(view -> {
                        chata.performLongClick();
                        return true;
                    });
                    chata.findViewById(R.id.senderName).setOnLongClickListener(view -> {
                        chata.performLongClick();
                        return true;
                    });
                    chata.findViewById(R.id.comment).setOnLongClickListener(view -> {
                        chata.performLongClick();
                        return true;
                    });
                    chatb.findViewById(R.id.senderName).setOnLongClickListener(view -> {
                        chata.performLongClick();
                        return true;
                    });
                    chatb.findViewById(R.id.comment).setOnLongClickListener(view -> {
                        chata.performLongClick();
                        return true;
                    });
                    chata.setOnClickListener(view -> {
                        showMoreOptions(message);
                    });
                    chatb.setOnClickListener(view -> {
                        showMoreOptions(message);
                    });
                    chata.findViewById(R.id.senderName).setOnClickListener(view -> {
                        showMoreOptions(message);
                    });
                    chatb.findViewById(R.id.senderName).setOnClickListener(view -> {
                        showMoreOptions(message);
                    });
                    chatb.findViewById(R.id.comment).setOnClickListener(view -> {
                        showMoreOptions(message);
                    });
                    chatb.findViewById(R.id.comment).setOnClickListener(view -> {
                        showMoreOptions(message);
                    });
                    return convertView;
                }

                // Fills one bubble; b is true for my own messages. The whole body is guarded, so
                // an exception is logged and the row stays partly filled.
                private void setUpChat(final Message message, View view, boolean b) {
                    try {
                        TextView senderName = view.findViewById(R.id.senderName);
                        TextView replyTxtY = view.findViewById(R.id.replytxty);
                        // The reply is stored Base64-encoded and decoded only to show the quote;
                        // an empty reply hides the quote area.
                        if (message.getReply().length() > 0) {
                            view.findViewById(R.id.repliesy).setVisibility(View.VISIBLE);
                            replyTxtY.setText(MyBase64.decodeToString(message.getReply()));
                        } else {
                            view.findViewById(R.id.repliesy).setVisibility(View.GONE);
                        }
                        TextView senderTime = view.findViewById(R.id.sender_time);
                        AutoLinkTextView comment = view.findViewById(R.id.comment);
                        TextView status = view.findViewById(R.id.status);
                        ImageView image = view.findViewById(R.id.image);
                        senderName.setOnClickListener(view1 -> {
                            showOptions(message);
                        });
                        // Image and audio views start hidden and are shown again only for a
                        // matching attachment type.
                        image.setVisibility(View.GONE);
                        view.findViewById(R.id.audiowrapper).setVisibility(View.GONE);
                        comment.setAutoLinkOnClickListener((linkMode, text) -> {
                            new HashTagProcessor(managedActivity).process(linkMode, text);
                        });
                        ImageView readImg = view.findViewById(R.id.readimg);
                        // For my own messages the name reads "Me" and the receipt icon reflects
                        // isRead; for others the sender's full name is shown with no receipt.
                        if (b) {
                            readImg.setVisibility(View.VISIBLE);
                            senderName.setText("Me");
                            if (message.isRead()) {
                                readImg.setImageResource(R.drawable.message_got_read_receipt_from_target);
                            } else {
                                readImg.setImageResource(R.drawable.message_got_receipt_from_target);
                            }
                        } else {
                            senderName.setText(message.getUser().getFullName());
                            readImg.setVisibility(View.GONE);
                        }
                        try {
                            String date = message.getDate();
                            date = managedActivity.global.formatDate(date);
                            senderTime.setText(date);
                        } catch (Exception ignored) {
                        }
                        try {
                            comment.setText(message.getTrottledMessage());
                        } catch (Exception ignored) {
                        }
                        // Tapping the text calls trottledMessage on the message and redraws the
                        // list, so the text from getTrottledMessage can change between draws.
                        comment.setOnClickListener(vx -> {
                            message.trottledMessage();
                            messageAdapter.notifyDataSetChanged();
                        });
                        if (!message.getUser().getId().equalsIgnoreCase(getSenderAccount().getId())) {
                            try {
                                senderName.setText(message.getUser().getFullName());
                            } catch (Exception ignored) {
                            }
                        }
                        status.setText(message.getStatus());
                        // The status text is shown only while the message is still posting.
                        if (message.isPosting()) {
                            status.setVisibility(View.VISIBLE);
                        } else {
                            status.setVisibility(View.GONE);
                        }
                        // Attachment types are matched case-insensitively; any other type shows
                        // only the text.
                        if (message.getAttachmentType().equalsIgnoreCase("IMAGE")) {
                            setUpImage(message, view);
                        }
                        if (message.getAttachmentType().equalsIgnoreCase("AUDIO")) {
                            setUpAudio(message, view);
                        }
                    } catch (Exception e) {
                        Log.d("asdfjaslkfjasdf", "error in mssgr " + e.toString());
                    }
                }
            };
            listView.setAdapter(messageAdapter);
        } else {
            messageAdapter.notifyDataSetChanged();
        }
        // A refresh jumps to the newest message. A load-more keeps the old top message in place:
        // with oldListCount 21 (the load-more row plus 20 messages) and 20 new messages, the size
        // becomes 41 and selection 20 lands on the newest new message, just above the old ones.
        if (isRefresh) {
            scrollToBottom();
        } else {
            listView.setSelection(messageArrayList.size() - (oldListCount));
            oldListCount = messageArrayList.size();
        }
    }

    private void showMoreOptions(Message message) {
        showOptions(message);
    }

    /**
     * Builds the options sheet for one message. Reply comes first and Copy comes last, and the
     * middle entries depend on the mode and on whose message it is.
     */
    private void showOptions(Message message) {
        final ArrayList<DynamicMenuButton> list = new ArrayList<>();
        // Shows the reply banner with the full text, but stores only the preview as repliedMsg.
        // The banner's delete button hides it and drops the pending reply.
        list.add(new DynamicMenuButton("Reply Message", () -> {
            root.findViewById(R.id.repliesx).setVisibility(View.INVISIBLE);
            root.findViewById(R.id.repliesx).setVisibility(View.VISIBLE);
            ((TextView) root.findViewById(R.id.replytxtx)).setText(message.getMessage());
            repliedMsg = message.getMessagePreview();
            root.findViewById(R.id.delete).setOnClickListener(view -> {
                root.findViewById(R.id.repliesx).setVisibility(View.GONE);
                repliedMsg = "";
            });
        }));
        if (!isServer) {
            OnDynamicMenuClickListener startMessenger = () -> {
                startMessenger(message.getUser());
            };
            // In groups, only other people's messages offer a private chat and their profile. Ban
            // is added when the viewer is a group admin or an app manager, and it runs only after
            // the confirmation alert.
            if (isGroup) {
                if (!message.isMine(getSenderAccount().getId())) {
                    list.add(new DynamicMenuButton("Private Message", startMessenger));
                    list.add(new DynamicMenuButton("View profile", () -> {
                        message.getUser().viewProfile(managedActivity);
                    }));
                    if (currentGroup.isAdmin(managedActivity.getMyAccountSingleton().getId()) || managedActivity.getMyAccountSingleton().isAppManager()) {
                        list.add(new DynamicMenuButton("Ban account", () -> {
                            managedActivity.showAlert("Are you sure you want to ban this student?", "BAN", "CANCEL", new OnAlertButtonClickListener() {
                                @Override
                                public void onSelect() {
                                    banUser(message.getUser());
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                        }));
                    }
                }
            } else {
                // One-to-one chats: my messages open my own profile, and the peer's messages offer
                // a private chat or the peer's profile.
                if (message.isMine(getSenderAccount().getId())) {
                    list.add(new DynamicMenuButton("View profile", () -> {
                        getSenderAccount().viewProfile(managedActivity);
                    }));
                } else {
                    list.add(new DynamicMenuButton("Private Message", startMessenger));
                    list.add(new DynamicMenuButton("View profile", () -> {
                        currentUser.viewProfile(managedActivity);
                    }));
                }
            }
        } else {
            // Server chats offer a profile only when the realid parses to a positive number, and
            // the user is fetched before the profile is shown.
            if (Global.getIntegerValue(message.getUserRealID()) > 0) {
                list.add(new DynamicMenuButton("View profile", () -> {
                    new ActionUtil(managedActivity).getUser(message.getUserRealID(), "Loading profile", (data -> {
                        User x = (User) data;
                        x.viewProfile(managedActivity);
                    }), false);
                }));
            }
        }
        list.add(new DynamicMenuButton("Copy Message", () -> {
            managedActivity.copyToClipBoard(message.getMessage(), "Message copied to clipboard");
        }));
        if (list.size() > 0) {
            managedActivity.showBottomSheet("Message Options", list, R.drawable.def_logo);
        }
    }

    /**
     * Fetches the full user by id before opening a chat, since parsed message users carry only id,
     * photo and names.
     */
    private void startMessenger(User x) {
        new ActionUtil(managedActivity).getUser(x.getId(), "Loading profile", data -> {
            User user = (User) data;
            user.sendMessage(managedActivity);
        }, false);
    }

    /**
     * Posts the group and user ids with a blocking progress message and shows an alert when done.
     */
    final void banUser(final User x) {
        InternetReader reader = new InternetReader(managedActivity);
        reader.setUrl("functions.php?banuserfromgroup=true");
        reader.addParams("groupid", currentGroup.getId());
        reader.addParams("userid", x.getId());
        reader.setOnInternetCompleteListener(response -> managedActivity.showalert("User has been banned"));
        reader.setProgressMessage("Updating channel settings");
        reader.setShowProgress(true);
        reader.setOnErrorListener(response -> managedActivity.toast("Could not connect."));
        reader.start();
    }

    /**
     * Requests the page after every listed entry except the load-more row; with that row plus 20
     * messages, this calls connect(20). Messages sent locally are counted too.
     */
    private void loadMore() {
        connect(messageArrayList.size() - 1);
    }

    /**
     * A tap on an uploaded clip that is not yet on disk downloads it to its download path, showing
     * a progress ring, and plays it when the download finishes. A clip already downloaded, or a
     * local clip not yet uploaded, plays at once.
     */
    private void setUpAudio(Message thisMessage, View chat) {
        chat.findViewById(R.id.audiowrapper).setVisibility(View.VISIBLE);
        final ImageView playOrDownload = chat.findViewById(R.id.play_download);
        chat.findViewById(R.id.audiowrapper).setOnClickListener(view -> {
            if (thisMessage.isAttachmentUploaded()) {
                if (!thisMessage.getDownloadPath().exists()) {
                    final CircularMusicProgressBar image = chat.findViewById(R.id.album_art);
                    image.startIndeterminate();
                    image.setVisibility(View.VISIBLE);
                    playOrDownload.setVisibility(View.GONE);
                    // The downloader's callbacks are switched to the UI thread. Progress from 1 to
                    // 99 is shown on the ring, and 100 or more hides it.
                    new FileDownloader(managedActivity, Image.checkHttp(thisMessage.getUploadFilePath()), (bitmap, path) -> {
                        managedActivity.runOnUiThread(() -> {
                            image.setVisibility(View.GONE);
                            playOrDownload.setVisibility(View.VISIBLE);
                            playOrDownload.setImageResource(R.drawable.inline_audio_play_normal);
                            playAudio(chat, thisMessage);
                        });
                    }, errorMessage -> {
                        managedActivity.runOnUiThread(() -> {
                            image.setVisibility(View.GONE);
                            playOrDownload.setVisibility(View.VISIBLE);
                            managedActivity.toast("Could not download file...");
                        });
                    }, size -> {
                        managedActivity.runOnUiThread(() -> {
                            managedActivity.runOnUiThread(() -> {
                                image.stopIndeterminate();
                                if (size >= 1 && size < 100) {
                                    image.setValue(size);
                                }
                                if (size >= 100) {
                                    image.setVisibility(View.GONE);
                                }
                            });
                        });
                    }, false, false).setHttp(true).setPath(thisMessage.getDownloadPath().getAbsolutePath()).run();
                } else {
                    playAudio(chat, thisMessage);
                }
            } else {
                playAudio(chat, thisMessage);
            }
        });
    }

    /**
     * Plays the local file for an unsent attachment and the download path for an uploaded one. The
     * path goes both to the activity's player, with this row's seek bar, and to the fragment's
     * jcPlayerView.
     */
    void playAudio(View chat, Message thisMessage) {
        SeekBar b = chat.findViewById(R.id.progressBar12);
        String audio = thisMessage.getDownloadPath().getPath();
        if (!thisMessage.isAttachmentUploaded()) {
            audio = thisMessage.getFileAttachment().getAbsolutePath();
        }
        managedActivity.playAudioFromActivity(new Post(), audio, b, false);
        new ActionUtil(managedActivity).playAudio(audio, "New Audio", jcPlayerView, true);
        Log.d("adlkjadsfasd", "playing aduio " + audio);
    }

    /**
     * An uploaded image loads from its URL with a blurred placeholder, and a tap opens the URL. A
     * local image is decoded from its file on the calling thread, and a tap opens that file.
     */
    private void setUpImage(final Message thisMessage, View view) {

        ImageView imageView = view.findViewById(R.id.image);
        imageView.setVisibility(View.VISIBLE);
        if (thisMessage.isAttachmentUploaded()) {
            managedActivity.global.loadWebImage(imageView, Image.checkHttp(thisMessage.getUploadFilePath()), R.drawable.one_direction_blur, managedActivity);
            imageView.setOnClickListener((View.OnClickListener) v -> managedActivity.viewImage(Image.checkHttp(thisMessage.getUploadFilePath())));
        } else {
            imageView.setImageBitmap(BitmapFactory.decodeFile(thisMessage.getFileAttachment().getAbsolutePath()));
            imageView.setOnClickListener((View.OnClickListener) v -> managedActivity.viewImage(thisMessage.getFileAttachment().getAbsolutePath(), true));
        }
    }

    /**
     * Runs on the UI thread. It selects the last index, then one past it, and the second call is
     * guarded.
     */
    private void scrollToBottom() {
        managedActivity.runOnUiThread(() -> {
            listView.setSelection(messageArrayList.size() - 1);
            try {
                listView.setSelection(messageArrayList.size());
            } catch (Exception ignored) {
            }
        });
    }

    /**
     * Posts a new group announcement with a blocking progress message, and on success
     * refreshChannel reopens the channel.
     */
    private void updateAnnoucement(String message) {
        InternetReader i = new InternetReader(managedActivity);
        i.setOnInternetCompleteListener((String response) -> refreshChannel());
        i.addParams("groupid", currentGroup.getId());
        i.addParams("message", message);
        i.setUrl("functions.php?setgroupnotification=true");
        i.setShowProgress(true);
        i.setProgressMessage("Updating Announcement");
        Log.d("ssssss", "current url is " + i.getUrl());
        i.start();
        i.setOnErrorListener(response -> {

        });
    }

    @Override
    public void onEmojiClicked() {

    }

    @Override
    public void onAttachClicked() {
        new ActionUtil(managedActivity).showAttachmentDialog(false, false, attachment -> {

        }, true);
    }

    /**
     * Offers audio files plus a "Record Audio" entry; a picked file is sent through
     * onAudioRecorded.
     */
    @Override
    public void onMicClicked() {
        new ActionUtil(managedActivity).showFileSelectionOption(Attachment.AUDIO_FILTER, new DynamicMenuButton("Record Audio", () -> {
            new ActionUtil(managedActivity).openAudioRecorder();
        }), o -> {
            onAudioRecorded((Attachment) o);
        });
    }

    @Override
    public void onSendClicked() {
        sendAction();
    }


    /**
     * Same as the two-argument form, with the incoming sound enabled.
     */
    public void onFirebaseMessageReceived(final Message message) {
        onFirebaseMessageReceived(message, true);
    }

    /**
     * Accepts three cases here: a group message for this group that is not from me, a server
     * message from the current peer, and a one-to-one message from the current peer, whose user is
     * replaced by currentUser. Anything else, including an exception while checking, falls through
     * to the activity's processFirebaseMessage.
     */
    public void onFirebaseMessageReceived(final Message message, boolean playsound) {
        Log.d("asdf;alsdfkjas", "new message " + message.getUser().getId() + ">>" + currentUser.getId() + ">>>" + message.getCounterPart().getId() + ">>>" + message.getSenderId());
        try {
            if (message.getIsGroup()) {
                if (isGroup) {
                    if (currentGroup.getId().equalsIgnoreCase(message.getGroupID())) {
                        if (!message.getSenderId().equalsIgnoreCase(getSenderAccount().getId())) {
                            messageArrayList.add(message);
                            messageAdapter.notifyDataSetChanged();
                            scrollToBottom();
                            if (playsound) {
                                managedActivity.playsound(R.raw.incoming);
                            }
                            return;
                        }
                    }
                }
            }
            if (message.getIsServer()) {
                if (message.getSenderId().equalsIgnoreCase(currentUser.getId())) {
                    messageArrayList.add(message);
                    messageAdapter.notifyDataSetChanged();
                    scrollToBottom();
                    if (playsound) {
                        managedActivity.playsound(R.raw.incoming);
                    }
                    return;
                }
            }
            if (!message.getIsGroup() && message.getUser().getId().equalsIgnoreCase(currentUser.getId())) {
                message.setUser(currentUser);
                Log.d("asdf;alsdfkjas", "refreshing adapter");
                messageArrayList.add(message);
                messageAdapter.notifyDataSetChanged();
                scrollToBottom();
                if (playsound) {
                    managedActivity.playsound(R.raw.incoming);
                }
                return;
            }
        } catch (Exception ignored) {
        }
        try {
            managedActivity.processFirebaseMessage(message);
        } catch (Exception ignored) {
        }
    }

    public void play(View view) {

    }

    @Override
    public void refreshFragment() {

    }

    public void updateActivityFromAttachment(Attachment attachment) {

    }

    /**
     * Normalizes the path to an absolute one and sends the file with no text.
     */
    public void onAudioRecorded(Attachment attachment) {
        File f = new File(attachment.getFilePath());
        attachment.setFilePath(f.getAbsolutePath());
        sendAction(f, attachment.getType(), "");
    }

    /**
     * Compresses the image in the background, then points the attachment at the compressed file
     * and sends that file with no text.
     */
    public void onImageSelected(final Attachment attachment) {
        new ImageCompressionAsyncTask(attachment.getFileName()) {
            @Override
            protected void onPostExecute(File file) {
                attachment.setFilePath(file.getAbsolutePath());
                sendAction(file, attachment.getType(), "");
            }
        }.execute(attachment.getFilePath());
    }

    /**
     * Sets up the horizontal strip that shows live events, backed by
     * attendanceLiveMessageArrayList.
     */
    private void setUpRecycler() {
        recyclerView = root.findViewById(R.id.recycler);
        dynamicRecyclerAdapter = new DynamicRecyclerAdapter(managedActivity, attendanceLiveMessageArrayList
        ) {
            @Override
            public boolean isFiltered(Object object, String s) {
                return false;
            }

            @Override
            public int getLayout() {
                return R.layout.socket_attendance_item_rec;
            }

            @Override
            public void getView(int position, Object object, View view) {
                LiveMessage message = (LiveMessage) object;
                TextView textView = view.findViewById(R.id.content);
                textView.setText(message.getMessage());
            }
        };
        recyclerView.setAdapter(dynamicRecyclerAdapter);
        recyclerView.setLayoutManager(dynamicRecyclerAdapter.getHorizontalLayoutManager());
    }

    /**
     * Refetches the group, opens a new messenger for it, and finishes the current activity so the
     * new settings show.
     */
    private void refreshChannel() {
        new ActionUtil(managedActivity).getGroup(currentGroup.getId(), o -> {
            ((Group) o).startMessenger(managedActivity);
            managedActivity.finish();
        }, false, true, true, false);
    }

    @Override
    public void onUpdate(LiveMessage message) {

    }

    /**
     * Skipped when hosted by P2PMessenger. Otherwise only events for the current group are added;
     * in peer mode currentGroup is null, the check throws, and the error is swallowed, so nothing
     * is added.
     */
    @Override
    public void onLiveEnded(LiveMessage message) {
        if (managedActivity instanceof P2PMessenger) return;
        try {
            if (message.getGroupid().equals(currentGroup.getId())) {
                attendanceLiveMessageArrayList.add(message);
                refreshRecycler();
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onPostRefresh(LiveMessage liveMessage) {

    }

    @Override
    public void onNewLiveStarted(LiveMessage message) {

    }

    /**
     * Lets other code redraw the list and jump to the newest message, with any failure ignored.
     */
    public void refreshList() {
        try {
            messageAdapter.notifyDataSetChanged();
            listView.setSelection(messageArrayList.size() - 1);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onMoveSlide(String groupid, int position) {

    }

    /**
     * Redraws the strip and scrolls smoothly to the newest event.
     */
    void refreshRecycler() {
        dynamicRecyclerAdapter.notifyDataSetChanged();
        recyclerView.smoothScrollToPosition(attendanceLiveMessageArrayList.size() - 1);
    }


    /**
     * Uses the same host check and group filter as onLiveEnded.
     */
    @Override
    public void onAttendanceChanged(LiveMessage message) {
        if (managedActivity instanceof P2PMessenger) return;
        try {
            if (message.getGroupid().equals(currentGroup.getId())) {
                attendanceLiveMessageArrayList.add(message);
                refreshRecycler();
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onLiveCheck(LiveMessage message) {

    }

    @Override
    public void onScreenUpdated(LiveMessage message) {

    }

    @Override
    public void onCommentReceived(LiveMessage message) {

    }

    @Override
    public void onConnected() {

    }

    @Override
    public void onDisconnected() {

    }
}
