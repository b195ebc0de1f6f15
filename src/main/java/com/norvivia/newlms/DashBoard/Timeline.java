/*
 * Models one section of the dashboard timeline: a type, a title, layout hints (style and grid
 * count) and its items kept as a JSON array string. Sections come from server JSON or are built
 * locally from a News item, a Group, or a bare type. getDataArray parses the data string into
 * typed items by type on first use and caches them in dataArray, adding extra entries with
 * negative ids for some types. get reads further keys from the source JSON.
 */
package com.norvivia.newlms.DashBoard;

import android.util.Log;

import com.norvivia.newlms.Global;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.Department;
import com.norvivia.newlms.Objects.Event;
import com.norvivia.newlms.Objects.Group;
import com.norvivia.newlms.Objects.Post;
import com.norvivia.newlms.Objects.QuizCategory;
import com.norvivia.newlms.Objects.Slider;
import com.norvivia.newlms.Utils.Application;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Timeline
{
    /**
     * Possible values of style; HORIZONTAL is the default.
     */
    public static final String HORIZONTAL = "horizontal";
    public static final String VERTICAL = "vertical";
    public static final String GRID = "grid";
    private String type = "";
    private String title = "";
    private String data = "";
    private final ArrayList<TimelineObject> dataArray = new ArrayList<>();
    private JSONObject jsonObject;
    private int position = 0;
    /**
     * Defaults to 2 when the source JSON has no "count".
     */
    private int gridCount = 2;
    private String style = HORIZONTAL;

    /**
     * title, type and data are required: if any is missing the outer catch leaves the remaining
     * defaults and jsonObject unset. count and style have their own try blocks so a missing one
     * keeps its default. data is stored as text and parsed again in getDataArray.
     */
    public Timeline(JSONObject timelineObject)
    {

        try
        {
            setTitle(timelineObject.getString("title"));
            setType(timelineObject.getString("type"));
            setData(timelineObject.getJSONArray("data").toString());

            try {
                String count = timelineObject.getString("count");
                setGridCount(Application.getIntegerValue(count));
            }catch (Exception e){}

            try {
                String style = timelineObject.getString("style");
                setStyle(style);
            }catch (Exception e){}

            jsonObject = timelineObject;
        }
        catch (Exception e)
        {

        }
    }

    public int getGridCount() {
        return gridCount;
    }

    public void setGridCount(int gridCount) {
        this.gridCount = gridCount;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    /**
     * Wraps a single News as a "news" section; the one-element array built from its toString is
     * what getDataArray later passes to News.parse.
     */
    public Timeline(News news)
    {
        setType("news");
        setTitle(news.getTitle());
        setData("[" + news.toString() + "]");
    }


    /**
     * Builds a one-channel section that copies the grid count and style of the given timeline, and
     * its title only when showTitle is true; the group is serialised for the current account.
     */
    public Timeline(Group group, Timeline timeline, boolean showTitle)
    {
        setType("channel_list");
        setTitle(showTitle ? timeline.getTitle() : "");

        setData("[" + group.toString(ManagedActivity.getInstance().getMyAccountSingleton()) + "]");

        try {
            int gridCount = timeline.getGridCount();
            setGridCount(gridCount);
        }catch (Exception e){}
        try {
            String style = timeline.getStyle();
            setStyle(style);
        }catch (Exception e){}

        Log.d("asdfasfsadfs", "dta is " + getData());
    }

    /**
     * Only the type is set; title and data stay empty strings.
     */
    public Timeline(String type)
    {
        setType(type);
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getData()
    {
        return data;
    }

    public void setData(String data)
    {
        this.data = data;
    }

    /**
     * The cache test is on size, so a type that parses to no items is parsed again on every call,
     * and an unknown type always returns an empty list. After resetData the stored items are
     * returned without reading data.
     */
    public final ArrayList<?> getDataArray() {
    	if (dataArray.size() > 0) return dataArray;
    	
        switch (getType()) {
            case "news":
                dataArray.addAll(News.parse(getData()));
                break;
            case "h_post":
                dataArray.addAll(News.parse(getData()));
                break;
            case "advert":
                dataArray.addAll(Advert.parse(getData()));

                // "hasmore" comes from the source JSON; when true an Advert with id "-1" is
                // appended after the parsed adverts.
                if(Global.toBoolean(get("hasmore"))){
                    Advert advert = new Advert();
                    advert.setId("-1");
                    dataArray.add(advert);
                    Log.d("salkfjhaslf", "has more??>>? added" + Global.toBoolean(get("hasmore")));
                }
                break;
            case "advert_full":
                dataArray.addAll(Advert.parse(getData()));
                break;
            case "large_course":
                dataArray.addAll(Group.parse(getData()));
                // A Group with id "-1" is always appended after the parsed groups.
                dataArray.add(new Group().setId("-1"));
                break;
            case "course":
                // Order of entries: an optional "Past Questions" group (id "-3"), the parsed
                // groups, "View All ...s" (id "-1"), then an optional "New ..." group (id "-2")
                // when channel creation is allowed; a channel name of "Course" gives "View All
                // courses".
                if(ManagedActivity.getInstance().getCurrentSchoolSingleton().showPastQuestions(ManagedActivity.getInstance())){
                    Group pastQuestions = new Group();
                    pastQuestions.setName("Past Questions");
                    pastQuestions.setId("-3");

                    dataArray.add(pastQuestions);
                }

                dataArray.addAll(Group.parse(getData()));
                Group allCourse = new Group();
                allCourse.setName("View All " + ManagedActivity.getInstance().getCurrentSchoolSingleton().getChannelName(ManagedActivity.getInstance()).toLowerCase()+ "s");
                allCourse.setId("-1");

                dataArray.add(allCourse);

                if(ManagedActivity.getInstance().getCurrentSchoolSingleton().allowChannelCreation(ManagedActivity.getInstance())){
                    Group createCourse = new Group();
                    createCourse.setName("New " + ManagedActivity.getInstance().getCurrentSchoolSingleton().getChannelName(ManagedActivity.getInstance()));
                    createCourse.setId("-2");

                    dataArray.add(createCourse);
                }

                break;
            // Both types share the department parser; a parse failure leaves the list empty.
            case "departments":
            case "category":
                try {
                    dataArray.addAll(Department.parse(new JSONArray(getData())));
                } catch (JSONException e) {
                }
                break;
            case "question":
                try {
                    dataArray.addAll(QuizCategory.parse(new JSONArray(getData())));
                } catch (JSONException e) {
                }
                break;
            case "events":
                try {
                    dataArray.addAll(Event.parse(new JSONArray(getData())));
                } catch (JSONException e) {
                }
                break;
            case "studyplan":
                try {
                    // Study-plan sections hold Post items, not StudyPlan objects.
                    dataArray.addAll(Post.parse(getData()));
                } catch (Exception e) {
                }
                break;
            case "slider":
                try {
                    dataArray.addAll(Slider.parse(getData()));
                } catch (Exception e) {
                }
                break;
            case "channel_list":
                try {
                    dataArray.addAll(Group.parse(getData()));
                } catch (Exception e) {
                }
                break;
            case "featured_channel_list":
                try {
                    dataArray.addAll(Group.parse(getData()));
                } catch (Exception e) {
                }
                break;
        }
         
        return dataArray;
    }

    public void setPositionInArray(int pos){
        position = pos;
    }

    public int getPositionInArray(){
        return position;
    }

    /**
     * Replaces the cached items with one News; since the list is then non-empty, getDataArray
     * returns it without parsing data again.
     */
    public void resetData(News newData){
        dataArray.clear();
        dataArray.add(newData);
    }

    /**
     * Returns the value for param from the source JSON, or "" when the key is absent or its value
     * cannot be read as a string.
     */
    public String get(String param) {
        try {
            return jsonObject.getString(param);
        }
        catch (JSONException jsonException) {
        }
        return "";
    }
}
