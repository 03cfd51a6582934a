/*
 * Hosts the bundled web interface in a Cordova web view and runs two startup checks each time the
 * activity is created. checkNetworkState creates a VersionCheck only when a mobile or Wi‑Fi
 * connection is up. checkversion compares the installed versionName with the latest version held
 * by the shared preferences singleton, and shows a non-cancelable dialog linking to the store when
 * they differ. Back presses use a two-step exit: the first shows a toast and sets mbFinishButton,
 * and a delayed handler message clears it after three seconds.
 */
package com.drarevik.isams;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import org.apache.cordova.CordovaActivity;

public class MainActivity extends CordovaActivity
{
    /**
     * HIDE_MENU also serves as the message code that the close handler is sent with and that
     * onStop removes.
     */
    private static final   int   HIDE_MENU     = 0;
    private static final   int   SHOW_MENU = 1;

	public int                      mState = HIDE_MENU;
	
    SharedPreferenceManager mprefs = null;
    
    
    private boolean		mbFinishButton;
    private Context     mContext = null;
    /**
     * Any message clears the exit flag because the message code is not inspected, so
     * removeMessages must use the same code that was sent.
     */
    Handler m_close_handler = new Handler() {
        public void handleMessage(Message msg) {
            mbFinishButton = false;
        }
    };
    
    
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mContext = this;
        super.loadUrl("file:///android_asset/www/isams/m/index.html");
        mState = SHOW_MENU;
        
        checkNetworkState();
        checkversion();

    }
    
    private void checkNetworkState(){
    	
    	ConnectivityManager cManager =  (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo state_3g = cManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
    	NetworkInfo state_wifi = cManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    	
    	// Either network type may be absent on the device
    	if((state_3g != null && state_3g.isConnected())||(state_wifi != null && state_wifi.isConnected())){
    			new VersionCheck(getApplicationContext());
    	}

    }

    
    private String  getAppversion(){
    	
    	// Falls back to 1.0.0 when the package lookup fails, so a failed lookup is compared with
    	// the stored latest version as if 1.0.0 were installed.
    	String  version = "1.0.0";
    	
		try {
			PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
			version = packageInfo.versionName;
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} 
    	
		return version;
    }
    
    private void checkversion(){
    	
    	mprefs = SharedPreferenceManager.getInstance();
    	
    	// An empty stored value means no latest version has been recorded, and then no dialog is
    	// shown; otherwise any string inequality, not only an older install, triggers the dialog.
    	if (mprefs.getAppLatestver(this).length() > 0){
    		
    		if (!getAppversion().equals(mprefs.getAppLatestver(this)))
    			showUpdatePopup();
    	}
    		
    }
    
    public Intent getMarketIntent(Context context)
    {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.drarevik.isams"));
    }
    
    private void showUpdatePopup(){
    	
    	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
    	
    	// 제목 셋팅 
    	alertDialogBuilder.setTitle(R.string.app_name);
    	
    	// AlertDialog 셋팅 
    	String msg = String.format(getResources().getString(R.string.updatemsg),mprefs.getAppLatestver(this));
    	alertDialogBuilder.setMessage(msg)
    			.setCancelable(false)
    			.setPositiveButton(R.string.gomarket, new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog,int id) {
    					try {
    						// The exception thrown when no installed app handles the store link is
    						// caught and logged, so the tap does not crash the app.
    						mContext.startActivity(getMarketIntent(mContext));
    					} catch (ActivityNotFoundException e) {
    						e.printStackTrace();
    					}
    				}
    			})
    			.setNegativeButton(R.string.later, new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog,int id) {
    					// 다이얼로그를 취소한다
    					dialog.cancel();
    				}
    			});
    	 
    			// 다이얼로그 생성
    			AlertDialog alertDialog = alertDialogBuilder.create();

    			// 다이얼로그 보여주기
    			alertDialog.show();

        
    	
    	
    }
    
    @Override
	public void onBackPressed () {
    	
		boolean showingBack = getFragmentManager().getBackStackEntryCount() > 0;
		
        Log.i(TAG,  "onBackPressed:" +showingBack);

		// Example: a press at 0 s sets the flag and schedules the reset for 3 s; a second press at
		// 2 s finishes the activity, while a press at 4 s only shows the toast again.
		if(!mbFinishButton){
		    Toast.makeText(mContext, getResources().getString(R.string.finish_app), Toast.LENGTH_SHORT).show();
		    mbFinishButton = true;
		    m_close_handler.sendEmptyMessageDelayed(HIDE_MENU, 3000);
		}else{
		    finish();
	        super.onBackPressed ();
		}
	}
    
 
    
    @Override
    protected void onStop() {
        super.onStop();
        m_close_handler.removeMessages(HIDE_MENU);
    }
}
