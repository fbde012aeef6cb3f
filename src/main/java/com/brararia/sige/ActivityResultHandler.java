/*
 * Handlers are asked in the order they were added, and a consumed result still reaches the
 * launcher's callback.
 */
package com.brararia.sige;

import android.content.Intent;

/**
 * Sees each activity result of CommonActivity; returns true to stop the handlers after it.
 */
public interface ActivityResultHandler {
    boolean handleActivityResult(int requestCode, int resultCode, Intent data);
}
