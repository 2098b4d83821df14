/*
 * A loading box with no title and one line of text, centred in the window, which only the back key
 * can cancel.
 */
package com.garnelix.android.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.TextView;

import com.garnelix.android.R;

public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, String text) {
        super(context);
        // Must come before setContentView, because Android rejects window feature requests once
        // the content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.loading_dialog);

        TextView textView = (TextView) findViewById(R.id.text);
        textView.setText(text);
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(true);
        this.getWindow().setGravity(Gravity.CENTER);

    }

}
