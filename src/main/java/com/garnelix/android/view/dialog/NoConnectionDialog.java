/*
 * Shows the connection-lost message in the shared ok_dialog layout. The OK button and a cancel,
 * such as the back key, both call dismissAndExit, so the user cannot close the dialog without the
 * exit broadcast being sent.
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
 * It displays dialog telling us, that app lost network connection
 */
public class NoConnectionDialog extends Dialog implements View.OnClickListener, DialogInterface.OnCancelListener {

    /**
     * Connection lost message
     */
    private TextView msgTextView;
    private Button okButton;

    public NoConnectionDialog(final Context context) {
        super(context, R.style.AlertDialog);

        this.setTitle(context.getString(R.string.dialog_internet_connection_lost_title));
        this.setContentView(R.layout.ok_dialog);

        this.setOnCancelListener(this);
        msgTextView = (TextView) findViewById(R.id.msgTextView);
        msgTextView.setText(context.getString(R.string.dialog_internet_connection_lost_msg));
        okButton = (Button) findViewById(R.id.okButton);
        okButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismissAndExit();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        dismissAndExit();
    }

    /**
     * Closes dialog window and exits app
     */
    private void dismissAndExit() {
        dismiss();
        Intent i = new Intent("exit.app.action");
        // The dialog itself only sends the local "exit.app.action" broadcast; whatever ends the
        // app must be registered for it with LocalBroadcastManager. The application context makes
        // the sender the same whichever activity showed the dialog.
        LocalBroadcastManager.getInstance(Alert.APP_CTX).sendBroadcast(i);
    }
}
