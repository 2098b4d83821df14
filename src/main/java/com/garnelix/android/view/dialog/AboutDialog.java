/*
 * Builds a modal about box from the shared ok_dialog layout. The constructor sets the title, fills
 * the message from getAboutText and wires the OK button. Both an OK click and a cancel, such as
 * the back key, end in the same dismiss.
 */
package com.garnelix.android.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garnelix.android.Alert;
import com.garnelix.android.R;
import com.garnelix.dvs.mineralbasin.orchestrator.SettingOrchestrator;

import java.util.Calendar;

/**
 * About screen
 * Shows the about title, app version and current year
 */
public class AboutDialog extends Dialog implements View.OnClickListener, DialogInterface.OnCancelListener {
    /**
     * Displays information about app
     */
    private TextView msgTextView;
    private Button okButton;

    /**
     * @param context current activity context
     */
    public AboutDialog(Context context) {
        super(context, R.style.AlertDialog);
        setTitle(context.getString(R.string.pref_about_title));
        setContentView(R.layout.ok_dialog);
        this.setOnCancelListener(this);

        msgTextView = (TextView) findViewById(R.id.msgTextView);
        // The text is built once here, so the year shown is the one current when the dialog is
        // created, not when it is read.
        msgTextView.setText(getAboutText(context));
        msgTextView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);

        okButton = (Button) findViewById(R.id.okButton);
        okButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        dismiss();
    }

    /**
     * Joins the about title from SettingOrchestrator, a newline, and the settings_app_about string
     * with the app version and the current calendar year filled into its format arguments.
     */
    private String getAboutText(Context ctx) {
        StringBuilder sb = new StringBuilder(SettingOrchestrator.getInstance().getAboutTitle());
        sb.append("\n");
        String appName = ctx.getString(R.string.settings_app_about, Alert.getVersion(), Calendar.getInstance().get(Calendar.YEAR));
        sb.append(appName);

        return sb.toString();
    }
}
