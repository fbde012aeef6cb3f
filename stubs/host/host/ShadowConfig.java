/*
 * Host stand-in: the engine's settings. The library counts as loaded and every setting has its
 * default.
 */
package host;

import com.brararia.sige.Config;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Config.class)
public class ShadowConfig {
    @Implementation
    protected static boolean isLoaded() {
        return true;
    }

    @Implementation
    protected static String getString(String category, String name, String defaultName) {
        Engine.call("getString", category, name, defaultName);
        return defaultName;
    }
}
