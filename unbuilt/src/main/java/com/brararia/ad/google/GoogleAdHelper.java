/*
 * Manages Google Mobile Ads banners and interstitials for a CommonActivity and registers itself as
 * that activity's lifecycle listener. addAdvertisement turns JSON options into named AdInfo
 * entries, and setup must come afterwards: on the UI thread it creates the banner Handler and the
 * popup, then calls init on the entries added so far. show, hide, cache, isShown and
 * contentAvailable look up an entry by its name and delegate to it. Banner entries post bundles to
 * one static Handler that places a single shared AdView in a PopupWindow, while each fullscreen
 * entry owns its own InterstitialAd.
 */
package com.brararia.ad.google;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.brararia.sige.ActivityListener;
import com.brararia.sige.CommonActivity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HandlerLeak is suppressed because the banner Handler is an anonymous inner class that keeps a
 * reference to this helper.
 */
@SuppressLint("HandlerLeak")
public class GoogleAdHelper implements ActivityListener {

	private static final String TAG = "GoogleAd";
	
	/**
	 * Keyed by the caller's ad name, not the unit id; adding the same name again replaces the
	 * earlier entry.
	 */
	private HashMap<String, AdInfo> m_ads;
	
	private CommonActivity m_activity;
	
	/**
	 * These views are static, so every helper instance shares one popup and one banner;
	 * createPopup sets them and the handler changes them.
	 */
	private static PopupWindow 			m_popup       			= null;
	private static LinearLayout 		m_adPopUpLayout      	= null;
	private static LinearLayout			m_mainLayout			= null;
	/**
	 * Null whenever no banner is in the popup; the lifecycle callbacks below forward pause, resume
	 * and destroy to it.
	 */
	private static AdView				m_adView				= null;
	
	public GoogleAdHelper(CommonActivity aActivity)
	{
		m_activity = aActivity;
		m_ads = new HashMap<String, AdInfo>();

		m_activity.addActivityListener(this);
	}
	
	/**
	 * Matching ignores case, and any other text, such as "Middle", yields NO_GRAVITY. NO_GRAVITY
	 * is zero, so OR-ing it in leaves the other flags unchanged.
	 */
	private int alignToGravity(String aAlign)
	{
		if (aAlign.equalsIgnoreCase("LeftBottom"))
			return (Gravity.NO_GRAVITY | Gravity.BOTTOM | Gravity.LEFT);
		else if (aAlign.equalsIgnoreCase("LeftCenter"))
			return (Gravity.NO_GRAVITY | Gravity.CENTER_VERTICAL | Gravity.LEFT);
		else if (aAlign.equalsIgnoreCase("LeftTop"))
			return (Gravity.NO_GRAVITY | Gravity.TOP | Gravity.LEFT);
		else if (aAlign.equalsIgnoreCase("CenterTop"))
			return (Gravity.NO_GRAVITY | Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		else if (aAlign.equalsIgnoreCase("RightTop"))
			return (Gravity.NO_GRAVITY | Gravity.TOP | Gravity.RIGHT);
		else if (aAlign.equalsIgnoreCase("RightCenter"))
			return (Gravity.NO_GRAVITY | Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		else if (aAlign.equalsIgnoreCase("RightBottom"))
			return (Gravity.NO_GRAVITY | Gravity.BOTTOM | Gravity.RIGHT);
		else if (aAlign.equalsIgnoreCase("CenterBottom"))
			return (Gravity.NO_GRAVITY | Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		else if (aAlign.equalsIgnoreCase("Center"))
			return (Gravity.NO_GRAVITY | Gravity.CENTER);
		
		return Gravity.NO_GRAVITY;
	}
	
	/**
	 * Returns false and stores nothing if the JSON does not parse, 'type' or 'id' is missing or
	 * empty, or the type is unknown. For example, {"type":"popup","id":"U"} stores a BannerAd at
	 * CenterBottom with offsets 0,0. Add ads before setup, which is the only caller of init.
	 */
	public boolean addAdvertisement(String aAdName, String aOptions)
	{
		AdInfo info = null;
		try {
			JSONObject options = new JSONObject(aOptions);
			String type = options.optString("type");
			if (type.isEmpty()) {
				Log.e(TAG, "'type' options is required for ad: " + aAdName);
				return false;
			}
			String id = options.optString("id");
			if (id.isEmpty()) {
				Log.e(TAG, "'id' options is required for ad: " + aAdName);
				return false;
			}
			
			if (type.equalsIgnoreCase("fullscreen")) {
				boolean autoCache = options.optBoolean("autocache", false);
				info = new FullscreenAd(id, aAdName, autoCache);
			} else if (type.equalsIgnoreCase("popup")) {
				int gravity = alignToGravity(options.optString("align", "CenterBottom"));
				int x = options.optInt("x", 0);
				int y = options.optInt("y", 0);
				info = new BannerAd(id, aAdName, gravity, x, y);
			} else {
				Log.e(TAG, "Unknown ad type for ad: " + aAdName);
				return false;
			}
		} catch (JSONException e) {
			Log.e(TAG, "JSON parse error: " + e.getMessage());
			return false;
		}
		
		m_ads.put(aAdName, info);
		return true;
	}
	
	/**
	 * The popup starts at 320x50, the size of AdSize.BANNER, but the WRAP_CONTENT layout mode lets
	 * it follow its content. Clipping is off so that offsets may place it partly off screen.
	 */
	private void createPopup()
	{
		m_popup = new PopupWindow(m_activity);
		m_popup.setBackgroundDrawable(null);
		m_popup.setWidth(320);
		m_popup.setHeight(50);
		m_popup.setWindowLayoutMode(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		m_popup.setClippingEnabled(false);
		
		m_adPopUpLayout = new LinearLayout(m_activity);
		m_mainLayout = new LinearLayout(m_activity);
		m_adPopUpLayout.setPadding(-5,-5,-5,-5);
		m_adPopUpLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		MarginLayoutParams marginlayoutparms = new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        marginlayoutparms.setMargins(0, 0, 0, 0);
        
        m_popup.setContentView(m_adPopUpLayout);
        // The activity's content view is replaced by the empty main layout.
        m_activity.setContentView(m_mainLayout, marginlayoutparms);
        
        m_popup.update();
	}
	
	/**
	 * Returns true at once; the posted work runs later on the UI thread. A Handler built with no
	 * arguments binds to the looper of the thread that creates it, so the handler must be created
	 * inside this runnable.
	 */
	public boolean setup(String aOptions)
	{
		m_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				/**
				 * This handler processes banner show/hide commands on the UI thread
				 */
				createHandler();
		
				createPopup();

				for (AdInfo info: m_ads.values()) {
					info.init();
				}
			}
		});
		return true;
	}
	
	/**
	 * Names that were never added are ignored here, in hide and in cache, and give false in
	 * contentAvailable and isShown.
	 */
	public void show(String aAdId)
	{
		AdInfo info = m_ads.get(aAdId);
		if (info != null)
			info.show();
	}
	
	/**
	 * Banners always report true; a fullscreen ad reports true only between a finished load and
	 * the next show or preload.
	 */
	public boolean contentAvailable(String aAdId)
	{
		AdInfo info = m_ads.get(aAdId);
		return info != null ? info.availability() : false;
	}
	
	public boolean isShown(String aAdId)
	{
		AdInfo info = m_ads.get(aAdId);
		return info != null ? info.isShown() : false;
	}
	
	public void hide(String aAdId)
	{
		AdInfo info = m_ads.get(aAdId);
		if (info != null)
			info.hide();
	}
	
	public void cache(String aAdId)
	{
		AdInfo info = m_ads.get(aAdId);
		if (info != null)
			info.preload();
	}
	
	@Override
	public void onPause() {
		if (m_adView != null) {
			m_adView.pause();
		}
	}

	@Override
	public void onResume() {
		if (m_adView != null) {
			m_adView.resume();
		}
	}
	
	@SuppressLint("HandlerLeak")
	@Override
	public void onStart() {
	}

	@Override
	public void onStop() {		
	}

	@Override
	public void onDestroy() {
		if (m_adView != null) {
			m_adView.destroy();
			m_adView = null;
		}
		if (m_popup != null) {
			m_popup.dismiss();
		}
		// The handler calls back into this helper; the helper of a new activity creates its own.
		s_showAdsHandler = null;
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	/**
	 * The handler calls this with the ad name carried in the message, not the unit id.
	 */
	private void setAdShown(String aAdId, boolean aShown)
	{
		AdInfo info = m_ads.get(aAdId);
		if (info != null)
			info.setShown(aShown);
	}
	
	/**
	 * Bundle keys shared by BannerAd.sendMessage, which writes them, and the handler, which reads
	 * them.
	 */
	private static String pOffsetX = "offset_x";
	private static String pOffsetY = "offset_y";
	private static String pGravity = "gravity";
	private static String pShow = "show";
	private static String pUnitId =  "unit_id";
	private static String pAdId =  "ad_id";

	/**
	 * Stays null until setup's runnable has run, and banner show and hide send through it, so they
	 * need setup to have completed.
	 */
	private static Handler s_showAdsHandler = null;
	
	/**
	 * Does nothing when there is no banner. Otherwise it removes the view from the popup layout,
	 * destroys it and clears m_adView, so the next show builds a fresh AdView.
	 */
	private void hideBanner()
    {
    	if (m_adView != null) {
    		AlphaAnimation animation = new AlphaAnimation(1f, 0f);
            animation.setDuration(10);
            animation.setFillAfter(true);
            animation.setInterpolator(new DecelerateInterpolator());
            m_adView.startAnimation(animation);
            m_adView.setEnabled(false);
            m_adView.setVisibility(View.GONE);
            m_adPopUpLayout.removeView(m_adView);
            m_adView.destroy();
            m_adView = null;
            m_popup.update();
    	}
    }

	/**
	 * The handler calls this only while m_adView is null. It builds a BANNER-sized view for the
	 * unit, requests an ad, adds the view to the popup and fades it in over 600 ms.
	 */
	private void showBanner(String aUnitId)
	{
		MarginLayoutParams marginlayoutparms = new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        marginlayoutparms.setMargins(0, 0, 0, 0);
        
		m_adView = new AdView(m_activity);
		m_adView.setAdSize(AdSize.BANNER);
		m_adView.setEnabled(true);
		m_adView.setVisibility(View.VISIBLE);
		m_adView.setAdUnitId(aUnitId);

		AdRequest adRequest = new AdRequest.Builder().build();
		m_adView.loadAd(adRequest);
		m_adPopUpLayout.addView(m_adView,marginlayoutparms);
        m_popup.update();
        
    	AlphaAnimation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(600);
        animation.setFillAfter(true);
        animation.setInterpolator(new DecelerateInterpolator());
        m_adView.startAnimation(animation);
	}
	
	/**
	 * Created only once per static lifetime. Each message either shows the banner of a unit at the
	 * given gravity and offsets or removes whatever banner is present, then records the new shown
	 * state on the entry named in the message.
	 */
	private void createHandler()
	{
		if (s_showAdsHandler == null) {
			s_showAdsHandler = new Handler() {
				public void handleMessage(Message msg) {	
					Bundle data = msg.getData();
					boolean show = data.getBoolean(pShow);
					String adId = data.getString(pAdId);
					if (show) {
						/**
						 * It's a "show" command, take all parameters from the bundle
						 */				
						int gravity  = data.getInt(pGravity);
						int offsetX = data.getInt(pOffsetX);
						int offsetY = data.getInt(pOffsetY);
						String unitId = data.getString(pUnitId);
						
						// A banner for a different unit is torn down first, its entries marked
						// hidden and the popup dismissed, so the popup holds only the requested
						// unit at the requested place. A banner of the same unit is kept.
						if ((m_adView != null) && ((m_adView.getAdUnitId() == null) || (!m_adView.getAdUnitId().equals(unitId))) ) {
							for (AdInfo info: m_ads.values()) {
								// Matching is by unit id, so every entry that shares the old unit
								// is marked hidden.
								if (info.id().equals(m_adView.getAdUnitId()))
									info.setShown(false);
							}
							hideBanner();
							m_popup.dismiss();
						}
	
				        m_popup.showAtLocation(m_adPopUpLayout, gravity, offsetX, offsetY);
				        if (m_adView == null)
				        	showBanner(unitId);
				    } else {
				    	// A hide command carries no unit id, so it removes the current banner
				    	// whichever banner entry sent it.
				    	hideBanner();
				    	m_popup.dismiss();
				    }
					
					setAdShown(adId, show);
		        }
		    };
		}
	}

	/**
	 * Base entry: show, hide, preload and init do nothing and availability is false until a
	 * subclass overrides them. m_id holds the ad unit id and m_internalId the caller's name. The
	 * shown flag is synchronized because ad listener callbacks and callers on other threads both
	 * touch it.
	 */
	private class AdInfo {
		private String m_id;
		private String m_internalId;
		private boolean m_shown;
		
		AdInfo(String aId, String aInternalId)
		{
			m_id = aId;
			m_internalId = aInternalId;
			m_shown = false;
		}
		
		public boolean availability()
		{
			return false;
		}
		
		public void show()
		{
			
		}
		
		public synchronized boolean isShown()
		{
			return m_shown;
		}

		public synchronized void setShown(boolean aShown)
		{
			m_shown = aShown;

			Log.i(TAG, "Ad '" + internalId() + "' " + (aShown ? "shown" : "hidden"));
		}
		
		public void preload()
		{
			
		}
		
		public void hide()
		{
			
		}
		
		public String id()
		{
			return m_id;
		}

		public String internalId()
		{
			return m_internalId;
		}
		
		/**
		 * Each load gets a new default request.
		 */
		AdRequest request()
		{
			return new AdRequest.Builder().build();
		}
		
		public void init() {}
	}
	
	/**
	 * m_loaded is true from onAdLoaded until the next show or preload, and the helper's
	 * contentAvailable reports it.
	 */
	private class FullscreenAd extends AdInfo {
		boolean m_loaded;
		InterstitialAd m_interstitial;
		private boolean m_autoCache;
		
		FullscreenAd(String aId, String aInternalId, boolean aAutoCache)
		{
			super(aId, aInternalId);
			m_autoCache = aAutoCache;
			m_loaded = false;
			m_interstitial = null;
		}
		
		private synchronized void setLoaded(boolean aLoaded)
		{
			Log.i(TAG, "Ad '" + internalId() + "' " + (aLoaded ? "loaded" : "not loaded"));
			m_loaded = aLoaded;
		}
		
		private synchronized boolean loaded() {
			return m_loaded;
		}

		/**
		 * Runs on the UI thread from setup. Closing the ad marks it hidden and, with autocache,
		 * starts the next load straight away.
		 */
		@Override
		public void init()
		{
			m_interstitial = new InterstitialAd(m_activity);
			m_interstitial.setAdUnitId(id());
			m_interstitial.setAdListener(new AdListener() {  
	            public void onAdClosed() {
	            	setShown(false);
	            	if (m_autoCache) {
	            		preload();
	            	}
	            }
                public void onAdLoaded() {
                	setLoaded(true);
                }
	        });
			
			if (m_autoCache) {
				preload();
			}
		}
		
		/**
		 * The loaded check happens on the UI thread, so a show requested before loading finishes
		 * does nothing.
		 */
		public void show() {
			m_activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (availability()) {
						setShown(true);
						// A shown interstitial is used up until the next onAdLoaded.
						setLoaded(false);
						m_interstitial.show();
					}
				}
			});
		}
		
		/**
		 * The loaded flag is cleared right away on the calling thread, so availability is false
		 * until onAdLoaded fires again. The load is skipped when init has not yet created the
		 * interstitial.
		 */
		public void preload()
		{
			setLoaded(false);
			m_activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (m_interstitial != null) {
						m_interstitial.loadAd(request());	
					}
				}
			});
		}

		public boolean availability() {
			return loaded();
		}
	}
	
	/**
	 * Holds only placement data; the shared AdView is owned by the helper's handler.
	 */
	private class BannerAd extends AdInfo {
		private int	m_gravity;
		private int m_xOffset;
		private int m_yOffset;
		
		public BannerAd(String aId, String aInternalId, int aGravity, int x, int y)
		{
			super(aId, aInternalId);
			m_gravity = aGravity;
			m_xOffset = x;
			m_yOffset = y;
		}
		
		/**
		 * A show bundle carries the name, the unit id, the gravity and both offsets, for example
		 * show=true, unit "U", gravity BOTTOM|CENTER_HORIZONTAL, offsets 0,0. A hide bundle
		 * carries only the flag and the name.
		 */
		private void sendMessage(boolean aShow)
		{
			Message msg = new Message();
		    Bundle data = new Bundle();
		    
		    data.putBoolean(pShow, aShow);
		    data.putString(pAdId, internalId());
		    
		    if(aShow) {
		    	data.putString( pUnitId,  id() );
			    data.putInt( pGravity,  m_gravity );
			    data.putInt( pOffsetX,  m_xOffset );
			    data.putInt( pOffsetY,  m_yOffset );
			}
		    msg.setData(data);
		    s_showAdsHandler.sendMessage(msg);
		}
		
		@Override
		public void show()
		{
			sendMessage(true);
		}
		
		public void hide() {
			sendMessage(false);
		}

		@Override
		public boolean availability() {
			return true;
		}
	}
}
