/*
 * Feeds clip rows to a list. Each row shows the clip's start time, date, rounded duration and
 * thumbnail. The time format follows the device's 24-hour setting when the adapter is built, and
 * the camera passed in decides whether thumbnails are decoded at all.
 */
package com.garnelix.android.view.playback;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnelix.android.R;
import com.garnelix.android.helpers.AndroidUtils;
import com.garnelix.dvs.mineralbasin.entities.Camera;
import com.garnelix.dvs.mineralbasin.entities.Clip;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

public class ClipListAdapter extends BaseAdapter {
	private final DateFormat timeFormat;
	/**
	 * Static, so one formatter is shared by every adapter instance.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, d MMM yyyy", Locale.getDefault());
	private Camera camera;
	private List<Clip> clips = new ArrayList<Clip>();
	private Context context;
	
	public ClipListAdapter(Context context, Camera camera) {
		this.context = context;
		this.camera = camera;
		// Chosen once. A change to the 24-hour setting shows only in adapters created after it.
		if (android.text.format.DateFormat.is24HourFormat(context)) {
			timeFormat = new SimpleDateFormat("H:mm:ss", Locale.getDefault());
		} else {
			timeFormat = new SimpleDateFormat("h:mm:ss a", Locale.getDefault());
		}
	}
	
	/**
	 * Copies into the adapter's own list. A null or empty argument leaves it empty. The caller
	 * must call notifyDataSetChanged afterwards.
	 */
	public void setClips(Collection<Clip> clips) {
		this.clips.clear();
		if (clips != null && !clips.isEmpty()) {
			this.clips.addAll(clips);
		}
	}
	
	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public int getCount() {
		return clips.size();
	}

	@Override
	public Object getItem(int i) {
		return clips.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The id is just the position, which fits hasStableIds returning false.
		return i;
	}

	private String formatClipDuration(double timeDuration) {
		// Rounds milliseconds to whole seconds, halves up. For example, 2499 gives floor(2.999) =
		// 2 and shows "2 secs", while 2500 gives floor(3.0) = 3.
		int sec = (int)Math.floor((timeDuration / 1000) + 0.5d);
		return (sec + " " + "secs");
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		// Rows are recycled. A new row has its child views looked up once and kept in a ViewHolder
		// tag.
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.clip_item, null);
			holder =  new ViewHolder();
			holder.time = (TextView) view.findViewById(R.id.time);
			holder.time.setTextColor(Color.GRAY);
			holder.date = (TextView) view.findViewById(R.id.date);
			holder.duration = (TextView) view.findViewById(R.id.duration);
			holder.image = (ImageView) view.findViewById(R.id.image);
			holder.image.setImageResource(R.drawable.camnotavail);			
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		Clip clip = clips.get(position);
		holder.time.setText(timeFormat.format(clip.startTime));
		holder.date.setText(dateFormat.format(clip.startTime));
		holder.duration.setText(formatClipDuration(clip.duration));
		// The online flag comes from the camera given at construction. The placeholder is set
		// again in the else branch so a recycled row never keeps a previous clip's thumbnail.
		if (camera.isOnline && clip.thumbnail != null) {
			Bitmap thumbnail = AndroidUtils.decodeBitmap(clip.thumbnail, 100);
			holder.image.setImageBitmap(thumbnail);
		} else {
			holder.image.setImageResource(R.drawable.camnotavail);			
		}
		return view;
	}
	
	private class ViewHolder {
		TextView time;
		TextView date;
		TextView duration;
		ImageView image;
	}
}
