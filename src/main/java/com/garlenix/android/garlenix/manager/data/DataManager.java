package com.garlenix.android.garlenix.manager.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.garlenix.android.garlenix.manager.api.APISessionResponse;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Local storage: text files under the app's cache (storage type "cache") or files directory, and
 * the kept session.
 */
public class DataManager {

    private static final String STORAGE_CACHE = "cache";

    private static final String SESSION_PREFERENCES = "garlenix_session";
    private static final String SESSION_KEY = "session";

    private final Context context;

    public DataManager(Context context) {
        this.context = context;
    }

    private static File getFile(Context ctx, String relativePath, String fileName, String storageType) {
        File base = STORAGE_CACHE.equals(storageType) ? ctx.getCacheDir() : ctx.getFilesDir();
        return new File(new File(base, relativePath), fileName);
    }

    /**
     * Replaces the file's content with text, creating its folders.
     * @return true if the text was written
     */
    public static boolean writeTextFile(Context ctx, String relativePath, String fileName, String text, String storageType) {
        File file = getFile(ctx, relativePath, fileName, storageType);
        file.getParentFile().mkdirs();
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
            writer.write(text);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * @return the file's first line, or null when the file is missing or unreadable
     */
    public static String readLineFromFile(Context ctx, String relativePath, String fileName, String storageType) {
        File file = getFile(ctx, relativePath, fileName, storageType);
        if (!file.isFile()) {
            return null;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"))) {
            return reader.readLine();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private SharedPreferences getSessionPreferences() {
        return context.getSharedPreferences(SESSION_PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * @return true if the session was written
     */
    public boolean keepSession(APISessionResponse session) {
        return getSessionPreferences().edit()
                .putString(SESSION_KEY, session.getReceivedJSONResponse().toString())
                .commit();
    }

    /**
     * @return the JSON text of the kept session, or null when none is kept
     */
    public String recoverSession() {
        return getSessionPreferences().getString(SESSION_KEY, null);
    }

    public void removeSession() {
        getSessionPreferences().edit().remove(SESSION_KEY).commit();
    }
}
