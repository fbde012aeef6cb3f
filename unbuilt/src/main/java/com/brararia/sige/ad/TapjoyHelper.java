package com.brararia.sige.ad;

import android.app.Activity;
import android.util.Log;

import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyConnectNotifier;
import com.tapjoy.TapjoyEarnedPointsNotifier;
import com.tapjoy.TapjoyNotifier;
import com.tapjoy.TapjoyOffersNotifier;
import com.tapjoy.TapjoySpendPointsNotifier;
import com.tapjoy.TapjoyVideoNotifier;
import com.tapjoy.TapjoyViewNotifier;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>Wrapper class for using Tapjoy SDK from C++ code of Sige framework.</p>
 * <p>You should create <em>TapjoyHelper</em> in your application's main <em>Activity</em> and then it can be used as usual.</p>
 * <p>Here is a sample of JSON for <em>TapjoyHelper</em></p>
 * <pre>
 * "analytics": {
 *     "id": "c++->helper id",
 *     "parms": {
 *         "app_id": "put your app id here",
 *         "app_secret": "put your app secret here"
 *     },
 *     "analytic": "TapjoyHelper"
 * }
 * </pre>
 * <p>Also it expects native function:</p>
 * <pre>
 *	private static native void gotPoints( String name, int amount );
 * </pre>
 */
public class TapjoyHelper
	implements	TapjoyConnectNotifier,
				TapjoyEarnedPointsNotifier,
				TapjoyOffersNotifier,
				TapjoyNotifier,
				TapjoySpendPointsNotifier,
				TapjoyViewNotifier,
				TapjoyVideoNotifier {
	/** Default tag for Logcat. */
	public static final String TAG = "Ad.TapjoyHelper";

	/** Creates and initializes TapjoyHelper for Activity. */
	public TapjoyHelper( Activity a_activity ) {
		m_activity = a_activity;
		m_spendPoints = 0;
	}

	/**
	 * Setup Tapjoy with parameters from JSON.
	 * @param aOptions {@code app_id} - required for TapJoy library, {@code app_secret} - required for TapJoy library.
	 * @return true if options contains all required parameters, otherwise false while showing warning messages to Log
	 */
	public boolean setup( String aOptions ) {
		Log.d( TAG, "Start TapjoyHelper setup" );
		setupOptions = aOptions;
		String appId, appSecret;
		Hashtable<String, String> TJConnectFlags = new Hashtable<String, String>();
		// Tapjoy SDK logging is turned off.
		TJConnectFlags.put( "enable_logging","false" );
		try {
			JSONObject options = new JSONObject( aOptions );
			appId = options.optString( "app_id" );
			if( appId.isEmpty() ) {
				Log.w( TAG, "Application ID ('app_id') is required." );
				return false;
			}
			appSecret = options.optString( "app_secret" );
			if( appSecret.isEmpty() ) {
				Log.w( TAG, "Application secret key ('app_secret') is required." );
				return false;
			}
		} catch( JSONException ex ) {
			Log.e( TAG, "JSON parse error: " + ex.getMessage() );
			return false;
		}

		// The outcome arrives through connectSuccess or connectFail.
		TapjoyConnect.requestTapjoyConnect( m_activity, appId, appSecret, TJConnectFlags, this );
		return true;
	}

	/**
	 * Obtain an instance of a TapjoyConnect object and display offerwall.
	 *
	 * @return true if Tapjoy connected, otherwise false
	 */
	public boolean showOffers() {
		// Returns false until connectSuccess has run.
		if( !isReady() ) {
			return false;
		}

		TapjoyConnect.getTapjoyConnectInstance().showOffers( this );
		return true;
	}

	/** Activate TapjoyConnect. */
	public void activate() {
		// While not connected, this re-sends the connect request with the stored options. Once
		// connected, it marks the helper active, resumes Tapjoy and polls the point balance. It
		// does nothing if already active.
		if( !m_active ) {
			if( !isReady() ) {
				if( setupOptions != "" ) setup( setupOptions );
			} else {
				m_active = true;
				TapjoyConnect.getTapjoyConnectInstance().enableDisplayAdAutoRefresh( true );
				TapjoyConnect.getTapjoyConnectInstance().appResume();
				TapjoyConnect.getTapjoyConnectInstance().getTapPoints( this );
			}
		}
	}

	/** Deactivate TapjoyConnect. */
	public void deactivate() {
		// Does nothing unless connected and active.
		if( isReady() && m_active ) {
			m_active = false;
			TapjoyConnect.getTapjoyConnectInstance().enableDisplayAdAutoRefresh( false );
			TapjoyConnect.getTapjoyConnectInstance().appPause();
		}
	}

	/** True if connected. */
	private boolean isReady() {
		return m_ready;
	}

	@Override public void connectFail() {
		Log.e( TAG, "Tapjoy connect call failed." );
	}

	@Override public void connectSuccess() {
		// connectSuccess registers the earned-points notifier and sets m_ready before activate(),
		// so activate() takes its connected branch.
		TapjoyConnect.getTapjoyConnectInstance().setEarnedPointsNotifier( this );
		m_ready = true;
		activate();
	}

	/**
	 * Points reach native code only through the getUpdatePoints and spend path.
	 */
	@Override public void earnedTapPoints( int aPoints ) {
	}

	@Override public void getOffersResponse() {
		// nothing to do here
	}

	@Override public void getOffersResponseFailed( String aError ) {
		Log.e( TAG, "Failed to offer response: " + aError );
	}

	// called when asking for the points we just spent
	@Override public void getSpendPointsResponse( String aCurrencyName, int aPointTotal ) {
		// The total passed in here is not used. Native code gets the amount this helper asked to
		// spend, and the counter is reset.
		if( m_spendPoints > 0 ) {
			gotPoints( aCurrencyName, m_spendPoints );
			m_spendPoints = 0;
		}
	}

	@Override public void getSpendPointsResponseFailed( String aError ) {
		Log.e( TAG, "Failed to spend tap points: " + aError );
		// Nothing was spent; the balance is spent again at the next poll.
		m_spendPoints = 0;
	}

	@Override public void getUpdatePoints( String aCurrencyName, int aPointTotal ) {
		Log.i( TAG, "currencyName: " + aCurrencyName );
		Log.i( TAG, "pointTotal: " + aPointTotal );

		// Any positive balance is spent at once unless a spend is still waiting for its response.
		// For example, a balance of 30 spends 30 and adds 30 to m_spendPoints; the spend response
		// then calls gotPoints(currency, 30).
		if( aPointTotal > 0 && m_spendPoints == 0 ) {
			m_spendPoints += aPointTotal;
			TapjoyConnect.getTapjoyConnectInstance().spendTapPoints( aPointTotal, this );
		}
	}

	@Override public void getUpdatePointsFailed( String aError ) {
		Log.e( TAG, "getUpdatePointsFailed with: " + aError );
	}

	@Override public void viewDidClose( int aArg0 ) {
		// Closing an offer view polls the balance again, so points earned there are collected.
		TapjoyConnect.getTapjoyConnectInstance().getTapPoints( this );
	}

	@Override public void viewDidOpen( int aArg0 ) {
	}

	@Override public void viewWillClose( int aArg0 ) {
	}

	@Override public void viewWillOpen( int aArg0 ) {
	}

	@Override public void videoComplete() {
	}

	@Override public void videoError( int aStatusCode ) {
		Log.i( TAG, "there was an error with the video: " + aStatusCode );
	}

	@Override public void videoStart() {
		// Starting a video also polls the balance.
		TapjoyConnect.getTapjoyConnectInstance().getTapPoints( this );
	}

	private Activity m_activity = null;
	private boolean m_ready = false;
	private boolean m_active = false;
	private String setupOptions = "";

	private int m_spendPoints;

	private static native void gotPoints( String name, int amount );
}
