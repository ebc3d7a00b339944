package com.stripe.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.stripe.android.exception.AuthenticationException;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

/**
 * Stand-in for Stripe's payment client, a billing service that is not here. It never charges:
 * createToken answers onError (unpaid) on the main thread, unless a test has called
 * setTestToken, in which case it answers onSuccess with a token of that id.
 */
public class Stripe {
    private static String testTokenId = null;

    public Stripe(Context context, String publishableKey) throws AuthenticationException {
        if (publishableKey == null || publishableKey.trim().isEmpty()) {
            throw new AuthenticationException("Invalid publishable key");
        }
    }

    /** For tests only: the id of the token that the following createToken calls answer. */
    public static void setTestToken(String tokenId) {
        testTokenId = tokenId;
    }

    public void createToken(Card card, final TokenCallback callback) {
        final String tokenId = testTokenId;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (tokenId == null) {
                    callback.onError(new Exception("Payments are not available"));
                } else {
                    callback.onSuccess(new Token(tokenId));
                }
            }
        });
    }
}
