/*
 * Shows the comment thread of one post or object, with an input panel for posting text,
 * attachments and voice. Each launch parameter comes from the fragment arguments when present,
 * else from the host activity's intent. onCreateView runs setUpFragment, which may first fetch the
 * notification and then calls setUp. setUp may first fetch a group, then calls completeSetUp,
 * which builds the list and header and starts the first load through reloadComments, loadPage and
 * loadComment. Every page of comments is appended to currentNotification's comment array, the same
 * list the adapter shows, while posting and uploads are handed to CommenterUtil.
 */
package com.norvivia.newlms.Timeline;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.jean.jcplayer.JcPlayerView;
import com.norvivia.newlms.DashBoard.News;
import com.norvivia.newlms.Global;
import com.norvivia.newlms.Groups.ChannelViewerActivity;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.Objects.Comment;
import com.norvivia.newlms.Objects.Group;
import com.norvivia.newlms.Objects.Post;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.Application;
import com.norvivia.newlms.Utils.Attachment;
import com.norvivia.newlms.Utils.EndlessListView;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.OnActionCompleteListener;
import com.norvivia.newlms.Utils.Refreshable;
import com.norvivia.newlms.Utils.StringSelectionListener;
import com.norvivia.newlms.Utils.TelegramPanel;
import com.norvivia.newlms.Utils.TelegramPanelEventListener;
import com.norvivia.newlms.Utils.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the input panel's event listener, a Refreshable, and the listener passed as this into
 * CommenterUtil's post and upload calls.
 */
public class CommentFragment extends Fragment implements TelegramPanelEventListener, Refreshable, CommentAdderListener {
    SwipeRefreshLayout mSwipeRefreshLayout2;
    ManagedActivity managedActivity;
    ViewGroup root;
    /**
     * Id of the post or object whose comments are shown; set from getCommentId in onCreateView and
     * again in setUp.
     */
    String notificationId = "";
    /**
     * Read from the intent. When true, setUpFragment may fetch the post first, completeSetUp does
     * not rebuild the Post from the post extra, and loadComment may send a minimum id.
     */
    boolean isnotification;
    /**
     * Set in setUp from getIsObject. It switches loadComment and getComment to the object
     * endpoints and makes completeSetUp skip the post header.
     */
    boolean isObjectNotification = false;
    /**
     * Default hint, also passed to the large-text editor; getPlaceholder may replace it in
     * setUpFragment.
     */
    String placeholder = "Add comment...";
    CommenterUtil commenterUtil;
    JcPlayerView jcPlayerView;
    boolean clicked = false;
    boolean isLoadingNew =true;
    /**
     * The one Post for this screen. Being final, it is only changed in place (setData, setId,
     * setGroup), so the comment array taken from it stays the adapter's backing list.
     */
    final Post currentNotification = new Post();
    EndlessListView commentListView;
    CommentAdapter commentAdapter;
    public TelegramPanel mBottomPanel;

    /**
     * A non-null 'id' argument wins; a missing argument bundle throws inside the try and falls
     * through to the intent extra, which may itself be null. The getters below follow the same
     * order.
     */
    String getCommentId()
    {
        try {
            if (getArguments().getString("id") != null) {
                return getArguments().getString("id");
            }
        }catch (Exception e){

        }
        return managedActivity.getIntent().getStringExtra("id");
    }
    String getTitle()
    {
        try {
            if (getArguments().getString("title") != null) {
                return getArguments().getString("title");
            }
        }catch (Exception e){

        }
        return managedActivity.getIntent().getStringExtra("title");
    }
    String getOwnerId()
    {
        try {
            if (getArguments().getString("ownerid") != null) {
                return getArguments().getString("ownerid");
            }
        }catch (Exception e){

        }
        return managedActivity.getIntent().getStringExtra("ownerid");
    }
    String getEvent()
    {
        try {
            if (getArguments().getString("event") != null) {
                return getArguments().getString("event");
            }
        }catch (Exception e){

        }
        return managedActivity.getIntent().getStringExtra("event");
    }
    String getPlaceholder()
    {
        try {
            if (getArguments().getString("placeholder") != null) {
                return getArguments().getString("placeholder");
            }
        }catch (Exception e){

        }
        return managedActivity.getIntent().getStringExtra("placeholder");
    }


    /**
     * The arguments count only when they hold an 'id' string; otherwise, or with no arguments, the
     * intent's isObject extra decides, default false.
     */
    boolean getIsObject()
    {
        try {
            if (getArguments().getString("id") != null) {
                return getArguments().getBoolean("isObject",false);
            }
        }catch (Exception e){

        }
        return managedActivity.getIntent().getBooleanExtra("isObject", false);
    }

    /**
     * Same gate as getIsObject: the uselargetext argument is read only when an 'id' argument
     * exists.
     */
    boolean useLargeText()
    {
        try {
            if (getArguments().getString("id") != null) {
                return getArguments().getBoolean("uselargetext",false);
            }
        }catch (Exception e){

        }
        return managedActivity.getIntent().getBooleanExtra("uselargetext", false);
    }
    /**
     * The arguments count only when they hold an 'addheader' string, but the value read is the
     * shouldaddheader boolean. Both sources default to true, so a header is added unless it is
     * turned off.
     */
    boolean shouldAddHeader()
    {
        try {
            if (getArguments().getString("addheader") != null) {
                return getArguments().getBoolean("shouldaddheader",true);
            }
        }catch (Exception e){

        }
        return managedActivity.getIntent().getBooleanExtra("shouldaddheader", true);
    }
    /**
     * This and the extras below come only from the intent and are handed to CommenterUtil.
     */
    String getPostContent()
    {
        return
                managedActivity.getIntent().getStringExtra("postcontent");
    }
    /**
     * Parses the post_data extra as JSON into a News just to read its id; a missing extra or bad
     * JSON gives an empty string.
     */
    String getPostID()
    {

        try {
            News post =
                    new News(new JSONObject(managedActivity.getIntent().getStringExtra("post_data")));
            return post.getId();
        } catch (Exception e) {
        }

        return "";
    }
    String getPostType()
    {
        return
                managedActivity.getIntent().getStringExtra("posttype");
    }
    String getPostTitle()
    {
        return
                managedActivity.getIntent().getStringExtra("posttitle");
    }
    boolean postToTimeline()
    {
        return
                managedActivity.getIntent().getBooleanExtra("timeline",false);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // managedActivity must be set before any getter runs, because each getter falls back to
        // its intent.
        managedActivity = (ManagedActivity) getActivity();
        root = (ViewGroup) inflater.inflate(
                R.layout.blue_activity_comment, container, false);
        isnotification =managedActivity.getIntent().getBooleanExtra("isnotification", false);
         notificationId = getCommentId();
        Log.d("sssssss",isnotification + ">>>" + notificationId);
        setUpFragment(root);
 // The object flag is read here directly, because setUp sets isObjectNotification only later.
 commenterUtil = new CommenterUtil(managedActivity, currentNotification, getIsObject(),

         getCommentId(),postToTimeline(),getPostTitle(),getPostContent(),getPostType(),getOwnerId(),getEvent(),getPostID()
         );
        // Each host check has its own try, so a host without a usable mLayout does not stop the
        // view from being returned; the comment list becomes that layout's scrollable view.
        try{
            if(getActivity() instanceof ChannelViewerActivity){
                ((ChannelViewerActivity)getActivity()).mLayout.setScrollableView(getListView());
            }

        }catch (Exception e){

        }
        try{
            if(getActivity() instanceof SimpleCommentViewActivity){
                ((SimpleCommentViewActivity)getActivity()).mLayout.setScrollableView(getListView());
            }

        }catch (Exception e){

        }

        return root;
    }

    void setUpFragment(View root)
    {
        // The panel reports attach, mic, emoji and send taps back to this fragment.
        mBottomPanel = new TelegramPanel(managedActivity, root.findViewById(R.id.bottompanel), this);
        mBottomPanel.setHint(placeholder);
        try{
            // If this lookup fails, the default hint set just above stays on the panel.
            placeholder = getPlaceholder();
            if(!placeholder.equals(null)){
                mBottomPanel.getEmojiEditText().setHint(placeholder);
            }
        }catch (Exception e){

        }

        if(useLargeText()) {

            // In large-text mode, a tap opens the formatted-text editor instead of typing inline.
            // The clicked flag blocks a second editor until a selection or a cancel comes back.
            // Returning false still lets the EditText handle the touch normally.
            mBottomPanel.getEmojiEditText().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Only the finger-up event opens the editor, so one tap makes one request; the
                    // current text and the activity title are its starting content and title.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (clicked) {
                            return true;
                        }
                        clicked = true;
                        managedActivity.getLargeFormattedText(mBottomPanel.getEmojiEditText().getText().toString(), String.valueOf(managedActivity.getTitle()), new StringSelectionListener() {
                            @Override
                            public void onSelection(String chosenText) {
                                mBottomPanel.getEmojiEditText().setText(chosenText);
                                clicked = false;
                            }

                            @Override
                            public void onCancel() {
                                clicked = false;
                            }

                        },placeholder);
                    }


                    return false;
                }
            });

        }


        try {
            jcPlayerView = root.findViewById(R.id.jcplayer);
            mSwipeRefreshLayout2 = root.findViewById(R.id.activity_main_swipe_refresh_layout);
            try{
                // Hidden in its own try, so a layout without this progress bar still goes on to
                // load.
                root.findViewById(R.id.progressBar8).setVisibility(View.GONE);
            }catch (Exception e){

            }
            Log.d("sssssss","is here " + isnotification);
            // A notification whose id is not a reply id is fetched first and stored into
            // currentNotification before setUp. If that fetch returns null, setUp is never called
            // and the list is never built.
            if(isnotification && !isReply(notificationId)){
                // Posting to the view queues the work until after layout, so the refresh spinner
                // can show.
                mSwipeRefreshLayout2.post(() -> {
                    mSwipeRefreshLayout2.setRefreshing(true);
                    Log.d("sssssss","is herrrrrre " + isnotification);
                    new ActionUtil(managedActivity).fetchNotification(notificationId, o -> {
                        mSwipeRefreshLayout2.setRefreshing(false);
                        Log.d("sssssss","issssssssssss here " +isnotification);
                        if(o != null) {
                            try {
                                currentNotification.setData((Post) o);
                                setUp();
                            }catch (Exception e){

                            }
                        }
                    });
                });
            }else {
                setUp();
            }

        }catch (Exception e){
            Log.d("sjsjsjsjsjsjsj","error in comments"+e.toString());
        }


    }

    /**
     * True for ids that Global.getIntegerValue maps above zero; setUpFragment then skips the
     * notification fetch and goes straight to setUp.
     */
    private boolean isReply(String postNotification) {
        return Global.getIntegerValue(postNotification)>0;
    }


    /**
     * Shows the spinner and runs loadPage from the layout's queue; loadComment's completion or
     * error listener turns the spinner off.
     */
    void reloadComments(){
        mSwipeRefreshLayout2.post(() -> {
            mSwipeRefreshLayout2.setRefreshing(true);

            loadPage();

        });
    }
    /**
     * Defaults to true when the flag or the whole argument bundle is missing.
     */
    public boolean hasTitleBar(){
        try{
            return getArguments().getBoolean("hastitlebar",true);
        }catch (Exception e){
        }
        return true;
    }
    /**
     * Intent-only flag, default true; when set, loadComment asks the server for nested comments.
     */
    public boolean shouldHaveNestedComments()
    {
        return  managedActivity.getIntent().getBooleanExtra("nested", true);
    }

    /**
     * Reached directly or after the notification fetch. The title falls back to 'Comments' when
     * none is supplied, and setPageTitle may replace it later.
     */
    void setUp(){

        if(hasTitleBar()){

            managedActivity.setTitle(getTitle() == null ? "Comments" : getTitle());
        }
        notificationId = getCommentId();
        isObjectNotification =getIsObject();

        // attach the group first when one is given
        final String lastgroupid = managedActivity.getIntent().getStringExtra("lastgroupid");
        Log.d("ggggg","group id " +lastgroupid+">>>"+notificationId);
        // completeSetUp waits for the getGroup callback, so it runs with the group already set on
        // the shared Post.
        if(Application.getIntegerValue(lastgroupid) > 0){
            new ActionUtil(managedActivity).getGroup(lastgroupid, o -> {
                currentNotification.setId(notificationId);
                currentNotification.setGroup((Group)o);
                completeSetUp();
                Log.d("ggggg","group id2 " +lastgroupid+">"+currentNotification.getGroup().getId());

            },false);
        }
        else {
            Log.d("ggggg","group is here instead " +lastgroupid+">>"+Application.getIntegerValue(lastgroupid));
            currentNotification.setId(notificationId);
            completeSetUp();
        }

    }

    /**
     * The adapter wraps the Post's own comment array, so appending to that array in parseComments
     * is what fills the list.
     */
    void completeSetUp(){
        Log.d("ggggg","completing set up" +isObjectNotification+">>>"+currentNotification.getCommentArray().size()+">> "+currentNotification.getId());
        commentListView = (EndlessListView) root.findViewById(R.id.listView2);
        commentAdapter = new CommentAdapter(this, currentNotification.getCommentArray());
        commentListView.setAdapter(commentAdapter);

        // The list's load-more action requests the next page into the same array.
        commentListView.setLoadMoreAction(() -> {
            loadComment(currentNotification);
        });

        if (!isObjectNotification) {
            Log.d("ggggg","entered here " +isnotification);
            String post = managedActivity.getIntent().getStringExtra("post");
            Log.d("ggggg","entered here>>> " +post);
            // The serialized post comes from the intent, else from the 'post' argument; a missing
            // bundle is caught and post stays null.
            if(post == null) {
                try{
                    post = getArguments().getString("post");
                } catch (Exception e){
                    Log.d("ggggg","entered herexxxx " +e.toString());
                }
            }
            // For notifications the Post data comes from a fetch, not from the post extra, so it
            // is not overwritten here.
            if(!isnotification){
                currentNotification.setData(new Post(post));
            }
            Log.d("ggggg","entered here 2");
            currentNotification.setId(notificationId);
            currentNotification.setPositionInArray(-1);
            Log.d("ggggg",isnotification+">>>>"+post+">>>>"+currentNotification.getId());
            // A post that is not reactive hides the input panel, so no comment can be typed.
            if(!currentNotification.isReactive()){

                root.findViewById(R.id.bottompanel).setVisibility(View.GONE);
            }

            // Any earlier header is removed before a new one is built, each step guarded so a
            // failure there does not stop the header rebuild.
            try{
                commentListView.removeHeaderView(managedActivity.viewGenerator);
            }catch (Exception e){

            }
            try{
                commentListView.removeAllViews();
            }catch (Exception e){

            }

            // The header is kept on the activity so that continuePage can find and remove it when
            // rebuilding.
            if(shouldAddHeader()) {
                managedActivity.viewGenerator =new NewViewGenerator(managedActivity, this, null, jcPlayerView).getViewItem(null, currentNotification, true, true,true);


                commentListView.addHeaderView(managedActivity.viewGenerator);
            }

            commentAdapter.notifyDataSetChanged();
            Log.d("gggggg","finished action");
        }
        setPageTitle();


        // Pull-to-refresh plays a sound and asks the list to refresh; loadComment's listeners
        // clear the spinner.
        mSwipeRefreshLayout2.setOnRefreshListener(() -> {
            managedActivity.playsound(R.raw.pull_to_refresh_fast);
            isLoadingNew = true;
            commentListView.refreshList();


        });
        // The first page is requested here, after the adapter and header exist.
        reloadComments();
    }
    void setPageTitle(){
        // Object threads keep the title from setUp; a post whose title is blank after trimming
        // shows its author's full name.
        if(hasTitleBar() && !isObjectNotification){
            managedActivity.setTitle(currentNotification.getTitle());
            if(currentNotification.getTitle().trim().length() < 1){
                managedActivity.setTitle(currentNotification.getUser().getFullName());
            }

        }
    }

    @Override
    public void onRefresh() {

    }

    /**
     * Image, audio, video, file and dialog attachments all end here; CommenterUtil handles the
     * upload with this fragment as listener.
     */
    public void updateActivityFromAttachment(final Attachment result) {
        managedActivity.toast("Uploading attachment");
        commenterUtil.updateActivityFromAttachment(result, this);
    }


    /**
     * For objects only the id is reset. For posts not yet fully loaded, the Post is fetched and
     * continuePage rebuilds the header when it returns. The comment request below starts at once
     * either way, without waiting for that fetch.
     */
    void loadPage(){
        if(isObjectNotification) {
            currentNotification.setId(getCommentId());
        } else {
            if(!currentNotification.isFullyLoaded()) {
                // A null result keeps the current data but still rebuilds the header.
                new ActionUtil(managedActivity).fetchNotification(currentNotification.getId(), o -> {
                    if (o != null) {
                        currentNotification.setData((Post) o);
                    }
                    continuePage();
                });
            } else {
                continuePage();
            }
        }
        if(currentNotification != null) {
            loadComment(currentNotification);
        }
    }

    /**
     * Rebuilds the header as in completeSetUp, now from the fetched data.
     */
    void continuePage(){

        try{
            commentListView.removeHeaderView(managedActivity.viewGenerator);
        }catch (Exception e){

        }
        try{
            commentListView.removeAllViews();
        }catch (Exception e){

        }

        if(shouldAddHeader()) {
            managedActivity.viewGenerator =new NewViewGenerator(managedActivity, this, null, jcPlayerView).getViewItem(null, currentNotification, true, true,true);

            commentListView.addHeaderView(managedActivity.viewGenerator);
        }
    }

    public void loadComment(final Post notification_) {
        loadComment(notification_,o -> {});}

    /**
     * Fetches one page for the given Post and appends it. Paging comes from the list: its position
     * goes in the URL and its data count is sent as 'maximum'. The listener runs after parsing but
     * before the spinner stops.
     */
    void loadComment(final Post notification_,OnActionCompleteListener listener) {
        Log.d("ssssss","current url is " + isLoadingNew+" "+notification_.getId());
        Log.d("ssssss","current url22 is " +isLoadingNew);
        isLoadingNew = false;
        currentNotification.setData(notification_);
        InternetReader task = new InternetReader(managedActivity);
        task.setOnInternetCompleteListener(s -> {
            // notifyLoadingStarted sees the array before parsing and onLoadingComplete sees it
            // after, bracketing the append.
            commentListView.notifyLoadingStarted(currentNotification.getCommentArray());
            parseComments(s);
            listener.onComplete(null);
            mSwipeRefreshLayout2.setRefreshing(false);
            commentListView.onLoadingComplete(currentNotification.getCommentArray());// indicate loading end
            Log.d("ssssss","current url response is " + s);
        });
        Map<String, String> params = new HashMap<>();
        params.put("email", managedActivity.getMyAccountSingleton().getEmail());
        params.put("postid", notification_.getId());
        params.put("maximum", commentListView.getDataCount());
        params.put("myid",managedActivity.getMyAccountSingleton().getId());
        if(shouldHaveNestedComments()){
            params.put("nestcomments","true");
        }
        // Only notification launches send a lower bound, and only when the minimumid extra is
        // present.
        if (isnotification) {
            String minimumid = managedActivity.getIntent().getStringExtra("minimumid");
            if (minimumid != null)
                params.put("minimum",minimumid);
            Log.d("ssssss","minimum is " + managedActivity.getIntent().getStringExtra("minimumid"));
        }



        task.setParams(params);
        task.setUrl("functions.php?readcomments=true&position=" + commentListView.getPosition());
        // Object threads replace the URL with the object-comment endpoint at the same position.
        if (isObjectNotification) {
            task.setUrl("functions.php?readobjectcomments=true&position=" + commentListView.getPosition());
        }
        // No blocking progress dialog; the swipe spinner is the only loading sign.
        task.setShowProgress(false);
        task.setProgressMessage("Loading comments");
        Log.d("ssssss","current url is " + task.getUrl());
        task.start();
        // On a failed request the spinner stops and the list shows its load error; the listener
        // passed in is not called.
        task.setOnErrorListener(s -> {
            managedActivity.toast("Could not connect");
            mSwipeRefreshLayout2.setRefreshing(false);
            commentListView.showLoadingError();
        });
    }

    /**
     * Every element of the JSON array becomes a Comment. The page is appended only after the whole
     * array parses, so one bad element silently drops the page; three good objects grow a
     * ten-comment array to thirteen.
     */
    void parseComments(String s){
        ArrayList<Comment> list = new ArrayList<>();

        try {
            JSONArray array = new JSONArray(s);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                Comment comment = new Comment(object);
                comment.isAnswer();
                list.add(comment);
            }
            currentNotification.getCommentArray().addAll(list);
            commentAdapter.notifyDataSetChanged();
            Log.d("xxxxxxxxxxxxxxx","comment count is now "+list.size()+">>>"+currentNotification.getCommentArray().size());
            // The title is refreshed only once the Post carries a non-empty one, such as after a
            // fetch filled it in.
            if(currentNotification.getTitle().length() > 0){
                setPageTitle();
            }

        } catch (Exception e) {
        }

    }



    @Override
    public void onAttachClicked() {
        // Users who cannot comment get no response; for others, login or sign-up comes before the
        // attachment dialog opens.
        if(!managedActivity.canPostComments()){
            return;
        }
        managedActivity.ProcessAfterLoginOrCreateAccount(o -> {
            new ActionUtil(managedActivity).showAttachmentDialog(false, false, o1 -> {
                updateActivityFromAttachment((Attachment) o1);
            });

        });

    }

    @Override
    public void onMicClicked() {
        if(!managedActivity.canPostComments()){
            return;
        }
        // An available recorder starts at once; otherwise login is required before
        // openVoiceRecorder.
        if(managedActivity.hasVoiceRecorder()) {
            managedActivity.startVoiceRecorder();
        } else {
            managedActivity.ProcessAfterLoginOrCreateAccount(o -> {
                managedActivity.openVoiceRecorder();
            });
        }
    }

    @Override
    public void onEmojiClicked() {

    }

    @Override
    public void onSendClicked() {
        // The panel text is passed as it is; the field is cleared in onRefreshList, not here.
        commenterUtil.postCommentOnline(mBottomPanel.getText(),this);
    }

    /**
     * Selects the last adapter row; failures, such as a list not yet assigned, are swallowed.
     */
    void scrollToBottom(){
        try{
            commentListView.setSelection(commentAdapter.getCount() - 1);
        }catch (Exception e){

        }

    }

    /**
     * Wraps a picked image path as an IMAGE attachment with an empty name and sends it like any
     * other attachment.
     */
    public void setImage(String filePath) {
        Attachment result = new Attachment();
        result.setFilePath(filePath);
        result.setType("IMAGE");
        result.setName("");
        updateActivityFromAttachment(result);
    }

    public void onAudioRecorded(Attachment result) {
        updateActivityFromAttachment(result);
    }

    public void onVideoRecorded(Attachment result) {
        updateActivityFromAttachment(result);
    }

    public void onFileSelected(Attachment result) {
        updateActivityFromAttachment(result);
    }

    @Override
    public void onCommentAdded() {

    }

    @Override
    public void onCommentFailed() {

    }

    /**
     * REPLY_TAG results are only logged; any result that carries data refreshes the comment named
     * by its commentid extra, whatever the request code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        if(requestCode == ActionUtil.REPLY_TAG){
            Log.d("xxxxx","refreshing comment");
            
        }
        if(data != null) {
            refreshComment(data.getStringExtra("commentid"));
        }
        super.onActivityResult(requestCode,resultCode,data);
    }

    /**
     * Replaces the first comment whose id matches, ignoring case, with the freshly loaded copy; a
     * null result or no match leaves the list unchanged.
     */
    void refreshComment(String id){
        getComment(id,object -> {
            Comment comment = (Comment)object;
            if(comment == null){
                return;
            }
            Log.d("xxxxx","loaded comment wit "+comment.getSubCommentCount());
            ArrayList<Comment> clist = currentNotification.getCommentArray();
            for(int i=0; i< clist.size(); i++){
                if(clist.get(i).getId().equalsIgnoreCase(comment.getId())){
                    clist.set(i,comment);
                    Log.d("xxxxx","settign at position "+i);

                    break;
                }
            }
            try{
                commentAdapter.notifyDataSetChanged();
            }catch (Exception e){}
        });
    }

    /**
     * Reads one comment from the first element of the returned array. A parse failure yields a
     * blank Comment, not null; only a connection error yields null.
     */
    void getComment(String id,OnActionCompleteListener listener){
        InternetReader reader = new InternetReader(managedActivity);
        reader.setOnInternetCompleteListener(s -> {
            Comment user = new Comment();
            try {
                JSONArray array = new JSONArray(s);
                user = new Comment(array.getJSONObject(0));
            } catch (Exception e) {}
            listener.onComplete(user);
        });
        reader.setOnErrorListener(s -> {
            managedActivity.toast("Could not connect");
            listener.onComplete(null);
        });
        Map<String, String> params = new HashMap<>();
        Log.d("xxxxx","loading comment id "+id+" "+isObjectNotification);
        params.put("id", id);
        params.put("myid",managedActivity.getMyAccountSingleton().getId());
        reader.setParams(params);
        reader.setUrl("functions.php?getcomment=true");
        if (isObjectNotification) {
            reader.setUrl("functions.php?getobjectcomments=true");
        }
        reader.setShowProgress(false);
        reader.setProgressMessage("Loading comments");
        reader.start();
    }



    /**
     * Looks the list up in root, so it works before completeSetUp assigns commentListView.
     */
    public View getListView(){
        return root.findViewById(R.id.listView2);
    }
    void postComment(User user, Comment comment){
        commenterUtil.postComment(user, comment, this);
    }

    /**
     * Redraws the list, clears the typed text, then scrolls to the newest comment; the scroll runs
     * even if the first two steps fail.
     */
    @Override
    public void onRefreshList() {
        try {
            commentAdapter.notifyDataSetChanged();
            mBottomPanel.setText("");
        }catch (Exception e){

        }
        scrollToBottom();
    }

    @Override
    public void onReloadList() {
        commentAdapter = new CommentAdapter(this, currentNotification.getCommentArray());
    }
}
