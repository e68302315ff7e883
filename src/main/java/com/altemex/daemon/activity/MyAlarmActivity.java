/*
 * Shows the saved alarms in a list, with a tap opening AddAlarmActivity on that alarm's id, a long
 * press offering deletion and a per-row toggle switching an alarm on or off. The list is rebuilt
 * from the database on every onResume into the single alarms list that the adapter also holds, so
 * the position of a row is its index in that list. Each change writes the database first, then
 * cancels or schedules through AlarmScheduler, then sends a broadcast carrying the alarm id, and
 * only then updates the in-memory list and the row. The database helper is closed in onPause and
 * onDestroy and asked for a database again on the next load.
 */
package com.altemex.daemon.activity;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.altemex.daemon.R;
import com.altemex.daemon.constants.DaemonConstants;
import com.altemex.daemon.model.Alarm;
import com.altemex.daemon.util.AlarmScheduler;
import com.altemex.daemon.util.DatabaseHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 我的闹钟页面
 * 
 *
 */
public class MyAlarmActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener{

	ImageView addAlarmButton;
	ImageView backButton;
	ListView  alarmList;
	AlarmAdapter adapter;
	/**
	 * Rows from the last loadAlarms in cursor order; list position n is alarms.get(n), which the
	 * delete dialog, item clicks and the row toggles all index by.
	 */
	List<Alarm> alarms;
	DatabaseHelper databaseHelper;
	AlarmScheduler alarmScheduler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm);
		initViews();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadAlarms();
	}
	
	/**
	 * Must run before loadAlarms, which hands the adapter to alarmList.
	 */
	public void initViews(){
		addAlarmButton = (ImageView) findViewById(R.id.ima_add_alarm);
		backButton     = (ImageView) findViewById(R.id.ima_back);
		alarmList      = (ListView)  findViewById(R.id.list_alarm);
		addAlarmButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		alarmList.setOnItemLongClickListener(this);
		alarmList.setOnItemClickListener(this);
	}
	
	public void initData(){
		databaseHelper = new DatabaseHelper(this, DaemonConstants.databaseName, null, DaemonConstants.databaseVersion);	
		alarmScheduler = new AlarmScheduler(this);
		alarms = new ArrayList<Alarm>();
	}
	
	/**
	 * Each column is looked up by name through getColumnIndex, so column order in the table does
	 * not matter. Any exception ends the method quietly, and the adapter is then neither created
	 * nor notified for that call.
	 */
	public void loadAlarms(){
		try {
			Cursor cursor = databaseHelper.getReadableDatabase().rawQuery("select * from " + DaemonConstants.databaseName, null);
			// Cleared in place instead of replaced, because the adapter holds this same list
			// object.
			if(alarms != null)alarms.clear();
			while(cursor.moveToNext()){
				Alarm alarm = new Alarm();
				alarm.setAlarm_id(cursor.getInt(cursor.getColumnIndex(DaemonConstants.alarmIdKey)));
				alarm.setType(cursor.getInt(cursor.getColumnIndex(DaemonConstants.typeKey)));
				alarm.setRepeat(cursor.getString(cursor.getColumnIndex(DaemonConstants.repeatKey)));
				alarm.setRepeatString(cursor.getString(cursor.getColumnIndex(DaemonConstants.repeatStringKey)));
				alarm.setTime(cursor.getString(cursor.getColumnIndex(DaemonConstants.timeKey)));
				alarm.setTip(cursor.getString(cursor.getColumnIndex(DaemonConstants.tipKey)));
				alarm.setOpen(cursor.getInt(cursor.getColumnIndex(DaemonConstants.openKey)));
				alarm.setRingPosition(cursor.getInt(cursor.getColumnIndex(DaemonConstants.ringPositionKey)));		
				// The set time is read back later with Long.parseLong as epoch milliseconds, both
				// when drawing the row and when rescheduling.
				alarm.setSetTime(cursor.getString(cursor.getColumnIndex(DaemonConstants.setTimeKey)));
				alarms.add(alarm);
			}
			cursor.close();
			// The adapter is created on the first load and shares the alarms list, so later
			// notifyDataSetChanged calls see in-place changes, an empty reload included.
			if(adapter == null){
				adapter = new AlarmAdapter(MyAlarmActivity.this, alarms);
				alarmList.setAdapter(adapter);
			}else{
				adapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
		
		}
		
	}
	
	/**
	 * Deletes the row at position from the database, cancels its scheduled alarm, broadcasts the
	 * id, then removes it from the list. If the database step or the cancel throws, the row stays
	 * listed and nothing is broadcast.
	 */
	public void showDeleteDialog(final int position){
		final AlertDialog dialog = new AlertDialog.Builder(MyAlarmActivity.this).create();
		// The window content is replaced after show(), so the builditem layout is what the dialog
		// displays.
		dialog.show();
		dialog.setCanceledOnTouchOutside(true);
		Window window = dialog.getWindow();
		window.setContentView(R.layout.builditem);
		TextView deleteText = (TextView) window.findViewById(R.id.text_delete);
		TextView cancleText = (TextView) window.findViewById(R.id.text_cancle);
		
		deleteText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					// The id comes from alarms.get(position), the position captured at the long
					// press; the row is matched on alarm_id.
					databaseHelper.getReadableDatabase().delete(DaemonConstants.databaseName, "alarm_id=?",new String[]{alarms.get(position).getAlarm_id()+""});
					alarmScheduler.cancelAlarm(alarms.get(position).getAlarm_id());
				} catch (Exception e) {
					return;
				}
				
				// Only reached when both the delete and the cancel returned normally.
				Intent intent=new Intent();
				intent.setAction("broadcast_alarm_delete");
				intent.putExtra("id", alarms.get(position).getAlarm_id());
				MyAlarmActivity.this.sendBroadcast(intent);
				// The entry is removed only after its id has been read for the broadcast.
				alarms.remove(position);
				adapter.notifyDataSetChanged();
				dialog.cancel();
			}
		});
		
		cancleText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.ima_back:
			finish();
			overridePendingTransition(R.anim.zoomin, R.anim.right_out);
			break;
		case R.id.ima_add_alarm:
			intent.setClass(MyAlarmActivity.this, AddAlarmActivity.class);
			// Request code 0; the new alarm appears through the reload in onResume.
			startActivityForResult(intent, 0);
			overridePendingTransition(R.anim.right_in, R.anim.zoomout);
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onPause() {
		// Closing here pairs with the reload in onResume, which asks the helper for a database
		// again.
		super.onPause();
		  try {
			  	databaseHelper.close();
			} catch (Exception e) {
				
			}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check covers a helper that initData never created.
		if(databaseHelper != null){
			databaseHelper.close();
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		showDeleteDialog(position);
		// Returning true consumes the long press, so onItemClick does not also fire for the same
		// touch.
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		// Passing the id makes AddAlarmActivity work on an existing alarm; the add button starts
		// it with no id.
		intent.putExtra("id", alarms.get(position).getAlarm_id());
		intent.setClass(MyAlarmActivity.this, AddAlarmActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.right_in, R.anim.zoomout);
	}
	
	/**
	 * Draws one row per entry of the shared alarms list and owns the on/off toggle handler for
	 * each row.
	 */
	class AlarmAdapter extends BaseAdapter{
		
		Context context;
		List<Alarm> alarms;
		
		
		public AlarmAdapter(Context context,List<Alarm> alarms){
			this.context = context;
			this.alarms = alarms;
		}
		
		/* (non-Javadoc)
		 * @see android.widget.Adapter#getCount()
		 */
		@Override
		public int getCount() {
			return alarms.size();
		}

		/* (non-Javadoc)
		 * @see android.widget.Adapter#getItem(int)
		 */
		@Override
		public Object getItem(int position) {
			return alarms.get(position);
		}

		/* (non-Javadoc)
		 * @see android.widget.Adapter#getItemId(int)
		 */
		@Override
		public long getItemId(int position) {
			// The row position, not the database alarm_id.
			return position;
		}

		/* (non-Javadoc)
		 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A row view is inflated only when none is recycled, and its toggle listener is
			// attached only then, which is why the listener reads the position from the tag rather
			// than from this call.
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.alarm_item, null);
				holder = new ViewHolder();
				holder.repeatText = (TextView) convertView.findViewById(R.id.text_repeat);
				holder.timeText = (TextView) convertView.findViewById(R.id.text_time);
				holder.tipText = (TextView) convertView.findViewById(R.id.text_tip);
				holder.openToggle = (ImageView) convertView.findViewById(R.id.toggle_open);
				holder.openToggle.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ImageView openToggle = (ImageView) v;
						// the row may have been recycled, so read the position it currently shows
						int position = (Integer) openToggle.getTag();
						// Turning off cancels the scheduled alarm; turning on reschedules a daily or
						// weekly alarm, and a one-off one only if its set time is still in the
						// future, otherwise just the open flag changes.
						if(alarms.get(position).getOpen() == 1){
							try {
								ContentValues values = new ContentValues();
								values.put("open", 0);	
								// The id is an int, so it is joined straight into the where
								// clause.
								databaseHelper.getReadableDatabase().update(DaemonConstants.databaseName, values, "alarm_id="+alarms.get(position).getAlarm_id(),null);
								alarmScheduler.cancelAlarm(alarms.get(position).getAlarm_id());
								alarms.get(position).setOpen(0);
								Intent intent=new Intent();
								intent.setAction("broadcast_sms_content");
								intent.putExtra("id", alarms.get(position).getAlarm_id());
								intent.putExtra("open", false);
								sendBroadcast(intent);
								openToggle.setImageResource(R.drawable.toggle_off);
							} catch (Exception e) {
							}
						}else{
							try {
								long   currentTimeMillis = System.currentTimeMillis();
								long   notiTimeMillis = Long.parseLong(alarms.get(position).getSetTime());
								ContentValues values = new ContentValues();
								values.put("open", 1);
								databaseHelper.getReadableDatabase().update(DaemonConstants.databaseName, values, "alarm_id="+alarms.get(position).getAlarm_id(),null);
								// A daily or weekly alarm is always rescheduled; a one-off alarm
								// whose set time was yesterday at 09:00 has notiTimeMillis below
								// the current time and type 0, so it is only marked open.
								if(currentTimeMillis < notiTimeMillis || alarms.get(position).getType() != 0){	
									alarmScheduler.scheduleAlarm(Long.parseLong(alarms.get(position).getSetTime()),alarms.get(position).getAlarm_id(),
											alarms.get(position).getType(),alarms.get(position).getRepeatString());
								}
								alarms.get(position).setOpen(1);
								Intent intent=new Intent();
								intent.setAction("broadcast_sms_content");
								intent.putExtra("id", alarms.get(position).getAlarm_id());
								intent.putExtra("open", true);
								sendBroadcast(intent);
								openToggle.setImageResource(R.drawable.toggle_on);
							} catch (Exception e) {
							}
						}
					}
				});
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Refreshed on every bind so a recycled toggle acts on the row it now shows.
			holder.openToggle.setTag(position);
			
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(Long.parseLong(alarms.get(position).getSetTime()));
			String hour;
			String minute;
			String month ;
			String day;
			// Two-digit padding: hour 7 gives "07", hour 14 gives "14"; minutes are padded the
			// same way.
			if(calendar.get(Calendar.HOUR_OF_DAY)>9){
				hour = calendar.get(Calendar.HOUR_OF_DAY)+"";
			}else{
				hour = "0"+ calendar.get(Calendar.HOUR_OF_DAY);
			}
			
			if(calendar.get(Calendar.MINUTE)>9){
				minute = calendar.get(Calendar.MINUTE)+"";
			}else{
				minute = "0"+ calendar.get(Calendar.MINUTE);
			}
			
			holder.timeText.setText(hour + ":" + minute);
			
			// Calendar months are zero-based, so March (2) becomes "03" after the +1 and padding.
			month = (calendar.get(Calendar.MONTH) + 1) + "";
			day   = calendar.get(Calendar.DATE) + "";
			
			if((calendar.get(Calendar.MONTH)+1)<10){
				month = "0"+(calendar.get(Calendar.MONTH)+1);
			}
			if(calendar.get(Calendar.DATE)<10){
				day = "0"+calendar.get(Calendar.DATE);
			}
			// Type 0 shows the date, such as "03月05日"; type 1 the every_day string; type 2 the
			// stored repeat text; any other type leaves the text a recycled row last showed.
			switch (alarms.get(position).getType()) {
			case 0:
				holder.repeatText.setText(month + "月" + day + "日");
				break;
			case 1:
				holder.repeatText.setText(MyAlarmActivity.this.getResources().getString(R.string.every_day));
				break;
			case 2:
				holder.repeatText.setText(alarms.get(position).getRepeatString());
				break;
			 }
			
			if(!TextUtils.isEmpty(alarms.get(position).getTip())){
				holder.tipText.setVisibility(View.VISIBLE);
				holder.tipText.setText(alarms.get(position).getTip());
			}else{
				holder.tipText.setVisibility(View.GONE);
			}
			
			// Set on every bind, since a recycled row still carries the previous row's image.
			if(alarms.get(position).getOpen() == 1){
				holder.openToggle.setImageResource(R.drawable.toggle_on);
			}else{
				holder.openToggle.setImageResource(R.drawable.toggle_off);
			}
			
			return convertView;
		}
		
		private class ViewHolder {
			TextView repeatText;
			TextView timeText;
			TextView tipText;
			
			ImageView openToggle;
		}
		
	}
}
