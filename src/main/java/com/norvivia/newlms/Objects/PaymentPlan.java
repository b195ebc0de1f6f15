/*
 * Holds one subscription plan as strings: id, amount, duration in days, description and level. A
 * plan is built either from a JSON record or from a group's subscription fee.
 */
package com.norvivia.newlms.Objects;

import com.norvivia.newlms.Global;

import org.json.JSONObject;

public class PaymentPlan {
    String id = "", amount = "", duration = "", description = "";
    private String level = "";

    /**
     * Fields are set in order until the first missing key, and the exception is swallowed. A
     * record without "description" keeps that field, duration and level at their empty defaults.
     */
    public PaymentPlan(JSONObject obj) {
        try {
            setId(obj.getString("id"));
            setAmount(obj.getString("amount"));
            setDescription(obj.getString("description"));
            setDuration(obj.getString("duration"));
            setLevel(obj.getString("level"));

        } catch (Exception ex) {
        }
    }

    /**
     * Builds a plan from a group with id "0", a 30-day duration and the group's fee. The
     * description is left empty and the level keeps its default.
     */
    public PaymentPlan(Group group) {


        setId("0");
        setAmount(group.getSubscriptionFee());
        setDuration("30");
        setDescription("Monthly plan");
        setDescription("");
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAmount() {
        return amount;
    }

    public String getFormattedAmount() {
        return Global.formatCurrency(amount);
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getDuration() {
        return duration;
    }

    /**
     * Common day counts map to words, so "90" gives "3 months". Any other value goes to
     * Post.formatText with "day".
     */
    public String getFormattedDuration() {
        if (duration.equalsIgnoreCase("30"))
            return "month";
        else if (duration.equalsIgnoreCase("90"))
            return "3 months";
        else if (duration.equalsIgnoreCase("180"))
            return "6 months";
        else if (duration.equalsIgnoreCase("365"))
            return "year";
        else

            return Post.formatText(duration, "day");

    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }
}
