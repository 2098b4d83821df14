/*
 * Reports whether SD card formatting started, choosing the title and message from okStatus; the
 * failure message includes the camera name. Its continue button publishes StopVideoNotification on
 * the event bus and then closes the dialog.
 */
package com.garnelix.android.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.garnelix.android.R;
import com.garnelix.android.helpers.StopVideoNotification;
import com.garnelix.dvs.mineralbasin.EventBus;

public class FormattingStatusDialog extends Dialog implements View.OnClickListener {

    public FormattingStatusDialog(Context context, String cameraName, boolean okStatus) {
        super(context, R.style.AlertDialog);
        this.setContentView(R.layout.formatting_started_dialog);
        TextView view = (TextView) findViewById(R.id.msg_text);

        if (okStatus) {
            this.setTitle(context.getString(R.string.formatting_has_been_started_title));
            view.setText(context.getString(R.string.formatting_has_been_started_msg));
        } else {
            this.setTitle(context.getString(R.string.formatting_error_title));
            // The camera name fills the format argument of formatting_error_msg.
            view.setText(context.getString(R.string.formatting_error_msg, cameraName));
        }
        findViewById(R.id.continue_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Published before dismiss, after success and failure alike.
        EventBus.publish(StopVideoNotification.instance);
        dismiss();
    }
}
