package com.stripe.android.model;

/** Stand-in for Stripe's Card: the card details that a CardInputWidget collected. */
public final class Card {
    private final String number;
    private final int expMonth;
    private final int expYear;
    private final String cvc;
    private String name;

    public Card(String number, int expMonth, int expYear, String cvc) {
        this.number = number;
        this.expMonth = expMonth;
        this.expYear = expYear;
        this.cvc = cvc;
    }

    public void setName(String name) {
        this.name = name;
    }
}
