/*
 * Picker for the wake-up sound. Row 0 is a bundled default tone played through a MediaPlayer, and
 * the other rows are the system notification tones loaded by loadRingtones. A tap marks the row in
 * the adapter, saves its position under shared_music_position, stops any sound that is playing and
 * plays the chosen tone. Leaving by the back image or the back key returns the tapped position as
 * the extra selection, with result code 1.
 */
package com.altemex.daemon.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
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

public class WakeRingActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {
    //数据存取
    SharedPreferences preferences;
    SharedPreferences.Editor editor;

    ListView ringList;
    ImageView backImage;
    RingAdapter adapter;
    List<Ringtone> ringtones;
    MediaPlayer player;
    /**
     * Row tapped during this visit. It stays 0 if nothing was tapped, and 0 is then what gets
     * returned.
     */
    int selectedPosition;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_ring);
        preferences = WakeRingActivity.this.getSharedPreferences("shared_daemon",Context.MODE_PRIVATE);
        editor = preferences.edit();

		initViews();
		ringtones = loadRingtones();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}

	public void initViews(){
		ringList = (ListView) findViewById(R.id.list_ring);
		backImage = (ImageView) findViewById(R.id.ima_back);
		
		// The adapter starts with the saved position, so the stored choice shows as selected.
		adapter = new RingAdapter(WakeRingActivity.this, preferences.getInt("shared_music_position", 0), 1);
		ringList.setAdapter(adapter);	
		ringList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		ringList.setOnItemClickListener(this);
		backImage.setOnClickListener(this);
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onClick(View v) {
		
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.ima_back:
			intent.putExtra("selection", selectedPosition);
        	setResult(1, intent);
			WakeRingActivity.this.finish();
			overridePendingTransition(R.anim.zoomin, R.anim.right_out);
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		RingAdapter.RingViewHolder holder = new RingAdapter.RingViewHolder(parent);
		holder.selectButton.setClickable(false);
		// Clearing the map before putting one entry keeps a single row selected in the adapter.
		adapter.selectedItems.clear();
		adapter.selectedItems.put(position, true);
		adapter.notifyDataSetChanged();
		editor.putInt("shared_music_position", position);
		editor.commit();
		selectedPosition = position;
		
		// Notification tones are stopped before the new sound starts, so two tones never play
		// together.
		for(int i = 0;i < ringtones.size();i ++){
			if(ringtones.get(i).isPlaying()){
				ringtones.get(i).stop();
			}
		}
		
		if(position == 0){
			// Each tap plays from a new player, so the one before it is released.
			if(player != null){
				player.release();
			}
			player = MediaPlayer.create(WakeRingActivity.this, R.raw.wakeup_default);
			player.setLooping(false);
			player.setVolume(15f, 15f);
			try {
	    		 player.prepare();
			} catch (Exception e) {
				e.printStackTrace();
			}
			player.start();
		}else{
			// Pausing and rewinding, instead of releasing, lets the default tone keep its player
			// until the next tap on row 0 or onDestroy.
			if(player != null){
				player.pause();
				player.seekTo(0);
			}
			// Row n is the notification sound at the cursor's row n - 1 (see RingAdapter).
			ringtones.get(position - 1).play();
		}
	}

	@Override
	protected void onPause() {
        super.onPause();
        if(player != null){
        	player.pause();
			player.seekTo(0);
        }
        // Sounds stop when the screen leaves the foreground. The player itself is released only in
        // onDestroy.
        for(int i = 0;i < ringtones.size();i ++){
			if(ringtones.get(i).isPlaying()){
				ringtones.get(i).stop();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(player != null){
			player.release();
		}
	}

	/**
	 * 监听返回键，返回所选铃声的位置
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.putExtra("selection", selectedPosition);
            setResult(1, intent);
			WakeRingActivity.this.finish();
			overridePendingTransition(R.anim.zoomin, R.anim.right_out);
		}
		
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Returns one Ringtone per cursor row, in cursor order. The list rows rely on that order,
	 * offset by one for the default row.
	 */
	public List<Ringtone> loadRingtones(){
		List<Ringtone> ringtones =  new ArrayList<Ringtone>();
        RingtoneManager manager = new RingtoneManager(WakeRingActivity.this);
        manager.setType(RingtoneManager.TYPE_NOTIFICATION);
        int count = manager.getCursor().getCount();
        for(int i = 0;i < count;i ++){
			ringtones.add(manager.getRingtone(i));
		}
		
		return ringtones;
		
	}
}
