/*
 * Models one channel built from a server JSON object and launches the screens and requests that
 * act on it. The constructor copies each known key into a field, and it keeps the raw JSON text in
 * groupData. toString(User) returns that text, and it travels as the "data" or "group" extra to
 * every activity started here. Access decisions in viewGroup and checkPermission combine the
 * account's school-owner and premium status, membership, fee, subscription expiry and the
 * coming-soon flag. Live broadcasting and listening each run a fixed callback chain: audio
 * permission, then login, then a server call, then checkPermission, and only then the activity
 * start.
 */
package com.norvivia.newlms.Objects;

import android.content.Intent;
import android.util.Log;

import com.norvivia.newlms.DashBoard.News;
import com.norvivia.newlms.DashBoard.TimelineObject;
import com.norvivia.newlms.Exams.SchoolExams.YouCampusSchool;
import com.norvivia.newlms.Groups.BusinessHomeActivity;
import com.norvivia.newlms.Groups.ChannelAnalyticsActivity;
import com.norvivia.newlms.Groups.ChannelBannedUsersActivity;
import com.norvivia.newlms.Groups.ChannelSettingsActivity;
import com.norvivia.newlms.Groups.ChannelViewerActivity;
import com.norvivia.newlms.Groups.ClosedGroupHomeActivity;
import com.norvivia.newlms.Groups.GroupJoinRequestActivity;
import com.norvivia.newlms.Groups.NewEventActivity;
import com.norvivia.newlms.Groups.NewGroupActivity;
import com.norvivia.newlms.Groups.StudyPlannerActivity;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Messenger.P2PMessenger;
import com.norvivia.newlms.Objects.Socket.LiveMessage;
import com.norvivia.newlms.Objects.Socket.SocketConnection;
import com.norvivia.newlms.Objects.Socket.SocketParamsCreator;
import com.norvivia.newlms.OnlineRadio.LiveVideoBroadcasterActivity;
import com.norvivia.newlms.OnlineRadio.LiveVideoPlayerActivity;
import com.norvivia.newlms.Payment.SubscriptionStatusActivity;
import com.norvivia.newlms.School.SchoolRegistrationActivity;
import com.norvivia.newlms.Utils.Application;
import com.norvivia.newlms.Utils.FileOpen;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.MyBase64;
import com.norvivia.newlms.Utils.OnActionCompleteListener;
import com.norvivia.newlms.Utils.OnAlertButtonClickListener;
import com.norvivia.newlms.Utils.PermissionRequestListener;
import com.norvivia.newlms.Utils.User;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.norvivia.newlms.Global.downloadImage;
import static com.norvivia.newlms.Global.formatCurrency;
import static com.norvivia.newlms.Global.getIntegerValue;
import static com.norvivia.newlms.Global.removeQuots;
import static com.norvivia.newlms.Global.replaceAll;
import static com.norvivia.newlms.Global.split;
import static com.norvivia.newlms.Global.toBoolean;

/**
 * Most fields start as empty strings or fixed defaults, so getters used in equals or length checks
 * return a value even when the JSON lacks the key. specialPromoEndTime and groupProfile have no
 * initializer and stay null until set.
 */
public class Group implements TimelineObject{
    String name = "";
    String id= "";
    String image = "";
    String adminId = "";
    boolean isMember = false;
    /**
     * Kept as text, taken from the "count" key.
     */
    String memberCount="0";
    boolean isChecked = false;
    private String long_desc = "";

    private String phoneNumber="";

    private String short_desc = "";
    /**
     * Raw JSON array text of the admin entries; setAdmins resets it to "[]" when parsing fails.
     */
    public String adminText = "[]";
    /**
     * User ids taken from the "user_id" of each admin entry; setAdmins appends to this list and
     * nothing shown clears it.
     */
    private ArrayList<String> admins = new ArrayList<>();
    private String articleFee = "";
    private String about = "";
    private String subscriptionFee = "";
    private String announcement = "";
    private String state = "";
    /**
     * Stays "Online" unless the JSON carries an "address" key.
     */
    private String address = "Online";
    private String expiration = "";

    public String getSpecialPromoEndTime() {
        return specialPromoEndTime;
    }

    public void setSpecialPromoEndTime(String specialPromoEndTime) {
        this.specialPromoEndTime = specialPromoEndTime;
    }

    private String rating = "";
    private String status = "";
    /**
     * The constructor turns this off only when "require_subscription" equals "false", ignoring
     * case; any other value, including a missing key, leaves it true.
     */
    private boolean requiresSubscription = true;
    private boolean selected = false;
    private String subscriptionMessage = "";
    private boolean ratedByMe = false;
    private String category = "";
    private boolean isSequential= false;
    private boolean showTabs = false;
    private boolean allowPreview= false;
    /**
     * Filled from the "tabs" array in the constructor; getGroupTabsAndDiscussion copies it rather
     * than changing it.
     */
    ArrayList<GroupTab> groupTabs = new ArrayList<>();
    /**
     * The first plan in this list overrides lesson_fee in getSubscriptionFee, so its order decides
     * the fee that isFree and isPremium see.
     */
    ArrayList<PaymentPlan> paymentPlans= new ArrayList<>();
    private boolean isChannelPublic  = true;
    private String progress = "";
    private boolean onlyAdminsCanPost = false;
    private boolean useTabInsteadOfSidebar = true;
    private boolean summaryView = false;
    private boolean isFolder = false;
    private boolean allowAnonymousComments = false;
    private boolean showContactInfo = true;
    private boolean comingSoon = false;
    private String type = "";
    String postCount="0";
    /**
     * Exact JSON text this object was built from. Setters called later change fields but not this
     * text, so intents built from toString(User) carry the server's values, not local edits.
     */
    public String groupData = "";


    /**
     * Default text that stays only when the JSON has no usable "purpose" key.
     */
    private  String purpose = "You will learn so much";
    private String preview = "";
    private String objectives = "";
    /**
     * Text kept from "free_period"; nothing shown here converts it.
     */
    private String freePeriod = "0";

    public String getOldPrice() {
        return oldPrice;
    }

    public void setOldPrice(String oldPrice) {
        this.oldPrice = oldPrice;
    }

    /**
     * Formatted by getFormattedOldPrice; defaults to "0" when the JSON has no "old_price".
     */
    private String oldPrice = "0";

    private boolean monitorProgress = true;
    private String tutorImageUrl = "";
    private String tutorBio = "";
    private boolean allowJoinRequests = false;
    private String profileCategory = "";
    private String notification = "";
    private String canPost = "";

    /**
     * Unlike the JSONObject constructor, malformed text throws JSONException to the caller before
     * any field is set.
     */
    public Group(String groupData) throws JSONException{
        this(new JSONObject(groupData));
    }


    /**
     * Leaves every field at its initializer; groupData stays at its initial value.
     */
    public Group(){ }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    private String owner = "";

    public String getSpecialComment() {
        return specialComment;
    }

    public void setSpecialComment(String specialComment) {
        this.specialComment = specialComment;
    }

    private String specialComment = "";

    public ArrayList<Department> getDepartmentArrayList() {
        return departmentArrayList;
    }

    public void setDepartmentArrayList(ArrayList<Department> departmentArrayList) {
        this.departmentArrayList = departmentArrayList;
    }

    private ArrayList<Department> departmentArrayList = new ArrayList<>();

    /**
     * Scans the signed-in account's channel list for one whose id matches, ignoring case, and that
     * also reports the account as admin. An id not in that list gives false, even if the user
     * admins it elsewhere.
     */
    public static boolean isAdmin(ManagedActivity act, String id){
        for(Group g: act.getMyAccountSingleton().getGroups(act)){
            if(g.getId().equalsIgnoreCase(id) && g.isAdmin(act)){
                return true;
            }
        }
        return false;
    }

    public boolean isAllowJoinRequests() {
        return allowJoinRequests;
    }

    public void setAllowJoinRequests(boolean allowJoinRequests) {
        this.allowJoinRequests = allowJoinRequests;
    }

    public ArrayList<PaymentPlan> getPaymentPlans() {
        return paymentPlans;
    }

    public void setPaymentPlans(ArrayList<PaymentPlan> paymentPlans) {
        this.paymentPlans = paymentPlans;
    }

    public boolean isComingSoon() {
        return comingSoon;
    }

    public void setComingSoon(boolean comingSoon) {
        this.comingSoon = comingSoon;
    }

    /**
     * Builds one Group per array element, in array order. An element that is not a JSON object is
     * skipped silently. The constructor itself swallows missing keys, so partial objects still
     * produce a Group.
     */
    public static ArrayList<Group> parse(JSONArray array){
        ArrayList<Group> groups = new ArrayList<>();
        for(int i=0;i<array.length();i++){
            try{
                groups.add(new Group(array.getJSONObject(i)));
            }
            catch(Exception e){}
        }
        return groups;
    }

    /**
     * Malformed JSON text yields an empty list instead of an exception.
     */
    public static ArrayList<Group> parse(String json){
        try{
            return parse(new JSONArray(json));
        }
        catch(JSONException e){
            return new ArrayList<>();
        }
    }

    /**
     * Activity classes assigned just before the goLive and listenLive callback chains start, then
     * read inside their innermost callbacks.
     */
    Class current;
    Class player;
    /**
     * Shown by viewGroup to non-owners who have no cart and are not admin when the channel is
     * flagged coming soon.
     */
    public static final String COMINGSOON_MESSAGE = "We are still putting together great content for this channel. You will be notified as soon as we are live";
    public static final int MINIMUM_SIZE = 4;

    /**
     * Returns this so callers can chain it after construction.
     */
    public Group setId(String id) {
        this.id = id;
        return this;
    }

    /**
     * Each key is read in its own try block. A missing or wrongly typed key leaves that field's
     * default and does not stop the remaining reads. Where two keys feed one field, the later read
     * wins.
     */
    public Group(JSONObject o){
        groupData = o.toString();
        try{setId(o.getString("id"));} catch(Exception e){}
        // Read after "id", so when both keys are present "groupid" decides the id.
        try{setId(o.getString("groupid"));} catch(Exception e){}
        try{setName(o.getString("name"));} catch(Exception e){}
        try{setImage(o.getString("image"));} catch(Exception e){}
        try{setAdminId(o.getString("userid"));}catch(Exception e){}
        // Categories are appended, not replaced, to departmentArrayList.
        try{departmentArrayList.addAll(Department.parse(o.getJSONArray("categories")));}catch(Exception e){}
        // The purpose text arrives Base64-encoded and is stored decoded.
        try{setPurpose(MyBase64.decodeToString(o.getString("purpose")));}catch(Exception e){}
        try{setPreview(o.getString("preview"));}catch(Exception e){}
        try{setDashboardCategory(o.getString("dashboard"));}catch(Exception e){}
        try{setUnreadMsgCount(o.getString("unreadmsgs"));}catch(Exception e){}
        try{setSpecialComment(o.getString("special_comment"));}catch(Exception e){}
        try{setNotification(o.getString("notification"));}catch(Exception e){}
        try{setCanPost(o.getString("canpost"));}catch(Exception e){}
        try{setLong_desc(o.getString("long_desc"));
            Log.d("sadfasdfasdfasf", "set long desc to" + o.getString("long_desc"));}catch(Exception e){}
        try{setOwner(o.getString("owner"));}catch(Exception e){}
        try{setSubscriptionMessage(o.getString("subscription_message"));}catch(Exception e){}
        try{setCategory(o.getString("category"));}catch(Exception e){}
        try{setRating(o.getString("rating"));}catch(Exception e){}
        try{setBillingDescription(o.getString("billing_text"));}catch(Exception e){}
        // Flags arrive as strings and pass through toBoolean; a missing key leaves the field's
        // declared default.
        try{setRatedByMe(toBoolean(o.getString("rated")));}catch(Exception e){}
        try{setFeatured(toBoolean(o.getString("featured")));}catch(Exception e){}
        try{setLive(toBoolean(o.getString("is_live")));}catch(Exception e){}
        // The admins array is serialized back to text and handed to setAdmins, which fills both
        // adminText and admins.
        try{setAdmins(o.getJSONArray("admins").toString());}catch(Exception e){}
        try{setPhoneNumber(o.getString("phone"));}catch(Exception e){}
        try{setFreePeriod(o.getString("free_period"));}catch(Exception e){}
        try{setProfileCategory(o.getString("profilecategory"));}catch(Exception e){}
        try{setProgress(o.getString("progress"));}catch(Exception e){}
        // Filled from the same "purpose" key as purpose above, so both hold the same decoded text.
        try{setObjectives(MyBase64.decodeToString(o.getString("purpose")));}catch(Exception e){}
        try{setTutorBio(o.getString("tutorbio"));}catch(Exception e){}
        try{setOldPrice(o.getString("old_price"));}catch(Exception e){}
        try{setTutorImageUrl(o.getString("tutorimage"));}catch(Exception e){}
        try{setShowTabs(toBoolean(o.getString("show_tabs")));}catch(Exception e){}
        try{setUseTabInsteadOfSidebar(toBoolean(o.getString("usetabs")));}catch(Exception e){}
        try{setSequential(toBoolean(o.getString("is_sequential")));}catch(Exception e){}
        try{setAllowPreview(toBoolean(o.getString("allow_preview")));}catch(Exception e){}
        try{setSummaryView(toBoolean(o.getString("summaryview")));}catch(Exception e){}
        // Slide index converted through getIntegerValue; currentSlide stays 0 when the key is
        // absent.
        try{setCurrentSlide(getIntegerValue(o.getString("current_slide")));}catch(Exception e){}
        try{setChannelPublic(toBoolean(o.getString("public")));}catch(Exception e){}
        try{setOnlyAdminsCanPost(toBoolean(o.getString("onlyadmincanpost")));}catch(Exception e){}
        try{setComingSoon(toBoolean(o.getString("comingsoon")));}catch(Exception e){}
        try{setSpecialPromoEndTime(o.getString("special_promo_end_date"));}catch(Exception e){}
        try{setAllowJoinRequests(toBoolean(o.getString("allow_join_requests")));}catch(Exception e){}
        try{setFolder(toBoolean(o.getString("folder")));}catch(Exception e){}
        try{setMonitorProgress(toBoolean(o.getString("monitor_progress")));}catch(Exception e){}
        try{setAllowAnonymousComments(toBoolean(o.getString("allow_anon")));}catch(Exception e){}
        try{setAllowBonus(toBoolean(o.getString("allowbonus")));}catch(Exception e){}
        try{setPostCount(o.getString("posts"));}catch(Exception e){}
        // Members are kept only as raw JSON text in someMembersData.
        try{setSomeMembers(o.getJSONArray("members").toString());}catch(Exception e){}

        try{

            // Each tab needs "id", "tab_name" and "level". The first tab missing one ends this
            // loop through the catch, keeping only the tabs added before it.
            JSONArray tabs = o.getJSONArray("tabs");
            for(int i=0;i<tabs.length();i++){
                JSONObject tab = tabs.getJSONObject(i);
                GroupTab right = new GroupTab(tab.getString("id"),
                        tab.getString("tab_name"), tab.getString("level"));
                this.getGroupTabs().add(right);
            }
        }
        catch(Exception e){
        }

        try{

            // Same pattern as tabs: a plan whose PaymentPlan construction throws stops the loop,
            // and earlier plans remain.
            JSONArray plans = o.getJSONArray("plans");
            for(int i=0;i<plans.length();i++){
                JSONObject tab = plans.getJSONObject(i);
                PaymentPlan right = new PaymentPlan(tab);
                this.getPaymentPlans().add(right);
            }
        }
        catch(Exception e){
        }

        try{setShort_desc(o.getString("short_desc"));}catch(Exception e){}
        try{setExpiration(o.getString("expiration"));}catch(Exception e){}
        try{setArticleFee(o.getString("article_fee"));} catch(Exception e){}
        // "grouptype" is preferred; "type" is consulted only when "grouptype" cannot be read.
        try{setType(o.getString("grouptype"));} catch(Exception e){

            try{
                setType(o.getString("type"));
            }
            catch(Exception ex){}
        }
        try{setSubscriptionFee(o.getString("lesson_fee"));}catch(Exception e){}
        try{setAbout(o.getString("aboutadmin"));}catch(Exception e){}
        try{setState(o.getString("state"));}catch(Exception e){}

        // Negated comparison: every value except "false" (any case) means a subscription is
        // required.
        try{setRequiresSubscription(!o.getString("require_subscription").equalsIgnoreCase("false"));}
        catch(Exception e){}

        try{setAnnouncement(o.getString("offline_message"));}catch(Exception e){}
        try{setMemberCount(o.getString("count"));}catch(Exception e){}
        try{setAddress(o.getString("address"));}catch(Exception e){}
        // Stored as status, which isApproved tests against "pending".
        try{setStatus(o.getString("approvalstatus"));}catch(Exception e){}

        // Membership is true only when "status" is an array whose first object has a non-empty
        // "userid". A missing or empty array goes to the catch and sets false. An empty userid
        // leaves the default false.
        try{
            JSONObject object = o.getJSONArray("status").getJSONObject(0);
            if(object.getString("userid").length()>0){setIsMember(true);}}
        catch(Exception e){
            try{setIsMember(false); }catch(Exception ex){}
        }



    }

    public String getPostCount() {
        return postCount;
    }

    public void setPostCount(String postCount) {
        this.postCount = postCount;
    }

    /**
     * Stores the raw members JSON text taken from the "members" key.
     */
    public void setSomeMembers(String someMembersData) {
        this.someMembersData = someMembersData;
    }

    String someMembersData = "";

    public String getExpiration() {
        return expiration;
    }

    public void setExpiration(String expiration) {
        this.expiration = expiration;
    }


    /**
     * adminText is set before parsing. If an element fails, adminText falls back to "[]", but ids
     * already added from earlier elements stay in admins. Calling it twice appends the ids again.
     */
    public void setAdmins(String s){
        try{
            adminText = s;
            JSONArray keys = new JSONArray(s);
            for(int i=0;i<keys.length();i++){
                JSONObject o = keys.getJSONObject(i);
                String id = o.getString("user_id");
                admins.add(id);
            }
        }
        catch(Exception e){ adminText = "[]";}
    }

    /**
     * Checks in order: the account is a school owner and id is its own id (ignoring case); id
     * equals adminId exactly; id appears in admins. Any exception from the account lookup is
     * swallowed, and the check falls through to the channel's own data. Example: a school-owner
     * account with id "12" gets true for "12" on every channel.
     */
    public boolean isAdmin(String id){
        Log.d("xxxxx", "admins size is " + admins.size());
        try{
            if(ManagedActivity.getInstance().getMyAccountSingleton().isSchoolOwner() &&
                    id.equalsIgnoreCase(ManagedActivity.getInstance().getMyAccountSingleton().getId()))
                return true;
        }catch(Exception e){}
        if(getAdminId().equals(id)){

            return true;
        }
        for(String s: admins){
            Log.d("xxxxx",s +">>>" + id +">>>" + s.equals(id) );
            if(s.equals(id)){

                return true;
            }
        }

        return false;
    }

    /**
     * Same checks as isAdmin(String) without the school-owner shortcut, so the answer depends only
     * on adminId and the parsed admins list.
     */
    public boolean isProperAdmin(String id){

        if(getAdminId().equals(id))
            return true;
        for(String s: admins){
            Log.d("xxxxx",s +">>>" + id +">>>" + s.equals(id) );
            if(s.equals(id))
                return true;
        }

        return false;
    }

    /**
     * The User argument is ignored; the stored JSON text is returned as-is.
     */
    public String toString(User me){

        return groupData;
    }


    public String getName(){
        return name;
    }

    /**
     * Produces the same text as getChannelNumber.
     */
    public String getLabelString(){
        return "Channel " +getId();
    }
    public void setName(String name){
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getImageUrl() {
        if(image.toLowerCase().contains("facebook"))
            return image;
        else if (image.toLowerCase().contains("http://"))
            return image;
        else if (image.toLowerCase().contains("https://"))
            return image;
        else
            return InternetReader.defimagedir + image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getAdminId() {
        return adminId;
    }

    /**
     * True for a blank or whitespace-only image, or for an image containing the fixed file name
     * checked below.
     */
    public boolean hasNoImage(){
        if(getImage().trim().length()<1)
            return true;

        if(getImage().contains("d044991e446c68426c5d48b969924f7f.jpg"))
            return true;

        return false;
    }
    public void setAdminId(String adminId) {
        this.adminId = adminId;
    }

    /**
     * Compares only adminId, ignoring case; users listed in admins still get "Tap to open".
     */
    public String getRole(ManagedActivity act){
        return getAdminId().equalsIgnoreCase(act.getMyAccountSingleton().getId()) ? "Admin": "Tap to open";
    }

    public boolean isMember() {
        return isMember;
    }

    public void setIsMember(boolean isMember) {
        this.isMember = isMember;
    }

    public String getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(String memberCount) {
        this.memberCount = memberCount;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    /**
     * Picks BusinessHomeActivity when the type is "business" in any case, otherwise
     * ChannelViewerActivity. The open flag travels as "offline", and tabId may be null through the
     * shorter viewGroup overloads. Account name, photo and id ride along with the raw channel
     * JSON.
     */
    public Intent createViewIntent(ManagedActivity myAccount, boolean open, String tabId){
        Intent i = new Intent(myAccount, isBusiness() ? BusinessHomeActivity.class : ChannelViewerActivity.class);
        i.putExtra("groupid", getId());
        i.putExtra("adminid", getAdminId());
        i.putExtra("name", getName());
        i.putExtra("image", getImage());
        i.putExtra("ismember", isMember());
        i.putExtra("group", true);
        i.putExtra("isgroup", true);
        i.putExtra("offline", open);
        i.putExtra("tabid", tabId);
        i.putExtra("username", myAccount.getMyAccountSingleton().getFullName());
        i.putExtra("photo", myAccount.getMyAccountSingleton().getImageUrl());
        i.putExtra("userid", myAccount.getMyAccountSingleton().getId());
        i.putExtra("data", toString(myAccount.getMyAccountSingleton()));
        return i;
    }

    private static final String BUSINESS = "business";

    /**
     * Case-insensitive match on the type read from "grouptype" or "type".
     */
    private boolean isBusiness() {
        return getType().equalsIgnoreCase(BUSINESS);
    }

    /**
     * Opens without the offline flag and with no tab.
     */
    public void viewGroup(ManagedActivity myAccount){
        viewGroup(myAccount, false);
    }

    /**
     * Passes a null tabId through to createViewIntent.
     */
    public void viewGroup(ManagedActivity myAccount, boolean open){
        viewGroup(myAccount, open, null);
    }

    /**
     * School owners open directly when admin or when the channel is free; otherwise they confirm
     * first. Everyone else is stopped by coming soon unless they hold a cart or are admin. They
     * then open as a member of a free channel, as a premium global-registration account, or as a
     * member whose subscription has not expired. Any other case gets the preview screen.
     */
    public void viewGroup(final ManagedActivity myAccount, final boolean open, final String tabId){

        // show alert so that school owner can decide what to do
        if(myAccount.getMyAccountSingleton().isSchoolOwner()){

            Log.d("asdfasdfasdf", "is school owner>>>" + isAdmin(myAccount) + ">>" + isFree());
            // A school owner who is admin or on a free channel skips the confirmation dialog.
            if(isAdmin(myAccount)|| isFree()){
                myAccount.startActivity(createViewIntent(myAccount, open, tabId));
            }
            else{
                Log.d("asdfasdfasdf", "is school owner....2" );
                myAccount.showAlert("You are not subscribed to this channel. Would you like to access instead as an admin?",
                        "OK", "CANCEL",
                        new OnAlertButtonClickListener() {
                            @Override
                            public void onSelect() {
                                // Pressing OK opens the channel with the same arguments; cancel
                                // does nothing.
                                myAccount.startActivity(createViewIntent(myAccount, open, tabId));
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
            }

        }
        else if(isComingSoon() && !myAccount.getCurrentSchoolSingleton().hasCart(myAccount) && !isAdmin(myAccount)){
            // Reached only for non-owners on a coming-soon channel who have no cart and are not
            // admin.
            myAccount.showAlert(COMINGSOON_MESSAGE);
        }
        else{
            Log.d("asfasdfasdfasdf", "is premium? " + myAccount.getMyAccountSingleton().isPremium());

            // && binds tighter than ||, so this reads (member and free) or (global registration
            // and premium). Example: a non-member premium account with global registration opens a
            // paid channel.
            if((isMember() && isFree())|| myAccount.getMyAccountSingleton().getIsGlobalRegistration() && myAccount.getMyAccountSingleton().isPremium()){
                myAccount.startActivity(createViewIntent(myAccount, open, tabId));
            }
            else if(isMember() && !subscriptionHasExpired(myAccount)){
                // Reached by a member of a paid channel with at least one day left, or one who is
                // admin.
                myAccount.startActivity(createViewIntent(myAccount, open, tabId));
            }
            else{
                // Non-members, members with an expired subscription who are not admin, and
                // coming-soon cases with a cart all land here.
                showPreview(myAccount);
            }
        }
    }


    /**
     * Follows viewGroup's order but answers through the listener. School-owner accounts are
     * granted. Coming soon denies without the cart or admin exceptions. A premium account is
     * granted without the global-registration condition. A denial in the last branch also opens
     * the preview.
     */
    void checkPermission(ManagedActivity act, PermissionRequestListener listener){


        if(act.getMyAccountSingleton().isSchoolOwner()){

            if(isAdmin(act)|| isFree()){
                listener.onGranted();
            }
            else{
                listener.onGranted();
            }

        }
        else if(isComingSoon()){
            listener.onDenied();
        }
        else{
            Log.d("asfasdfasdfasdf", "is premium? " + act.getMyAccountSingleton().isPremium());

            if((isMember() && isFree())||act.getMyAccountSingleton().isPremium()){
                listener.onGranted();
            }
            else if(isMember() && !subscriptionHasExpired(act)){
                listener.onGranted();
            }
            else{
                listener.onDenied();
                // The preview fetch starts a network request after the listener has already been
                // told no.
                showPreview(act);
            }
        }
    }

    /**
     * Case-insensitive comparison with NORMAL, so "normal" also matches.
     */
    public boolean isNormalChannel() {
        return getType().equalsIgnoreCase(NORMAL);
    }

    /**
     * Case-insensitive comparison with GALLERY.
     */
    public boolean isGallery() {
        return getType().equalsIgnoreCase(GALLERY);
    }

    public static final String GALLERY ="GALLERY";
    public static final String NORMAL ="NORMAL";

    public static final String SERVICE = "SERVICE";
    public static final String PRODUCT = "PRODUCT";

    /**
     * Shows options and no countdown.
     */
    public void showPreview(final ManagedActivity myAccount){
        showPreview(myAccount, false);
    }

    /**
     * Countdown stays off.
     */
    public void showPreview(final ManagedActivity myAccount, final boolean hideOptions){
        showPreview(myAccount, hideOptions, false);
    }

    /**
     * The target activity is started only after the preview link arrives. Global-registration
     * accounts go to SchoolRegistrationActivity and others to ClosedGroupHomeActivity. The server
     * response, cast to String, becomes the "preview" extra. On a connection error only a toast
     * appears.
     */
    public void showPreview(final ManagedActivity myAccount, final boolean hideOptions, final boolean countDown){
        getPreviewLink(myAccount, new OnActionCompleteListener() {
            @Override
            public void onComplete(Object response) {
                Log.d("asldfasldkjfasl", "value of global reg is " + myAccount.getMyAccountSingleton().getIsGlobalRegistration()
                                + ">>>" + myAccount.getMyAccountSingleton().getId());
                Intent i = new Intent(myAccount, myAccount.getMyAccountSingleton().getIsGlobalRegistration()
                        ?  SchoolRegistrationActivity.class :
                        ClosedGroupHomeActivity.class);
                i.putExtra("data", Group.this.toString(myAccount.getMyAccountSingleton()));
                i.putExtra("hideoptions", hideOptions);
                i.putExtra("countdown", countDown);
                i.putExtra("preview", (String)response);
                myAccount.startActivity(i);
            }
        });
    }

    /**
     * Sends the current user's id and this channel's id with a progress dialog. The listener runs
     * only on success; errors end in a toast.
     */
    void getPreviewLink(ManagedActivity act, OnActionCompleteListener listener){
        InternetReader ir = new InternetReader(act);
        ir.setUrl("functions.php?getchannelpreviewlink=true");
        ir.addParams("myid", act.getCurrentUser().getId());
        ir.addParams("id", getId());
        ir.setShowProgress(true);
        ir.setProgressMessage("Loading channel details");
        ir.setOnInternetCompleteListener(response -> listener.onComplete(response));

        ir.setOnErrorListener(error -> act.toast("Could not connect"));
        ir.start();
    }

    /**
     * Expired means fewer than one whole day remains and the signed-in user is not admin. Example:
     * an expiration of today gives 0 days, so a non-admin member is expired.
     */
    private boolean subscriptionHasExpired(ManagedActivity myAccount) {
        return getExpirationDays() < 1 && !isAdmin(myAccount.getMyAccountSingleton().getId());
    }


    public String getLong_desc() {
        return getLong_desc(true);
    }

    /**
     * An empty long_desc with useDefault set returns the shared template desc; with useDefault
     * false the empty string comes back.
     */
    public String getLong_desc(boolean useDefault) {
        if(long_desc.length()<1 && useDefault)
        return desc;

        return long_desc;
    }

    public void setLong_desc(String long_desc) {
        this.long_desc = long_desc;

    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getShort_desc() {
        return short_desc;
    }

    /**
     * Stored text is Base64-decoded and then passed through removeQuots.
     */
    public String getDecodedShort_desc() {
        Log.d("asdfasfdasfasdf", "feching " + short_desc);
        return removeQuots(MyBase64.decodeToString(short_desc));
    }

    public void setShort_desc(String short_desc) {
        this.short_desc = short_desc;
    }

    public void editSettings(ManagedActivity activity){
        editSettings(activity, true);
    }

    /**
     * "mini" is the inverse of activity.isLesson(), and the full stored JSON is passed as "group".
     */
    public void editSettings(ManagedActivity activity, boolean isEditable) {
        Intent intent = new Intent(activity, NewGroupActivity.class);
        intent.putExtra("group", toString(activity.getMyAccountSingleton()));
        intent.putExtra("editable", isEditable);
        intent.putExtra("mini", !activity.isLesson());
        activity.startActivity(intent);
    }

    /**
     * Exact match against adminId only; admins in the list and school owners are not owners here.
     */
    public boolean isOwner(String adminId) {

        if(getAdminId().equals(adminId))
            return true;

        return false;
    }

    public void viewSubscription(ManagedActivity act){
        Intent intent = new Intent(act, SubscriptionStatusActivity.class);
        intent.putExtra("group",  toString(act.getMyAccountSingleton()));
        act.startActivity(intent);
    }

    public String getArticleFee() {
        return articleFee;
    }

    public void setArticleFee(String articleFee) {
        this.articleFee = articleFee;
    }

    public String getAbout() {
        return about;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    /**
     * A non-empty plan list wins over lesson_fee. Example: plans with amounts "0" then "500" and
     * lesson_fee "500" give "0", and that is the value isFree and isPremium then read.
     */
    public String getSubscriptionFee() {
        if(paymentPlans.size()>0){
            return  paymentPlans.get(0).getAmount();
        }
        return subscriptionFee;
    }

    public void setSubscriptionFee(String subscriptionFee) {
        this.subscriptionFee = subscriptionFee;
    }

    /**
     * Depends only on state equal to "offline", ignoring case, not on whether announcement has
     * text.
     */
    public boolean hasAnnouncement() {
        return getState().equalsIgnoreCase("offline");
    }

    public void setAnnouncement(String announcement) {
        this.announcement = announcement;
    }

    public String getAnnouncement() {
        return announcement;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getState() {
        return state;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Valid when at least one whole day remains or the given user is admin.
     */
    public boolean isSubscriptionValid(User hisUserObject) {
        return getExpirationDays() > 0 || isAdmin(hisUserObject.getId());
    }
    /**
     * Parses expiration as a local midnight date and subtracts the current time. Long division
     * truncates toward zero. Example: expiry tomorrow, now 18:00, gives 6 hours and so 0 days;
     * expiry today at 18:00 gives minus 18 hours, also 0. An empty or unparseable date returns 0.
     */
    public int getExpirationDays(){

        try {
            String expiryDate = getExpiration();

            Date d  =  new SimpleDateFormat("yyyy-MM-dd").parse(expiryDate);
            Calendar c1 = Calendar.getInstance();
            c1.setTime(d);
            Calendar c2 = Calendar.getInstance();
            long milisecondsAway = c1.getTimeInMillis() - c2.getTimeInMillis();
            long daysAway = milisecondsAway /(1000*60*60*24);
            return  (int)daysAway;
        } catch (Exception e) {
            return 0;
        }

    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public boolean requiresSubscription() {
        return requiresSubscription;
    }

    public void setRequiresSubscription(boolean requiresSubscription) {
        this.requiresSubscription = requiresSubscription;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Any status other than "pending", in any case, counts as approved, including an empty status.
     */
    public boolean isApproved(){
        return !getStatus().equalsIgnoreCase("pending");
    }

    /**
     * approve picks the approvechannel endpoint, otherwise hidechannel. The server's reply text is
     * shown verbatim in an alert.
     */
    public void hideOrShowGroup(ManagedActivity act, boolean approve) {
        InternetReader ir = new InternetReader(act);
        ir.setUrl("functions.php?" + (approve ? "approvechannel" : "hidechannel") + "=true");
        ir.addParams("groupid", getId());
        ir.addParams("adminid", getAdminId());
        ir.addParams("myid", act.getMyAccountSingleton().getId());
        ir.setShowProgress(true);
        ir.setProgressMessage("Updating channel settings");
        ir.setOnInternetCompleteListener(response -> act.showAlert(response));

        ir.setOnErrorListener(error -> act.toast("Could not connect"));
        ir.start();

    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Falls back to a fixed invitation when the server sent no subscription_message.
     */
    public String getSubscriptionMessage() {
        if(subscriptionMessage.length()< 1)
        return "Stay connected to us always. Subscribe to our channel to get started";

        return subscriptionMessage;
    }

    public void setSubscriptionMessage(String subscriptionMessage) {
        this.subscriptionMessage = subscriptionMessage;
    }

    public boolean isRatedByMe() {
        return ratedByMe;
    }

    public void setRatedByMe(boolean ratedByMe) {
        this.ratedByMe = ratedByMe;
    }

    public String getCategory() {
        return category;
    }
    /**
     * Display label built from the id, the same text as getLabelString.
     */
    public String getChannelNumber(){
        return "Channel " + getId();
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public boolean isSequential() {
        return isSequential;
    }

    public void setSequential(boolean sequential) {
        isSequential = sequential;

    }

    public boolean isShowTabs() {
        return showTabs;
    }

    public void setShowTabs(boolean showTabs) {
        this.showTabs = showTabs;
    }

    public boolean isAllowPreview() {
        return allowPreview;
    }

    public void setAllowPreview(boolean allowPreview) {
        this.allowPreview = allowPreview;
    }

    public ArrayList<GroupTab> getGroupTabs() {
        return groupTabs;
    }

    /**
     * clone is shallow. Inserting the Discussion tab at index 0 leaves groupTabs unchanged, but
     * both lists share the same GroupTab objects.
     */
    public ArrayList<GroupTab> getGroupTabsAndDiscussion(){

        ArrayList<GroupTab> tabs = (ArrayList<GroupTab>)getGroupTabs().clone();

        tabs.add(0, getDiscussionTab());
        return tabs;
    }

    /**
     * Builds a new tab each call with id "0".
     */
    public GroupTab getDiscussionTab(){
        GroupTab tab = new GroupTab();
        tab.setName("Discussion");
        tab.setId("0");
        return tab;
    }


    public void setGroupTabs(ArrayList<GroupTab> groupTabs) {
        this.groupTabs = groupTabs;
    }

    /**
     * Reads the same field as isChannelPublic.
     */
    public boolean isPublic() {
        return isChannelPublic;
    }

    public boolean isChannelPublic() {
        return isChannelPublic;
    }

    public void setChannelPublic(boolean channelPublic) {
        isChannelPublic = channelPublic;
    }

    public String getProgress() {
        return progress;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public boolean onlyAdminsCanPost() {
        return onlyAdminsCanPost;
    }

    public void setOnlyAdminsCanPost(boolean onlyAdminsCanPost) {
        this.onlyAdminsCanPost = onlyAdminsCanPost;
    }

    /**
     * isFree tests <= 0 on the same value, so for any fee exactly one of isPremium and isFree is
     * true.
     */
    public boolean isPremium() {
        return getIntegerValue(getSubscriptionFee()) > 0;
    }

    public boolean isUseTabInsteadOfSidebar() {
        return useTabInsteadOfSidebar;
    }

    public void setUseTabInsteadOfSidebar(boolean useTabInsteadOfSidebar) {
        this.useTabInsteadOfSidebar = useTabInsteadOfSidebar;
    }

    public boolean isSummaryView() {
        return summaryView;
    }

    public void setSummaryView(boolean summaryView) {
        this.summaryView = summaryView;
    }

    public boolean isFolder() {
        return isFolder;
    }

    public void setFolder(boolean folder) {
        isFolder = folder;
    }

    public boolean isAllowAnonymousComments() {
        return allowAnonymousComments;
    }

    public void setAllowAnonymousComments(boolean allowAnonymousComments) {
        this.allowAnonymousComments = allowAnonymousComments;
    }

    public boolean isShowContactInfo() {
        return showContactInfo;
    }

    public void setShowContactInfo(boolean showContactInfo) {
        this.showContactInfo = showContactInfo;
    }


    public String getGroupProfile() {
        return groupProfile;
    }

    public void setGroupProfile(String groupProfile) {
        this.groupProfile = groupProfile;
    }

    /**
     * No initializer, so this stays null until setGroupProfile is called.
     */
    private String groupProfile;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isAllowBonus() {
        return allowBonus;
    }

    public void setAllowBonus(boolean allowBonus) {
        this.allowBonus = allowBonus;
    }

    boolean allowBonus = false;
    /**
     * The chain runs audio permission, then login or account creation, then ActionUtil.goLive with
     * the news id and channel id, then checkPermission, and only then starts the broadcaster. A
     * denial at either permission step ends silently.
     */
    public void goLive(ManagedActivity parent, News news){

        parent.getAudioRecordingPermission(new PermissionRequestListener() {
            @Override
            public void onGranted() {

                // Set before the chain starts so the innermost callback can build its intent from
                // it.
                current = LiveVideoBroadcasterActivity.class;
                parent.ProcessAfterLoginOrCreateAccount(new OnActionCompleteListener() {
                    @Override
                    public void onComplete(Object response) {
                        new ActionUtil(parent).goLive(news.getId(), getId(), new OnActionCompleteListener() {
                            @Override
                            public void onComplete(Object response) {

                                checkPermission(parent, new PermissionRequestListener() {
                                    @Override
                                    public void onGranted() {
                                        // Here response is the value handed to ActionUtil.goLive's
                                        // callback, which shadows the login callback's parameter;
                                        // it is used as the stream id.
                                        String streamid = (String)response;
                                        Intent intent = new Intent(parent, current);
                                        intent.putExtra("streamid", streamid);
                                        intent.putExtra("group", true);
                                        intent.putExtra("news", news.toString());
                                        intent.putExtra("data", Group.this.toString(parent.getMyAccountSingleton()));
                                        parent.startActivity(intent);
                                    }

                                    @Override
                                    public void onDenied() {

                                    }
                                });

                            }
                        });
                    }
                });


            }

            @Override
            public void onDenied() {

            }
        });


    }

    public void subscribeToBroadcast(User me){
        addOrRemoveFromBroadcast(me, true);
    }

    public void unSubscribeFromBroadcast(User me){
        addOrRemoveFromBroadcast(me, false);
    }

    /**
     * Sends one socket message carrying SUBSCRIBE or UNSUBSCRIBE, the user id and the channel id;
     * the reply is ignored.
     */
    private void addOrRemoveFromBroadcast(User me, boolean isSubscribe) {
        SocketConnection.getInstance().sendMessage(
                new SocketParamsCreator().add("type",
                        isSubscribe ? LiveMessage.SUBSCRIBE : LiveMessage.UNSUBSCRIBE)
                        .add("myid", me.getId())
                        .add("groupid", this.getId()).getParams(),
                new OnActionCompleteListener() {
                    @Override
                    public void onComplete(Object response) {

                         // nothing to do here
                    }
                });
    }

    /**
     * Same chain shape as goLive, but it asks ActionUtil.confirmLive whether this channel is
     * broadcasting. A "false" reply, in any case, means the broadcast ended. Otherwise the reply
     * must be JSON with url, title, note and image before the player starts.
     */
    public void listenLive(ManagedActivity parent){

        parent.getAudioRecordingPermission(new PermissionRequestListener() {
            @Override
            public void onGranted() {
                player = LiveVideoPlayerActivity.class;
                parent.ProcessAfterLoginOrCreateAccount(new OnActionCompleteListener() {
                    @Override
                    public void onComplete(Object response) {
                        new ActionUtil(parent).confirmLive(getId(), new OnActionCompleteListener() {
                            @Override
                            public void onComplete(Object response) {

                                String streamid = (String)response;
                                // confirmLive's reply is compared as text before any JSON parsing.
                                if(streamid.equalsIgnoreCase("false")){

                                parent.showAlert("Oops!. Live broadcast has ended");
                                }
                                else{
                                    checkPermission(parent, new PermissionRequestListener() {
                                        @Override
                                        public void onGranted() {

                                            Intent intent = new Intent(parent, player);
                                            intent.putExtra("group", true);
                                            // The raw reply is put first, then overwritten by the
                                            // "url" value once the JSON parses.
                                            intent.putExtra("streamid", streamid);
                                            try {
                                                // A missing url, title, note or image throws
                                                // JSONException, which shows an alert and does not
                                                // start the player.
                                                JSONObject obj = new JSONObject(streamid);
                                                intent.putExtra("streamid", obj.getString("url"));
                                                String title = obj.getString("title");
                                                intent.putExtra("title", title);
                                                intent.putExtra("note", obj.getString("note"));
                                                intent.putExtra("adminimage",obj.getString("image"));

                                                Log.d("lasdjfhlaksjdflnasdf", "serarhing for " + title +">>>");

                                                intent.putExtra("data", Group.this.toString(parent.getMyAccountSingleton()));

                                                // The news item is looked up by the broadcast title.
                                                // Success and failure both start the player, and a
                                                // failed lookup sends an empty News instead.
                                                new ActionUtil(parent).fetchNews(title, new OnActionCompleteListener() {
                                                    @Override
                                                    public void onComplete(Object response) {
                                                        Log.d("lasdjfhlaksjdflnasdf", "serarhing for is here >>>");

                                                        try{

                                                            // A response that is not a News object falls back to
                                                            // an empty News, so the player still starts.
                                                            intent.putExtra("news", ((News)response).toString());
                                                        }catch(Exception e){
                                                            intent.putExtra("news", new News().toString());
                                                        }

                                                       parent.startActivity(intent);
                                                    }
                                                }, true, "Connecting to live server", error -> {
                                                    intent.putExtra("news", new News().toString());
                                                    parent.startActivity(intent);
                                                }, false);

                                            } catch (JSONException e) {

                                               parent.showAlert("An error occured " + e.toString());
                                                Log.d("lasdjfhlaksjdflnasdf", "serarhing for " + e.toString() +">>>");
                                            }


                                        }

                                        @Override
                                        public void onDenied() {

                                        }
                                    });
                                }
                            }
                        });
                    }
                });
            }

            @Override
            public void onDenied() {

            }
        });

    }

    /**
     * Formats the value from getSubscriptionFee, so the first payment plan's amount is what
     * appears.
     */
    public String getFormattedSubscriptionFee() {

        return formatCurrency(getSubscriptionFee());
    }

    public String getPurpose() {
        return purpose;
    }

    public void setPurpose(String purpose) {
        this.purpose = purpose;
    }

    /**
     * Uses long_desc without the template default before decoding.
     */
    public String getDecodedDescription() {
        return MyBase64.decodeToString(getLong_desc(false));
    }

    /**
     * When hasLongDescription is true, the first descLength characters of the stored text are
     * decoded; otherwise the whole decoded description is returned.
     */
    public String getDecodedPartialDescription() {
        if(hasLongDescription())
        return MyBase64.decodeToString(getLong_desc().substring(0, descLength));
        else
        return getDecodedDescription();
    }

    /**
     * Limit of 200 characters shared by the description and tutor bio checks.
     */
    final int descLength = 200;
    /**
     * Measures the decoded text without the template default against descLength.
     */
    public boolean hasLongDescription() {

        return MyBase64.decodeToString(getLong_desc(false)).length() > descLength;
    }

    /**
     * Strips line breaks, writes the cleaned text back into purpose as a side effect, then turns
     * each ';' and '*' into a new check-marked line. Example: "A;B" becomes "✓ A\n✓ B".
     */
    public String getFormattedPurpose(){
        return "✓ " + replaceAll(';', "\n✓ ",
                        replaceAll('*', "\n✓ ",
                                (purpose = replaceAll('\r',"",
                                        replaceAll('\n',"",getPurpose())) )));
    }

    /**
     * Splits purpose on "*" and drops pieces that are blank after trimming. Kept pieces are added
     * untrimmed.
     */
    public ArrayList<String> getObjectivesAsArray(){
        ArrayList<String> strs = new ArrayList<>();
        for(String str: split(getPurpose(),"*")){
           if(str.trim().length()>0)
            strs.add( str);
        }
        return strs;
    }

    /**
     * True when the "preview" value has at least one character.
     */
    public boolean hasPreview() {
        return getPreview().length() >0;
    }

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    /**
     * Asks the server for a certificate for this user and channel. A reply containing "OK" goes
     * through the storage permission and a download, then opens the file. Any other reply is shown
     * as an alert, and a connection error shows as a toast.
     */
    public void getCertificate(final ManagedActivity myAccount) {

        InternetReader i = new InternetReader(myAccount);

        i.setOnInternetCompleteListener(json -> {

            if(json.contains("OK")){

                // The part after the first "|" of the reply is taken as the download address.
                String url = split(json, "|")[1];
                myAccount.getFilePickerPermission(new PermissionRequestListener() {
                    @Override
                    public void onDenied() {
                        myAccount.toast("Permission denied. Could not save certificate");
                    }

                    @Override
                    public void onGranted() {

                        // The progress dialog pd is shown from the UI thread, because the
                        // permission callback's thread is not assumed.
                        myAccount.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                myAccount.pd.setMessage("Downloading certificate");
                                myAccount.pd.show();
                                downloadImage(url, myAccount, new OnActionCompleteListener() {
                                    @Override
                                    public void onComplete(Object response) {
                                        try {
                                            // The downloaded file's path comes back as the
                                            // response string and is opened through FileOpen.
                                            FileOpen.openFile(myAccount, new File(((String) response)));
                                            myAccount.pd.dismiss();
                                            myAccount.toast("Certificate saved to phone");
                                        }catch(Exception e){
                                            myAccount.toast(e.toString());
                                        }
                                    }
                                });
                            }
                        });



                    }
                });



            }
            else{
                myAccount.showAlert(json);
            }

        });

        i.setOnErrorListener(error -> myAccount.toast(error));

        Map<String, String> map = new HashMap<>();
        map.put("myid", myAccount.getMyAccountSingleton().getId());
        map.put("groupid", getId());
        i.setParams(map);
        i.setUrl("functions.php?certificate=true");
        i.setProgressMessage("Generating certificate");
        i.setShowProgress(true);
        i.start();

    }

    /**
     * A fee of zero or less, as read by getIntegerValue, counts as free.
     */
    public boolean isFree() {
        return getIntegerValue(getSubscriptionFee()) <= 0 ;
    }

    /**
     * Uses the signed-in account's id, so the school-owner shortcut in isAdmin(String) applies.
     */
    public boolean isAdmin(ManagedActivity managedActivity) {
            return isAdmin(managedActivity.getMyAccountSingleton().getId());
    }


    /**
     * Key built from the id with a fixed prefix.
     */
    public String getBlogId() {
        return "my_group_" + getId();
    }

    public String getObjectives() {
        return objectives;
    }

    public void setObjectives(String objectives) {
        this.objectives = objectives;
    }

    public String getFreePeriod() {
        return freePeriod;
    }

    public void setFreePeriod(String freePeriod) {
        this.freePeriod = freePeriod;
    }

    public void createEvent(ManagedActivity managedActivity) {
        Intent i = new Intent(managedActivity, NewEventActivity.class);
        i.putExtra("data", toString(managedActivity.getMyAccountSingleton()));
        managedActivity.startActivity(i);
    }

    public boolean isMonitorProgress() {
        return monitorProgress;
    }

    public void setMonitorProgress(boolean monitorProgress) {
        this.monitorProgress = monitorProgress;
    }

    /**
     * Each call builds a new PaymentPlan from this channel.
     */
    public PaymentPlan getDefaultPlan() {
        return new PaymentPlan(this);
    }

    public void viewStudyPlans(ManagedActivity myAccount) {
        Intent intent = new Intent(myAccount, StudyPlannerActivity.class);
        intent.putExtra("data",  toString(myAccount.getMyAccountSingleton()));
        myAccount.startActivity(intent);
    }

    public void viewJoinRequests(ManagedActivity myAccount) {
        Intent intent = new Intent(myAccount, GroupJoinRequestActivity.class);
        intent.putExtra("data",  toString(myAccount.getMyAccountSingleton()));
        intent.putExtra("groupid", getId());
        myAccount.startActivity(intent);
    }

    public void viewBannedUsers(ManagedActivity myAccount) {
        Intent intent = new Intent(myAccount, ChannelBannedUsersActivity.class);
        intent.putExtra("data",  toString(myAccount.getMyAccountSingleton()));
        myAccount.startActivity(intent);
    }

    public String getTutorImageUrl() {
        return tutorImageUrl;
    }

    public void setTutorImageUrl(String tutorImageUrl) {
        this.tutorImageUrl = tutorImageUrl;
    }

    public boolean hasLongTutorDescription() {

        return MyBase64.decodeToString(getDecodedTutorBio()).length() > descLength;
    }


    /**
     * When hasLongTutorDescription is true, the decoded bio is cut to descLength characters.
     */
    public String getDecodedPartialTutorBio() {
        if(hasLongTutorDescription())
            return getDecodedTutorBio().substring(0, descLength);
        else
            return getDecodedTutorBio();
    }

    public String getTutorBio() {
        return tutorBio;
    }

    public void setTutorBio(String tutorBio) {
        this.tutorBio = tutorBio;
    }

    /**
     * Tutor bio is stored encoded and decoded on each read.
     */
    public String getDecodedTutorBio(){
        return MyBase64.decodeToString(getTutorBio());
    }

    /**
     * In-app link text made from the id.
     */
    public String getLink() {
        return "#Channel/" + getId();
    }

    public String getProfileCategory() {
        return profileCategory;
    }

    public void setProfileCategory(String profileCategory) {
        this.profileCategory = profileCategory;
    }


    /**
     * The chosen institution's id updates the signed-in account's profile, not this channel.
     */
    public void changeCategory(final ManagedActivity act) {
        new ActionUtil(act).selectInstitution(new OnActionCompleteListener() {
            @Override
            public void onComplete(Object response) {

               YouCampusSchool school = (YouCampusSchool)response;
                act.getMyAccountSingleton().updateProfile(act, true, school.getId());

            }
        }, false);
    }

    /**
     * Passes the raw JSON as "data" to the analytics screen.
     */
    public void viewAnalytics(ManagedActivity act) {
        Intent i = new Intent(act, ChannelAnalyticsActivity.class);
        i.putExtra("data", toString(act.getMyAccountSingleton()));
        act.startActivity(i);
    }

    /**
     * "group" set to true marks the messenger as opened for a channel rather than a person.
     */
    public void startMessenger(ManagedActivity parent) {
        Intent intent = new Intent(parent, P2PMessenger.class);
        intent.putExtra("group", true);
        intent.putExtra("data", toString(parent.getMyAccountSingleton()));
        parent.startActivity(intent);
    }

    public void setNotification(String notification) {
        this.notification = notification;
    }

    public String getNotification() {
        return notification;
    }

    public void setCanPost(String s) {
        this.canPost = s;
    }

    public String getCanPost() {
        return canPost;
    }

    public boolean isLive() {
        return live;
    }

    public void setLive(boolean live) {
        this.live = live;
    }

    private boolean live = false;
    private boolean featured;

    public void setLiveTopic(String liveTopic) {
        this.liveTopic = liveTopic;
    }

    public String getLiveTopic() {
        return liveTopic;
    }

    private String liveTopic="";

    public int getCurrentSlide() {
        return currentSlide;
    }

    public void setCurrentSlide(int currentSlide) {
        this.currentSlide = currentSlide;
    }

    private int currentSlide;

    public String getFormattedOldPrice() {
        return Application.formatCurrency(getOldPrice());
    }

    private String specialPromoEndTime;

    /**
     * Parses the end time as local "yyyy-MM-dd HH:mm:ss" and returns the milliseconds until then.
     * A past end time gives 0, and a null or unparseable value also gives 0 through the catch.
     * Example: an end time ten minutes ahead gives 600000.
     */
    public long getPromoTimeLeft() {

        try {
            String specialDate = getSpecialPromoEndTime();

            Date d  =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(specialDate);
            Calendar c1 = Calendar.getInstance();
            c1.setTime(d);
            Calendar c2 = Calendar.getInstance();
            long milisecondsAway = c1.getTimeInMillis() - c2.getTimeInMillis();

            if(milisecondsAway >0)
                return  (long)milisecondsAway;
            else
                return 0;
        } catch (Exception e) {
            return 0;
        }

    }

    /**
     * With a cart, the short description is shown instead of the fixed "Coming Soon" text.
     */
    public String getComingSoonText(ManagedActivity act) {

        if(act.getCurrentSchoolSingleton().hasCart(act))
            return getShort_desc();
        else
        return "Coming Soon";
    }

    public void setUnreadMsgCount(String unreadmsgs) {
        this.unreadMsgCount = unreadmsgs;
    }

    public String getUnreadMsgCount() {
        return unreadMsgCount;
    }

    private String unreadMsgCount = "";

    /**
     * Started for a result with request code 2250, so the calling activity gets the result under
     * that code.
     */
    public void viewSettings(ManagedActivity viewerActivity, boolean b) {
        Intent i = new Intent(viewerActivity, ChannelSettingsActivity.class);
        i.putExtra("data", toString(viewerActivity.getMyAccountSingleton()));
        i.putExtra("caneditvisibility", b);
        viewerActivity.startActivityForResult(i, 2250);

    }

    /**
     * Takes at most 100 characters of objectives, with newlines turned into spaces. Example: 40
     * characters of text give index 40 and the whole text.
     */
    public String getObjectivesSummary() {
        int index = getObjectives().length() < 100? getObjectives().length(): 100;

        return getObjectives().replace('\n', ' ').substring(0,  index);
    }

    public void setDashboardCategory(String dashboardCategory) {
        this.dashboardCategory = dashboardCategory;
    }

    public String getDashboardCategory() {
        return dashboardCategory;
    }


    /**
     * Builds a query string of channel id, share flag, fixed school id and user id, Base64-encodes
     * it, and appends it to a fixed share address. It relies on ManagedActivity.getInstance()
     * holding a live activity.
     */
    public void shareGroup(){
        String data = "id="+ getId() +"&groupshare=true&app=" +
                ManagedActivity.getInstance().getCurrentSchoolSingleton().getFixedSchoolID(ManagedActivity.getInstance()) +
                "&myid=" + ManagedActivity.getInstance().getMyAccountSingleton().getId();
        String link = "https://channels.example/share/" + MyBase64.encode(data);
        ManagedActivity.getInstance().shareEverywhere(link);
    }


    private String dashboardCategory = "";
    private String billingDescription = "";

    public String getBillingDescription() {
        return billingDescription;
    }

    public void setBillingDescription(String billingDescription) {
        this.billingDescription = billingDescription;
    }

    /**
     * Public, non-final template returned by getLong_desc when the channel has no long
     * description.
     */
    public static String desc = "Welcome to our channel. Our ultimate goal is to make this subject easy for you. We use audios you can listen to again and again and video lectures you can pause and rewind to drive the lessons.\n\nOur lessons run from 9am to 11pm daily. Everyday, a particular topic is taught after which multiple choice questions or subjective type questions are given to ascertain you are getting the point. For students who were offline during the class, you can come online and receive your lessons, take your assessment and also drop your questions.\n\nThe great thing about this channel is that you can comment after each class by posting a question or replying a question posted by other students and you can also ask the teachers personalized questions for better understanding of a particular topic.\n\nContinuous assessment tests are given to be evaluated either by me or by other students. \n\nExaminations will come at the end of the term and this is taken seriously and will be recorded.\n\nThe rules and regulations of this channel include\n1. Do not write in shorthand.\n2. The use of offensive language is not allowed.\n3. Ask important questions\n4. Do not insult anyone no matter the kind of questions asked.\n5. Be respectful to the teacher and also your fellow students\n\nWe wish you the best.\n" ;

    private boolean checked;

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isFeatured() {
        return featured;
    }

    public void setFeatured(boolean featured) {
        this.featured = featured;
    }

    public String getFormattedAccountNumber() {
        return "";
    }

    public String getSubtitle(){
        return "Tap to open";
    }
}
