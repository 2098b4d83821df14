/*
 * Shows the no-cameras message in the shared ok_dialog layout. The OK button and a cancel, such as
 * the back key, both call dismissAndLogout, so every way the user closes the dialog sends the
 * logout broadcast.
 */
package com.garnelix.android.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garnelix.android.Alert;
import com.garnelix.android.R;

/**
 * Dialog that notifies user, that there's just no cameras for him/her
 * Closing it logs the user out
 */
public class NoCamerasDialog extends Dialog implements View.OnClickListener, DialogInterface.OnCancelListener {

    private TextView msgTextView;
    private Button okButton;

    public NoCamerasDialog(Context context) {
        super(context, R.style.AlertDialog);

        this.setTitle(context.getString(R.string.no_cameras_title));
        this.setContentView(R.layout.ok_dialog);
        this.setOnCancelListener(this);

        msgTextView = (TextView) findViewById(R.id.msgTextView);

        msgTextView.setText(context.getString(R.string.no_cameras_msg));
        okButton = (Button) findViewById(R.id.okButton);
        okButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismissAndLogout();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        dismissAndLogout();
    }

    /**
     * Dismisses first, then sends "logout.action" through LocalBroadcastManager on the application
     * context, so only receivers registered with that manager inside this app get it.
     */
    private void dismissAndLogout() {
        dismiss();
        Intent i = new Intent("logout.action");
        LocalBroadcastManager.getInstance(Alert.APP_CTX).sendBroadcast(i);
    }
}
