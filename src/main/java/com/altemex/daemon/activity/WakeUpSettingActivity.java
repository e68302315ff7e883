/*
 * Settings screen for voice wake-up. Two switches turn device and app wake-up on or off, each with
 * an editable command word, and a row opens WakeRingActivity to choose the wake sound. Every
 * switch change tells USCUnderstanderService to start or stop wake-up and stores the switch in the
 * shared_daemon preferences. On leaving, the enabled commands are validated and saved, and the
 * service is told to reload them; invalid input keeps the user on the screen with a toast.
 * loadSettings must follow initViews, because it toggles those views and builds the ring name list
 * that onActivityResult indexes.
 */
package com.altemex.daemon.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.altemex.daemon.R;
import com.altemex.daemon.service.USCUnderstanderService;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WakeUpSettingActivity extends BaseActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private ImageView backImage;
	private ToggleButton deviceSwitch, appSwitch;
	private LinearLayout deviceLayout, appLayout;
	private RelativeLayout ringLayout;
	private EditText deviceEdit, appEdit;
	private TextView ringText;
	/**
	 * Tags passed to validateCommand. They only choose which toast text is shown.
	 */
	private int deviceType = 1;
	private int appType = 2;

	// 数据存取
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	/**
	 * Index 0 is the default sound, and index n is the notification tone at cursor row n - 1. This
	 * matches the rows of WakeRingActivity, so a saved position maps straight to a name.
	 */
	private ArrayList<String> ringNames;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wakeup_setting);
		initViews();
		loadSettings();
	}

	private void initViews() {
		backImage = (ImageView) findViewById(R.id.button_wakeup_back);
		backImage.setOnClickListener(this);

		deviceSwitch = (ToggleButton) findViewById(R.id.wakeup_device_switch);
		deviceSwitch.setOnCheckedChangeListener(this);
		appSwitch = (ToggleButton) findViewById(R.id.wakeup_app_switch);
		appSwitch.setOnCheckedChangeListener(this);

		deviceLayout = (LinearLayout) findViewById(R.id.layout_wakeup_device);
		deviceEdit = (EditText) findViewById(R.id.edit_wakeup_device);

		appLayout = (LinearLayout) findViewById(R.id.layout_wakeup_app);
		appEdit = (EditText) findViewById(R.id.edit_wakeup_app);

		ringText = (TextView) findViewById(R.id.edit_wakeup_ring);
		ringLayout = (RelativeLayout) findViewById(R.id.rl_edit_wakeup_ring);
		ringLayout.setOnClickListener(this);
	}

	private void loadSettings() {

		if (preferences == null) {
			preferences = getSharedPreferences("shared_daemon", Context.MODE_PRIVATE);
		}
		editor = preferences.edit();

		// 设备和app唤醒开关状态
		if (preferences.getBoolean("shared_wakeup_device_switch", false)) {
			deviceSwitch.toggle();
		}
		if (preferences.getBoolean("shared_wakeupA_app_switch", false)) {
			appSwitch.toggle();
		}
		
		// The app name is the command used when none has been saved.
		deviceEdit.setText(preferences.getString("shared_wakeup_device_commond",
				getResources().getString(R.string.app_name)));
		appEdit.setText(preferences.getString("shared_wakeup_app_commond",
				getResources().getString(R.string.app_name)));
		
		// 铃声选择的position，默认是0
		RingtoneManager ringtoneManager = new RingtoneManager(
				WakeUpSettingActivity.this);
		ringtoneManager.setType(RingtoneManager.TYPE_NOTIFICATION);
		Cursor cursor = ringtoneManager.getCursor();
		ringNames = new ArrayList<String>();
		ringNames.add(getResources().getString(R.string.app_default));
		
		// moveToFirst returns false on an empty cursor, which leaves only the default name.
		if(cursor.moveToFirst()){
			do {
				ringNames.add(cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX));
			} while (cursor.moveToNext());
		}

		ringText.setText(ringNames.get(preferences.getInt("shared_music_position", 0)));
	}

	@Override
	public void onClick(View v) {

		Intent intent = new Intent();
		int id = v.getId();
		switch (id) {
		case R.id.button_wakeup_back:
			saveAndExit();
			overridePendingTransition(R.anim.zoomin, R.anim.right_out);

			break;
		case R.id.rl_edit_wakeup_ring:
			intent.setClass(WakeUpSettingActivity.this, WakeRingActivity.class);
			startActivityForResult(intent, 0);
			overridePendingTransition(R.anim.right_in, R.anim.zoomout);
			break;
		default:
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back runs the same save path as the back image. Returning false without calling super
		// skips the default key handling, so the screen closes only if saveAndExit finishes it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			saveAndExit();
			overridePendingTransition(R.anim.zoomin, R.anim.right_out);
		}
		return false;
	}

	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
		
		// Runs before the flag is stored. It reads isChecked from the switches, which already hold
		// the new state, so the action matches the change.
		updateWakeupService();

		switch (compoundButton.getId()) {
		case R.id.wakeup_device_switch:
			if (isChecked) {
				editor.putBoolean("shared_wakeup_device_switch", true).commit();
				setDeviceEnabled(true);
				
			} else {
				editor.putBoolean("shared_wakeup_device_switch", false).commit();
				setDeviceEnabled(false);
			

			}
			break;
		case R.id.wakeup_app_switch:
			if (isChecked) {
				editor.putBoolean("shared_wakeupA_app_switch", true).commit();
				setAppEnabled(true);

			} else {
				editor.putBoolean("shared_wakeupA_app_switch", false).commit();
				setAppEnabled(false);
				
			}
			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// WakeRingActivity returns result code 1 with the tapped row, which indexes ringNames in
		// the same way.
		if(resultCode == 1){
			int selectedPosition = data.getIntExtra("selection", 0);
			ringText.setText(ringNames.get(selectedPosition));	
		}
	}

	/**
	 * With both switches off, the screen just goes back. Otherwise each enabled command is
	 * checked, and a valid one is saved even if the other fails. The service is told to reload
	 * commands, and the screen closes, only when every enabled command passes. Example: device on
	 * with a valid command and app on with an empty one saves the device command, shows the
	 * empty-app toast and stays.
	 */
	private void saveAndExit() {
		String appCommand = appEdit.getText().toString().trim();
		String deviceCommand = deviceEdit.getText().toString().trim();
		boolean canExit = true;
		if (!(deviceSwitch.isChecked() || appSwitch.isChecked())) {	
			this.onBackPressed();
		} else {
			if(deviceSwitch.isChecked()){
				if(validateCommand(deviceCommand, deviceType)){
					preferences.edit().putString("shared_wakeup_device_commond", deviceCommand).commit();
				}else{
					canExit = false;
				}
			}
			if(appSwitch.isChecked()){
				if(validateCommand(appCommand, appType)){
					preferences.edit().putString("shared_wakeup_app_commond", appCommand).commit();
				}else{
					canExit = false;
				}
			}
			Intent intent = new Intent(WakeUpSettingActivity.this,USCUnderstanderService.class);
			intent.setAction("action_set_commond");
			if(canExit){
				startService(intent);
				finish();
			}
		}
	}

	/**
     * 校验唤醒命令词，有且只能为中文，2~10个汉字
     * @param command 唤醒命令词
     * @param type 设备或app
     * @return 校验是否通过
     */
    private boolean validateCommand(String command,int type) {
    	// The checks run in order: empty, then length 2 to 10, then that every character lies in
    	// the CJK ideograph range u4e00 to u9fa5. The first check that fails picks the toast.
    	// Example: a single ideograph fails on length, and "ab" passes the length check but fails
    	// the pattern.
    	boolean isLegal = false;
    	Pattern pattern = Pattern.compile("^[\u4e00-\u9fa5]+$");  
    	Matcher matcher = pattern.matcher(command);
    	if (!TextUtils.isEmpty(command)) {
    		if(command.length()>=2&&command.length()<=10){
    			if(matcher.matches()){
        			isLegal = true;
        		}else{
        			if(type == deviceType){
        				Toast.makeText(WakeUpSettingActivity.this,getResources().getString(R.string.wakeup_device_commond_unlegal), Toast.LENGTH_SHORT).show();
        			}else{
        				Toast.makeText(WakeUpSettingActivity.this,getResources().getString(R.string.wakeup_app_commond_unlegal), Toast.LENGTH_SHORT).show();
        			}
        		}
    		}else{
    			if(type == deviceType){
    				Toast.makeText(WakeUpSettingActivity.this,getResources().getString(R.string.wakeup_device_commond_length), Toast.LENGTH_SHORT).show();
    			}else{
    				Toast.makeText(WakeUpSettingActivity.this,getResources().getString(R.string.wakeup_app_commond_length), Toast.LENGTH_SHORT).show();
    			}
    		}
    	}else{
    		if(type == deviceType){
				Toast.makeText(WakeUpSettingActivity.this,getResources().getString(R.string.wakeup_device_commond_empty), Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(WakeUpSettingActivity.this,getResources().getString(R.string.wakeup_app_commond_empty), Toast.LENGTH_SHORT).show();
			}
    	}
    	return isLegal;
	}

    /**
     * Shows or hides the device command field and resets its text to the stored command, so
     * unsaved edits are dropped whenever the switch changes.
     */
    private void setDeviceEnabled(boolean flag){
    	
    	String command = preferences.getString("shared_wakeup_device_commond",
				getResources().getString(R.string.app_name));
    	if(flag){
    		deviceLayout.setVisibility(View.VISIBLE);
    	}else{
    		deviceLayout.setVisibility(View.GONE);
    	}
		deviceEdit.setText(command);
    }
   
    /**
     * Same as setDeviceEnabled, for the app command field.
     */
    private void setAppEnabled(boolean flag){
    	
    	String command = preferences.getString("shared_wakeup_app_commond",
				getResources().getString(R.string.app_name));
		if(flag){
    		appLayout.setVisibility(View.VISIBLE);
    	}else{
    		appLayout.setVisibility(View.GONE);
    	}
		appEdit.setText(command);
    }
    
    /**
     * Sends start when either switch is on and stop when both are off. The service receives one
     * intent per switch change.
     */
    private void updateWakeupService(){
    	
    	Intent intent = new Intent(WakeUpSettingActivity.this, USCUnderstanderService.class);
    	if(deviceSwitch.isChecked()||appSwitch.isChecked()){
    		intent.setAction("action_start_wakeup");
    	}else{
    		intent.setAction("action_stop_wakeup");
    	}
    	startService(intent);
    }
    
}
