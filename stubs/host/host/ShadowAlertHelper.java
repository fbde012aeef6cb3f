/*
 * Host stand-in: the engine's side of AlertHelper's native method.
 */
package host;

import com.brararia.sige.AlertHelper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AlertHelper.class)
public class ShadowAlertHelper {
    @Implementation
    protected static void dismissed() {
        Engine.call("dismissed");
    }
}
