package com.norvivia.newlms.Objects.Events;

/**
 * Carries the reference of a completed recharge pin purchase.
 */
public class RechargePinPurchaseEvent {

    String reference = "";

    public RechargePinPurchaseEvent(String reference) {
        this.reference = reference;
    }

    public String getReference() {
        return reference;
    }
}
