/*
 * Wraps Google Analytics and Flurry behind one setup, start, stop and event interface, enabling
 * each service only when setup's JSON supplies its id. Events logged while inactive are queued,
 * provided some service is configured, and start replays them in order, so callers can log before
 * the session begins. Parsing and service configuration happen once; after a successful setup,
 * later calls only call start.
 */
package com.brararia.sige;

import android.app.Activity;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class Analytics
{

	private static String TAG = "Analytics";

	/**
	 * Holds one queued event's arguments; timing stays a string until the event is sent.
	 */
	private class TimeEvent
	{
		public String category;
		public String name;
		public String label;
		public String timing;
	}

	private Activity m_activity = null;
	/**
	 * True between start and stop; decides whether timeEvent sends at once or queues.
	 */
	private boolean m_active = false;
	private boolean m_setupDone = false;

	private String m_googleId = "";
	private String m_flurryId = "";

	private Tracker m_googleTracker = null;

	private List<TimeEvent> m_queue = null;

	Analytics(Activity aActivity)
	{
		m_queue  = new ArrayList<TimeEvent>();
		m_activity = aActivity;
	}

	/**
	 * Drains the queue front to back; start sets m_active before calling this, so each replayed
	 * event is sent rather than queued again.
	 */
	private void sendQueuedEvents()
	{
		while (m_queue.size() > 0)
		{
			TimeEvent event = m_queue.get(0);
			m_queue.remove(0);
			this.timeEvent(event.category, event.timing, event.name, event.label);
		}
	}

	void setup(String aOptions)
	{
		// Are already setup?
		if (!m_setupDone)
		{
			try
			{
				JSONObject json = new JSONObject(aOptions);

				// optString gives an empty string for a missing key, which leaves that service
				// disabled.
				m_googleId = json.optString("google");
				m_flurryId = json.optString("flurry");
			}
			catch (JSONException e)
			{
				Log.e(TAG, "JSON parse error: " + e.getMessage());
				// On bad JSON m_setupDone stays false, so a later setup call can retry, and start
				// is not reached.
				return;
			}

			if (!m_googleId.isEmpty())
			{
				GoogleAnalytics analytics = GoogleAnalytics.getInstance(m_activity.getApplication());
				m_googleTracker = analytics.newTracker(m_googleId);
				m_googleTracker.enableAutoActivityTracking(true);
				m_googleTracker.enableExceptionReporting(true);
			}

			if (!m_flurryId.isEmpty())
			{
				// Flurry continues a session if it restarts within 5 seconds (5 * 1000 ms).
				FlurryAgent.setContinueSessionMillis(5 * 1000);
				FlurryAgent.setLogEvents(true);
			}

			m_setupDone = true;
		}

		start();
	}

	void start()
	{
		// The m_active guard keeps repeated start calls from reporting the activity start twice.
		if (m_setupDone && !m_active)
		{
			if (m_googleTracker != null)
			{
				GoogleAnalytics.getInstance(m_activity).reportActivityStart(m_activity);
			}

			if (!m_flurryId.isEmpty())
			{
				Log.i("Analytics","FlurryId Present!");
				m_activity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						FlurryAgent.onStartSession(m_activity, m_flurryId);
					}
				});
			}

			m_active = true;

			sendQueuedEvents();
		}
	}

	void stop()
	{
		if (m_setupDone && m_active)
		{
			m_active = false;

			if (m_googleTracker != null)
			{
				GoogleAnalytics.getInstance(m_activity).reportActivityStop(m_activity);
			}

			if (!m_flurryId.isEmpty() )
			{
				FlurryAgent.onEndSession(m_activity);
			}
		}
	}

	public void timeEvent(String category,
						  String a_timing,
						  String name,
						  String label)
	{
		if (!m_active)
		{
			// With no service configured, events are dropped instead of queued.
			if (m_googleTracker != null || !m_flurryId.isEmpty() )
			{
				TimeEvent event = new TimeEvent();
				event.category = category;
				event.timing = a_timing;
				event.name = name;
				event.label = label;

				m_queue.add(event);
			}
		}
		else
		{
            // a_timing must parse as a long, or Long.valueOf throws NumberFormatException; e.g.
            // "1500" becomes 1500, sent as the Google event value and as Flurry's GameTotalTime.
            Long timing = Long.valueOf(a_timing);
			if (m_googleTracker != null)
			{
				m_googleTracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(name).setLabel(label).setValue(timing.longValue()).build());
			}

			if (!m_flurryId.isEmpty())
			{
				// Flurry gets the category as the event name, with name and label passed as
				// parameters.
				Map<String, String> eventParams = new HashMap<String, String>();
				eventParams.put("Name", name);
				eventParams.put("Description", label);
				eventParams.put("GameTotalTime", String.valueOf(timing));

				FlurryAgent.logEvent(category, eventParams);
			}

		}
	}

}
