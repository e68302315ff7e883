/*
 * Settings screen that sends taps on its rows to the alarm, about, feedback and wake-up screens
 * and keeps two on/off switches in the shared_daemon preferences. initViews finds the views and
 * attaches the listeners. loadSettings then opens the preferences and sets the switches from them.
 * The switch listeners write through the editor that loadSettings creates, so this call order must
 * be kept.
 */
package com.altemex.daemon.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.altemex.daemon.R;

public class SetActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Both are assigned only in loadSettings. The switch listeners use editor, so it must be set
	 * before any switch changes state.
	 */
	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	ImageView backImage;
	RelativeLayout  alarmLayout, aboutLayout ,feedbackLayout,wakeupLayout;
	ToggleButton popSwitch,ttsSwitch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set);
		initViews();
		loadSettings();
	}

	public void initViews() {

		alarmLayout = (RelativeLayout) findViewById(R.id.re_alarm);
		aboutLayout = (RelativeLayout) findViewById(R.id.re_about);
		feedbackLayout = (RelativeLayout) findViewById(R.id.re_retroaction);
		wakeupLayout = (RelativeLayout) findViewById(R.id.re_wakeup);
		backImage = (ImageView) findViewById(R.id.ima_set_back);
		popSwitch = (ToggleButton) findViewById(R.id.pop_toggle_switch);
		ttsSwitch = (ToggleButton) findViewById(R.id.tts_toggle_switch);

		aboutLayout.setOnClickListener(this);
		feedbackLayout.setOnClickListener(this);
		wakeupLayout.setOnClickListener(this);
		alarmLayout.setOnClickListener(this);
		backImage.setOnClickListener(this);
		
		// Stores the checked state under shared_widget_switch and commits at once, so the value is
		// on disk before the screen closes.
		popSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					editor.putBoolean("shared_widget_switch", true);
				} else {
					editor.putBoolean("shared_widget_switch", false);
				}
				editor.commit();
			}
		});
		
		// Same as the pop switch, but under shared_tts_switch.
		ttsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					editor.putBoolean("shared_tts_switch", true);
				} else {
					editor.putBoolean("shared_tts_switch", false);
				}
				editor.commit();
			}
		});

	}

	/**
	 * Both keys default to true when absent, so on a first run both switches end up on. Checking a
	 * switch here fires its listener, which writes the same value back through editor; that is why
	 * editor is assigned first.
	 */
	public void loadSettings() {
		preferences = getSharedPreferences("shared_daemon", Context.MODE_PRIVATE);
		editor = preferences.edit();
		if (preferences.getBoolean("shared_widget_switch", true)) {
			popSwitch.setChecked(true);
		}
		if (preferences.getBoolean("shared_tts_switch", true)) {
			// toggle flips the current state instead of setting it. It turns the switch on only if
			// the layout starts it off.
			ttsSwitch.toggle();
		}
	}

	@Override
	public void onClick(View v) {
		// Each row opens its screen with a slide-in animation, and the back image closes this
		// screen with the reverse animation.
		Intent intent = new Intent();
		switch (v.getId()) {

		case R.id.re_alarm:
			intent.setClass(SetActivity.this, MyAlarmActivity.class);
			startActivity(intent);
			SetActivity.this.overridePendingTransition(R.anim.right_in, R.anim.zoomout);
			break;
		case R.id.re_about:
			intent.setClass(this, AboutActivity.class);
			startActivity(intent);
			this.overridePendingTransition(R.anim.right_in, R.anim.zoomout);
			break;
		case R.id.re_retroaction:
			intent.setClass(this, RetroactionActivity.class);
			startActivity(intent);
			this.overridePendingTransition(R.anim.right_in, R.anim.zoomout);
			break;
		case R.id.re_wakeup:
			intent.setClass(this, WakeUpSettingActivity.class);
			startActivity(intent);
			this.overridePendingTransition(R.anim.right_in, R.anim.zoomout);
			break;
		case R.id.ima_set_back:
			this.finish();
			// Called after finish so that the animation applies to the closing transition.
			this.overridePendingTransition(R.anim.zoomin, R.anim.right_out);
			break;

		default:
			break;
		}

	}

}
