package com.altemex.daemon.activity;

import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.altemex.daemon.R;
import com.altemex.daemon.adapter.RingAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 铃声选择页面
 * 
 *
 */
public class RingActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{

	ListView              ringList;
	ImageView             backButton;
	RingAdapter           adapter;
	MediaPlayer           player;
	/**
	 * Row index in the list: 0 is the default alarm sound, n maps to ringtones.get(n), as in
	 * AddAlarmActivity and AlarmActivity.
	 * Returned to the caller as "selectPosition".
	 */
	int                   selectedPosition;
	List<Ringtone>        ringtones;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ring);
		initViews();
		ringtones = loadRingtones();
		// The looping player plays the default alarm sound for row 0; if preparing fails the
		// exception is swallowed and start does nothing useful.
		player = new MediaPlayer();
		player.setLooping(true);
		player.setVolume(10f, 10f);
		Uri uri = RingtoneManager.getActualDefaultRingtoneUri(RingActivity.this, RingtoneManager.TYPE_ALARM);
		try {
			player.setDataSource(RingActivity.this, uri);
			player.prepare();
		} catch (Exception e) {
		}
	}

	public void initViews(){
		ringList  = (ListView) findViewById(R.id.list_ring);
		backButton = (ImageView) findViewById(R.id.ima_back);
		adapter = new RingAdapter(this, 0, 0);
		ringList.setAdapter(adapter);
		ringList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		ringList.setOnItemClickListener(this);
		backButton.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ima_back:
			Intent intent = new Intent();
			intent.putExtra("selectPosition", selectedPosition);
			setResult(1, intent);
			finish();
			overridePendingTransition(R.anim.zoomin, R.anim.right_out);
			break;

		default:
			break;
		}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		RingAdapter.RingViewHolder viewHolder = new RingAdapter.RingViewHolder(parent);		
		viewHolder.selectButton.setClickable(false);
		adapter.selectedItems.clear();
		adapter.selectedItems.put(position, true);
		adapter.notifyDataSetChanged();
		selectedPosition = position;
			
		// Stops any system ringtone still playing so only one preview sounds at a time.
		for(int i=0;i<ringtones.size();i++){
			if(ringtones.get(i).isPlaying()){
				ringtones.get(i).stop();
			}
		}		
		// position 0 is the default alarm sound, the rest map to the system ringtones
		if(position == 0){
			player.start();
		}else{
			// Rewinds the default sound so selecting row 0 again starts it from the beginning; a
			// player that has not started cannot be paused.
			if(player.isPlaying()){
				player.pause();
				player.seekTo(0);
			}
			ringtones.get(position).play();
		}
	}	
	
	/**
	 * Builds one Ringtone per row of the alarm-type cursor, in cursor order; list row n (n >= 1)
	 * is cursor row n, the adapter skipping cursor row 0.
	 */
	public List<Ringtone> loadRingtones(){		
		List<Ringtone>  ringtones = new ArrayList<Ringtone>();
		RingtoneManager manager = new RingtoneManager(this);
		manager.setType(RingtoneManager.TYPE_ALARM);
		Cursor cursor = manager.getCursor();
		int   count  = cursor.getCount();
		for(int i=0;i<count;i++){
			ringtones.add(manager.getRingtone(i));		
		}	
		return ringtones;	
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paused and rewound, not stopped: a stopped player cannot start again without preparing.
		if(player.isPlaying()){
			player.pause();
			player.seekTo(0);
		}
		for(int i=0;i<ringtones.size();i++){
			if(ringtones.get(i).isPlaying()){
				ringtones.get(i).stop();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		player.release();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back reports the selection with result code 1, the same as the back arrow.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			Intent intent = new Intent();
			intent.putExtra("selectPosition", selectedPosition);
			setResult(1, intent);
			finish();
			overridePendingTransition(R.anim.zoomin, R.anim.right_out);
		}
		return super.onKeyDown(keyCode, event);
	}
}
