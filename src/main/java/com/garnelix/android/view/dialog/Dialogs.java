/*
 * Static dialog manager that shows progress dialogs and OK alerts by numeric code and tracks them
 * for bulk dismissal. show stores the context and the cancel flag in static fields, then picks a
 * builder method by code. Each dialog it builds goes into activeDialogs and removes itself through
 * forgetDismissed when it closes. lDialog and cDialog keep only the latest progress and alert
 * dialogs, which DismissDialog and DialogShowing consult, while DismissAll closes everything in
 * the set and the last toast. All state is static, so values from one call, such as the cancel
 * listener, carry into the next.
 */
package com.garnelix.android.view.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.Toast;

import com.garnelix.android.R;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

@Deprecated
public class Dialogs {
    public static final int DIALOG_LOADING = 0;
    public static final int DIALOG_VIDEO_PROGRESS = 1;
    public static final int DIALOG_INVALID_CREDENTIALS = 2;
    public static final int DIALOG_DATA_VALIDATION = 3;
    public static final int DIALOG_NO_CONNECTION = 4;
    /**
     * Not a dialog: show does nothing for this code, while DismissDialog uses it to close the
     * latest progress dialog.
     */
    public static final int DISMISS_ALL = 5;
    public static final int DIALOG_LOADING_CLIPS = 6;

    private static Context ctext;
    private static boolean cancel;
    private static ProgressDialog lDialog;
    private static AlertDialog cDialog;
    private static Toast toast;

    /**
     * Set only by showWithDismiss and never cleared here, so later cancelable progress dialogs
     * reuse the last listener given.
     */
    private static DialogInterface.OnCancelListener onCancel;

    /**
     * Holds each dialog shown through createProgressDialog or createAlertDialog until it is
     * dismissed.
     */
    private static Set<Dialog> activeDialogs = new HashSet<Dialog>();

    /**
     * Takes a dialog out of activeDialogs once it is dismissed, however that happens.
     */
    private static final DialogInterface.OnDismissListener forgetDismissed = new DialogInterface.OnDismissListener() {
        public void onDismiss(DialogInterface dialog) {
            activeDialogs.remove(dialog);
        }
    };

    public static void show(int dialog, Context context, boolean cancel) {
        ctext = context;
        Dialogs.cancel = cancel;
        switch (dialog) {
            case DIALOG_LOADING:
                LoadingDialog(ctext, DIALOG_LOADING);
                break;

            case DIALOG_VIDEO_PROGRESS:
                ProgressDialog(ctext);
                break;

            case DIALOG_INVALID_CREDENTIALS:
                CredentialsDialog(ctext);
                break;

            case DIALOG_DATA_VALIDATION:
                DataValidationDialog(ctext);
                break;

            case DIALOG_LOADING_CLIPS:
                LoadingDialog(ctext, DIALOG_LOADING_CLIPS);
                break;

            case DIALOG_NO_CONNECTION:
                NoConnectionDialog(ctext);
                break;

            // Shows nothing; closing dialogs goes through DismissDialog or DismissAll.
            case DISMISS_ALL:
                break;

        }
    }

    public static void showToast(Context context, String message) {
        // The reference is kept so cancelToast and DismissAll can cancel it; each call replaces
        // it, so only the latest toast can be cancelled.
        toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void cancelToast() {
        if (toast != null) {
            toast.cancel();
        }
    }

    public static void showWithMessage(Context context, String title, String message) {
        ctext = context;
        createAlertDialog(context, title, message);
    }

    public static void showWithDismiss(int dialog, Context context, DialogInterface.OnCancelListener onCancel) {
        Dialogs.onCancel = onCancel;
        // Progress dialogs built from this call are cancelable and run onCancel when cancelled;
        // alert dialogs ignore the flag.
        show(dialog, context, true);
    }

    // --- Dialogs -------------------------------------------------

    static void ProgressDialog(Context context) {
        createProgressDialog(context, context.getString(R.string.dialog_loading_video));
    }

    static void LoadingDialog(Context context, int dType) {
        // DIALOG_LOADING_CLIPS picks the clips text; any other code, including DIALOG_LOADING,
        // gets the general loading text.
        if (dType == DIALOG_LOADING_CLIPS) {
            createProgressDialog(context, context.getString(R.string.loading_clips));
        } else {
            createProgressDialog(context, context.getString(R.string.dialog_loading));
        }
    }

    static void CredentialsDialog(Context context) {
        createAlertDialog(context, context.getString(R.string.dialog_credentials_title), context.getString(R.string.dialog_credentials_text));
    }

    static void NoConnectionDialog(Context context) {
        createAlertDialog(context, context.getString(R.string.dialog_connection_title), context.getString(R.string.dialog_connection_message));
    }

    static void DataValidationDialog(Context context) {
        createAlertDialog(context, context.getString(R.string.dialog_dataValid_title), context.getString(R.string.dialog_dataValid_message));
    }


    // --- Basics --------------------------------------------------

    static void createProgressDialog(Context context, String text) {
        // Shown at once with an empty title, then adjusted and anchored to the top of the window.
        lDialog = ProgressDialog.show(context, "", text);
        lDialog.setIndeterminate(true);
        lDialog.setCanceledOnTouchOutside(false);
        lDialog.getWindow().setGravity(Gravity.TOP);

        // The cancel flag from the last show call decides whether the back key can close this
        // dialog; only then is the static onCancel listener attached.
        if (cancel) {
            lDialog.setCancelable(true);
            lDialog.setOnCancelListener(onCancel);
        } else
            lDialog.setCancelable(false);

        // lDialog is replaced by each new progress dialog, so only the newest one is reachable
        // through it, while older ones stay in activeDialogs.
        lDialog.setOnDismissListener(forgetDismissed);
        activeDialogs.add(lDialog);

    }

    static void createAlertDialog(Context context, String title, String message) {
        cDialog = new AlertDialog.Builder(context).create();
        cDialog.setTitle(title);
        cDialog.setMessage(message);
        cDialog.setCanceledOnTouchOutside(false);
        // The listener does nothing; AlertDialog closes the dialog itself after a button click,
        // which then fires forgetDismissed.
        cDialog.setButton(context.getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {

            }
        });
        cDialog.show();
        cDialog.getWindow().setGravity(Gravity.CENTER);
        cDialog.setOnDismissListener(forgetDismissed);
        activeDialogs.add(cDialog);
    }

    /**
     * Closes at most the latest dialog in lDialog or cDialog. The loading, video-progress and
     * DISMISS_ALL codes target the progress dialog, and the credentials and no-connection codes
     * target the alert. Other codes, such as DIALOG_LOADING_CLIPS and DIALOG_DATA_VALIDATION,
     * close nothing.
     */
    static void DismissDialog(int dialogType) {
        if (dialogType == DIALOG_LOADING || dialogType == DIALOG_VIDEO_PROGRESS || dialogType == DISMISS_ALL) {
            if (lDialog != null)
                lDialog.dismiss();
        } else if (dialogType == DIALOG_INVALID_CREDENTIALS || dialogType == DIALOG_NO_CONNECTION || dialogType == DISMISS_ALL)
            if (cDialog != null)
                cDialog.dismiss();
    }

    /**
     * Dismisses and drops every tracked dialog, leaving activeDialogs empty, then cancels the last
     * toast.
     */
    public static void DismissAll() {
        Iterator<Dialog> iterator = activeDialogs.iterator();
        while (iterator.hasNext()) {
            Dialog next = iterator.next();
            if (next != null)
                next.dismiss();
            iterator.remove();
        }

        if (toast != null)
            toast.cancel();

    }


    /**
     * Checks only the newest progress dialog; alert dialogs and older progress dialogs do not
     * count.
     */
    public static boolean DialogShowing() {
        boolean showing = false;

        if (lDialog != null)
            if (lDialog.isShowing()) {
                showing = true;
            }

        return showing;
    }


}
