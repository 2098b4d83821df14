/*
 * Static helpers that show a short toast from a string resource, or a loading dialog for clips.
 * showLoadingClipsDialog returns the dialog it has shown so the caller can dismiss it later. The
 * given listener runs if the user cancels it with the back key.
 */
package com.garnelix.android.view.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.garnelix.android.R;

public class DialogFactory {


    private static AlertDialog errorVideoDialog;

    public static void toast(Context ctx, int id) {
        Toast.makeText(ctx, ctx.getString(id), Toast.LENGTH_SHORT).show();
    }

    public static Dialog showLoadingClipsDialog(Context ctx, DialogInterface.OnCancelListener cancelListener) {
        String text = ctx.getString(R.string.loading_clips);
        Dialog d = new LoadingDialog(ctx, text);
        d.setOnCancelListener(cancelListener);
        d.show();

        return d;
    }
}
