/*
 * Robolectric tests of MainActivity that start it through Launch.launch, which also waits for its
 * version-check thread. They cover the start page, the update prompt and its buttons, exiting with
 * two back presses, and storing the fetched version, including offline and unanswered fetches. The
 * "isams.store" system property is shared across the process. Some tests point it at a StoreStub,
 * and restoreStore puts back the value read when the test instance was built.
 */
package com.drarevik.isams;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import store.StoreStub;

import static com.drarevik.isams.Launch.launch;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferenceManager prefs = SharedPreferenceManager.getInstance();
    /**
     * JUnit builds a new instance for each test, so this holds the build's value as it was before
     * the test changed it.
     */
    private final String defaultStore = System.getProperty("isams.store");

    @After
    public void restoreStore() {
        System.setProperty("isams.store", defaultStore);
    }

    /** Launches with the store stand-in publishing the given version. */
    private void launchWithStore(String version) throws Exception {
        StoreStub store = new StoreStub(version);
        try {
            System.setProperty("isams.store", store.url());
            // launch returns only after the version thread has been joined, so the fetch is over
            // before the finally block stops the stub.
            launch();
        } finally {
            store.stop();
        }
    }

    @Test
    public void launchLoadsTheBundledStartPage() throws Exception {
        MainActivity activity = launch();
        assertEquals("file:///android_asset/www/isams/m/index.html", Launch.loadedPage(activity));
        // open throws if the asset is missing, which proves that the page the WebView was given is
        // really bundled.
        context.getAssets().open("www/isams/m/index.html").close();
    }

    @Test
    public void aDifferentLatestVersionPromptsForTheUpdate() throws Exception {
        // The stored version differs from the "1.0.0" that the next test treats as installed, so
        // launching prompts. That launch's own fetch reaches no store, so "2.0.0" stays stored for
        // the later launches.
        prefs.setAppLatestver(context, "2.0.0");
        launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(context.getString(R.string.app_name), shadowOf(dialog).getTitle());
        assertEquals(context.getString(R.string.updatemsg, "2.0.0"), shadowOf(dialog).getMessage());
        // idle runs the main-looper work that the click posted, so the dismissal has happened
        // before the assertion.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());

        MainActivity activity = launch();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button starts an activity for the market details URI of this package.
        assertEquals(Uri.parse("market://details?id=com.drarevik.isams"),
                shadowOf(activity).getNextStartedActivity().getData());

        // A device with no app for market links
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With checkActivities(true), Robolectric throws ActivityNotFoundException when no
        // activity resolves, so the test passes only if the click handler survives that and starts
        // nothing.
        activity = launch();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void noPromptForTheInstalledVersionOrNone() throws Exception {
        launch();
        // Nothing is stored yet, so the stored value is the empty default and no prompt is shown;
        // a stored version equal to the installed one also gives none.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        prefs.setAppLatestver(context, "1.0.0");
        launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void backTwiceWithinThreeSecondsExits() throws Exception {
        MainActivity activity = launch();
        activity.onBackPressed();
        assertEquals(context.getString(R.string.finish_app), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // A gap of 3000 ms is already too late, so this press only toasts again. ShadowToast.reset
        // ensures that the next assertion sees the new toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        ShadowToast.reset();
        activity.onBackPressed();
        assertEquals(context.getString(R.string.finish_app), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // A gap of 2900 ms is inside the window, so this second press finishes the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theVersionTheStorePublishesIsStored() throws Exception {
        launchWithStore("2.1.0");
        // This proves the round trip: the stub's page publishes "2.1.0", VersionCheck's pattern
        // extracts it, and the preference holds it.
        assertEquals("2.1.0", prefs.getAppLatestver(context));
    }

    @Test
    public void offlineNothingIsFetched() throws Exception {
        ConnectivityManager manager = context.getSystemService(ConnectivityManager.class);
        // The mobile network is reported as disconnected, and the stub would still answer.
        // VersionCheck checks no connectivity itself, so the empty stored value shows that the
        // fetch was never started.
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, false));
        launchWithStore("2.1.0");
        assertEquals("", prefs.getAppLatestver(context));
    }

    @Test
    public void aStoreThatDoesNotAnswerLeavesTheStoredVersion() throws Exception {
        // The pom points isams.store at a loopback port where nothing answers
        prefs.setAppLatestver(context, "1.0.0");
        launch();
        // The failed connection takes VersionCheck's IOException path, which returns without
        // writing, so the earlier value survives.
        assertEquals("1.0.0", prefs.getAppLatestver(context));
    }
}
