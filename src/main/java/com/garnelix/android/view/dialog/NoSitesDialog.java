/*
 * Tells the user there are no sites. Closing it by OK or a cancel runs performAction, which
 * dismisses the dialog, broadcasts "exit.app.action" locally and resets the stored user through
 * SettingOrchestrator.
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
import com.garnelix.dvs.mineralbasin.orchestrator.SettingOrchestrator;

public class NoSitesDialog extends Dialog implements View.OnClickListener, DialogInterface.OnCancelListener {
    private TextView msgTextView;
    private Button okButton;

    /**
     * @param context current activity context
     */
    public NoSitesDialog(Context context) {
        super(context, R.style.AlertDialog);

        this.setTitle(context.getString(R.string.no_sites_title));
        this.setContentView(R.layout.ok_dialog);
        this.setOnCancelListener(this);

        msgTextView = (TextView) findViewById(R.id.msgTextView);
        msgTextView.setText(context.getString(R.string.no_sites_msg));
        okButton = (Button) findViewById(R.id.okButton);
        okButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        performAction();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        performAction();
    }

    /**
     * The order is dismiss, exit broadcast, then resetUser. LocalBroadcastManager.sendBroadcast
     * only queues delivery, so the user reset runs before the receivers see the broadcast.
     */
    private void performAction() {
        dismiss();
        Intent i = new Intent("exit.app.action");
        LocalBroadcastManager.getInstance(Alert.APP_CTX).sendBroadcast(i);
        SettingOrchestrator.getInstance().resetUser();
    }
}
