/*
 * Models an assignment, built either empty with a time-based id or from a JSON object. The JSON
 * constructor keeps the raw text for toString and reads the base fields. It then works out from
 * which keys are present whether the record was already submitted, and fills the schedule and flag
 * fields last. Accessors just store and return values, apart from date formatting, the message
 * preview, the completeness check and the response placeholder.
 */
package com.norvivia.newlms.Objects;

import com.norvivia.newlms.Global;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Utils.Application;
import com.norvivia.newlms.Utils.Attachment;
import com.norvivia.newlms.Utils.User;

import org.json.JSONArray;
import org.json.JSONObject;

public class Assignment {
    /**
     * Defaults: id is the creation time in milliseconds and date comes from Global.getDate(); the
     * JSON constructor overwrites both when the keys exist.
     */
    String message = "", id = String.valueOf(System.currentTimeMillis()),
            date = Global.getDate();
    private boolean isPosting = false;
    private String status = "Posting...";
    private User user = new User();
    private String type = Assignment.OBJECTIVE;
    private boolean isAccessible = true, hasFailed = false;

    private Attachment attachment = new Attachment();
    private String topic = "", arm="", score="", responseId="", response="";
    private String subject="";

    public static final String OBJECTIVE = "OBJECTIVE";
    public static final String SUBJECTIVE = "SUBJECTIVE";
    public static final String LANGUAGE = "LANGUAGE";

    private boolean beenSubmitted = false;

    private String time="";
    private String rawData = "{}";

    private String startDate = "", endDate = "", singleQuestionTime = "";

    private boolean showCorrections = true;

    private String questionCount = "";

    private boolean archived=false;

    private String footage = "";

    public Assignment(){
        setId(String.valueOf(System.currentTimeMillis()));
    }

    public Assignment(ManagedActivity managedActivity, JSONObject jsonObject){

        // Stored before parsing, so toString returns the whole incoming JSON even when parsing
        // stops early.
        rawData = jsonObject.toString();

        try {

            // org.json getString throws when a key is missing, and the outer catch then ends
            // parsing, so every field after the missing key keeps its default; with no
            // "start_date", for example, startDate, endDate, singleQuestionTime, questionCount and
            // both flags stay unchanged.
            setDate(jsonObject.getString("date"));
            setId(jsonObject.getString("id"));
            setTopic(jsonObject.getString("topic"));
            setType(jsonObject.getString("type"));

            boolean alreadySubmitted = false;

            try{
                // A record lacking "arm" or "time" is read as a submitted one, with its type,
                // score and subject. If "arm" exists but "time" does not, arm is already set
                // before the catch runs.
                setArm(jsonObject.getString("arm"));
                setTime(jsonObject.getString("time"));
            }catch (Exception e){

                /* Assignment have been submitted*/
                setType(jsonObject.getString("type"));
                setScore(jsonObject.getString("score"));
                setSubject(jsonObject.getString("subject"));
                setBeenSubmitted(true);


                alreadySubmitted = true;

            }


            // For records that are not yet submitted, the subject and any earlier solution are
            // read, and each step can fail without affecting the other.
            if (!alreadySubmitted) {

                try{
                    String subject = jsonObject.getString("processsubject");
                    // "processsubject" holds a subject id resolved through the current school; any
                    // failure leaves subject as it was.
                    setSubject(managedActivity.getCurrentSchoolSingleton().findSubjectById(subject));
                }catch (Exception e){}


                try{
                    // The first solution entry supplies the score and response id and marks the
                    // assignment submitted; an empty array throws at index 0 and leaves it
                    // unsubmitted. If "id" is missing, score is set but the flag is not.
                    JSONArray solutionArray = jsonObject.getJSONArray("solution");

                    setScore(solutionArray.getJSONObject(0).getString("score"));
                    setResponseId(solutionArray.getJSONObject(0).getString("id"));
                    setBeenSubmitted(true);
                }
                catch (Exception e){

                }

            }



            // Read for both kinds of record; an exception inside the submitted branch skips these
            // lines, leaving the schedule fields and flags at their defaults.
            setStartDate(jsonObject.getString("start_date"));
            setEndDate(jsonObject.getString("end_date"));
            setSingleQuestionTime(jsonObject.getString("single_question_time"));

            setQuestionCount(jsonObject.getString("num_to_be_answered"));

            setShowCorrections(Global.toBoolean(jsonObject.getString("showcorrections")));

            setArchived(Global.toBoolean(jsonObject.getString("archived")));




        } catch (Exception e) {

        }

    }

    public String getMessage() {
        return message;
    }


    public String getMessagePreview() {
        if (message.length() > 100){

            // Keeps the first 100 characters and adds "...": a 150-character message yields 103
            // characters, while one of exactly 100 is returned whole.
            return message.substring(0, 100) + "...";

        }
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        // The given date passes through Application.formatDate, so getDate returns the formatted
        // value, not the raw input.
        this.date = Application.formatDate(date);
    }

    public boolean isPosting() {
        return isPosting;
    }

    public void setIsPosting(boolean isPosting) {
        this.isPosting = isPosting;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }


    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isAccessible() {
        return isAccessible;
    }

    public void setIsAccessible(boolean accessible) {
        isAccessible = accessible;
    }

    public boolean isHasFailed() {
        return hasFailed;
    }

    public void setHasFailed(boolean hasFailed) {
        this.hasFailed = hasFailed;
    }

    public Attachment getAttachment() {
        return attachment;
    }

    public void setAttachment(Attachment attachment) {
        this.attachment = attachment;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getTopic() {
        return topic;
    }

    public void setArm(String arm) {
        this.arm = arm;
    }

    public String getArm() {
        return arm;
    }

    public JSONObject getContentAsJsonObject() {

        JSONObject jsonObject = new JSONObject();

            try {

                jsonObject.put("question", getMessage());

            } catch (Exception e) {

            }




        return jsonObject;
    }

    public JSONObject getResponseAsJsonObject() {

        JSONObject jsonObject = new JSONObject();

        try {

            // The response is stored under "question", the same key getContentAsJsonObject uses
            // for the message.
            jsonObject.put("question", getResponse());

        } catch (Exception e) {

        }




        return jsonObject;
    }

    public boolean isComplete(){
        // Whitespace-only text counts as empty: "   " gives false.
        return getMessage().trim().length() > 0 ;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getScore() {
        return score;
    }

    public void setResponseId(String responseId) {
        this.responseId = responseId;
    }

    public String getResponseId() {
        return responseId;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public String getResponseOrPlaceHolder(School school) {
        // An empty response is shown as a placeholder that depends on the school: "Tap to Answer"
        // when school.isStudent() is true, "Not yet answered" otherwise; a non-empty response is
        // returned unchanged.
        return response.length() < 1 ? school.isStudent()?
                "Tap to Answer":
                "Not yet answered":

                response;
    }

    public String getResponse() {
        return response;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getSubject() {
        return subject;
    }

    public boolean hasBeenSubmitted() {
        return beenSubmitted;
    }

    public void setBeenSubmitted(boolean beenSubmitted) {
        this.beenSubmitted = beenSubmitted;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    @Override
    public String toString() {
        // Returns the JSON text given to the constructor, or "{}" for an instance made with the
        // no-arg constructor.
        return rawData;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setSingleQuestionTime(String singleQuestionTime) {
        this.singleQuestionTime = singleQuestionTime;
    }

    public String getSingleQuestionTime() {
        return singleQuestionTime;
    }

    public void setShowCorrections(boolean showCorrections) {
        this.showCorrections = showCorrections;
    }

    public boolean getShowCorrections() {
        return showCorrections;
    }

    public String getQuestionCount() {
        return questionCount;
    }

    public void setQuestionCount(String questionCount) {
        this.questionCount = questionCount;
    }

    public boolean isArchived() {
        return archived;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    public void setFootage(String footage) {
        this.footage = footage;
    }

    public String getFootage() {
        return footage;
    }
}
