/*
 * Shows a waiting dialog while a camera's SD card format request is answered. The constructor
 * subscribes to StartSdCardFormattingResponseNotification events before it starts formatting, so
 * no reply can arrive before the dialog listens. A reply for this camera is posted through the
 * handler, which shows FormattingStatusDialog with the result and then dismisses this dialog.
 * dismiss also unsubscribes from the event bus. The user cannot close the dialog with the back key
 * or a tap outside; a reply closes it.
 */
package com.garnelix.android.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;

import com.garnelix.android.R;
import com.garnelix.android.formatting.SdCardFromattingManager;
import com.garnelix.android.formatting.StartSdCardFormattingResponseNotification;
import com.garnelix.dvs.mineralbasin.EventBus;
import com.garnelix.dvs.mineralbasin.entities.Camera;

public class FormattingIsPendingDialog extends Dialog implements StartSdCardFormattingResponseNotification.handler {

    private final Activity context;
    private final Camera camera;
    /**
     * Bound to the looper of the thread that builds the dialog, so a reply is handled on that
     * thread whatever thread delivered the event.
     */
    private final Handler handler = new Handler();

    public FormattingIsPendingDialog(final Activity context, Camera camera) {
        super(context, R.style.AlertDialog);
        this.context = context;
        this.camera = camera;

        this.setContentView(R.layout.formatting_pending_dialog);
        this.setTitle(context.getString(R.string.formatting_pending_title));
        this.setCanceledOnTouchOutside(false);
        EventBus.subscribe(StartSdCardFormattingResponseNotification.class, this);
        SdCardFromattingManager.getInstance().startFormatting(camera);
    }

    @Override
    public void dismiss() {
        // Each dismiss passes through here, so the subscription ends together with the dialog.
        EventBus.unsubscribe(this);
        super.dismiss();
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void onSdCardFormattingHasBeenStarted(Camera camera) {
        // Replies for other cameras are skipped, and so are replies that come after the activity
        // started finishing, so no new dialog is opened on a closing activity.
        if (!camera.equals(this.camera) || context.isFinishing()) {
            return;
        }

        handler.post(new StartFormattingStatusDialog(context, camera.name, true));
    }

    @Override
    public void onSdCardFormattingHasBeenFailed(Camera camera) {
        if (!camera.equals(this.camera) || context.isFinishing()) {
            return;
        }
        handler.post(new StartFormattingStatusDialog(context, camera.name, false));
    }

    private class StartFormattingStatusDialog implements Runnable {
        private final boolean okStatus;
        private final Context ctx;
        private final String cameraName;

        StartFormattingStatusDialog(Context ctx, String cameraName, boolean okStatus) {
            this.okStatus = okStatus;
            this.ctx = ctx;
            this.cameraName = cameraName;
        }

        @Override
        public void run() {
            new FormattingStatusDialog(ctx, cameraName, okStatus).show();
            // The status dialog opens before this one closes.
            FormattingIsPendingDialog.this.dismiss();
        }
    }
}
