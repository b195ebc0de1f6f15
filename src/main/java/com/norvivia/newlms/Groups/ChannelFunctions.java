/*
 * Collects every field of a channel form and sends them in one request. Without isEdit, the
 * request creates a channel; with isEdit, it edits the channel named by groupid. The constructor
 * takes all core values as strings, and the four academic fields arrive later through setters.
 * Those setters must be called before createGroup to have any effect. createGroup chooses the
 * endpoint, adds the parameters and posts sticky refresh events on any reply. It then decides from
 * the reply text whether to report success, offer a link to an existing channel, or show the text
 * as an error.
 */
package com.norvivia.newlms.Groups;

import com.norvivia.newlms.Global;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.Objects.Events.CoursePurchaseEvent;
import com.norvivia.newlms.Objects.Events.MessageRefreshEvent;
import com.norvivia.newlms.Objects.Events.MyCourseUpdateEvent;
import com.norvivia.newlms.Objects.Events.NewChannelNotificationEvent;
import com.norvivia.newlms.Objects.Group;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.OnActionCompleteListener;
import com.norvivia.newlms.Utils.OnAlertButtonClickListener;

import org.greenrobot.eventbus.EventBus;

public class ChannelFunctions {
    ManagedActivity managedActivity;
    private boolean isEdit;

    private String groupid, name, phone, youcampusid, long_desc, short_desc, articlefee, lessonfee,
            freeperiod, objective, address, aboutadmin, showtabs, ispublic, allow_anon,
            allowbonus, monitorprogress, issequential, usetabs, preview, summaryview,
            onlyadminscanpost, subscribemessage, oldPrice, comingSoon, launchDate;
    /**
     * These stay null until their setters run; faculty decides whether any of the four is sent.
     */
    private String faculty, semester, department, level;

    /**
     * groupid comes last and is sent only when isEdit is true.
     */
    public ChannelFunctions(ManagedActivity managedActivity, boolean isEdit, String name, String phone, String youcampusid, String long_desc, String short_desc, String articlefee,
                            String lessonfee, String freeperiod, String objective, String address, String aboutadmin, String showtabs, String ispublic, String allow_anon,
                            String allowbonus, String monitorprogress, String issequential, String usetabs, String preview, String summaryview, String onlyadminscanpost,
                            String subscribemessage, String oldPrice, String comingSoon, String launchDate,
                            String groupid) {
        this.managedActivity = managedActivity;
        this.isEdit = isEdit;
        this.name = name;
        this.phone = phone;
        this.youcampusid = youcampusid;
        this.long_desc = long_desc;
        this.launchDate = launchDate;
        this.oldPrice = oldPrice;
        this.comingSoon = comingSoon;

        this.short_desc = short_desc;
        this.articlefee = articlefee;
        this.lessonfee = lessonfee;
        this.freeperiod = freeperiod;
        this.objective = objective;
        this.address = address;
        this.aboutadmin = aboutadmin;
        this.showtabs = showtabs;
        this.ispublic = ispublic;
        this.allow_anon = allow_anon;
        this.allowbonus = allowbonus;

        this.monitorprogress = monitorprogress;
        this.issequential = issequential;
        this.usetabs = usetabs;
        this.preview = preview;
        this.summaryview = summaryview;
        this.onlyadminscanpost = onlyadminscanpost;
        this.subscribemessage = subscribemessage;
        this.groupid = groupid;
    }

    public void createGroup(OnActionCompleteListener listener) {
        String url = isEdit ? "functions.php?editgroup=true" : "functions.php?newgroup=true";
        InternetReader internetReader = new InternetReader(managedActivity);
        internetReader.addParams("id", managedActivity.getMyAccountSingleton().getId());
        internetReader.addParams("name", name);
        internetReader.addParams("phone", phone);
        internetReader.addParams("getid", "true");
        // youcampusid is sent only for aggregator schools; otherwise the constructor value is
        // ignored.
        if (managedActivity.getCurrentSchoolSingleton().isAggregator(managedActivity))
            internetReader.addParams("youcampusid", youcampusid);

        internetReader.addParams("long_desc", long_desc);
        internetReader.addParams("short_desc", short_desc);
        internetReader.addParams("articlefee", articlefee);
        internetReader.addParams("lessonfee", lessonfee);
        internetReader.addParams("freeperiod", freeperiod);
        internetReader.addParams("objective", objective);
        internetReader.addParams("address", address);
        internetReader.addParams("oldprice", oldPrice);
        internetReader.addParams("comingsoon", comingSoon);

        internetReader.addParams("aboutadmin", aboutadmin);
        internetReader.addParams("showtabs", showtabs);
        internetReader.addParams("public", ispublic);
        internetReader.addParams("launchdate", launchDate);
        internetReader.addParams("allow_anon", allow_anon);
        internetReader.addParams("allowbonus", allowbonus);
        internetReader.addParams("monitor_progress", monitorprogress);
        internetReader.addParams("sequential", issequential);
        internetReader.addParams("usetabs", usetabs);
        internetReader.addParams("preview", preview);
        // autosections is requested only when the school has no cart.
        if (!managedActivity.getCurrentSchoolSingleton().hasCart(managedActivity))
            internetReader.addParams("autosections", "true");
        internetReader.addParams("summaryview", summaryview);
        internetReader.addParams("onlyadmincanpost", onlyadminscanpost);
        internetReader.addParams("subscribe_message", subscribemessage);

        // Only faculty is checked for null; once it is set, the other three are added with
        // whatever they hold.
        if (faculty != null) {
            internetReader.addParams("faculty", faculty);
            internetReader.addParams("dept", department);
            internetReader.addParams("level", level);
            internetReader.addParams("semester", semester);
        }

        if (isEdit) {
            internetReader.addParams("groupid", groupid);
        }


        // myid carries the same account id as the id parameter sent above.
        internetReader.addParams("myid",managedActivity. getMyAccountSingleton().getId());
        internetReader.setUrl(url);
        internetReader.setOnInternetCompleteListener(result -> {
            // These events go out before the reply is checked, so they fire even when the reply is
            // an error message. Because they are sticky, subscribers that register later still
            // receive the last one.
            EventBus.getDefault().postSticky(new MyCourseUpdateEvent());
            EventBus.getDefault().postSticky(new MessageRefreshEvent());
            EventBus.getDefault().postSticky(new CoursePurchaseEvent());
            EventBus.getDefault().postSticky(new NewChannelNotificationEvent(managedActivity));

            // "OK" in any letter case reaches the listener. Text containing "|" is read as
            // message|group id: a reply such as "Name taken|42" shows "Name taken" with a button
            // that loads group 42. Any other reply is shown whole in an alert.
            if (result.equalsIgnoreCase("OK")) {
                listener.onComplete("OK");
            } else if (result.contains("|")) {
                String[] strings = Global.split(result, "|");
                managedActivity.showAlert(strings[0], new OnAlertButtonClickListener() {
                    @Override
                    public void onSelect() {
                        new ActionUtil(managedActivity).getGroup(strings[1],callbackArg -> {
                            Group group1 = (Group)callbackArg;
                            // Once the group loads, it is opened and the current activity closes.
                            group1.viewGroup(managedActivity);
                            managedActivity.finish();
                        },false,true,true);
                    }

                    @Override
                    public void onCancel() {

                    }
                }, "VIEW CHANNEL");
            } else {
                managedActivity.showAlert(result, new OnAlertButtonClickListener() {
                    @Override
                    public void onSelect() {

                    }

                    @Override
                    public void onCancel() {

                    }
                }, "OK");
            }
        });
        if (!isEdit) {
            internetReader.setProgressMessage("Creating channel. Please wait.");
        } else internetReader.setProgressMessage("Editing channel. Please wait.");

        internetReader.start();

    }

    /**
     * Call these setters before createGroup; values set afterwards are not sent.
     */
    public void setFaculty(String faculty) {
        this.faculty = faculty;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setSemester(String semester) {
        this.semester = semester;
    }

}
