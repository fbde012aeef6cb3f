/*
 * Stand-in for Play services' task listener (part of the Play Games stand-in).
 */
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
