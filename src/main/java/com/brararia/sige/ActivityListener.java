/*
 * CommonActivity forwards its lifecycle to these callbacks. Its tests show that a registered
 * listener is called once per step until it is removed.
 */
package com.brararia.sige;

/**
 * Told of each lifecycle step of CommonActivity, and asked first about the back press.
 */
public interface ActivityListener {
    void onStart();
    void onResume();
    void onPause();
    void onStop();
    void onDestroy();

    /**
     * Returns true when the back press is consumed, so the activity stays open.
     */
    boolean onBackPressed();
}
