package com.altemex.daemon.adapter;

import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.altemex.daemon.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists a default entry at index 0 followed by system ringtones; selection is tracked by position
 * in selectedItems.
 */
public class RingAdapter extends BaseAdapter {

	Context context;

	public List<String> ringNames;

	RingViewHolder viewHolder;

	RingtoneManager ringtoneManager;
	Cursor cursor;


	public Map<Integer, Boolean> selectedItems = new HashMap<Integer, Boolean>();


	int selectedIndex;
	int ringType;
	/**
	 * Always true when the constructor runs, so the initial selection is always recorded.
	 */
	boolean initialized = true;

	ListView listView;

	public RingAdapter(Context context, int selectedIndex, int ringType) {
		this.context = context;
		this.selectedIndex = selectedIndex;
		this.ringType = ringType;
		
		if (initialized) {
			initialized = false;
			// selectedIndex is a row of the list: 0 is the default entry, then the cursor's rows
			// as loadRingtones lists them.
			selectedItems.put(selectedIndex, true);
		}

		loadRingtones();
	}

	public void loadRingtones() {
		ringNames = new ArrayList<String>();
		// The default entry is added first, making ringNames one longer than the cursor.
		ringNames.add(context.getResources().getString(R.string.app_default));

		ringtoneManager = new RingtoneManager(context);

		// 0: alarm sounds, 1: notification sounds
		if (ringType == 0) {
			ringtoneManager.setType(RingtoneManager.TYPE_ALARM);
		} else if (ringType == 1) {
			ringtoneManager.setType(RingtoneManager.TYPE_NOTIFICATION);

		}

		cursor = ringtoneManager.getCursor();

		// Alarms: row n is the cursor's row n, as AddAlarmActivity and AlarmActivity read a stored
		// position (AlarmActivity rings the cursor's row 0 for the default row 0), so only the rows
		// after the first are listed. Wake-up sounds: row 0 is the app's own sound, so every row is
		// listed and row n is the cursor's row n - 1.
		if (cursor.moveToFirst()) {

			if (ringType == 1) {
				ringNames.add(cursor.getString(1));
			}
			while (cursor.moveToNext()) {

				// Column 1 is read as the ringtone title.
				ringNames.add(cursor.getString(1));
			}
		}
		cursor.close();
	}

	@Override
	public int getCount() {

		return ringNames.size();
	}

	@Override
	public Object getItem(int position) {

		return ringNames.get(position);
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.ring_item, null);
			viewHolder = new RingViewHolder(convertView);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (RingViewHolder) convertView.getTag();
		}

		// A position counts as selected just when it has any entry in the map, whatever its
		// Boolean value.
		if (selectedItems.get(position) == null) {
			viewHolder.selectButton.setBackgroundResource(R.drawable.every_week);
		} else {
			viewHolder.selectButton.setBackgroundResource(R.drawable.every_week_s);
		}
		viewHolder.name.setText(ringNames.get(position));

		return convertView;

	}

	/**
	 * Static so it holds no reference to the adapter.
	 */
	public static class RingViewHolder {

		public TextView name;

		public ImageView selectButton;

		public RingViewHolder(View view) {
			name = (TextView) view.findViewById(R.id.text_ring_name);
			selectButton = (ImageView) view.findViewById(R.id.select_imagebtn_btn);
		}
	}

}
