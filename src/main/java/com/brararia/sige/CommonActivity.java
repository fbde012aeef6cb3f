/*
 * Native activity that adds androidx lifecycle and activity-result support and passes its
 * callbacks on to registered listeners and result handlers. Lifecycle states change in the
 * androidx order: they are raised after super on the way up and lowered before super on the way
 * down, and ActivityListener callbacks follow each change. Launches made through the custom
 * ActivityResultRegistry return through onActivityResult and onRequestPermissionsResult, which
 * hand them back to the registry. onActivityResult first offers each result to the handlers in
 * order, and native code sees only the request codes the registry does not claim. Listener and
 * handler lists share one lock.
 */
package com.brararia.sige;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NativeActivity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.ActivityResultRegistry;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommonActivity extends NativeActivity implements LifecycleOwner {
    private static final Logger LOG = LoggerFactory.getLogger(CommonActivity.class);

    /**
     * Callbacks run while this list is being iterated, so a listener must not add or remove
     * listeners from inside a callback.
     */
    private final ArrayList<ActivityListener> m_listeners = new ArrayList<>();
    private final ArrayList<ActivityResultHandler> m_resultHandlers = new ArrayList<>();
    /**
     * Guards both lists; add, remove and every dispatch loop synchronize on it, so the lists can
     * be changed from threads other than the UI thread.
     */
    private final Object m_locker = new Object();

    static final String FRAGMENTS_TAG = "android:support:fragments";

    private final boolean createCallBackCalled = false;
    /**
     * Source of unique registry keys; each registerForActivityResult call takes the next value.
     */
    private final AtomicInteger mNextLocalRequestCode = new AtomicInteger();
    private final LifecycleRegistry lifecycleRegistry;
    private final ActivityResultRegistry activityResultsRegistry;

    public CommonActivity() {
        lifecycleRegistry = new LifecycleRegistry(this);
        // Registry that performs launches itself, because NativeActivity does not provide one. Its
        // request codes come back through onActivityResult and onRequestPermissionsResult, which
        // pass them to dispatchResult.
        activityResultsRegistry = new ActivityResultRegistry() {
            @Override
            public <I, O> void onLaunch(
                    int requestCode,
                    @NonNull ActivityResultContract<I, O> contract,
                    I input,
                    @Nullable ActivityOptionsCompat options) {
                // Immediate result path
                ActivityResultContract.SynchronousResult<O> synchronousResult =
                        contract.getSynchronousResult(CommonActivity.this, input);
                // A contract that can answer without starting anything, such as a permission that
                // is already granted, still delivers its result through a posted runnable, so the
                // callback never runs inside the launch call.
                if (synchronousResult != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            dispatchResult(requestCode, synchronousResult.getValue());
                        }
                    });
                    return;
                }

                // Start activity path
                Intent intent = contract.createIntent(CommonActivity.this, input);Bundle optionsBundle = null;
                // Gives the extras the app's class loader when they have none, so Parcelable
                // values the contract put there can be unmarshalled.
                if (intent.getExtras() != null) {
                    if (intent.getExtras().getClassLoader() == null) {
                        intent.setExtrasClassLoader(CommonActivity.this.getClassLoader());
                    }
                }

                // Options bundled by the contract take priority over the options passed to launch;
                // the extra is removed so it does not travel to the started activity.
                if (intent.hasExtra("androidx.activity.result.contract.extra.ACTIVITY_OPTIONS_BUNDLE")) {
                    optionsBundle = intent.getBundleExtra("androidx.activity.result.contract.extra.ACTIVITY_OPTIONS_BUNDLE");
                    intent.removeExtra("androidx.activity.result.contract.extra.ACTIVITY_OPTIONS_BUNDLE");
                } else if (options != null) {
                    optionsBundle = options.toBundle();
                }

                // A permission contract becomes a real permission request under the registry's
                // code, and onRequestPermissionsResult rebuilds the intent the contract expects; a
                // missing permission list becomes an empty array.
                if ("androidx.activity.result.contract.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
                    String[] permissions = intent.getStringArrayExtra(
                            "androidx.activity.result.contract.extra.PERMISSIONS"
                    );
                    if (permissions == null) {
                        permissions = new String[0];
                    }
                    ActivityCompat.requestPermissions(
                            CommonActivity.this,
                            permissions,
                            requestCode);
                } else if ("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST".equals(intent.getAction())) {
                    // IntentSender contracts are started with the request's fill-in intent and
                    // flags; the 0 is the extraFlags argument.
                    final IntentSenderRequest request =
                            intent.getParcelableExtra("androidx.activity.result.contract.extra.INTENT_SENDER_REQUEST");
                    try {
                        ActivityCompat.startIntentSenderForResult(
                                CommonActivity.this,
                                request.getIntentSender(),
                                requestCode,
                                request.getFillInIntent(),
                                request.getFlagsMask(),
                                request.getFlagsValues(),
                                0,
                                optionsBundle);
                    } catch (final IntentSender.SendIntentException e) {
                        // A failed send is reported as RESULT_CANCELED with the exception in the
                        // result intent, and is posted so the callback runs after onLaunch
                        // returns.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent()
                                        .setAction("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST")
                                        .putExtra("androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION", e);
                                dispatchResult(requestCode, RESULT_CANCELED, intent);
                            }
                        });


                    }
                } else {
                    // Any other contract starts an ordinary activity for result, whose answer
                    // arrives in onActivityResult.
                    ActivityCompat.startActivityForResult(CommonActivity.this, intent, requestCode, optionsBundle);
                }
            }
        };
    }

    /**
     * Returns false without adding when an equal listener is already registered, so a listener is
     * never called twice for one event.
     */
    public boolean addActivityListener(ActivityListener listener) {
        synchronized (m_locker) {
            if (m_listeners.contains(listener))
                return false;
            m_listeners.add(listener);
        }
        return true;
    }

    /**
     * Follows the same duplicate rule as addActivityListener; handlers are asked in the order they
     * were added.
     */
    public boolean addResultHandler(ActivityResultHandler handler) {
        synchronized (m_locker) {
            if (m_resultHandlers.contains(handler))
                return false;
            m_resultHandlers.add(handler);
        }
        return true;
    }

    /**
     * Posts finish to the UI thread, so it may be called from any thread.
     */
    public void forceFinish() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    /**
     * Returns the manifest versionName, or "Unknown" if the package manager cannot find this
     * package.
     */
    public String getVersion()
    {
        {
            try {
                PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                return packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                return "Unknown";
            }
        }
    }

    /**
     * Returns the manifest versionCode, or 0 if this package cannot be found.
     */
    public int getVersionCode()
    {
        {
            try {
                PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                return packageInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
            }
        }

        return 0;
    }

    /**
     * Handlers are asked in turn until one returns true; the registry is given the result
     * afterwards whatever the handlers returned.
     */
    @Override
    protected void onActivityResult(int reqCode, int resCode, Intent data) {
        synchronized (m_locker) {
            for (ActivityResultHandler h : m_resultHandlers) {
                if (h.handleActivityResult(reqCode, resCode, data))
                    break;
            }
        }
        // super and native code see the result only when the registry does not know the request code.
        if (!activityResultsRegistry.dispatchResult(reqCode, resCode, data)) {
            super.onActivityResult(reqCode, resCode, data);
            nativeOnActivityResult(this, reqCode, resCode, data);
        }
    }

    /**
     * The first listener that returns true consumes the back press, and the default behaviour of
     * finishing the activity is skipped.
     */
    @Override
    public void onBackPressed() {
        synchronized (m_locker) {
            for (ActivityListener h : m_listeners) {
                if (h.onBackPressed()) return;
            }
        }

        super.onBackPressed();
    }

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // INITIALIZED is set before super.onCreate and CREATED only after it returns.
        lifecycleRegistry.setCurrentState(Lifecycle.State.INITIALIZED);

        super.onCreate(savedInstanceState);

        lifecycleRegistry.setCurrentState(Lifecycle.State.CREATED);

        // Keeps the screen on while the window is visible and removes the window background.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setBackgroundDrawable(null);

        setImmersiveSticky();

        // The system can bring the bars back, for example after a swipe from the edge, so
        // immersive mode is applied again on every visibility change.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener
                (new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        setImmersiveSticky();
                    }
                });
    }

    @Override
    public void onDestroy() {
        // DESTROYED is set before listeners hear onDestroy and before super runs.
        lifecycleRegistry.setCurrentState(Lifecycle.State.DESTROYED);

        synchronized (m_locker) {
            for (ActivityListener h : m_listeners) {
                h.onDestroy();
            }
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // The state drops to STARTED before super.onPause, matching how androidx lowers state
        // before the platform callback; listeners are told after super.
        lifecycleRegistry.setCurrentState(Lifecycle.State.STARTED);

        super.onPause();

        synchronized (m_locker) {
            for (ActivityListener h : m_listeners) {
                h.onPause();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A request launched through the registry gets its answer in the registered callback.
        activityResultsRegistry.dispatchResult(requestCode, RESULT_OK, new Intent()
                .putExtra("androidx.activity.result.contract.extra.PERMISSIONS", permissions)
                .putExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS", grantResults));
        // Every permission result is also passed to PermissionsHelper, which acts only on request
        // codes from its own range.
        PermissionsHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @SuppressLint("NewApi")
    @Override
    protected void onResume() {
        super.onResume();

        setImmersiveSticky();

        // RESUMED is set after super.onResume and after immersive mode is applied again, and only
        // then are listeners told.
        lifecycleRegistry.setCurrentState(Lifecycle.State.RESUMED);

        synchronized (m_locker) {
            for (ActivityListener h : m_listeners) {
                h.onResume();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // STARTED is set only after super.onStart, and listeners are told after that.
        lifecycleRegistry.setCurrentState(Lifecycle.State.STARTED);

        synchronized (m_locker) {
            for (ActivityListener h : m_listeners) {
                h.onStart();
            }
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onStop() {
        // The state drops to CREATED before super.onStop, so observers stop before the activity
        // does.
        lifecycleRegistry.setCurrentState(Lifecycle.State.CREATED);

        super.onStop();

        synchronized (m_locker) {
            for (ActivityListener h : m_listeners) {
                h.onStop();
            }
        }
    }

    /**
     * Opens the URL with whatever app handles ACTION_VIEW; any failure, such as no app for the
     * scheme, is logged and ignored.
     */
    public void openUrl(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        } catch (Exception e) {
            LOG.error("openUrl FAILED: {}", url);
        }
    }

    /**
     * Sends the user to the home screen in a new task; this activity is not finished, only moved
     * to the background.
     */
    public void quit() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * The key is "activity_rq#" plus a counter, so the third registration gets "activity_rq#2".
     * The androidx registry requires lifecycle-bound registration before the owner reaches
     * STARTED, so call this from onCreate at the latest.
     */
    @NonNull
    public final <I, O> ActivityResultLauncher<I> registerForActivityResult(
            @NonNull ActivityResultContract<I, O> contract,
            @NonNull final
            ActivityResultRegistry registry,
            @NonNull final ActivityResultCallback<O> callback) {

        return registry.register(
                        "activity_rq#" + mNextLocalRequestCode.getAndIncrement(),
                        CommonActivity.this,
                        contract,
                        callback
                );
    }

    @NonNull
    public final <I, O> ActivityResultLauncher<I> registerForActivityResult(
            @NonNull ActivityResultContract<I, O> contract,
            @NonNull final ActivityResultCallback<O> callback) {
        // Uses this activity's own registry, so launches go through the onLaunch above.
        return registerForActivityResult(contract, activityResultsRegistry, callback);
    }

    /**
     * Returns false when the listener was not registered; otherwise removes it and returns true.
     */
    public boolean removeActivityListener(ActivityListener listener) {
        synchronized (m_locker) {
            if (!m_listeners.contains(listener))
                return false;
            m_listeners.remove(listener);
        }
        return true;
    }

    public boolean removeResultHandler(ActivityResultHandler handler) {
        synchronized (m_locker) {
            if (!m_resultHandlers.contains(handler))
                return false;
            m_resultHandlers.remove(handler);
        }
        return true;
    }

    /**
     * Hides the status and navigation bars and lays content out as if they were hidden, so it does
     * not resize when they appear; bars swiped into view hide again on their own.
     */
    @SuppressLint("NewApi")
    void setImmersiveSticky() {
        getWindow().
                getDecorView().
                setSystemUiVisibility
                (
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                );
    }

    /**
     * Has no Java body, so the native library that implements it must be loaded before any result
     * reaches this fallback.
     */
    private static native void nativeOnActivityResult(Activity a, int reqCode, int resCode, Intent data);

}
