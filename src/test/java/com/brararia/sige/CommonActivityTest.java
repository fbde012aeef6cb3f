/*
 * Robolectric tests of CommonActivity through its launcher subclass. They cover listener
 * registration and lifecycle forwarding, the back press, the chain of result handlers alongside
 * the androidx result registry, and the path each kind of launcher takes. They also cover the
 * helpers for opening a URL, going home, reading the version and finishing. Launchers are
 * registered while the activity is stopped, and the main looper is drained wherever a result is
 * posted.
 */
package com.brararia.sige;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContract;

import com.brararia.alienshooter.lostcity.BuildConfig;
import com.brararia.common.ExtendNativeActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import host.Engine;

@RunWith(RobolectricTestRunner.class)
public class CommonActivityTest {
    private ActivityController<ExtendNativeActivity> controller;
    private ExtendNativeActivity activity;
    /**
     * Shared by the listener and the handler lambdas, so the order of calls can be checked across
     * both.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void start() {
        Engine.reset();
        controller = Robolectric.buildActivity(ExtendNativeActivity.class).setup();
        activity = controller.get();
    }

    private ActivityListener listener(boolean consumeBack) {
        // Each callback records its step; onBackPressed also returns the given flag.
        return new ActivityListener() {
            public void onStart() { events.add("start"); }
            public void onResume() { events.add("resume"); }
            public void onPause() { events.add("pause"); }
            public void onStop() { events.add("stop"); }
            public void onDestroy() { events.add("destroy"); }
            public boolean onBackPressed() { events.add("back"); return consumeBack; }
        };
    }

    /** A contract whose input is put in an intent of the given action, and whose result is "code:answer". */
    private static ActivityResultContract<String, String> contract(final String action, final String synchronous) {
        // createIntent puts the input under the permissions extra key, so the same contract can
        // also request a permission when given the request-permissions action.
        return new ActivityResultContract<String, String>() {
            public Intent createIntent(Context context, String input) {
                return new Intent(action).putExtra("androidx.activity.result.contract.extra.PERMISSIONS", new String[]{input});
            }

            public SynchronousResult<String> getSynchronousResult(Context context, String input) {
                // A non-null answer is returned as a synchronous result, and no activity is
                // started.
                return synchronous == null ? null : new SynchronousResult<>(synchronous);
            }

            public String parseResult(int resultCode, Intent intent) {
                // Example: RESULT_OK (-1) with answer "y" gives "-1:y"; a permission result has no
                // answer, which gives "-1:null".
                return resultCode + ":" + intent.getStringExtra("answer");
            }
        };
    }

    @Test
    public void listenersHearEachStepOnceUntilRemoved() {
        ActivityListener l = listener(false);
        assertTrue(activity.addActivityListener(l));
        // Adding the same listener twice returns false, and the listener is still called only once
        // per step.
        assertFalse(activity.addActivityListener(l));
        controller.pause().stop().start().resume();
        assertTrue(activity.removeActivityListener(l));
        // This pause is not recorded, because the listener was removed before it.
        controller.pause();
        assertEquals(List.of("pause", "stop", "start", "resume"), events);
        // Removing a listener that is not registered returns false.
        assertFalse(activity.removeActivityListener(l));
    }

    @Test
    public void backPressFinishesUnlessAListenerConsumesIt() {
        ActivityListener l = listener(true);
        activity.addActivityListener(l);
        activity.onBackPressed();
        // The consuming listener keeps the activity open.
        assertFalse(activity.isFinishing());
        activity.removeActivityListener(l);
        activity.onBackPressed();
        // With no listener left, the default back press finishes the activity.
        assertTrue(activity.isFinishing());
        // Back was recorded once, because the second press ran with no listener.
        assertEquals(List.of("back"), events);
    }

    @Test
    public void resultsGoToHandlersInOrderThenToTheRegisteredCallback() {
        // add returns true, so "&& false" makes the first handler record itself without consuming
        // the result. The second handler returns true and stops the chain before the third.
        activity.addResultHandler((rq, rs, data) -> events.add("first") && false);
        activity.addResultHandler((rq, rs, data) -> events.add("second"));
        activity.addResultHandler((rq, rs, data) -> events.add("third"));
        List<String> results = new ArrayList<>();
        // Launchers are registered before the activity starts, as the registry asks.
        controller.pause().stop();
        ActivityResultLauncher<String> pick = activity.registerForActivityResult(contract("test.PICK", null), results::add);
        controller.start().resume();
        pick.launch("x");
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("test.PICK", started.intent.getAction());

        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent("answered").putExtra("answer", "y"));

        // The second handler consumed the result, yet the launcher's callback still got the parsed
        // result, and the engine saw nothing.
        assertEquals(List.of("first", "second"), events);
        assertEquals(List.of("-1:y"), results);
        assertTrue(Engine.calls().isEmpty());

        // A code 100 above the launcher's belongs to no launcher. The callback gets nothing new,
        // and the engine gets nativeOnActivityResult with the code, -1 and the intent's action.
        activity.onActivityResult(started.requestCode + 100, Activity.RESULT_OK, new Intent("native"));
        assertEquals(1, results.size());
        assertEquals(List.of("nativeOnActivityResult(" + (started.requestCode + 100) + ", -1, native)"), Engine.calls());
    }

    @Test
    public void launchersTakeTheRightPath() throws Exception {
        // An immutable pending intent supplies the intent sender for the sender contract.
        PendingIntent pending = PendingIntent.getActivity(activity, 0, new Intent("test.SENDER"), PendingIntent.FLAG_IMMUTABLE);
        // Builds the intent that the androidx intent-sender contract produces, so the launcher
        // takes the intent-sender path.
        ActivityResultContract<String, String> senderContract = new ActivityResultContract<String, String>() {
            public Intent createIntent(Context context, String input) {
                return new Intent("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST").putExtra(
                        "androidx.activity.result.contract.extra.INTENT_SENDER_REQUEST",
                        new IntentSenderRequest(pending.getIntentSender(), null, 0, 0));
            }

            public String parseResult(int resultCode, Intent intent) {
                return null;
            }
        };
        List<String> results = new ArrayList<>();
        controller.pause().stop();
        // Four launchers, one for each path: a synchronous result, a permission request, an intent
        // sender and a plain start for a result.
        ActivityResultLauncher<String> now = activity.registerForActivityResult(contract("test.ANY", "now"), results::add);
        ActivityResultLauncher<String> permission = activity.registerForActivityResult(
                contract("androidx.activity.result.contract.action.REQUEST_PERMISSIONS", null), results::add);
        ActivityResultLauncher<String> sender = activity.registerForActivityResult(senderContract, results::add);
        ActivityResultLauncher<String> pick = activity.registerForActivityResult(contract("test.PICK", null), results::add);
        controller.start().resume();

        now.launch("x");
        // The synchronous result is posted rather than delivered inside launch, so it arrives only
        // when the looper runs.
        assertTrue(results.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("now"), results);

        permission.launch(Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        // The grant is fed back through the activity, and the callback then receives "-1:null"
        // from parseResult.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0});
        assertEquals(List.of("now", "-1:null"), results);

        sender.launch("x");
        ShadowActivity.IntentSenderRequest sent = shadowOf(activity).getLastIntentSenderRequest();
        assertEquals(pending.getIntentSender(), sent.intentSender);

        pick.launch("x");
        int pickCode = shadowOf(activity).getNextStartedActivityForResult().requestCode;
        // Each launch got its own request code, so a result cannot reach the wrong callback.
        assertNotEquals(asked.requestCode, sent.requestCode);
        assertNotEquals(sent.requestCode, pickCode);
        assertNotEquals(asked.requestCode, pickCode);
    }

    @Test
    public void urlQuitFinishAndVersion() {
        activity.openUrl("http://127.0.0.1/x");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("http://127.0.0.1/x"), view.getData());

        // quit starts the home screen without finishing the activity; only forceFinish finishes
        // it.
        activity.quit();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(activity.isFinishing());

        // The version name and code come from the build's BuildConfig.
        assertEquals(BuildConfig.VERSION_NAME, activity.getVersion());
        assertEquals(BuildConfig.VERSION_CODE, activity.getVersionCode());

        activity.forceFinish();
        assertTrue(activity.isFinishing());
    }
}
