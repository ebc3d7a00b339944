/*
 * Robolectric tests for the API response parser and the stored session. parse hands a body to
 * APIResponse.parseNewResponse with the current Calendar, and errorOf asserts an ERROR result and
 * returns its ErrorType. The tests save, recover and remove a session through SessionManager and
 * DataManager, map sample bodies to response and error types, and check that an entity needing
 * session params sends the saved token as a Bearer Authorization header to a local HttpServer.
 */
package com.garlenix.android.garlenix.manager.api;

import static com.garlenix.android.garlenix.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.garlenix.android.garlenix.AppTestSupport;
import com.garlenix.android.garlenix.data.dao.PaymentInfo;
import com.garlenix.android.garlenix.data.dao.Entity;
import com.garlenix.android.garlenix.manager.data.DataManager;
import com.garlenix.android.garlenix.manager.session.SessionManager;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class SessionAndResponsesTest {

    /**
     * A valid session body with expires_in 3600; the tests swap 3600 for -60 to get one that is
     * expected to need a refresh already.
     */
    private static final String SESSION = "{\"stat\":\"ok\",\"access_token\":\"tok-123\",\"expires_in\":3600,"
            + "\"scope\":\"events\",\"refresh_token\":\"refresh-9\",\"token_type\":\"Bearer\"}";

    private final Context context = RuntimeEnvironment.getApplication();

    private static APIResponse parse(String body) {
        return APIResponse.parseNewResponse(body, Calendar.getInstance());
    }

    private static APIErrorResponse.ErrorType errorOf(String body) {
        APIResponse response = parse(body);
        assertEquals(APIResponse.ResponseType.ERROR, response.getType());
        return ((APIErrorResponse) response).getErrorType();
    }

    @Test
    public void aSessionIsKeptRecoveredAndRemoved() {
        SessionManager.saveNewSession(context, (APISessionResponse) parse(SESSION));
        assertEquals("tok-123", SessionManager.getSession(context).getToken());
        // DataManager.recoverSession gives the stored session as a string holding the token, and
        // null once the session is removed.
        assertTrue(new DataManager(context).recoverSession().contains("tok-123"));

        // Recovering loads the session back into SessionManager; the refresh token and the
        // unexpired 3600 must survive.
        SessionManager.recoverSession(context);
        assertEquals("refresh-9", SessionManager.getSession(context).getRefreshToken());
        assertFalse(SessionManager.getSession(context).requiresRefresh());
        assertTrue(((APISessionResponse) parse(SESSION.replace("3600", "-60"))).requiresRefresh());

        ((APISessionSignOut) parse("{\"stat\":\"ok\",\"code\":\"revoked_token\",\"message\":\"true\"}"))
                .removeLocalSession(context);
        assertFalse(SessionManager.existsSession(context));
        assertNull(new DataManager(context).recoverSession());
    }

    @Test
    public void responsesParseToTheirTypes() {
        assertEquals(APIResponse.ResponseType.SUCCESS, parse("{\"stat\":\"ok\",\"events\":[]}").getType());
        assertEquals(APIResponse.ResponseType.SESSION, parse(SESSION).getType());
        // revoked_token with message "true" is a SESSION_FINISH, but with "false" it is a plain
        // SUCCESS.
        assertEquals(APIResponse.ResponseType.SESSION_FINISH,
                parse("{\"stat\":\"ok\",\"code\":\"revoked_token\",\"message\":\"true\"}").getType());
        assertEquals(APIResponse.ResponseType.SUCCESS,
                parse("{\"stat\":\"ok\",\"code\":\"revoked_token\",\"message\":\"false\"}").getType());

        assertEquals(APIErrorResponse.ErrorType.EXPIRED_TOKEN, errorOf("{\"stat\":\"fail\",\"code\":\"expired_token\",\"message\":\"\"}"));
        assertEquals(APIErrorResponse.ErrorType.INVALID_TOKEN, errorOf("{\"stat\":\"fail\",\"code\":\"invalid_token\",\"message\":\"\"}"));
        // invalid_grant depends on the message: "Invalid refresh token" gives
        // EXPIRED_REFRESH_TOKEN, and other text gives INVALID_GRANT.
        assertEquals(APIErrorResponse.ErrorType.EXPIRED_REFRESH_TOKEN,
                errorOf("{\"stat\":\"fail\",\"code\":\"invalid_grant\",\"message\":\"Invalid refresh token\"}"));
        assertEquals(APIErrorResponse.ErrorType.INVALID_GRANT, errorOf("{\"stat\":\"fail\",\"code\":\"invalid_grant\",\"message\":\"other\"}"));
        assertEquals(APIErrorResponse.ErrorType.API_ERROR, errorOf("{\"stat\":\"fail\",\"code\":\"not_found\",\"message\":\"x\"}"));
        // An unknown stat or a body that is not JSON gives UNKNOWN_ERROR, while a null body gives
        // CONNECTION_ERROR.
        assertEquals(APIErrorResponse.ErrorType.UNKNOWN_ERROR, errorOf("{\"stat\":\"maybe\"}"));
        assertEquals(APIErrorResponse.ErrorType.UNKNOWN_ERROR, errorOf("<html>"));
        assertEquals(APIErrorResponse.ErrorType.CONNECTION_ERROR, errorOf(null));
    }

    @Test
    public void anEntityThatRequiresSessionParamsSendsTheSessionsBearerToken() throws Exception {
        SessionManager.saveNewSession(context, (APISessionResponse) parse(SESSION));
        AtomicReference<String> authorization = new AtomicReference<>();
        // The recorder answers every call with stripe key pk and passes the Authorization header
        // it received into authorization.
        HttpServer recorder = AppTestSupport.answerEveryCallWith("{\"stat\":\"ok\",\"stripe\":\"pk\"}", authorization);
        try {
            PaymentInfo paymentInfo = new PaymentInfo();
            paymentInfo.setRequiresSessionParams(true);
            paymentInfo.load(context, Entity.CacheManagement.FORCE_DONWLOAD, -1);
            waitUntil("the payment info", () -> "pk".equals(paymentInfo.getStripePublishableKey()));
            assertEquals("Bearer tok-123", authorization.get());
        } finally {
            recorder.stop(0);
            // Removing the session in finally keeps the saved token out of later tests.
            SessionManager.removeLocalSession(context);
        }
    }
}
