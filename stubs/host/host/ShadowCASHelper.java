/*
 * Host stand-in: the engine's side of CASHelper's native methods.
 */
package host;

import com.brararia.ad.cas.CASHelper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(CASHelper.class)
public class ShadowCASHelper {
    @Implementation
    protected static void setFullScreenAd(boolean v) {
        Engine.call("setFullScreenAd", v);
    }

    @Implementation
    protected static void gotPoints(String currencyName, int amount) {
        Engine.call("gotPoints", currencyName, amount);
    }
}
