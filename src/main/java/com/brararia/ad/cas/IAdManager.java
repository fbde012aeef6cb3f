/*
 * Lets ad entries check readiness, load, and show by ad type.
 */
package com.brararia.ad.cas;

import ads.core.AdType;

interface IAdManager
{
   boolean isReady( AdType type );
   void loadAd( AdType type );
   void showAd( AdType type );
}
