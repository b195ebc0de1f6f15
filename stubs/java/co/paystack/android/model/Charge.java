/*
 * Stand-in for Paystack's Charge (co.paystack.android; payment, so a plain stand-in): what to charge to a card.
 */
package co.paystack.android.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Charge {

    private Card card;
    private int amount;
    private String email;
    private String reference;
    private final JSONObject customFields = new JSONObject();

    public Charge setCard(Card card) {
        this.card = card;
        return this;
    }

    /** In the currency's smallest unit. */
    public Charge setAmount(int amount) {
        this.amount = amount;
        return this;
    }

    public Charge setEmail(String email) {
        this.email = email;
        return this;
    }

    public Charge setReference(String reference) {
        this.reference = reference;
        return this;
    }

    public Charge putCustomField(String displayName, String value) throws JSONException {
        customFields.put(displayName, value);
        return this;
    }
}
