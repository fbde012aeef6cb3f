/*
 * Host stand-in: NativeActivity's onCreate loads the engine's native library, which Robolectric
 * cannot do. Here onCreate runs Activity's own onCreate alone; the engine is the log of Engine.
 */
package host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.NativeActivity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(NativeActivity.class)
public class ShadowNativeActivity extends ShadowActivity {
    @RealObject
    private NativeActivity m_activity;

    @Implementation
    protected void onCreate(Bundle savedInstanceState) {
        // Android's NativeActivity.onCreate also takes the window's surface and input queue for
        // native code; none of that happens here.
        reflector(ActivityReflector.class, m_activity).onCreate(savedInstanceState);
    }

    @ForType(Activity.class)
    interface ActivityReflector {
        @Direct
        void onCreate(Bundle savedInstanceState);
    }
}
