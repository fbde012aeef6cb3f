/*
 * Reads a JSON options string and, when its enable_tracking flag is true, reports an app open to
 * Parse analytics using the activity's launch intent.
 */
package com.brararia.sige;

import android.app.Activity;
import android.util.Log;

import com.parse.ParseAnalytics;

import org.json.JSONException;
import org.json.JSONObject;

public class ParseHelper
{
	private static String TAG = "Parse";

	private Activity m_activity = null;

	public ParseHelper(Activity aActivity)
	{
		m_activity = aActivity;
	}

	public void setup(String aJsonData)
	{
		try
		{
			JSONObject json = new JSONObject(aJsonData);

			// optBoolean yields false for a missing key, so tracking stays off unless the flag is
			// present and true.
			boolean enableTracking = json.optBoolean("enable_tracking");
			if (enableTracking)
			{
				ParseAnalytics.trackAppOpened(m_activity.getIntent());
			}
		}
		catch (JSONException e)
		{
			// Malformed JSON is only logged, and nothing is tracked.
			Log.e(TAG, "JSON parse error: " + e.getMessage());
		}
	}
}
