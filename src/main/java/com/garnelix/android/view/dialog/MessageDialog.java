/*
 * A dialog in the AlertDialog style that inflates ok_dialog, fills its message view with the given
 * text and closes when OK is clicked.
 */
package com.garnelix.android.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garnelix.android.R;

/**
 * Shows a title and a message; OK or back only closes it.
 */
public class MessageDialog extends Dialog implements View.OnClickListener {

    public MessageDialog(Context context, String title, String text) {
        super(context, R.style.AlertDialog);
        setTitle(title);
        // The content view must be set before the findViewById calls below, or they find no views.
        setContentView(R.layout.ok_dialog);
        ((TextView) findViewById(R.id.msgTextView)).setText(text);
        ((Button) findViewById(R.id.okButton)).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
