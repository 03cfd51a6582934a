/*
 * Wraps Android SharedPreferences access behind one lazily created shared instance. Values live in
 * two private preference files named by constants. push_info holds the push registration id,
 * notification text and time, the registered flag and the alarm switch, and isams holds the latest
 * app version and the login id. Each public accessor routes through a private typed getter or
 * setter, which go through getPreference and return a default or do nothing when the context, key
 * or file name is null. Writes use commit, so they finish synchronously before the call returns.
 */
package com.drarevik.isams;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceManager {
	/**
	 * Created once by getInstance and shared by every caller; the class holds no other state, so
	 * every value comes from the preference files.
	 */
	protected static  SharedPreferenceManager  sPrefManager = null;

	protected static final String  PREF_USAGE_NOTICE_INFO  = "NoticeInfo";

	protected static final String  PREF_VALUE_NOTICE_SET = "Notice";

	protected static final String  PREF_VALUE_ISAMS = "isams";

	/**
	 * Used both as the name of the push preference file and, in ResetKPIPreference, as a key
	 * inside the isams file.
	 */
	protected static final String  PREF_VALUE_NOTI_INFO = "push_info";
	protected static final String  PREF_VALUE_NOTI_ID   = "push_id";

	protected static final String  PREF_VALUE_NOTI_MSG  = "push_notification";
	protected static final String  PREF_VALUE_NOTI_MSG_TITLE  = "push_notification_title";
	protected static final String  PREF_VALUE_NOTI_MSG_TIME  = "push_notification_time";

	protected static final String PREF_VALUE_NOTI_REGISTER = "push_registered";

	protected static final String PREF_VALUE_NOTI_REGIAPP_VER = "push_regiapp_ver";

	protected static final String PREF_VALUE_NOTICE_POPUP_READ_IDS = "notice_popup_ids";

	protected static final String PREF_VALUE_APP_VERSION = "appver";			//적용된 App version
	protected static final String PREF_VALUE_APP_LATESTVER = "latestver";
	protected static final String PREF_VALUE_JAMS_ALARM = "jams_alarm";		//kpi alarm
	protected static final String PREF_VALUE_LOGINED = "login";
	protected static final String PREF_VALUE_LOGID = "loginid";
	protected SharedPreferenceManager(){}

	/**
	 * Double-checked creation: the outer null test skips locking once the instance exists, and the
	 * inner test stops two threads that both saw null from building two instances.
	 */
	public static SharedPreferenceManager getInstance()
	{
		if(sPrefManager == null)
		{
			synchronized (SharedPreferenceManager.class) {
				if(sPrefManager == null)
				{
					sPrefManager = new SharedPreferenceManager();
				}
			}
		}

		return sPrefManager;
	}


	/**
	 * Returns null for a null context or a null or empty file name; every helper below treats that
	 * as "do nothing".
	 */
	public SharedPreferences getPreference(Context context, String preferenceName)
	{
		SharedPreferences  pref = null;

		if(context == null)
		{
			return null;
		}

		if(preferenceName == null || preferenceName.length() <=0 )
		{
			return null;
		}

		pref = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);

		return pref;
	}

	/**
	 * Writes an empty push_info entry and a true jams_alarm into the isams file, then clears the
	 * push token data in the push_info file. The alarm switch read by isAlarmOn is reset to true
	 * by that second step, not the first.
	 */
	public void  ResetKPIPreference(Context context)
	{
		if(context == null)
		{
			return;
		}

		SharedPreferences preferences = getPreference(context, PREF_VALUE_ISAMS);
		if(preferences != null)
		{
			SharedPreferences.Editor  editor = preferences.edit();

			if(editor != null)
			{
				editor.putString(PREF_VALUE_NOTI_INFO,   "");
				editor.putBoolean(PREF_VALUE_JAMS_ALARM, true);

				editor.commit();
			}
		}
		//Reset Push token
		deleteNOTIToken(context);
	}

	/**
	 * Returns false, not defaultValue, when context or key is null or getPreference rejects the
	 * file name. defaultValue applies only when preferences are obtained but hold no such key.
	 * Example: isAlarmOn(null) yields false although its default is true.
	 */
	private boolean getBooleanValue(Context context, String name, String key, boolean defaultValue) {
		boolean  ret = false;

		if(context == null || key == null)
		{
			return ret;
		}

		SharedPreferences preferences = getPreference(context, name);
		if(preferences != null)
		{
			ret = preferences.getBoolean(key, defaultValue);
		}

		return ret;
	}

	/**
	 * Returns true once an editor was obtained and commit was called, and false when the inputs
	 * are rejected.
	 */
	private boolean setBooleanValue(Context context, String name, String key, boolean value)
	{
		boolean  ret = false;
		if(context == null || key == null)
		{
			return ret;
		}

		SharedPreferences preferences = getPreference(context, name);
		if(preferences != null)
		{
			SharedPreferences.Editor  editor = preferences.edit();

			if(editor != null)
			{
				editor.putBoolean(key, value);

				editor.commit();
				ret = true;
			}
		}

		return ret;
	}

	/**
	 * Missing keys and rejected inputs both read as 0, so a stored 0 cannot be told apart from no
	 * value.
	 */
	private int getIntValue(Context context, String name, String key) {
		int ret = 0;

		if(context == null || key == null)
		{
			return ret;
		}


		SharedPreferences preferences = getPreference(context, name);
		if(preferences != null)
		{
			ret = preferences.getInt(key, 0);
		}

		return ret;
	}

	private void setIntValue(Context context, String name, String key, int value) {
		if(context == null || key == null)
		{
			return;
		}

		SharedPreferences preferences = getPreference(context, name);
		if(preferences != null)
		{
			SharedPreferences.Editor  editor = preferences.edit();

			if(editor != null)
			{
				editor.putInt(key, value);

				editor.commit();
			}
		}
	}

	/**
	 * Missing keys and rejected inputs read as an empty string; callers such as MainActivity treat
	 * that empty string as no value recorded.
	 */
	private String getStringValue(Context context, String name, String key) {
		String ret = "";

		if(context == null || key == null)
		{
			return ret;
		}


		SharedPreferences preferences = getPreference(context, name);
		if(preferences != null)
		{
			ret = preferences.getString(key, "");
		}

		return ret;
	}

	private void setStringValue(Context context, String name, String key, String value) {
		if(context == null || key == null)
		{
			return;
		}

		SharedPreferences preferences = getPreference(context, name);
		if(preferences != null)
		{
			SharedPreferences.Editor  editor = preferences.edit();

			if(editor != null)
			{
				editor.putString(key, value);

				editor.commit();
			}
		}
	}

	public String getRegistrationId(Context context) {
		String ret = getStringValue(context, PREF_VALUE_NOTI_INFO, PREF_VALUE_NOTI_ID );

		return ret;

	}

	public void  setRegistrationId(Context context, String  registrationID){

		setStringValue(context, PREF_VALUE_NOTI_INFO, PREF_VALUE_NOTI_ID , registrationID);
	}

	public String  getpushregappver(Context context){
		String ret = getStringValue(context, PREF_VALUE_NOTI_INFO, PREF_VALUE_NOTI_REGIAPP_VER);

		return ret;

	}

	public void  setpushregappver(Context context, String appver){

		setStringValue(context, PREF_VALUE_NOTI_INFO, PREF_VALUE_NOTI_REGIAPP_VER, appver);
	}

	/**
	 * Removes the registration id, message, time and registration app version but leaves the title
	 * and the registered flag in place. It also turns the alarm switch back on, all in one commit.
	 */
	public void deleteNOTIToken(Context context) {
		if(context ==null)
			return;


		SharedPreferences  preferences = getPreference(context,PREF_VALUE_NOTI_INFO);

		if(preferences != null)
		{
			SharedPreferences.Editor  editor = preferences.edit();

			if(editor != null)
			{
				editor.remove(PREF_VALUE_NOTI_ID);
				editor.remove(PREF_VALUE_NOTI_MSG);
				editor.remove(PREF_VALUE_NOTI_MSG_TIME);
				editor.remove(PREF_VALUE_NOTI_REGIAPP_VER);
				editor.putBoolean(PREF_VALUE_JAMS_ALARM, true);

				editor.commit();
			}
		}
	}

	public boolean  isAlarmOn(Context context) {
		boolean ret = getBooleanValue(context, PREF_VALUE_NOTI_INFO, PREF_VALUE_JAMS_ALARM, true);
		return ret;
	}

	public void  setAlarmOn(Context context, boolean seton) {
		setBooleanValue(context, PREF_VALUE_NOTI_INFO, PREF_VALUE_JAMS_ALARM, seton);
	}

	public boolean isRegistered(Context context) {
		boolean ret = getBooleanValue(context, PREF_VALUE_NOTI_INFO, PREF_VALUE_NOTI_REGISTER, false);
		return ret;
	}

	public void  setRegister(Context context, boolean seton) {
		setBooleanValue(context, PREF_VALUE_NOTI_INFO, PREF_VALUE_NOTI_REGISTER,seton);
	}

	public String  getNotificationTitle(Context context) {
		String ret = getStringValue(context,PREF_VALUE_NOTI_INFO, PREF_VALUE_NOTI_MSG_TITLE);
		return ret;
	}

	public void setNotificationTitle(Context context, String title) {
		setStringValue(context,PREF_VALUE_NOTI_INFO, PREF_VALUE_NOTI_MSG_TITLE, title);		//Alarm Title
	}

	public String  getNotificationMsg(Context context) {
		String ret = getStringValue(context,PREF_VALUE_NOTI_INFO, PREF_VALUE_NOTI_MSG);
		return ret;
	}

	public void setNotificationMsg(Context context, String msg) {
		setStringValue(context,PREF_VALUE_NOTI_INFO, PREF_VALUE_NOTI_MSG, msg);		//Alarm message
	}


	public String  getNotificationTime(Context context) {
		String ret = getStringValue(context,PREF_VALUE_NOTI_INFO, PREF_VALUE_NOTI_MSG_TIME);
		return ret;
	}

	public void setNotificationTime(Context context, String time) {
		setStringValue(context,PREF_VALUE_NOTI_INFO, PREF_VALUE_NOTI_MSG_TIME, time);
	}

	/**
	 * Read from the isams file, not push_info; an empty result means no latest version has been
	 * stored.
	 */
	public String getAppLatestver(Context context){
        String ret = getStringValue(context,PREF_VALUE_ISAMS, PREF_VALUE_APP_LATESTVER);
        return ret;
    }
    public void setAppLatestver(Context context, String version){
		setStringValue(context,PREF_VALUE_ISAMS, PREF_VALUE_APP_LATESTVER, version);
	}

	public String getLoginId(Context context){
		String ret = getStringValue(context,PREF_VALUE_ISAMS, PREF_VALUE_LOGID);
		return ret;
	}

}
