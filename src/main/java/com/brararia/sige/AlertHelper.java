/*
 * Shows alert dialogs and toasts on the UI thread of a given activity and reports each dialog
 * dismissal to native code. show keeps the open dialog in m_dialog and close cancels it. Every
 * cancellation path ends in alertDismissed, which clears the field before calling the native
 * dismissed callback.
 */
package com.brararia.sige;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

public class AlertHelper {
    private Activity m_activity;
    private AlertDialog m_dialog = null;

    public AlertHelper(Activity activity) {
        m_activity = activity;
    }

    /**
     * Runs from the dialog's cancel listener, so native code is notified once for each cancelled
     * dialog, whether it was closed by the button, the back key or close.
     */
    public void alertDismissed() {
        m_dialog = null;
        dismissed();
    }

    /**
     * Posted to the UI thread, so it can be called from any thread; cancelling also fires the
     * cancel listener, which leads to alertDismissed.
     */
    public void close() {
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (m_dialog != null) {
                    m_dialog.cancel();
                    m_dialog = null;
                }
            }
        });
    }

    /**
     * Has no Java body, so the native library that provides it must be loaded before any dialog is
     * dismissed.
     */
    private static native void dismissed();

    public void show(final String aTitle, final String aText) {
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(m_activity);
                builder.setTitle(aTitle);
                builder.setMessage(aText);
                builder.setCancelable(true);

                builder.setPositiveButton
                        (
                                m_activity.getResources().getText(R.string.sg_dismiss),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                }
                        );

                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        AlertHelper.this.alertDismissed();
                    }
                });

                // Keeps the shown dialog so that close can cancel it later.
                m_dialog = builder.show();
            }
        });
    }

    public void toast(final String in) {
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(m_activity, in, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
