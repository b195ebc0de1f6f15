package com.norvivia.newlms.Objects.Events;

/**
 * Carries no data; signals that a payment succeeded.
 */
public class PaymentSuccessEvent {
    public PaymentSuccessEvent() {
    }
}
