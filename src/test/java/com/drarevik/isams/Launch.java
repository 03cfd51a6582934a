/*
 * Drives a full Robolectric setup of MainActivity twice in one test process against a StoreStub,
 * and joins the version-check thread after each launch so that the fetch has finished before
 * anything is printed. The two runs share the "isams.store" system property and the stored
 * preferences. The version that run 1's fetch stores is therefore already in place when run 2
 * starts.
 */
package com.drarevik.isams;

import android.app.AlertDialog;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import store.StoreStub;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start, not a test: runs the app twice as a phone's launcher does, against the store stand-in
 * publishing the version given as -Dstore.version, and prints what the screen shows.
 * mvn -q test -Dtest=Launch -Dstore.version=2.0.0
 */
@RunWith(RobolectricTestRunner.class)
public class Launch
{
    /** Starts MainActivity as the launcher does and waits for its version check to end. */
    static MainActivity launch() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Only live threads are listed, so a check that has already ended needs no wait, and each
        // matching thread is waited on for at most 15 s.
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (thread.getName().equals("VersionCheck"))
                thread.join(15000);
        return activity;
    }

    static String loadedPage(MainActivity activity) {
        // Reads the URL most recently passed to the WebView's load through its Robolectric shadow;
        // the view with id 100 must be a WebView, or the cast throws.
        return shadowOf((WebView) activity.findViewById(100)).getLastLoadedUrl();
    }

    @Test
    public void start() throws Exception {
        StoreStub store = new StoreStub(System.getProperty("store.version", "2.0.0"));
        // This must be set before the first launch, because VersionCheck reads the property when
        // its thread runs.
        System.setProperty("isams.store", store.url());
        try {
            for (int run = 1; run <= 2; run++) {
                // The dialog from before this launch is kept so that a dialog left over from run 1
                // is not reported as run 2's; only a new dialog that is still showing counts.
                AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
                MainActivity activity = launch();
                System.out.println("Launch " + run + ": page " + loadedPage(activity));
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                if (dialog != null && dialog != before && dialog.isShowing())
                    System.out.println("  dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
                else
                    System.out.println("  no dialog");
            }
        } finally {
            // The stub's server stops even if a launch throws.
            store.stop();
        }
    }
}
