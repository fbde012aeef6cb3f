/*
 * Host stand-in: the engine's side of CommonActivity's native method.
 */
package host;

import android.app.Activity;
import android.content.Intent;

import com.brararia.sige.CommonActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(CommonActivity.class)
public class ShadowCommonActivity extends ShadowNativeActivity {
    @Implementation
    protected static void nativeOnActivityResult(Activity a, int reqCode, int resCode, Intent data) {
        Engine.call("nativeOnActivityResult", reqCode, resCode, data == null ? null : data.getAction());
    }
}
