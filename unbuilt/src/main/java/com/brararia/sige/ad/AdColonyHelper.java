package com.brararia.sige.ad;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;
import com.jirbo.adcolony.AdColonyVideoAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>Wrapper class for using AdColony SDK from C++ code of Sige framework.</p>
 * <p>You should create <em>AdColonyHelper</em> in your application's main <em>Activity</em> and then it can be used as usual.</p>
 * <p>Here is a sample of JSON for <em>AdColonyHelper</em></p>
 * Setup:
 * <pre>
 * {
 *     "app_id": "put your app id here",
 *     "zones": [ "put your zone id here" ]
 * }
 * </pre>
 * Adding:
 * <pre>
 * {
 *     "zone": "put your video zone id here"
 * }
 * {
 *     "zone": "put your zone id here",
 *     "isV4VC": true
 * }
 * </pre>
 * <p>Also it expects native function:</p>
 * <pre>
 *	private static native void gotPoints( String name, int amount );
 * </pre>
 */
public class AdColonyHelper implements AdColonyV4VCListener, AdColonyAdAvailabilityListener {
	/** Default tag for Logcat. */
	public static final String TAG = "Ad.AdColony";

	/** Creates and initializes AdColonyHelper for Activity. */
	public AdColonyHelper(Activity a_activity) {
		m_activity = a_activity;
	}

	/**
	 * Adds advertisement.
	 * @param aAdName advertisement name
	 * @param aOptions {@code zone} - advertisement zone id (required), {@code isV4VC} - optional boolean parameter, if it is true then the zone is a V4VC (rewarded) video, otherwise a plain video
	 * @return true if advertisement added successfully, else there is an error in JSON or missing required parameters
	 * */
	public boolean addAdvertisement(String aAdName, String aOptions) {
		// Adding under an existing name replaces the earlier entry. A missing isV4VC means false,
		// so the ad is a plain video.
		AdInfo adInfo;
		try {
			JSONObject options = new JSONObject(aOptions);
			boolean isV4VC = options.optBoolean("isV4VC");
			if (isV4VC) {
				adInfo = new V4VCAdInfo();
			} else {
				adInfo = new VideoAdInfo();
			}
			adInfo.setZone(options.optString("zone"));
		} catch (JSONException ex) {
			Log.e(TAG, "JSON parse error: " + ex.getMessage());
			return false;
		}

		// optString returns "" for an absent zone, so this rejects a missing zone as well as an
		// empty one.
		if (adInfo.getZone().isEmpty()) {
			Log.w(TAG, "Zone is required for Advertisement.");
			return false;
		}

		m_ads.put(aAdName, adInfo);
		return true;
	}

	/**
	 * Setup AdColonyHelper with parameters from JSON.
	 * @param aOptions {@code app_id} - required for AdColony library, {@code zones} - at least one zone is required
	 * @return true if options contains all required parameters, otherwise false while showing warning messages to Log
	 * */
	public boolean setup(String aOptions) {
		// Returns true once the options are valid, but configuration runs later on the UI thread.
		// Until then m_setupDone stays false, and pause() and resume() do nothing.
		String appId;
		List<String> zones = new ArrayList<String>();
		try {
			JSONObject options = new JSONObject(aOptions);
			appId = options.optString("app_id");
			JSONArray zonesData = options.optJSONArray("zones");
			if (zonesData != null) {
				for (int i = 0; i < zonesData.length(); ++i) {
					zones.add(zonesData.getString(i));
				}
			}
		} catch (JSONException ex) {
			Log.e(TAG, "JSON parse error: " + ex.getMessage());
			return false;
		}

		if (appId.isEmpty()) {
			Log.w(TAG, "Application ID ('app_id') is required.");
			return false;
		} else if (zones.size() == 0) {
			Log.w(TAG, "At least one zone in 'zones' is required.");
			return false;
		}

		final String[] zonesArray = new String[zones.size()];
		zones.toArray(zonesArray);
		// "0.0" is used if the package version lookup fails.
		String versionName = "0.0";
		try {
			PackageInfo pInfo = m_activity.getPackageManager().getPackageInfo(m_activity.getPackageName(), 0);
			versionName = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException nnfe) {
			// should be impossible
		}
		final String options = "version:" + versionName + ",store:google,skippable";

		final String fAppId = appId;
		final AdColonyHelper helper = this;
		// AdColony is configured on the UI thread, and this method does not wait for it.
		m_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AdColony.configure(
					m_activity,
					options,
					fAppId,
					zonesArray
				);
				AdColony.addAdAvailabilityListener(helper);
				AdColony.addV4VCListener(helper);

				// The flag must be set before resume(), or that call would be skipped.
				m_setupDone = true;
				resume();
			}
		});

		return true;
	}

	/** Pause Ad. */
	public void pause() {
		if (m_setupDone) {
			AdColony.pause();
		}
	}

	/** Resume Ad. */
	public void resume() {
		if (m_setupDone) {
			AdColony.resume(m_activity);
		}
	}

	/** Show Ad to user.
	@param aName name of the ad to be shown
	*/
	public void show(String aName) {
		// An ad is shown only after AdColony has reported its zone available. Unknown names and
		// unavailable zones return silently.
		if (!contentAvailable(aName)) {
			return;
		}

		Log.d("AdColony", "show: " + aName);
		// Clears any ad already on screen, so m_shownAd tracks at most one ad.
		cancelAd();
		AdInfo ad = m_ads.get(aName);
		if (ad != null) {
			m_shownAd = aName;
			ad.show();
		}
	}

	/** Tell if Ad is shown.
	@return true if ad was shown, else false
	*/
	public boolean isShown(String aName) {
		// m_shownAd is cleared only by cancelAd(), from hide() or the next show(). A finished
		// attempt does not clear it.
		return m_shownAd != null && m_shownAd.equals(aName);
	}

	/** Hide shown Ad.
	@param aName name of the ad to be hidden
	*/
	public void hide(String aName) {
		if (!isShown(aName)) {
			return;
		}
		cancelAd();
	}

	/** Returns true, if video can be shown. */
	public boolean contentAvailable(String aName) {
		AdInfo ad = m_ads.get(aName);
		// Unknown names count as unavailable.
		return ad != null ? ad.availability() : false;
	}

	@Override public void onAdColonyV4VCReward(AdColonyV4VCReward aReward) {
		// Only successful rewards reach native gotPoints, with the reward's name and amount.
		if (aReward.success()) {
			gotPoints(aReward.name(), aReward.amount());
		}
	}

	@Override public void onAdColonyAdAvailabilityChange(boolean aAvailable, String aZoneID) {
		Log.d("AdColony", "onAdColonyAdAvailabilityChange: " + aAvailable + ", " + aZoneID);
		// If several names share a zone, only the first found is updated, and HashMap iteration
		// order is unspecified.
		for (AdInfo ad : m_ads.values()) {
			if (ad.getZone().equals(aZoneID)) {
				ad.setAvailability(aAvailable);
				break;
			}
		}
	}

	/**
	 * Each ad is its own AdColony listener. Availability starts false until AdColony reports its
	 * zone.
	 */
	private abstract class AdInfo implements AdColonyAdListener {
		private boolean m_availability = false;
		private String zone = null;

		public String getZone() {
			return zone;
		}

		public void setZone(String zone) {
			this.zone = zone;
		}

		public void setAvailability(boolean aAvailability) {
			m_availability = aAvailability;
		}

		public boolean availability() {
			return m_availability;
		}

		@Override public void onAdColonyAdStarted(AdColonyAd aAd) {
			Log.d("AdColony", "onAdColonyAdStarted");
		}

		@Override public void onAdColonyAdAttemptFinished(AdColonyAd aAd) {
			Log.d("AdColony", "onAdColonyAdAttemptFinished");
			// A finished attempt drops the ad object but leaves m_shownAd set.
			reset();
		}

		public abstract void show();
		public abstract void reset();
	}

	private class V4VCAdInfo extends AdInfo {
		private AdColonyV4VCAd m_ad = null;

		@Override public void show() {
			m_ad = new AdColonyV4VCAd(getZone()).withListener(this);
			m_ad.withResultsDialog().show();
		}

		@Override public void reset() {
			m_ad = null;
		}
	}

	private class VideoAdInfo extends AdInfo {
		private AdColonyVideoAd m_ad = null;

		@Override public void show() {
			m_ad = new AdColonyVideoAd(getZone()).withListener(this);
			m_ad.show();
		}

		@Override public void reset() {
			m_ad = null;
		}
	}

	private void cancelAd() {
		// With nothing shown, m_shownAd is null; HashMap.get(null) then returns null, and only
		// cancelVideo runs.
		AdInfo ad = m_ads.get(m_shownAd);
		if (ad != null) {
			ad.reset();
		}
		AdColony.cancelVideo();
		m_shownAd = null;
	}

	private Activity m_activity = null;
	private boolean m_setupDone = false;
	private HashMap<String, AdInfo> m_ads = new HashMap<String, AdInfo>();
	private String m_shownAd = null;

	private static native void gotPoints(String a_name, int a_amount);
}
