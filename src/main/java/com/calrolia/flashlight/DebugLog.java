/*
 * Logging helpers: debug, log and info(int) write to the Android verbose log under fixed tags,
 * while info(Object), trace and note ignore their argument. listSharedPrefs builds one line per
 * stored preference but hands each line to trace, so nothing is printed.
 */
package com.calrolia.flashlight;

import android.content.SharedPreferences;
import android.util.Log;

import java.util.Map;

public class DebugLog {

    public static void info(Object object) {
    }

    public static void info(int i) {
        Log.v("II", ""+i);
    }

    public static void trace(Object object) {
    }

    public static void debug(Object object) {
        // A null object throws NullPointerException here, and through log as well.
        Log.v("***",object.toString());
    }

    public static void log(Object object) {
        debug(object);
    }

    public static void debug(int i) {
        Log.v("***",""+i);
    }

    public static void note(Object object) {
    }

    public static void listSharedPrefs(SharedPreferences sharedPrefs, String text) {
        Map<String, ?> values = sharedPrefs.getAll();
        for (Map.Entry<String, ?> entry : values.entrySet()) {
            String msg = entry.getKey();
            Object value = entry.getValue();
            String printableValue = value.toString();
            trace(text+" -> map values " + msg + ": " + printableValue);
        }
    }

    public static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
