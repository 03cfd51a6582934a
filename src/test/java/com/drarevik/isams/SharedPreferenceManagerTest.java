/*
 * Tests SharedPreferenceManager through its singleton, one key group at a time: the defaults, the
 * keys deleteNOTIToken clears or keeps, and what ResetKPIPreference writes into the "isams"
 * preferences file. They also cover reading the login id from that file and what each call gives
 * for a null context or an empty file name.
 */
package com.drarevik.isams;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SharedPreferenceManagerTest
{
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferenceManager prefs = SharedPreferenceManager.getInstance();

    /**
     * Every push value is set away from its default, so later assertions can tell a cleared key
     * from one that was kept.
     */
    private void storePushInfo() {
        prefs.setRegistrationId(context, "token");
        prefs.setpushregappver(context, "1.0.0");
        prefs.setRegister(context, true);
        prefs.setNotificationTitle(context, "title");
        prefs.setNotificationMsg(context, "message");
        prefs.setNotificationTime(context, "12:00");
        prefs.setAlarmOn(context, false);
    }

    @Test
    public void pushInfoIsKeptUntilTheTokenIsDeleted() {
        // Before anything is stored, the alarm defaults to on and registration defaults to false.
        assertTrue(prefs.isAlarmOn(context));
        assertFalse(prefs.isRegistered(context));
        storePushInfo();
        prefs.setAppLatestver(context, "2.0.0");
        assertEquals("token", prefs.getRegistrationId(context));
        assertEquals("1.0.0", prefs.getpushregappver(context));
        assertTrue(prefs.isRegistered(context));
        assertEquals("title", prefs.getNotificationTitle(context));
        assertEquals("message", prefs.getNotificationMsg(context));
        assertEquals("12:00", prefs.getNotificationTime(context));
        assertFalse(prefs.isAlarmOn(context));

        // This clears the token, the push registration version, the message and the time to "",
        // and puts the alarm back to on. The title, the registered flag and the latest version are
        // all left as they were.
        prefs.deleteNOTIToken(context);
        assertEquals("", prefs.getRegistrationId(context));
        assertEquals("", prefs.getpushregappver(context));
        assertEquals("", prefs.getNotificationMsg(context));
        assertEquals("", prefs.getNotificationTime(context));
        assertEquals("title", prefs.getNotificationTitle(context));
        assertTrue(prefs.isRegistered(context));
        assertTrue(prefs.isAlarmOn(context));
        assertEquals("2.0.0", prefs.getAppLatestver(context));
    }

    @Test
    public void resetKPIPreferenceResetsTheIsamsFileAndThePushToken() {
        storePushInfo();
        SharedPreferences isams = context.getSharedPreferences("isams", Context.MODE_PRIVATE);
        // commit writes synchronously, so the old values are in place before the reset runs.
        isams.edit().putString("push_info", "old").putBoolean("jams_alarm", false).commit();

        prefs.ResetKPIPreference(context);
        // The defaults passed here are null and false, so getting "" and true shows that the reset
        // writes these keys explicitly rather than removing them. It also clears the push token as
        // deleteNOTIToken does.
        assertEquals("", isams.getString("push_info", null));
        assertTrue(isams.getBoolean("jams_alarm", false));
        assertEquals("", prefs.getRegistrationId(context));
        assertTrue(prefs.isAlarmOn(context));
    }

    @Test
    public void loginIdIsReadFromTheIsamsFile() {
        context.getSharedPreferences("isams", Context.MODE_PRIVATE).edit().putString("loginid", "drarevik").commit();
        // getLoginId reads the "loginid" key of the "isams" file written just above.
        assertEquals("drarevik", prefs.getLoginId(context));
    }

    @Test
    public void unusableArgumentsGiveEmptyAnswers() {
        // A null context or an empty file name gives null. With a null context, the reset does
        // nothing that throws, and the getters return false and "". That false differs from the
        // true that isAlarmOn gives by default with a context.
        assertNull(prefs.getPreference(null, "isams"));
        assertNull(prefs.getPreference(context, ""));
        prefs.ResetKPIPreference(null);
        assertFalse(prefs.isAlarmOn(null));
        assertEquals("", prefs.getRegistrationId(null));
        assertEquals("", prefs.getAppLatestver(null));
    }
}
