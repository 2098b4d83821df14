/*
 * Backs a list of alert recipients: each row shows the recipient's name on one line and "email |
 * message type" on a second line, both in gray. updateRecipientList swaps in a new list, but the
 * caller must then call notifyDataSetChanged itself. Every row is tagged with TAG so that a click
 * handler shared by several lists can tell these rows apart.
 */
package com.garnelix.android.view.alerts;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garnelix.android.R;
import com.garnelix.dvs.mineralbasin.entities.Recipient;

import java.util.Collections;
import java.util.List;

public class AlertRecipientAdapter  extends BaseAdapter {
    public final static String TAG = "alert-recepient-adapter-tag";

    /**
     * Starts as an empty list, so getCount is 0 and nothing is drawn until a list is supplied.
     */
    private List<Recipient> recipient = Collections.emptyList();
    private Context context;

    public AlertRecipientAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps a reference to the caller's list rather than a copy, and does not notify observers, so
     * later changes to that list show up only after the next notifyDataSetChanged.
     */
    public void updateRecipientList(List<Recipient> recipientList) {
        this.recipient = recipientList;
    }

    @Override
    public int getCount() {
        return recipient.size();
    }

    @Override
    public Object getItem(int position) {
        return recipient.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id is not stable across list updates.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        Recipient recip = recipient.get(position);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflation and tagging happen only for new rows; recycled rows keep their tag and are
            // refilled below.
            convertView = inflater.inflate(R.layout.alertrecipientrow, null);
            convertView.setTag(TAG);
        }
        TextView name = (TextView) convertView.findViewById(R.id.recipNameText);
        TextView email = (TextView) convertView.findViewById(R.id.recipEmailText);
        // A null name is shown as empty text, and both lines go through Html.fromHtml, so any
        // markup in the name or email is rendered rather than shown literally.
        name.setText(Html.fromHtml(recip.name == null ? "" : recip.name));
        name.setTextColor(Color.GRAY);

        email.setText(Html.fromHtml(recip.email + " | " + recip.messageType.getDisplayValue()));
        email.setTextColor(Color.GRAY);

        return convertView;
    }
}
