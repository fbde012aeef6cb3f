/*
 * Connects registered ad entries to an ads SDK and reports full-screen state and rewards back to
 * native code. Entries are built from JSON options by addAdvertisement and stored in two maps
 * keyed by id, one holding the entry and one its ad type. setup applies the loading mode and then
 * calls create, which builds the SDK manager once on the UI thread from the types registered so
 * far, so ads must be added before create runs. A successful init sets m_ready, which gates cache,
 * contentAvailable and show. SDK load events update availability for each entry of a type, and
 * show callbacks find their entry through the last shown id.
 */
package com.brararia.ad.cas;

import android.util.ArraySet;

import androidx.annotation.NonNull;

import com.velvovik.adapters.AudienceNetworkSettings;
import com.brararia.sige.CommonActivity;
import com.brararia.sige.ad.AdInfo;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ads.core.AdFlow;
import ads.core.AdImpression;
import ads.core.AdLoadCallback;
import ads.core.AdManager;
import ads.core.AdRevenueHandler;
import ads.core.AdType;

import adsdk.AdSdk;

public class CASHelper implements IAdManager
{
   /**
    * Interstitial entry whose cache and show run the base bookkeeping first and then forward to
    * the manager's SDK calls for the interstitial type.
    */
   private static class Interstitial extends AdInfo
   {
      Interstitial( String id, IAdManager manager )
      {
         super( id, "" );
         m_manager = manager;
      }

      @Override
      public void cache()
      {
         super.cache();
         m_manager.loadAd( AdType.Interstitial );
      }

      @Override
      public void show()
      {
         super.show();
         m_manager.showAd( AdType.Interstitial );
      }

      private final IAdManager m_manager;
   }

   /**
    * Rewarded entry that also carries the currency name and amount passed to gotPoints when the
    * SDK reports revenue for its show.
    */
   private static class RewardedVideo extends AdInfo
   {
      RewardedVideo( String id, IAdManager manager )
      {
         super( id, "" );
         m_manager = manager;
      }

      int amount( )
      {
         return m_amount;
      }

      @Override
      public void cache()
      {
         super.cache();

         // The SDK is polled only while the entry is not already marked available. When the
         // rewarded ad is not ready, a load is requested; m_loadCallback then sets availability.
         if (!available())
         {
            boolean ready = m_manager.isReady( AdType.Rewarded );
            LOG.debug( "[AD] set rewarded video {} available", ready ? "" : "not" );
            setAvailable( ready );

            if (!ready)
            {
               m_manager.loadAd( AdType.Rewarded );
            }
         }
      }

      String currencyName( )
      {
         return m_currencyName;
      }

      @Override
      public boolean isValid()
      {
         // Example: options {"rewardedVideo":true,"currency":"coins"} with no amount leave
         // m_amount at 0, so the entry is invalid and addAdvertisement rejects it.
         return super.isValid() && !m_currencyName.equalsIgnoreCase( "" ) && m_amount > 0;
      }

      void setAmount( int amount )
      {
         m_amount = amount;
      }

      void setCurrencyName( String name )
      {
         m_currencyName = name;
      }

      @Override
      public void show()
      {
         super.show();
         m_manager.showAd( AdType.Rewarded );
      }

      private final IAdManager m_manager;
      private String m_currencyName = "";
      private int m_amount = 0;
   }

   static final Logger LOG = LoggerFactory.getLogger( CASHelper.class );

   /**
    * The activity goes into a static field shared by every instance. Default loading type 2 is the
    * code setLoadingType maps to "optimal", so a setup config without a known "loading" name keeps
    * it.
    */
   public CASHelper( CommonActivity activity )
   {
      m_activity = activity;
      AudienceNetworkSettings.setDataProcessingOptions( new String[ 0 ] );
      AdSdk.settings.setDefaultLoadingType( 2 );
   }

   /**
    * True only after setup selected "manual", because the constructor's default is 2, so cache
    * does nothing under any other mode.
    */
   private boolean isCacheManual()
   {
      // 5 is the manual loading mode
      return AdSdk.settings.getLoadingType() == 5;
   }

   /**
    * The SDK reports readiness per type, not per id, so each registered interstitial entry is
    * marked available; this runs on the UI thread like the other map readers.
    */
   private void onInterstitialAdReady()
   {
      m_activity.runOnUiThread( new Runnable()
      {
         @Override
         public void run()
         {
            LOG.debug( "[AD] interstitial ad loaded" );

            for (AdInfo ad:m_ads.values())
            {
               AdType type = m_adTypes.get( ad.id() );

               if (null != type && type.equals( AdType.Interstitial ))
               {
                  ad.setAvailable( true );
               }
            }
         }
      } );
   }

   /**
    * Applies the reported state to each registered rewarded entry, on the UI thread.
    */
   private void onRewardedVideoAvailabilityChanged( final boolean state )
   {
      m_activity.runOnUiThread( new Runnable()
      {
         @Override
         public void run()
         {
            LOG.debug( "[AD] rewarded video available: {}",  state );

            for (AdInfo ad:m_ads.values())
            {
               AdType type = m_adTypes.get( ad.id() );

               if (null != type && type.equals( AdType.Rewarded ))
               {
                  ad.setAvailable( state );
               }
            }
         }
      } );
   }

   // Maps the configured loading name to the SDK's loading mode code
   private void setLoadingType( String loading )
   {
      // An unrecognized or empty name leaves the current loading type unchanged, e.g. the "" that
      // setup passes when "loading" is absent.
      if (loading.equalsIgnoreCase( "manual" ))
      {
         AdSdk.settings.setLoadingType( 5 );
      }
      else if (loading.equalsIgnoreCase( "fast" ))
      {
         AdSdk.settings.setLoadingType( 1 );
      }
      else if (loading.equalsIgnoreCase( "fastest" ))
      {
         AdSdk.settings.setLoadingType( 0 );
      }
      else if (loading.equalsIgnoreCase( "optimal" ))
      {
         AdSdk.settings.setLoadingType( 2 );
      }
      else if (loading.equalsIgnoreCase( "high_perf" ))
      {
         AdSdk.settings.setLoadingType( 3 );
      }
      else if (loading.equalsIgnoreCase( "highest_perf" ))
      {
         AdSdk.settings.setLoadingType( 4 );
      }
   }

   /**
    * A true "rewardedVideo" option selects a rewarded entry; anything else keeps the interstitial
    * default. Returns false on a parse error or an invalid entry and leaves both maps untouched; a
    * repeated id replaces both map values. Only types added before create's UI task runs reach the
    * SDK manager.
    */
   public boolean addAdvertisement( String id, String options )
   {
      AdInfo ad;
      AdType type = AdType.Interstitial;

      try
      {
         JSONObject json = new JSONObject( options );

         LOG.debug( "[AD] got ad options {}: {}", id, options );

         if (json.optBoolean( Keys.RewardedVideo, false ))
         {
            RewardedVideo rewarded = new RewardedVideo( id, this );
            ad = rewarded;
            rewarded.setCurrencyName( json.optString( Keys.Currency, "" ) );
            rewarded.setAmount( json.optInt( Keys.Amount, 0 ) );
            type = AdType.Rewarded;
            LOG.debug( "[AD] add rewarded" );
         }
         else
         {
            ad = new Interstitial( id, this );
            LOG.debug( "[AD] add interstitial" );
         }

         // Auto-cache is off unless the options ask for it. Without it, show() will not request a
         // cache, and closing an interstitial does not re-cache it.
         ad.setAutoCache( json.optBoolean( Keys.AutoCache, false ) );
      }
      catch (JSONException e)
      {
         LOG.error( "[AD] JSON parse error: {}", e.getMessage() );
         return false;
      }

      if (!ad.isValid())
      {
         LOG.debug( "[AD] info not valid" );
         return false;
      }

      // Both maps are written together because the rest of the code looks up the type by ad.id()
      // and skips entries that have none.
      m_ads.put( id, ad );
      m_adTypes.put( id, type );
      LOG.debug( "[AD] added ads {}", m_ads );

      return true;
   }

   /**
    * Acts only when three checks pass: the manager is initialized, the loading type is manual, and
    * the entry exists and is valid. The caching itself is posted to the UI thread.
    */
   public void cache( String id )
   {
      if (!isReady())
      {
         LOG.debug( "[AD] not ready for cache {}", id );
         return;
      }

      if (!isCacheManual())
      {
         LOG.debug( "[AD] no need to cache manual {}", id );
         return;
      }

      final AdInfo ad = m_ads.get( id );

      if (null == ad || !ad.isValid())
      {
         LOG.debug( "[AD] no ad for cache {}", id );
         return;
      }

      m_activity.runOnUiThread( new Runnable()
      {
         @Override
         public void run()
         {
            LOG.debug( "[AD] cache ad {}", ad.id() );

            // An entry without a recorded type is skipped, since its cache would call into the
            // manager by type.
            AdType type = m_adTypes.get( ad.id() );

            if (null == type)
            {
               return;
            }

            ad.cache();
         }
      } );
   }

   /**
    * Returns the entry's stored availability flag, set by load callbacks or by RewardedVideo.cache
    * polling; the SDK is not queried here.
    */
   public boolean contentAvailable( String id )
   {
      if (!isReady())
      {
         LOG.debug( "[AD] not ready for available {}", id );
         return false;
      }

      AdInfo ad = m_ads.get( id );

      if (null == ad)
      {
         LOG.debug( "[AD] no ad for available {}", id );
         return false;
      }

      boolean isLoaded = ad.available();

      LOG.debug( "[AD] ad {} loaded = {}", id, isLoaded );

      return isLoaded;
   }

   /**
    * Returns true at once, before the manager is built or initialized; readiness comes later
    * through the completion listener. Once adManager, a static field, is set, later calls build
    * nothing. The id is passed to withCasId.
    */
   public boolean create( String id )
   {
      LOG.debug( "[AD] create {}", id );

      final String casId = id;

      m_activity.runOnUiThread( new Runnable()
      {
         @Override
         public void run()
         {
            try
            {
               if (adManager == null)
               {
                  // ArraySet removes duplicates, so two interstitial ids and one rewarded id give
                  // a two-element type set.
                  ArraySet<AdType> types = new ArraySet<>();

                  LOG.error( "[AD] ads {}", m_ads );

                  for (String id : m_ads.keySet())
                  {
                     AdType type = m_adTypes.get( id );

                     if (null != type)
                     {
                        LOG.debug( "[AD] ads type for {} == {}", type, id );
                        types.add( type );
                     }
                  }

                  // With no registered ads the manager is not built and adManager stays null, so a
                  // later create call can try again.
                  if (0 == types.size())
                  {
                     LOG.error( "[AD] no ads provided" );
                     return;
                  }

                  LOG.debug( "[AD] types == {}, size == {}", types, types.size() );

                  AdType[] aTypes = new AdType[ types.size() ];

                  adManager = AdSdk.buildManager().withCasId( casId )
                     .withAdTypes( types.toArray( aTypes ) )
                     .withTestAdMode( AdSdk.settings.getDebugMode() )
                     .withConsentFlow( new AdFlow( true ).withUiContext( m_activity ).withDismissListener( code -> LOG.debug( "[AD] Consent Flow dismissed" ) ) )
                     .withCompletionListener( result -> {
                        // m_ready is set under the lock only on success; after a failed init it
                        // stays false and cache, contentAvailable and show keep returning early.
                        if (result.getError() == null)
                        {
                           synchronized (sync)
                           {
                              m_ready = true;
                           }
                           LOG.debug( "[AD] Ad manager initialized" );
                        }
                        else
                        {
                           LOG.debug( "[AD] Ad manager initialization failed: " + result.getError() );
                        }
                     } )
                     .build( m_activity.getApplicationContext() );

                  // Registered after build so SDK load events reach m_loadCallback, which updates
                  // entry availability.
                  adManager.getOnAdLoadEvent().add( m_loadCallback );
               }
            }
            catch ( RuntimeException e )
            {
               // A runtime failure during build is only logged; adManager may stay null.
               LOG.error( e.getLocalizedMessage() );
            }
         }
      } );

      return true;
   }

   /**
    * Reads adManager directly, so it needs the manager built; entries call it from their cache
    * step.
    */
   @Override
   public boolean isReady( AdType type )
   {
      switch (type)
      {
         case Interstitial:
            return adManager.isInterstitialReady();

         case Rewarded:
            return adManager.isRewardedReady();

         default:
            LOG.error( "[AD] Unsupported ad type {}", type );
            break;
      }

      return false;
   }

   /**
    * Like isReady, needs the manager built; the load result arrives later through m_loadCallback.
    */
   @Override
   public void loadAd( AdType type )
   {
      switch (type)
      {
         case Interstitial:
            adManager.loadInterstitial();
            break;

         case Rewarded:
            adManager.loadRewarded();
            break;

         default:
            LOG.error( "[AD] Can't load unsupported ad type {}", type );
            break;
      }
   }

   /**
    * Marks each registered interstitial entry unavailable, since the failure is reported per type.
    */
   public void onInterstitialAdLoadFailed( final String errorMessage )
   {
      m_activity.runOnUiThread( new Runnable()
      {
         @Override
         public void run()
         {
            LOG.debug( "[AD] interstitial ad load failed: {}", errorMessage );

            for (AdInfo ad:m_ads.values())
            {
               AdType type = m_adTypes.get( ad.id() );

               if (null != type && type.equals( AdType.Interstitial ))
               {
                  ad.setAvailable( false );
               }
            }
         }
      } );
   }

   public void pause()
   {

   }

   public void resume()
   {

   }

   /**
    * A parse error returns false without calling create; otherwise the result is create's, which
    * is true.
    */
   public boolean setup( String id, String config )
   {
      LOG.debug( "[AD] setup: {}", config );

      try
      {
         JSONObject json = new JSONObject( config );
         setLoadingType( json.optString( "loading", "" ) );
      }
      catch (JSONException e)
      {
         LOG.error( "[AD] JSON parse error: {}", e.getMessage() );
         return false;
      }

      return create( id );
   }

   /**
    * When the entry is not available but auto-cache is on, cache is requested and the show goes
    * ahead without waiting, because cache only posts its work to the UI thread. With auto-cache
    * off an unavailable entry is not shown.
    */
   public void show( String id )
   {
      if (!isReady())
      {
         LOG.debug( "[AD] not ready for show {}", id );
         return;
      }

      AdInfo ad = m_ads.get( id );

      if (null == ad || !ad.isValid())
      {
         LOG.debug( "[AD] no ad for show {}", id );
         return;
      }

      if (!ad.available())
      {
         LOG.debug( "[AD] ad not loaded for show {}", id );

         if (!ad.autoCache())
         {
            LOG.debug( "[AD] no ad to show manual cache disabled {}", id );
            return;
         }

         LOG.debug( "[AD] try to cache manually {}", id );
         cache( id );
      }

      LOG.debug( "[AD] try to show ad {}", id );

      // The SDK callbacks carry no ad id, so the id shown last is kept per type for them to find
      // the entry.
      AdType type = m_adTypes.get( ad.id() );

      if (null != type && type.equals( AdType.Rewarded ))
      {
         m_lastRewardedVideo = ad.id();
      }
      else if (null != type && type.equals( AdType.Interstitial ))
      {
         m_lastInterstitial = ad.id();
      }

      ad.show();
   }

   /**
    * Passes the activity and the handler for that type, which reacts to shown, closed, failed and
    * revenue events.
    */
   @Override
   public void showAd( AdType type )
   {
      switch (type)
      {
         case Rewarded:
            adManager.showRewarded( m_activity, m_rewardCallback );
            break;

         case Interstitial:
            adManager.showInterstitial( m_activity, m_interstitialCallback );
            break;

         default:
            LOG.error( "[AD] Can't show unsupported ad type {}", type );
            break;
      }
   }

   private boolean isReady()
   {
      // Same lock the completion listener holds when it sets m_ready.
      synchronized (sync)
      {
         return m_ready;
      }
   }

   /**
    * Set true when an ad is shown and false when it closes or, for rewarded ads, fails to show.
    */
   private native static void setFullScreenAd( boolean v );

   /**
    * JSON option keys read by addAdvertisement.
    */
   private static class Keys
   {
      final static String RewardedVideo = "rewardedVideo";
      final static String AutoCache = "autocache";
      final static String Currency = "currency";
      final static String Amount = "amount";
   }

   /**
    * Translates SDK load events into per-type availability updates; types other than interstitial
    * and rewarded are ignored.
    */
   final AdLoadCallback m_loadCallback = new AdLoadCallback()
   {
      @Override
      public void onAdFailedToLoad( @NonNull AdType type, String message )
      {
         if ( type == AdType.Interstitial )
         {
            onInterstitialAdLoadFailed( message );
         }
         else if ( type == AdType.Rewarded )
         {
            onRewardedVideoAvailabilityChanged( false );
         }
      }

      @Override
      public void onAdLoaded( @NonNull AdType type )
      {
         if ( type == AdType.Interstitial )
         {
            onInterstitialAdReady();
         }
         else if ( type == AdType.Rewarded )
         {
            onRewardedVideoAvailabilityChanged( true );
         }
      }
   };

   /**
    * Show handler for interstitials; only close, show failure and shown events have effects.
    */
   private final AdRevenueHandler m_interstitialCallback = new AdRevenueHandler()
   {
      @Override
      public void onAdRevenuePaid( @NonNull AdImpression impression )
      {
      }

      @Override
      public void onClicked()
      {
      }

      @Override
      public void onClosed()
      {
         // On the UI thread the last interstitial entry is marked unavailable, its id cleared, and
         // it is re-cached if auto-cache is on; that cache call still needs manual loading mode to
         // do anything.
         setFullScreenAd( false );

         m_activity.runOnUiThread( new Runnable()
         {
            @Override
            public void run()
            {
               LOG.debug( "[AD] interstitial ad closed {}", m_lastInterstitial );
               AdInfo ad = m_ads.get( m_lastInterstitial );

               if (null == ad)
               {
                  m_lastInterstitial = "";
                  return;
               }
               ad.setAvailable( false );
               m_lastInterstitial = "";

               if (ad.autoCache())
               {
                  cache( ad.id() );
               }
            }
         } );
      }

      @Override
      public void onComplete()
      {
      }

      @Override
      public void onShowFailed( @NonNull String error )
      {
         LOG.debug( "[AD] interstitial ad show failed {}", m_lastInterstitial );

         m_activity.runOnUiThread( new Runnable()
         {
            @Override
            public void run()
            {
               // Marks the failed entry unavailable so contentAvailable reports false until a new
               // load event.
               AdInfo ad = m_ads.get( m_lastInterstitial );

               if (null == ad)
               {
                  m_lastInterstitial = "";
                  return;
               }

               m_lastInterstitial = "";
               ad.setAvailable( false );
            }
         } );
      }

      @Override
      public void onShown( @NonNull AdImpression impression )
      {
         setFullScreenAd( true );
      }
   };

   /**
    * Show handler for rewarded ads; the reward is granted on the revenue callback, not on
    * completion.
    */
   private final AdRevenueHandler m_rewardCallback = new AdRevenueHandler()
   {
      @Override
      public void onAdRevenuePaid( @NonNull AdImpression impression )
      {
         LOG.debug( "[AD] rewarded video paid for network '{}'", impression.getNetwork() );

         m_activity.runOnUiThread( new Runnable()
         {
            @Override
            public void run()
            {
               AdInfo ad = m_ads.get( m_lastRewardedVideo );

               if (null == ad)
               {
                  LOG.debug( "[AD] no ad found {} for reward", m_lastRewardedVideo );
                  m_lastRewardedVideo = "";
                  return;
               }

               // Cleared before granting, so a second revenue callback for the same show finds no
               // entry unless one is registered under the empty id.
               m_lastRewardedVideo = "";

               try
               {
                  // The id stored for a rewarded show belongs to an entry typed Rewarded, which
                  // addAdvertisement gives only to RewardedVideo instances; the catch covers any
                  // other case.
                  RewardedVideo video = (RewardedVideo) ad;

                  LOG.debug( "[AD] reward" );
                  gotPoints( video.currencyName(), video.amount() );
               }
               catch (ClassCastException e)
               {
                  LOG.debug( "[AD] can't cast to rewarded" );
               }
            }
         } );
      }

      @Override
      public void onClicked()
      {
      }

      @Override
      public void onClosed()
      {
         LOG.debug( "[AD] rewarded video closed" );

         setFullScreenAd( false );

         // Cleared on the UI thread, after the reward task that the revenue callback posted.
         m_activity.runOnUiThread( new Runnable()
         {
            @Override
            public void run()
            {
               m_lastRewardedVideo = "";
            }
         } );
      }

      @Override
      public void onComplete()
      {
      }

      @Override
      public void onShowFailed( @NonNull String error )
      {
         // Clears the full-screen flag and the last rewarded id so a later revenue callback grants
         // nothing.
         LOG.debug( "[AD] rewarded video show failed with error'{}'", error );

         setFullScreenAd( false );

         m_activity.runOnUiThread( new Runnable()
         {
            @Override
            public void run()
            {
               m_lastRewardedVideo = "";
            }
         } );
      }

      @Override
      public void onShown( @NonNull AdImpression impression )
      {
         LOG.debug( "[AD] rewarded video shown for network '{}'", impression.getNetwork() );

         setFullScreenAd( true );
      }
   };

   /**
    * Native receiver for the reward currency name and amount.
    */
   private native static void gotPoints( String currencyName, int amount );

   /**
    * Static, so shared across instances; adManager stays null until create's UI task builds it.
    */
   static CommonActivity m_activity;
   static AdManager adManager;
   /**
    * Lock guarding m_ready between the completion listener and isReady.
    */
   final Object sync = new Object();
   boolean m_ready = false;
   final HashMap<String, AdInfo> m_ads = new HashMap<>();
   final HashMap<String, AdType> m_adTypes = new HashMap<>();
   /**
    * Null until the first show of that type; callbacks reset them to "".
    */
   private String m_lastInterstitial;
   private String m_lastRewardedVideo;
}
