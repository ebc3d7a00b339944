package com.stripe.android.model;

/** Stand-in for Stripe's Token: the id of a card token. */
public final class Token {
    private final String id;

    public Token(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
