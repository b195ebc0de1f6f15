/*
 * Shows the messenger inbox: a paged list of conversation previews fetched from the server, plus a
 * horizontal strip of groups that are currently live, fetched over the socket connection. onResume
 * installs connect() as the list's load action and then triggers a refresh. connect posts paging
 * parameters, and parseData turns each reply into Message objects in messageArrayList, which the
 * anonymous DynamicListAdapter renders. Pull-to-refresh, resume and Firebase pushes all reload
 * through listView.refreshList. Tapping a row goes through startMessenger to a group screen or a
 * P2PMessenger screen. groupArrayList is rebuilt by refreshLiveChannels and read by the recycler
 * adapter that setUpStatusMsg creates once.
 */
package com.norvivia.newlms.Messenger;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.luseen.autolinklibrary.AutoLinkTextView;
import com.norvivia.newlms.Global;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.Objects.Group;
import com.norvivia.newlms.Objects.Image;
import com.norvivia.newlms.Objects.Socket.LiveMessage;
import com.norvivia.newlms.Objects.Socket.SocketConnection;
import com.norvivia.newlms.Objects.Socket.SocketParamsCreator;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.DynamicListAdapter;
import com.norvivia.newlms.Utils.DynamicRecyclerAdapter;
import com.norvivia.newlms.Utils.EndlessListView;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.MyBase64;
import com.norvivia.newlms.Utils.User;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Messages extends ManagedActivity {


    EndlessListView listView;
    SwipeRefreshLayout mSwipeRefreshLayout;

    DynamicListAdapter dynamicListAdapter;
    /**
     * Backs the list adapter and is also passed to listView's loading callbacks in connect().
     * Because it is final, the adapter and listView keep the same instance while pages are
     * appended to it.
     */
    final ArrayList<Message> messageArrayList = new ArrayList<>();
    /**
     * Cleared and refilled in place on every live-channel reply, because the recycler adapter
     * keeps this same instance.
     */
    final ArrayList<Group> groupArrayList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messages);

        listView = findViewById(R.id.ListView10);


        setTitle("Messenger");

        TextView empty = findViewById(R.id.empty_top);
        TextView emptyB = findViewById(R.id.empty_bottom);
        empty.setText("No messages here yet");

        emptyB.setText("Be the first to start a conversation");

        // Opens a group picker; the chosen group then opens its own messenger.
        findViewById(R.id.signupx).setOnClickListener((v) -> {
            new ActionUtil(this).selectGroup((group) -> {
                ((Group) group).startMessenger(this);
            });
        });

        mSwipeRefreshLayout = findViewById(R.id.activity_main_swipe_refresh_layout);

        // Plays a sound, then reloads through the load action installed in onResume; the spinner
        // is cleared by connect's success or error callback.
        mSwipeRefreshLayout.setOnRefreshListener(() -> {

            playsound(R.raw.pull_to_refresh_fast);
            listView.refreshList();
        });
        dynamicListAdapter = new DynamicListAdapter(messageArrayList, this) {
            @Override
            public View setUpView(View convertView, Object o, int position) {

                AutoLinkTextView comment = convertView.findViewById(R.id.comment);
                comment.setDisableClicks(true);
                TextView senderName = convertView.findViewById(R.id.senderName);
                TextView counter = convertView.findViewById(R.id.counter);
                TextView posteddate = convertView.findViewById(R.id.sender_time);

                CircleImageView senderImage = convertView.findViewById(R.id.senderImage);
                // Reads from messageArrayList by position instead of casting o, so the row shows
                // whatever is currently at that index.
                final Message m = (Message) messageArrayList.get(position);
                // The unread count arrives as a string and is shown as-is; Global.getIntegerValue
                // converts it for the badge test, so "3" shows the badge and "0" hides it.
                counter.setText(m.getUnreadCount());

                convertView.findViewById(R.id.counter_layout).setVisibility(Global.getIntegerValue(m.getUnreadCount()) > 0 ? View.VISIBLE : View.GONE);


                convertView.findViewById(R.id.livebtn).setVisibility(m.isGroupLive() ? View.VISIBLE : View.GONE);

                // Rows already read, or whose last message came from the current account, are
                // drawn grey; all others are black.
                if (m.isRead() || m.isMine(getMyAccountSingleton().getId())) {
                    senderName.setTextColor(getRealColor(R.color.caldroid_middle_gray));
                    comment.setTextColor(getRealColor(R.color.caldroid_middle_gray));
                } else {
                    senderName.setTextColor(getRealColor(R.color.black));
                    comment.setTextColor(getRealColor(R.color.black));

                }


                // An unread count above zero overrides the grey above, so a thread whose last
                // message was mine still shows black when replies are unread.
                if (Global.getIntegerValue(m.getUnreadCount()) > 0) {
                    senderName.setTextColor(getRealColor(R.color.black));
                    comment.setTextColor(getRealColor(R.color.black));
                }

                posteddate.setText(global.formatDate(m.getDate()));

                // The preview passes through createNewLine before fromHtml renders it.
                comment.setText(fromHtml(global.createNewLine(m.getMessagePreview())));

                senderName.setText(m.getUser().getFullName());

                // type 1: message sent by the school itself
                if (m.getType() == 1)
                    senderName.setText(getCurrentSchoolSingleton().getName());

                // Passes the row's position so deleteMsg can drop the same index once the server
                // replies. The button is hidden unless the account type equals ADMIN, ignoring
                // case.
                LinearLayout deleteLayout = convertView.findViewById(R.id.del_lay);
                deleteLayout.setOnClickListener((v) -> {

                    deleteMsg(m.getId(), position);
                });

                if (!getMyAccountSingleton().getType().equalsIgnoreCase("ADMIN"))
                    deleteLayout.setVisibility(View.GONE);


                // School messages (type 1) and server messages show the bundled logo; all others
                // load the sender's picture by URL, with a user placeholder.
                if (m.getType() == 1 || m.getIsServer()) {
                    senderImage.setImageResource(R.drawable.def_logo);
                } else {
                    global.loadWebImageWithPlaceholder(senderImage, m.getUser().getImageUrl(), Messages.this, R.drawable.user);
                }
                // The same handler is bound to the row, the comment text and the inner parent
                // layout, so a tap on any of them opens the conversation.
                convertView.setOnClickListener((v) -> startMessenger(m));
                comment.setOnClickListener((v) -> startMessenger(m));
                convertView.findViewById(R.id.parent).setOnClickListener((v) -> startMessenger(m));


                return convertView;
            }

            // Every row uses message_item, and isFiltered answers false for every item whatever
            // the constraint.
            @Override
            public int getView(int position, Object object) {

                return R.layout.message_item;
            }

            @Override
            public boolean isFiltered(Object o, String constraint) {
                return false;
            }
        };
        listView.setAdapter(dynamicListAdapter);
        mSwipeRefreshLayout.setNestedScrollingEnabled(true);
    }


    /**
     * Group messages load their group and open its messenger. Otherwise, if the current account is
     * an app manager and either side of the thread is the account with id "1", the code either
     * opens P2PMessenger directly or loads two users and calls sendMessage between them. Plain
     * type 0 messages open P2PMessenger with the displayed user. Type 1 messages that match none
     * of these branches open nothing, and any exception leaves the tap with no effect.
     */
    private void startMessenger(Message m) {
        try {
            if (m.getIsGroup()) {
                new ActionUtil(this).getGroup(m.getGroupID(),
                        (group) -> {
                            ((Group) group).startMessenger(this);
                        }, false, true, true, false);
            } else {
                Log.d("asfja;slfjas", m.getUser().getId() + ">>>" + m.getSenderId() + ">>" + m.getCounterPart().getId());
                // The displayed user is account "1". If the counterpart is me, a direct chat
                // opens. Otherwise the real sender is loaded, then account "1", and the sender's
                // sendMessage is called toward it.
                if (m.getUser().getId().equalsIgnoreCase("1") && getMyAccountSingleton().isAppManager()) {

                    if (m.getCounterPart().getId().equalsIgnoreCase(getMyAccountSingleton().getId())) {

                        User counterUser = m.getUser();
                        Intent intent = new Intent(this, P2PMessenger.class);
                        intent.putExtra("userid", counterUser.getId());
                        intent.putExtra("sender_id", m.getSenderId());

                        intent.putExtra("photo", counterUser.getImage());
                        intent.putExtra("username", counterUser.getFullName());
                        intent.putExtra("server", m.getIsServer());

                        startActivity(intent);


                    } else {
                        new ActionUtil(this).getUser(m.getSenderId(), "Loading user profile",
                                (user) -> {
                                    User from = ((User) user);
                                    new ActionUtil(this).getUser("1", "Loading admin profile",
                                            (user2) -> {
                                                from.sendMessage(this, "", (User) user2);

                                            }, false);
                                }, false);
                    }

                    return;
                }

                // Mirror case: account "1" is the counterpart. The direct chat opens only when the
                // displayed user is me; otherwise the displayed user and account "1" are loaded
                // and joined by sendMessage.
                if (m.getCounterPart().getId().equalsIgnoreCase("1") && getMyAccountSingleton().isAppManager()) {

                    if (m.getUser().getId().equalsIgnoreCase(getMyAccountSingleton().getId())) {

                        User counterUser = m.getUser();
                        Intent intent = new Intent(this, P2PMessenger.class);
                        intent.putExtra("userid", counterUser.getId());
                        intent.putExtra("sender_id", m.getSenderId());

                        intent.putExtra("photo", counterUser.getImage());
                        intent.putExtra("username", counterUser.getFullName());
                        intent.putExtra("server", m.getIsServer());

                        startActivity(intent);


                    } else {
                        new ActionUtil(this).getUser(m.getUser().getId(), "Loading user profile",
                                (user) -> {
                                    User from = ((User) user);
                                    new ActionUtil(this).getUser("1", "Loading admin profile",
                                            (user2) -> {
                                                from.sendMessage(this, "", (User) user2);

                                            }, false);
                                }, false);
                    }

                    return;
                }

                // Ordinary person-to-person thread. The displayed user's id, picture and name go
                // into the extras, together with the raw sender id and the server flag.
                if (m.getType() == 0) {

                    User counterUser = m.getUser();
                    Intent intent = new Intent(this, P2PMessenger.class);
                    intent.putExtra("userid", counterUser.getId());
                    intent.putExtra("sender_id", m.getSenderId());

                    intent.putExtra("photo", counterUser.getImage());
                    intent.putExtra("username", counterUser.getFullName());
                    intent.putExtra("server", m.getIsServer());

                    startActivity(intent);


                }
            }
        } catch (Exception e) {

        }


    }

    /**
     * position and maximum come from listView, so each call asks for the page after the rows
     * already loaded. On success, notifyLoadingStarted and onLoadingComplete bracket parseData's
     * append to the shared list. On error, the list shows its loading error and the spinner stops.
     */
    void connect() {
        InternetReader netReader = new InternetReader(getInstance());
        netReader.setUrl("schoolfunctions.php?readmsg=true");


        netReader.addParams("myid", getMyAccountSingleton().getId());
        netReader.addParams("school_id", getCurrentSchoolSingleton().getId());
        netReader.addParams("position", listView.getPosition());
        netReader.addParams("maximum", listView.getDataCount());

        netReader.setOnInternetCompleteListener((s) -> {
            listView.notifyLoadingStarted(messageArrayList);
            mSwipeRefreshLayout.setRefreshing(false);
            parseData(s);
            listView.onLoadingComplete(messageArrayList);
        });

        netReader.setProgressMessage("Deleting message. Please wait");
        // No progress dialog is shown for paging; the swipe spinner started in onResume is the
        // visible indicator.
        netReader.setShowProgress(false);
        netReader.setOnErrorListener(s -> {
            toast("Could not connect.");
            listView.showLoadingError();
            mSwipeRefreshLayout.setRefreshing(false);
        });
        netReader.start();
    }


    /**
     * The row is removed locally only after the server replies with success, and the reply text is
     * then shown in an alert. On a connection error the list is left as it was.
     */
    void deleteMsg(String id, int position) {
        InternetReader netReader = new InternetReader(getInstance());
        netReader.setUrl("schoolfunctions.php?delmsg=true");


        netReader.addParams("id", id);


        netReader.setOnInternetCompleteListener((s) -> {

            messageArrayList.remove(position);
            dynamicListAdapter.notifyDataSetChanged();
            showalert(s);
        });

        netReader.setProgressMessage("Deleting message. Please wait");
        netReader.setShowProgress(true);
        netReader.setOnErrorListener(s -> {
            toast("Could not connect.");

        });
        netReader.start();
    }

    /**
     * Appends one Message per element of the JSON array. The message field is Base64-decoded, and
     * a decoding failure leaves the text empty. A missing required key (id, status, isgroup,
     * group_id, unread, isserver) throws to the outer catch. That ends the loop and skips
     * notifyDataSetChanged, but rows added before it stay in the list.
     */
    void parseData(String result) {
        Message m;
        m = new Message();
        try {
            JSONArray jsonArray = new JSONArray(result);

            for (int counter = 0; counter < jsonArray.length(); counter++) {
                m = new Message();
                JSONObject JSO = jsonArray.getJSONObject(counter);
                String subject = "";
                try {
                    MyBase64 gen = new MyBase64();
                    subject = new String(MyBase64.decode(JSO.getString("message")));
                } catch (Exception e) {

                }
                m.setMessage(subject);
                m.setId(JSO.getString("id"));
                m.setStatus(JSO.getString("status"));
                m.setIsGroup(Global.toBoolean(JSO.getString("isgroup")));
                m.setGroupID(JSO.getString("group_id"));
                m.setUnreadCount(JSO.getString("unread"));
                m.setIsServer(Global.toBoolean(JSO.getString("isserver")));
                // islive is optional; without it the group-live flag keeps its default.
                try {
                    m.setGroupLive(Global.toBoolean(JSO.getString("islive")));

                } catch (Exception ee) {

                }


                // Sender and user fields sit in their own try, so if any of them is missing the
                // message is still added, only without a user or counterpart.
                try {
                    User user = new User();


                    User counternpartUser = new User();


                    user.setId(JSO.getString("senderid"));
                    m.setSenderId(JSO.getString("senderid"));
                    // sender id 0 marks a message from the school
                    if (user.getId().equalsIgnoreCase("0"))
                        m.setType(1);
                    else
                        m.setType(0);
                    user.setImage(JSO.getString("senderimage"));
                    user.setFirstName(JSO.getString("sendername"));


                    counternpartUser.setId(JSO.getString("userid"));
                    counternpartUser.setImage(JSO.getString("userimage"));
                    counternpartUser.setFirstName(JSO.getString("username"));



                    if (counternpartUser.getId().equalsIgnoreCase(getMyAccountSingleton().getId())) {
                        m.setUser(user);
                        m.setCounterPart(counternpartUser);

                    } else {
                        m.setUser(counternpartUser);
                        m.setCounterPart(user);

                    }
                } catch (Exception e) {

                }


                messageArrayList.add(m);

            }
            dynamicListAdapter.notifyDataSetChanged();
        } catch (JSONException e) {

        }

        messageArrayList.size();
        // Uses the total accumulated size, so an empty later page does not bring the empty state
        // back once earlier pages have loaded.
        if (messageArrayList.size() > 0) {

            findViewById(R.id.empty_Layout).setVisibility(View.GONE);
        } else {

            findViewById(R.id.empty_Layout).setVisibility(View.VISIBLE);
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_messages, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Opens a user finder and starts a conversation with only the first selected user.
        if (id == R.id.sendmessage) {
            new ActionUtil(this).showUserFinder((usersSelected) -> {
                User user = ((ArrayList<User>) usersSelected).get(0);
                user.sendMessage(this);

            });
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Installs the load action before refreshList so a resume refresh fetches through connect().
     */
    @Override
    public void onResume() {
        // Queued with post, so the spinner is turned on from the view's message queue rather than
        // mid-resume.
        mSwipeRefreshLayout.post(() -> mSwipeRefreshLayout.setRefreshing(true));
        listView.setLoadMoreAction(() -> {

            connect();
        });
        listView.refreshList();

        // The live-channel strip is refreshed on every resume, alongside the list.
        refreshLiveChannels();
        super.onResume();
    }


    @Override
    public void onFirebaseMessageReceived(Message message) {
        // A push only reloads the list from the server; the payload is not inserted directly.
        // Refresh errors are ignored so the base class still receives the message.
        try {

            listView.refreshList();
        } catch (Exception e) {

        }
        super.onFirebaseMessageReceived(message);
    }

    DynamicRecyclerAdapter liveChannelRecycler;

    /**
     * Sends an ALL_LIVE request tagged with my id over the shared socket. The reply's extra data
     * is a JSON array of groups with gid, name, image and live_title. The list is cleared before
     * parsing, so each reply replaces the strip. A parse error skips the label and adapter update
     * but keeps any groups already added.
     */
    public void refreshLiveChannels() {

        SocketParamsCreator socketParamsCreator = new SocketParamsCreator();

        SocketConnection.getInstance().sendMessage(
                socketParamsCreator.
                        add("type", LiveMessage.ALL_LIVE).
                        add("myid", getMyAccountSingleton().getId()).getParams(),
                (liveMessage) -> {

                    LiveMessage liveMessage11 = (LiveMessage) liveMessage;

                    try {
                        groupArrayList.clear();
                        JSONArray jsonArray = new JSONArray(liveMessage11.getExtraData());
                        int counter = 0;
                        for (; counter < jsonArray.length(); counter++) {
                            JSONObject JSO = jsonArray.getJSONObject(counter);
                            Group group = new Group();
                            group.setId(JSO.getString("gid"));
                            group.setName(JSO.getString("name"));
                            group.setImage(JSO.getString("image"));
                            group.setLiveTopic(JSO.getString(("live_title")));
                            groupArrayList.add(group);


                        }
                        findViewById(R.id.label).setVisibility(groupArrayList.size() > 0 ? View.VISIBLE : View.GONE);

                        setUpStatusMsg();
                    } catch (Exception e) {

                    }

                }
        );
    }


    /**
     * The adapter and its horizontal layout manager are created only on the first call; later
     * calls just notify, because the adapter already holds groupArrayList. Tapping a group loads
     * it and calls listenLive.
     */
    private void setUpStatusMsg() {
        RecyclerView recyclerView = findViewById(R.id.cycler);
        if (liveChannelRecycler == null) {

            liveChannelRecycler = new DynamicRecyclerAdapter(Messages.this, groupArrayList) {
                @Override
                public void getView(int position, Object object, View z) {
                    ImageView imageView = z.findViewById(R.id.imageView21);
                    TextView textView = z.findViewById(R.id.name);
                    Group group = (Group) object;
                    global.loadWebImage(imageView, Image.checkHttp(group.getImageUrl()), R.drawable.one_direction_blur, Messages.this);
                    textView.setText(group.getName());


                    z.setOnClickListener((g) -> new ActionUtil(Messages.this).getGroup(group.getId(), (group12) -> {

                        ((Group) group12).listenLive(Messages.this);
                    }, false));


                }

                @Override
                public int getLayout() {

                    return R.layout.group_item_live;
                }

                @Override
                public boolean isFiltered(Object o, String constraint) {
                    return false;
                }
            };
            recyclerView.setLayoutManager(liveChannelRecycler.getHorizontalLayoutManager());
            recyclerView.setAdapter(liveChannelRecycler);
        }

        liveChannelRecycler.notifyDataSetChanged();
    }
}
