/*
 * Construction alone starts the check, because the constructor calls start() on itself, and
 * callers never join or cancel the thread. run() buffers the whole response body and then scans it
 * once with VERSION. The only state it shares is the latest-version preference, which it writes
 * only when the pattern finds a match.
 */
package com.drarevik.isams;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fetches the store's details page for this app on a thread of its own and stores the version it
 * publishes as the latest version, which checkversion() compares on a later start. The page's
 * address is the "isams.store" system property, or the public store's, followed by the package
 * name. A failed fetch or a page without a version leaves the stored value as it was.
 */
public class VersionCheck extends Thread
{
    private static final String TAG = "VersionCheck";
    private static final String STORE_URL = "https://play.google.com/store/apps/details?id=";
    /**
     * Group 1 is the first run of characters after the attribute's closing '>' and any whitespace,
     * and it stops at '<' or whitespace; for '> 2.1.0 </div>' it gives '2.1.0'.
     */
    private static final Pattern VERSION = Pattern.compile("itemprop=\"softwareVersion\">\\s*([^<\\s]+)");

    private final Context mContext;

    public VersionCheck(Context context)
    {
        // The thread is named TAG, and Launch.launch finds it by that name to join it.
        super(TAG);
        mContext = context;
        start();
    }

    @Override
    public void run()
    {
        StringBuilder page = new StringBuilder();
        try {
            URL url = new URL(System.getProperty("isams.store", STORE_URL) + mContext.getPackageName());
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // Lines are joined again with '\n', so the \s* in VERSION can cross a line break
            // between the tag and the version.
            try (BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"))) {
                String line;
                while ((line = in.readLine()) != null)
                    page.append(line).append('\n');
            } finally {
                conn.disconnect();
            }
        } catch (IOException e) {
            // A bad address or a connect or read timeout of 10 s each ends up here, and the method
            // returns before the preference is touched.
            Log.w(TAG, "version check failed: " + e);
            return;
        }

        Matcher m = VERSION.matcher(page);
        if (m.find())
            SharedPreferenceManager.getInstance().setAppLatestver(mContext, m.group(1));
    }
}
