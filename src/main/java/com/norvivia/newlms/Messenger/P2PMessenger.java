/*
 * Runs the chat screen for a single user, a group or a server conversation, chosen from the
 * launching intent's extras, and hosts a P2PFragment that does the messaging itself. loadActivity
 * reads the extras, loads the fragment, and fills the toolbar title, image and subtitle (last seen
 * for a user, online count for a group). Incoming Firebase messages, recorded audio and selected
 * images are passed on to that fragment. For groups it shows a Base64-decoded announcement banner,
 * may preview a linked post, and shows or hides a live-session card as live events arrive. Admin
 * menu actions reopen the channel through refreshChannel, and onDestroy always posts a leave-chat
 * request.
 */
package com.norvivia.newlms.Messenger;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.luseen.autolinklibrary.AutoLinkTextView;
import com.norvivia.newlms.DashBoard.News;
import com.norvivia.newlms.Global;
import com.norvivia.newlms.Groups.AudioPlayerActivity;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.Objects.Group;
import com.norvivia.newlms.Objects.Image;
import com.norvivia.newlms.Objects.Post;
import com.norvivia.newlms.Objects.Socket.LiveMessage;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Timeline.HashTagProcessor;
import com.norvivia.newlms.Utils.Attachment;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.MyBase64;
import com.norvivia.newlms.Utils.OnAlertButtonClickListener;
import com.norvivia.newlms.Utils.StringSelectionListener;
import com.norvivia.newlms.Utils.User;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends AudioPlayerActivity, which supplies the player view, the global helper, the account
 * singleton and the callbacks overridden below.
 */
public class P2PMessenger extends AudioPlayerActivity
{
    /**
     * Created in loadActivity; every forwarding callback dereferences it, so they rely on onCreate
     * having run first.
     */
    P2PFragment p2PFragment;
    boolean isNotification=false;
    /**
     * Both are read from the "group" and "server" extras and decide which toolbar image, menu and
     * onResume behaviour apply.
     */
    boolean isGroup=false,isServer=false;
    /**
     * currentUser starts as a blank User and is replaced once the chat partner is known;
     * senderAccount stays null unless the "sender" extra parses.
     */
    User currentUser=new User(),senderAccount;
    /**
     * Set only on the group path, from the "data" extra; the group code paths below dereference
     * it.
     */
    Group currentGroup;
    Toolbar toolbar;
    AutoLinkTextView notificationText;
    View notificationView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_p2_pmessenger_fragment_loader);
        // Views are looked up before loadActivity because it writes to notificationText and
        // notificationView straight away.
        jcPlayerView=findViewById(R.id.jcplayer);
        toolbar=findViewById(R.id.toolbar);
        notificationText=findViewById(R.id.not_text);
        notificationView=findViewById(R.id.notification);
        loadActivity();



    }

    private void loadActivity() {
        // The "sender" extra is parsed as JSON for the account being chatted as; id "1" switches
        // the banner to the app-name message and hides the post preview.
        String senderBase64=getIntent().getStringExtra("sender");
        if(senderBase64!=null)
        {
            try {
                JSONObject senderOb=new JSONObject(senderBase64);
                senderAccount=new User(senderOb);
               if(senderAccount.getId().equalsIgnoreCase("1"))
               {
                   notificationText.setText("You are now chatting as "+getString(R.string.app_name));
                   findViewById(R.id.preview).setVisibility(View.GONE);
                    // At this point currentUser is still the blank default; the same check further
                    // down calls joinConversation again after the intent's user fields have been
                    // set.
                    joinConversation();
               }
            } catch (JSONException e) {

            }
        }
        // The banner is shown only when the effective sender, from getSenderAccount, is the app
        // account; setUpEffects later overrides this for groups.
        notificationView.setVisibility(getSenderAccount().isAppAccount()?View.VISIBLE:View.GONE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        CircleImageView userImage=findViewById(R.id.senderImage);
          // The fragment is loaded before the extras are read, so it exists even when group or
          // user parsing fails.
          p2PFragment=new P2PFragment();
        loadFragment(p2PFragment,R.id.empty);
        isGroup=getIntent().getBooleanExtra("group",false);
        isServer=getIntent().getBooleanExtra("server",false);
        isNotification=getIntent().getBooleanExtra("isnotification",false);
        if (!isGroup) {
            currentUser=new User();
            // A notification only carries "sender_id", so getUser fetches the profile
            // asynchronously and fills in the title, image and last seen later. Otherwise the
            // username, photo and userid extras build the user directly, with the whole username
            // stored as the first name.
            if(isNotification)
                getUser(getIntent().getStringExtra("sender_id"));
            else
            {
                currentUser.setFirstName(getIntent().getStringExtra("username"));
                currentUser.setImage(getIntent().getStringExtra("photo"));
                currentUser.setId(getIntent().getStringExtra("userid"));
                setTitle(currentUser.getFullName());
                loadPage();
            }
            // On the notification path currentUser is still blank here, so this first image load
            // shows the placeholder until getUser reloads it for non-server chats.
            if(isServer)
                 userImage.setImageResource(R.drawable.def_logo);
            else
                global.loadWebImage(userImage,currentUser.getImageUrl(),this,R.drawable.user,50);
        }
        else {
            try {
                // If "data" is not valid JSON the exception is swallowed and currentGroup stays
                // null.
                currentGroup=new Group(new JSONObject(getIntent().getStringExtra("data")));
                global.loadWebImage(userImage,currentGroup.getImageUrl(),this,R.drawable.user,50);
                setTitle(currentGroup.getName());
                loadPage();
            } catch (JSONException e) {

            }
        }
        // Tapping anywhere on the toolbar opens the group page or the partner's profile.
        toolbar.setOnClickListener(v ->
        {
            if(isGroup)
            currentGroup.viewGroup(this);
            else
                currentUser.viewProfile(this);
        });
        if(senderBase64!=null)
        {
            try {
                if(senderAccount.getId().equalsIgnoreCase("1"))
                    joinConversation();
            } catch (Exception e) {

            }
        }
       setUpEffects();
       if(isGroup) {
           // Any callback value other than "false" (case-insensitive) counts as a running live
           // session and reveals the card that opens it.
           new ActionUtil(this).confirmLive(currentGroup.getId(), o ->
           {
               if (!((String) o).equalsIgnoreCase("false")) {
                   findViewById(R.id.cardview).setVisibility(View.VISIBLE);
                   findViewById(R.id.cardview).setOnClickListener(v ->
                           currentGroup.listenLive(this));
               }
           });
       }

    }

    private void setUpEffects() {
        if(isGroup)
        {
            findViewById(R.id.preview).setVisibility(View.GONE);
            // Links in the announcement banner are handed to HashTagProcessor, which receives both
            // the link type and its text.
            notificationText.setAutoLinkOnClickListener((type, text) -> new HashTagProcessor(this).process(type,text));
            // The group notification is stored Base64-encoded; an empty value hides the banner
            // entirely.
            if(!currentGroup.getNotification().equalsIgnoreCase("")){
                notificationView.setVisibility(View.VISIBLE);
                notificationText.setText(MyBase64.decodeToString(currentGroup.getNotification()));
                loadNotificationImage();

            }
            else
                notificationView.setVisibility(View.GONE);


        }
    }
    private void loadNotificationImage() {
        String text=MyBase64.decodeToString(currentGroup.getNotification());
        // Only the first "#post/" tag is used: a decoded "See #POST/42 today" is lowercased, split
        // on "#post/" into "42 today", then split on a space into id "42".
        if(text.toLowerCase().contains("#post/"))
        {
            String lowerCase=text.toLowerCase();
            String splitter="#post/";
            String newsId=Global.split(Global.split(lowerCase,splitter)[1]," ")[0];
            new ActionUtil(this).fetchNews(newsId,o ->
            {
                News news=(News)o;
                // The preview card appears only when the fetched news item has a non-empty image;
                // tapping it opens that item's content.
                if(news.getImage().length()>0)
                {
                    ImageView image=findViewById(R.id.previewimage);
                    global.loadWebImage(image,Image.checkHttp(news.getImage()),R.drawable.one_direction_blur,this);
                    findViewById(R.id.preview).setVisibility(View.VISIBLE);
                    findViewById(R.id.preview).setOnClickListener(v -> news.viewContent(this));
                }
            },false,"");

        }
    }

    /**
     * Falls back to the signed-in account singleton when no parsable "sender" extra was supplied.
     */
    public User getSenderAccount() {
        if(senderAccount!=null)
            return senderAccount;
        else
            return getMyAccountSingleton();
    }

    @Override
    public void setTitle(CharSequence title) {
        try {
            ((TextView)findViewById(R.id.toolbar_title)).setText(title);
        } catch (Exception e) {
            super.setTitle(title);
        }
    }

    void loadPage()
    {

    }
    void getUser(String userId)
    {
        // The callback replaces currentUser, then sets the title, photo and last-seen line; server
        // chats skip the photo and last-seen steps, keeping the logo.
        new ActionUtil(this).getUser(userId,"Loading messages",o ->
        {
            User user=(User)o;
            currentUser=user;
            setTitle(currentUser.getFullName());
            if(!isServer)
            {
                global.loadWebImage(findViewById(R.id.senderImage),currentUser.getImageUrl(),this,R.drawable.user,50);
                getLastSeen();
            }
            loadPage();
        },false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Server chats return true with no items inflated. Group admins get the group menu, with
        // the admin toggle checked from onlyAdminsCanPost. Anyone else gets the plain menu only
        // when the signed-in account is a school owner.
        if(isServer)
        {

            return true;
        }
        if(isGroup&&currentGroup.isAdmin(this)) {
            getMenuInflater().inflate(R.menu.menu_p2_pmessenger_groups, menu);
            menu.findItem(R.id.admin).setChecked(currentGroup.onlyAdminsCanPost());
            return true;
        }

       if( getMyAccountSingleton().isSchoolOwner())
        getMenuInflater().inflate(R.menu.menu_p2_pmessenger,menu);
       return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id=item.getItemId();
        if(id==R.id.banned) {
            currentGroup.viewBannedUsers(this);
            return true;
        }
        if(id==R.id.announcement){
            // Opens an editor pre-filled with the current decoded announcement; confirming sends
            // the new text, while cancelling does nothing.
            getLargeFormattedText(MyBase64.decodeToString(currentGroup.getNotification()),"Type announcement here", new StringSelectionListener() {
                @Override
                public void onSelection(String text) {
                    updateAnnoucement(text);
                }

                @Override
                public void onCancel() {

                }
            },"Edit Announcement", true);
            return true;
        }
        if(id==R.id.startlive){
            return true;
        }
        if(id==R.id.admin){
            // The check mark is flipped before the request so the new state is what gets sent; on
            // success an alert offers Refresh, which reloads the channel.
            item.setChecked(!item.isChecked());
            new ActionUtil(this).updateAdminPosting(currentGroup, item.isChecked(), o ->
            {
                showAlert("Channel updated", new OnAlertButtonClickListener() {
                    @Override
                    public void onSelect() {
                        refreshChannel();
                    }

                    @Override
                    public void onCancel() {

                    }
                },"Refresh");

            });
            return true;
        }
        if(id==R.id.reload){
            refreshChannel();
            return true;
        }

        if(id==R.id.admin) {
            new ActionUtil(this).getUser("1", "Loading admin profile", o ->
            {
                User admin = (User) o;
                finish();
                currentUser.sendMessage(this, "", admin);
            }, false);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts the group id and the raw announcement text; on completion refreshChannel reopens the
     * messenger so the banner shows the saved value.
     */
    private void updateAnnoucement(String text) {
        InternetReader net=new InternetReader(this);
        net.setOnInternetCompleteListener(o ->refreshChannel());
        net.addParams("groupid",currentGroup.getId());
        net.addParams("message",text);
        net.setUrl("functions.php?setgroupnotification=true");
        net.setShowProgress(true);
        net.setProgressMessage("Updating Announcement");
        Log.d("ssssss","current url is "+net.getUrl());
        net.start();
        net.setOnErrorListener(o ->
        {

        });
    }

    @Override
    public void onFirebaseMessageReceived(Message message) {
        Log.d("asdf;alsdfkjas","new message "+message.getUser().getId()+">>"+currentUser.getId()+">>>"+message.getCounterPart().getId()+">>>"+message.getSenderId());
         p2PFragment.onFirebaseMessageReceived(message);
    }



    @Override
    public void onAudioRecorded(Attachment attachment) {
        p2PFragment.onAudioRecorded(attachment);
    }

    @Override
    public void onVideoRecorded(Attachment attachment) {

    }

    @Override
    public void onFileSelected(Attachment attachment) {

    }

    @Override
    public void onImageSelected(Attachment attachment) {
        p2PFragment.onImageSelected(attachment);
    }

    @Override
    public void onResume() {
        super.onResume();
        // One-to-one chats refresh the last-seen line on every resume. Groups and server chats
        // hide the subtitle, but a group then asks for its online count, whose callback makes the
        // subtitle visible again.
        if (!isGroup&&!isServer)
            getLastSeen();
        else
        {
            ((TextView)findViewById(R.id.toolbar_subtitle)).setVisibility(View.GONE);
            if(isGroup)
                getNumOnline();
        }

    }

    private void getNumOnline() {
        InternetReader net=new InternetReader(this);
        net.setOnInternetCompleteListener(o ->
        {
            TextView status=findViewById(R.id.toolbar_subtitle);
            status.setVisibility(View.VISIBLE);
            // The server's count goes through Global.getIntegerValue and Post.formatText with the
            // noun "student", then has " online" appended.
            status.setText(Post.formatText(Global.getIntegerValue(o),"student")+" online");
        });
        net.addParams("groupid",currentGroup.getId());
        net.setUrl("schoolfunctions.php?getcountonline=true");
        net.setShowProgress(false);
        net.setProgressMessage("Loading comments");
        Log.d("ssssss","current url is "+net.getUrl());
        net.start();
        net.setOnErrorListener(o ->
        {
        });
    }

    void getLastSeen()
    {
        InternetReader net=new InternetReader(this);
        net.setOnInternetCompleteListener(o -> {
            TextView status=findViewById(R.id.toolbar_subtitle);
            // The server response is passed to Global.formatDateByDifference to produce the text
            // after "Last seen: ".
            status.setText("Last seen: "+Global.formatDateByDifference(this,o));
             });

        net.addParams("id",currentUser.getId());
        net.setUrl("schoolfunctions.php?getlastseen=true");
        net.setShowProgress(false);
        net.setProgressMessage("Loading comments");
        Log.d("ssssss","current url is "+net.getUrl());
        net.start();
        net.setOnErrorListener(o ->
        {
        });
    }
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Runs on every destroy, whether or not joinConversation was called earlier.
        leaveConversation();
    }
    /**
     * Registers this device's account and currentUser as being in the chat through managechat; the
     * response is ignored.
     */
    void joinConversation()
    {
        InternetReader net=new InternetReader(this);
        net.setOnInternetCompleteListener(o -> {

        });

        net.addParams("userid",currentUser.getId());
        net.addParams("myid",getMyAccountSingleton().getId());
          net.setUrl("schoolfunctions.php?managechat=true");
        net.setShowProgress(false);
        net.setProgressMessage("Loading comments");
        Log.d("ssssss","current url is "+net.getUrl());
        net.start();
        net.setOnErrorListener(o ->
        {
        });
    }
    /**
     * Mirrors joinConversation with the same two ids, sent to leavechat.
     */
    void leaveConversation()
    {
        InternetReader net=new InternetReader(this);
        net.setOnInternetCompleteListener(o -> {

        });

        net.addParams("userid",currentUser.getId());
        net.addParams("myid",getMyAccountSingleton().getId());
        net.setUrl("schoolfunctions.php?leavechat=true");
        net.setShowProgress(false);
        net.setProgressMessage("Loading comments");
        Log.d("ssssss","current url is "+net.getUrl());
        net.start();
        net.setOnErrorListener(o ->
        {
        });
    }

    /**
     * Fetches the group again, starts a new messenger for it and finishes this one, so all group
     * state is rebuilt rather than patched in place.
     */
    final void refreshChannel()
    {
        new ActionUtil(this).getGroup(currentGroup.getId(), o ->
        {
            Group group=(Group)o;
           group.startMessenger(this);
            finish();

        },false,true,true,false);

    }

    public void play(View view) {

    }

    @Override
    public void onAttendanceChanged(LiveMessage message) {//receiver receives something when attendance changes
        try {
            if (isGroup) {
                Log.d("MyFirebaseMessagingS", message.getGroupid() + ">>>" + currentGroup.getId() + ">>>" + message.getMessage());
                if(message.getGroupid().equals(currentGroup.getId())) {
                    if (message.getMessage().contains("started")){
                        findViewById(R.id.cardview).setVisibility(View.VISIBLE);
                        findViewById(R.id.cardview).setOnClickListener(v -> currentGroup.listenLive(this));
                    }
                    if (message.getMessage().contains("ended"))
                        findViewById(R.id.cardview).setVisibility(View.GONE);
                }
            }
        }catch (Exception e)
        {

        }
    }

    @Override
    public void onNewLiveStarted(LiveMessage message) {
        try {
            if (isGroup) {
                Log.d("MyFirebaseMessagingS", message.getGroupid() + ">>>" + currentGroup.getId() + ">>>" + message.getMessage());
                // The card is shown only when the message's group id equals the open group's id.
                if (message.getGroupid().equals(currentGroup.getId())) {
                    findViewById(R.id.cardview).setVisibility(View.VISIBLE);
                    findViewById(R.id.cardview).setOnClickListener(v -> currentGroup.listenLive(this));
                }
            }
        }catch (Exception e) {

        }
    }

    @Override
    public void onLiveEnded(LiveMessage message) {
        try {
            // The card is hidden for any ended live, without a group check, before the parent's
            // handling runs.
            findViewById(R.id.cardview).setVisibility(View.GONE);
        }catch (Exception e)
        {

        }
        super.onLiveEnded(message);
    }
}
