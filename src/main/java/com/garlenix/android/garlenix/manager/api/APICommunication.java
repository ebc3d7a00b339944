/*
 * Sends one API request for each doAndManageCommunication call. The caller's parameter lists
 * become a query string and, for POST, a form body. A bearer token may be read from
 * SessionManager, and a new CommunicationTask sends the request. In the background the task reads
 * the whole response as UTF-8 text, reporting progress 50 after sending and 100 after reading. On
 * the main thread it forwards the progress and the parsed response to the communicationHandler
 * field. That field is read when each callback runs, so with no handler set, the results are
 * dropped.
 */
package com.garlenix.android.garlenix.manager.api;

import android.content.Context;
import android.os.AsyncTask;

import com.garlenix.android.garlenix.manager.configuration.ApplicationConfiguration;
import com.garlenix.android.garlenix.manager.session.SessionManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * One HTTP exchange with the API. The request runs off the main thread; its body is parsed by
 * APIResponse.parseNewResponse and handed to the APICommunicationHandler on the main thread. A
 * failed connection gives a null body, so the handler gets a CONNECTION_ERROR response.
 */
public class APICommunication {

    public enum CommunicationType {GET, POST}

    public enum AuthorizationType {BEARER}

    /**
     * Used for both the connect timeout and each read, in milliseconds.
     */
    private static final int TIMEOUT_MILLIS = 15000;

    private final Context context;
    private APICommunicationHandler communicationHandler;

    public APICommunication(Context context) {
        this.context = context;
    }

    /**
     * The path is appended exactly as given. Because the base URL ends with a slash, a path such
     * as "events" gives the base followed by "events".
     */
    public static String getAPIUrl(String path) {
        return ApplicationConfiguration.GET_CONFIGURATION().getApiBaseUrl() + path;
    }

    public APICommunication setCommunicationHandler(APICommunicationHandler communicationHandler) {
        this.communicationHandler = communicationHandler;
        return this;
    }

    /**
     * GET sends both parameter lists in the query. POST sends postParameters form-encoded in the
     * body and getParameters in the query. With requiresSessionParams and a stored session, the
     * session's token goes in the Authorization header.
     */
    public void doAndManageCommunication(String url,
                                         CommunicationType communicationType,
                                         List<AbstractMap.SimpleEntry<String, String>> postParameters,
                                         List<AbstractMap.SimpleEntry<String, String>> getParameters,
                                         boolean securizeChannel,
                                         boolean requiresSessionParams,
                                         boolean manageRefresh,
                                         AuthorizationType authorizationType) {
        List<AbstractMap.SimpleEntry<String, String>> queryParameters = new ArrayList<>();
        String body = null;
        if (communicationType == CommunicationType.GET) {
            // For GET, postParameters come first in the query, followed by getParameters.
            addAll(queryParameters, postParameters);
            addAll(queryParameters, getParameters);
        } else {
            addAll(queryParameters, getParameters);
            body = encodeParameters(postParameters);
        }
        String query = encodeParameters(queryParameters);
        // For example, ".../events?type=1" with the query "q=a+b" becomes
        // ".../events?type=1&q=a+b". A plain ".../events" gets "?q=a+b" instead. An empty query
        // leaves the URL untouched.
        String fullUrl = query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + query;

        String authorization = null;
        // If the call asks for session parameters but no session exists, the request still goes
        // out, without an Authorization header.
        if (requiresSessionParams && SessionManager.existsSession(context)
                && authorizationType == AuthorizationType.BEARER) {
            authorization = "Bearer " + SessionManager.getSession(context).getToken();
        }

        // A new task is built for each call, because an AsyncTask instance can be executed only
        // once.
        new CommunicationTask(fullUrl, communicationType, body, authorization).execute();
    }

    private static void addAll(List<AbstractMap.SimpleEntry<String, String>> to,
                               List<AbstractMap.SimpleEntry<String, String>> from) {
        if (from != null) {
            to.addAll(from);
        }
    }

    private static String encodeParameters(List<AbstractMap.SimpleEntry<String, String>> parameters) {
        StringBuilder encoded = new StringBuilder();
        if (parameters != null) {
            for (AbstractMap.SimpleEntry<String, String> parameter : parameters) {
                // The separator goes only between pairs. For example, [("a","1"), ("b","x y")]
                // gives "a=1&b=x+y".
                if (encoded.length() > 0) {
                    encoded.append('&');
                }
                encoded.append(encode(parameter.getKey())).append('=').append(encode(parameter.getValue()));
            }
        }
        return encoded.toString();
    }

    private static String encode(String value) {
        try {
            // A null key or value is encoded as empty, so ("q", null) becomes "q=". URLEncoder
            // writes spaces as '+'.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java requires every platform to support UTF-8, so this branch is not expected to
            // run.
            throw new IllegalStateException(e);
        }
    }

    private class CommunicationTask extends AsyncTask<Void, Integer, String> {
        private final String url;
        private final CommunicationType communicationType;
        private final String body;
        private final String authorization;

        CommunicationTask(String url, CommunicationType communicationType, String body, String authorization) {
            this.url = url;
            this.communicationType = communicationType;
            this.body = body;
            this.authorization = authorization;
        }

        @Override
        protected String doInBackground(Void... params) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(TIMEOUT_MILLIS);
                connection.setReadTimeout(TIMEOUT_MILLIS);
                connection.setRequestMethod(communicationType.name());
                if (authorization != null) {
                    connection.setRequestProperty("Authorization", authorization);
                }
                if (communicationType == CommunicationType.POST) {
                    // A POST with no body parameters still sends an empty body with the form
                    // content type.
                    byte[] bytes = (body == null ? "" : body).getBytes("UTF-8");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    OutputStream out = connection.getOutputStream();
                    out.write(bytes);
                    out.close();
                }
                publishProgress(50);
                // Responses with status 400 or above are read from the error stream, so the
                // server's error body reaches the handler just like a success body. If there is no
                // error stream, the result is a null body.
                InputStream in = connection.getResponseCode() < 400
                        ? connection.getInputStream() : connection.getErrorStream();
                if (in == null) {
                    return null;
                }
                ByteArrayOutputStream received = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // Reads in 4096-byte chunks until the end of the stream, so the whole body is held
                // in memory.
                for (int read; (read = in.read(buffer)) != -1; ) {
                    received.write(buffer, 0, read);
                }
                in.close();
                publishProgress(100);
                // The body is decoded as UTF-8 whatever charset the response declares.
                return received.toString("UTF-8");
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } finally {
                // The connection is disconnected on every path, including the early null return.
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            if (communicationHandler != null) {
                communicationHandler.onProgressUpdate(progress);
            }
        }

        @Override
        protected void onPostExecute(String receivedBody) {
            if (communicationHandler != null) {
                // The response is parsed here on the main thread, with the current time passed as
                // the moment it was received.
                communicationHandler.setResponse(APIResponse.parseNewResponse(receivedBody, Calendar.getInstance()));
            }
        }
    }
}
