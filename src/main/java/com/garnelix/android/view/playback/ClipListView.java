/*
 * Shows the clips of the camera held by ClipStore and drives its requests. A refresh runs on
 * resume when the store is empty, on pull-down and when the network returns. A load-more runs when
 * the list is scrolled to its end, and a find runs after a date picker and then a time picker.
 * Requests go out through loadClips, and results come back as ClipListNotification callbacks
 * posted to the UI thread before the adapter is refilled. readyToLoadMoreClips, currentAction and
 * the static calendar are shared by these paths and the picker fragments. Every listener
 * registered in onResume is released in onPause.
 */
package com.garnelix.android.view.playback;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.garnelix.android.Alert;
import com.garnelix.android.R;
import com.garnelix.android.db.contentprovider.CameraContentProvider;
import com.garnelix.android.helpers.AndroidUtils;
import com.garnelix.android.helpers.PlayClipNotification;
import com.garnelix.android.helpers.PullToRefreshListView;
import com.garnelix.android.view.dialog.DialogFactory;
import com.garnelix.dvs.mineralbasin.EventBus;
import com.garnelix.dvs.mineralbasin.entities.Camera;
import com.garnelix.dvs.mineralbasin.entities.Clip;
import com.garnelix.dvs.mineralbasin.notifications.MoveToScreenNotification;
import com.garnelix.dvs.mineralbasin.notifications.playback.ClipListNotification;
import com.garnelix.dvs.mineralbasin.orchestrator.ManagerFacade;
import com.garnelix.dvs.mineralbasin.services.ClipStore;

import java.util.Calendar;
import java.util.Collection;
import java.util.Locale;

public class ClipListView extends FragmentActivity implements AdapterView.OnItemClickListener, ClipListNotification.handler, AbsListView.OnScrollListener, View.OnClickListener, PullToRefreshListView.OnRefreshListener{

	private final static String TAG = ClipListView.class.getSimpleName();
	private PullToRefreshListView list;
	private ClipListAdapter adapter;
	private ProgressBar loadClipProgress;
	private TextView loadClipText;
	/**
	 * Cleared while a request is outstanding and set again when an error or results with more
	 * clips arrive, so scrolling issues at most one load-more at a time and none past the last
	 * clip.
	 */
	boolean readyToLoadMoreClips = true;
	/**
	 * Static, so the chosen date and time outlive a recreated activity and both picker fragments
	 * can read and write it. It starts at the current time.
	 */
	private static Calendar calendar = Calendar.getInstance(Locale.getDefault());
	/**
	 * Set by loadClips so updateViews can pick which "nothing more" toast to show.
	 */
	private Action currentAction;
	private Context ctx;
	/**
	 * Non-null only while a loading dialog is showing.
	 */
	private Dialog loadingClipsDialog;
	private BroadcastReceiver receiver = new NetworkStateBroadcastReceiver();
	private ContentObserver cameraContentObserver = new CameraConentObserver();
	private DialogFragment datePickerFragmentDialog;
	private DialogFragment timePickerFragmentDialog;
	
	private enum Action {
		REFRESH_CLIPS,
		LOAD_MORE_CLIPS,
		FIND_CLIPS
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cliplistmain);
		// Dialogs and toasts are shown through the playback tab context, not through this
		// activity.
		ctx = Alert.PLAYBACK_TAB_CTX;
		adapter = new ClipListAdapter(this, ClipStore.getInstance().getCamera());
		list = (PullToRefreshListView) this.findViewById(R.id.clipListMain);
		list.setOnItemClickListener(this);
		list.setOnScrollListener(this);
		list.setOnRefreshListener(this);
		// The footer row is tagged so onItemClick can tell it apart from clip rows. It is added
		// before setAdapter, as ListView requires on older platform versions.
		View v = getLayoutInflater().inflate(R.layout.loadingclipsrow, null);
		v.setTag("loadingcell");
		list.addFooterView(v);
		list.setAdapter(adapter);	
		findViewById(R.id.loadclipslayout).setVisibility(View.VISIBLE);
		loadClipText = (TextView) findViewById(R.id.loadclipstext);
		loadClipProgress = (ProgressBar) findViewById(R.id.loadclipsprogress);	
		// The footer's text and spinner stay hidden until a load-more starts.
		loadClipText.setVisibility(View.INVISIBLE);
		loadClipProgress.setVisibility(View.INVISIBLE);
		findViewById(R.id.findclipsbtn).setOnClickListener(this);
	}

	/**
	 * Each action starts its ClipStore request and clears readyToLoadMoreClips until a result or
	 * error callback sets it again.
	 */
	private void loadClips(Action action) {
		currentAction = action;
		if (action == Action.REFRESH_CLIPS) { 
			ClipStore.getInstance().refresh();
			readyToLoadMoreClips = false;
		} else if (action == Action.LOAD_MORE_CLIPS) {
			ClipStore.getInstance().loadMore();
			readyToLoadMoreClips = false;
		} else if (action == Action.FIND_CLIPS) {
			ClipStore.getInstance().find(calendar.getTime());
			readyToLoadMoreClips = false;
		} else {
			throw new IllegalArgumentException("Undefined action: " + action.toString());
		} 
	}
	
	/**
	 * The reference is cleared either way, so a second call does nothing.
	 */
	private synchronized void dismissLoading() {
		if (loadingClipsDialog != null) {
			loadingClipsDialog.dismiss();
		}
		loadingClipsDialog = null;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		EventBus.subscribe(ClipListNotification.class,  this);
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("network-state-action"));
		
		// With nothing cached, a refresh starts behind a cancellable loading dialog. Otherwise
		// cached clips are shown, and passing true suppresses the "no clips" toast.
		if (ClipStore.getInstance().isEmpty()) {
			loadClips(Action.REFRESH_CLIPS);
			loadingClipsDialog = DialogFactory.showLoadingClipsDialog(ctx,  new CancelLoadingClipsRequest());
		} else {
			updateViews(ClipStore.getInstance().getClips(), true);
		}
		getContentResolver().registerContentObserver(CameraContentProvider.CAMERAS_URI, false, cameraContentObserver);
	}
	
	
	@Override
	public void onRefresh() {
		Log.d(TAG, "'Pull down to refresh' action - reset all date filters");
		loadClips(Action.REFRESH_CLIPS);
	}
	
	
	@Override
	protected void onPause() {
		// This tears down in the reverse of what onResume set up. It also closes any picker or
		// loading dialog still open.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		AndroidUtils.safeDismiss(datePickerFragmentDialog);
		AndroidUtils.safeDismiss(timePickerFragmentDialog);
		dismissLoading();
		EventBus.unsubscribe(this);
		getContentResolver().unregisterContentObserver(cameraContentObserver);
		super.onPause();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	     // An empty store while rows are visible (for example only the footer) means the first
	     // load failed. Skipping load-more then avoids retrying on every scroll.
	     boolean initialLoadError = ((ClipStore.getInstance().getClips().size() == 0) && visibleItemCount != 0);
	     // totalItemCount includes the footer. For example, first visible 10 plus 5 visible
	     // reaches 15 total and triggers a load-more.
	     boolean loadMore = (readyToLoadMoreClips && !initialLoadError && firstVisibleItem + visibleItemCount >= totalItemCount);
	     if(loadMore){
	    	 loadClipProgress.setVisibility(View.VISIBLE);
	    	 loadClipText.setVisibility(View.VISIBLE);
	    	 loadClips(Action.LOAD_MORE_CLIPS);
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
	
	@Override
	public void onClipListLoaded(Camera camera, Collection<Clip> clips, boolean hasMoreClips) {
		if (camera.equals(ClipStore.getInstance().getCamera())) {
			// Results may arrive off the UI thread, so the view update is posted. The flag is
			// reset there too, just before the views are updated.
			this.runOnUiThread(new UpdateViewOnGotClips(clips, hasMoreClips));
		}
	}
	 
	@Override
	public void onClipListError(Camera camera) {
		this.runOnUiThread(new UpdateViewOnError());
	}
	
	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		if (!("loadingcell".equals(v.getTag()))) {
			// List positions are one ahead of ClipStore indices, so position 1 maps to clip 0.
			Clip clip = ClipStore.getInstance().getClip(position-1);
			Log.v(TAG, "Select clip " + position + " [" + clip + "]");
			EventBus.publish(new PlayClipNotification(ClipStore.getInstance().getCamera(), clip));			
		}
	}

	@Override
	public void onClick(View v) {
		// The date picker runs first. Its onDateSet then opens the time picker, which starts the
		// find.
		datePickerFragmentDialog = new DatePickerFragment();
		datePickerFragmentDialog.show(this.getSupportFragmentManager(), "datePicker");	
	}
	
	private class UpdateViewOnGotClips implements Runnable {
		private final Collection<Clip> clips;
		private final boolean hasMoreClips;
		public UpdateViewOnGotClips(Collection<Clip> clips, boolean hasMoreClips) {
			this.clips = clips;
			this.hasMoreClips = hasMoreClips;
		}
		
		@Override
		public void run() {
			// The flag follows the result, so an empty next page stops further load-more requests.
			readyToLoadMoreClips = hasMoreClips;
			dismissLoading();
			updateViews(clips, hasMoreClips);
		}
	}

	/**
	 * If moreClipsAvailable is false, one toast is shown, chosen by currentAction. A refresh, or
	 * no action yet, falls to the last case.
	 */
	private void updateViews(Collection<Clip> clips, boolean moreClipsAvailable) {
		if (!moreClipsAvailable) {
			if (currentAction == Action.LOAD_MORE_CLIPS) {
				DialogFactory.toast(ctx, R.string.no_more_clips);
			} else if (currentAction == Action.FIND_CLIPS) {
				DialogFactory.toast(ctx, R.string.no_recordings_are_available);
			} else {
				DialogFactory.toast(ctx, R.string.no_clips_found);
			}
		}
		// The scroll position is saved before the data is replaced and restored after it. For
		// example, first visible row 12 at top -30 stays at 12, -30, so the list does not jump to
		// the top.
		int index = list.getFirstVisiblePosition();
		int topViewOffset = (list.getChildAt(0) == null) ? 0 : list.getChildAt(0).getTop();
		adapter.setClips(clips);
		adapter.notifyDataSetChanged();
		list.onRefreshComplete();
		list.setSelectionFromTop(index, topViewOffset);
		loadClipProgress.setVisibility(View.GONE);
		loadClipText.setVisibility(View.GONE);
	}
	
	private class UpdateViewOnError implements Runnable {
		@Override
		public void run() {
			readyToLoadMoreClips = true;
			loadingClipError();
		}
	}
	
	/**
	 * Used both for request errors and for lost network or camera. It resets the pull-to-refresh
	 * state and hides the footer's loading indicators.
	 */
	private void loadingClipError() {
		dismissLoading();
		DialogFactory.toast(ctx, R.string.loading_clips_error);
		list.onRefreshComplete();
		loadClipProgress.setVisibility(View.INVISIBLE);
		loadClipText.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * The dialog cannot be cancelled. The fired flag lets only the first onDateSet through, and
	 * the dismissed flag ignores calls after Back. Static, so the framework can create it again
	 * for a recreated clip list, which it works with through getActivity().
	 */
	public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
		private boolean fired = false;
		private boolean dismissed=false;
		@Override
	    public Dialog onCreateDialog(Bundle savedInstanceState) {
	        // The picker opens on the date last chosen, or on today the first time.
	        int year = calendar.get(Calendar.YEAR);
	        int month = calendar.get(Calendar.MONTH);
	        int day = calendar.get(Calendar.DAY_OF_MONTH);
	        Dialog  dialog = new DatePickerDialog(((ClipListView) getActivity()).ctx, this, year, month, day) {
				@Override
				public void onBackPressed() {
					dismissed=true;
					super.onBackPressed();
				}
	        };
	        dialog.setCancelable(false);
	        dialog.setCanceledOnTouchOutside(false);
	        return dialog;
	    }
		
	    public synchronized void onDateSet(DatePicker view, int year, int month, int day) {
	    	ClipListView clipList = (ClipListView) getActivity();
	    	if (!fired && !dismissed && !clipList.isFinishing()) {
	    		fired=true;
	    		calendar.set(year, month, day);  	
	    		clipList.timePickerFragmentDialog = new TimePickerFragment();
	    		clipList.timePickerFragmentDialog.show(clipList.getSupportFragmentManager(), "timePicker");
	    	}
	    }
	}
	
	/**
	 * The same first-call-only and Back guards as the date picker apply here, and this dialog
	 * cannot be cancelled either.
	 */
	public static class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
		private boolean fired = false;
		private boolean dismissed=false;
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
		    int hour = calendar.get(Calendar.HOUR_OF_DAY);
		    int minute = calendar.get(Calendar.MINUTE);
		    Context ctx = ((ClipListView) getActivity()).ctx;
		    boolean is24HourFormat = DateFormat.is24HourFormat(ctx);
		    Dialog  dialog = new TimePickerDialog(ctx, this, hour, minute, is24HourFormat) {
				@Override
				public void onBackPressed() {
					dismissed=true;
					super.onBackPressed();
				}
	        };
	        dialog.setCancelable(false);
	        dialog.setCanceledOnTouchOutside(false);
		    return dialog;
		}
		
		public synchronized void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			ClipListView clipList = (ClipListView) getActivity();
			if (!fired && !dismissed && !clipList.isFinishing()) {
				fired = true;
				calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
				calendar.set(Calendar.MINUTE, minute);
				// Seconds and milliseconds are set to their maximum, so the find covers the whole
				// chosen minute. For example, choosing 14:05 gives 14:05:59.999.
				calendar.set(Calendar.SECOND, 59);
				calendar.set(Calendar.MILLISECOND, 999);
				// The dialog is stored in the activity, so its dismissLoading and pause handling
				// close it.
				clipList.loadingClipsDialog = DialogFactory.showLoadingClipsDialog(clipList.ctx, clipList.new CancelLoadingClipsRequest());		
				clipList.loadClips(Action.FIND_CLIPS);
			}
		}
	}
	
	private class CancelLoadingClipsRequest implements DialogInterface.OnCancelListener {
		
		@Override
		public void onCancel(DialogInterface dlg) {
			Log.d(TAG, "Cancel 'loading clips' request for camera \"" + ClipStore.getInstance().getCamera().name + "\"");
			// Only the ClipStore request is cancelled. readyToLoadMoreClips is left as it was.
			ClipStore.getInstance().cancelRequest();
			dlg.dismiss();
		}
	}
	
	private class NetworkStateBroadcastReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra counts as no connectivity.
			boolean isNetworkConnectivityExist = intent.getBooleanExtra("network-state-key", false);
			if (isNetworkConnectivityExist) {
				Log.d(TAG, "Network state is changed(new connectivity) - refresh clips");
				loadClips(Action.REFRESH_CLIPS);
			} else {
				Log.d(TAG, "Network state is changed(no connectivity) - cancel loading clip request");
				// Losing the network ends the loading UI as an error. The store request is not
				// cancelled here.
				loadingClipError();
			}
		}
		
	}
	
	private class CameraConentObserver extends ContentObserver {
		
		private CameraConentObserver() {
			// The Handler binds to the looper of the thread that builds the activity, so onChange
			// runs there.
			super(new Handler());
		}
		
		@Override
		public void onChange(boolean selfChange) {
			Camera camera = ManagerFacade.getInstance().getCameraManager().read(ClipStore.getInstance().getCamera().mac);
			// If the camera has been removed, has an SD card error or is offline, the request is
			// dropped and the user is sent back to the playback camera list.
			if (camera == null || camera.sdCardError || !camera.isOnline) {
				loadingClipError();
				ClipStore.getInstance().cancelRequest();
				EventBus.publish(new MoveToScreenNotification(MoveToScreenNotification.SCREEN_CAMERA_LIST_PLAYBACK));
			}
		}
	}
}
