package com.stripe.android.exception;

/** Stand-in for Stripe's AuthenticationException: the publishable key was refused. */
public class AuthenticationException extends Exception {
    public AuthenticationException(String message) {
        super(message);
    }
}
