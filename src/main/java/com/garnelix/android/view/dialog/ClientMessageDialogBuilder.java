/*
 * Turns a ClientMessage into an alert with an OK button and, when the message carries a non-blank
 * URL, a More button. The builder is its own click listener. More opens the URL in a browser, and
 * a click on either button deletes the message through the client messages manager.
 */
package com.garnelix.android.view.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.garnelix.android.R;
import com.garnelix.dvs.mineralbasin.Utils;
import com.garnelix.dvs.mineralbasin.entities.ClientMessage;
import com.garnelix.dvs.mineralbasin.orchestrator.ManagerFacade;

public class ClientMessageDialogBuilder implements DialogInterface.OnClickListener {
    private ClientMessage message;
    private Context ctx;

    public ClientMessageDialogBuilder(Context ctx) {
        this.ctx = ctx;
    }

    public Dialog create(ClientMessage message) {
        // Stored for onClick; a later create call on the same builder replaces it, and clicks on
        // an earlier dialog then act on the newer message.
        this.message = message;

        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle(message.title);
        builder.setMessage(message.text);
        builder.setPositiveButton(ctx.getString(android.R.string.ok), this);

        if (!Utils.isBlank(message.url)) {
            builder.setNeutralButton(ctx.getString(R.string.more), this);
        }

        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        if (i == AlertDialog.BUTTON_NEUTRAL) {
            Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(message.url));
            ctx.startActivity(browser);
        }

        // Runs for OK and More alike; for example, tapping More opens the link and then deletes
        // the message.
        ManagerFacade.getInstance().getClientMessagesManager().delete(message.id);
    }
}
