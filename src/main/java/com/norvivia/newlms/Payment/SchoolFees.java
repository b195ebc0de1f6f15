package com.norvivia.newlms.Payment;

import com.norvivia.newlms.Utils.Application;

import org.json.JSONObject;

/**
 * A fee item of the school (type, amount, description), and in the payment history a payment
 * made against it, with its date.
 */
public class SchoolFees {
    String type = "";
    String amount = "";
    String description = "";
    String date = "";

    public SchoolFees(String type, String amount, String description) {
        this.type = type;
        this.amount = amount;
        this.description = description;
    }

    /**
     * Each key is read on its own; "date" is only sent with the payment history.
     */
    public SchoolFees(JSONObject jsonObject) {
        try {
            type = jsonObject.getString("type");
        } catch (Exception ignored) {
        }
        try {
            amount = jsonObject.getString("amount");
        } catch (Exception ignored) {
        }
        try {
            description = jsonObject.getString("description");
        } catch (Exception ignored) {
        }
        try {
            date = jsonObject.getString("date");
        } catch (Exception ignored) {
        }
    }

    /**
     * The form saveschoolpayment takes: type, amount, description.
     */
    public JSONObject getAsJSONObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", type);
            jsonObject.put("amount", amount);
            jsonObject.put("description", description);
        } catch (Exception ignored) {
        }
        return jsonObject;
    }

    public String getType() {
        return type;
    }

    public String getAmount() {
        return amount;
    }

    public String getDescription() {
        return description;
    }

    public String getDate() {
        return date;
    }

    public String getAmountInNaira() {
        return Application.formatCurrency(amount);
    }

    public String getDateAndDescription() {
        return Application.formatDate(date) + " - " + (description.length() > 0 ? description : type);
    }
}
