/*
 * Shows a list of extra actions for one camera and runs the one the user picks. ACTIONS holds
 * action keys, the inner adapter turns each key into an icon and a label, and onItemClick maps the
 * tapped position back to the same key. setCamera must be called before a row is tapped, because
 * the format action hands the stored camera to FormattingIsPendingDialog, which starts formatting
 * as soon as it is built. The cancel button and any row tap both close this dialog.
 */
package com.garnelix.android.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.garnelix.android.Alert;
import com.garnelix.android.R;
import com.garnelix.dvs.mineralbasin.entities.Camera;

public class CameraActionsDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {

    public static final String CAMERA_KEY = "camera-key";

    private static final String FORMAT_SD_CARD_ACTION = "format-sd-card-action";
    /**
     * Row positions in the list are indexes into this array, so its order sets both the row order
     * and the matching on click.
     */
    private static final String[] ACTIONS = new String[]{FORMAT_SD_CARD_ACTION};

    private final Button cancelButton;

    private final ListView actionsListView;
    /**
     * Kept as an Activity because FormattingIsPendingDialog needs one to check whether the screen
     * is finishing.
     */
    private final Activity context;
    private Camera camera;

    public CameraActionsDialog(Activity context) {
        super(context, R.style.AlertDialog);

        this.context = context;
        final LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View content = layoutInflater.inflate(R.layout.camera_actions_dialog, null, false);

        this.setContentView(content);

        cancelButton = (Button) findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(this);

        actionsListView = (ListView) findViewById(R.id.camera_actions_list);
        actionsListView.setAdapter(new ActionsRowAdapter(context, ACTIONS));
        actionsListView.setOnItemClickListener(this);
    }

    public void setCamera(Camera camera) {
        this.camera = camera;
        // Calling this again replaces both the target camera and the title.
        setTitle(camera.name);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (FORMAT_SD_CARD_ACTION.equals(ACTIONS[position])) {
            new FormattingIsPendingDialog(context, camera).show();
        }
        // Runs after any row, matched or not, so the list closes once any follow-up dialog has
        // been shown.
        dismiss();
    }

    private class ActionsRowAdapter extends ArrayAdapter<String> {

        /**
         * Pixel bounds for the row icon; setCompoundDrawables draws the drawable with its bounds
         * as they are, so they must be set before that call.
         */
        private final int ICON_WIDTH = 48;
        private final int ICON_HEIGHT = 48;

        public ActionsRowAdapter(Context context, String[] actions) {
            super(context, android.R.layout.simple_list_item_1, actions);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = (TextView) super.getView(position, convertView, parent);

            // A key not matched here keeps the raw key text that the default adapter supplies.
            if (FORMAT_SD_CARD_ACTION.equals(ACTIONS[position])) {
                Drawable img = Alert.APP_CTX.getResources().getDrawable(R.drawable.sdcarderror);
                img.setBounds(0, 0, ICON_WIDTH, ICON_HEIGHT);
                view.setCompoundDrawables(img, null, null, null);
                view.setText(Alert.APP_CTX.getString(R.string.additional_actions_format_sd_card));
            }

            return view;
        }
    }

}
