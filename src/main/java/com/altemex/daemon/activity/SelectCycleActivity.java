/*
 * Lets the user pick how often an alarm repeats: once (type 0), daily (1) or weekly (2) on chosen
 * weekdays 1 to 7. The choice is marked by showing only one of three image buttons, and checking
 * or unchecking any weekday box switches the type to weekly. Both the back image and the back key
 * go through finishWithResult, which returns the type and, for weekly, the weekday list under
 * "notiWeeek".
 */
package com.altemex.daemon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.altemex.daemon.R;

import java.util.ArrayList;

/**
 * 选择提醒周期页面
 * 包含仅一次，每天，每周提醒
 * 
 *
 */
public class SelectCycleActivity extends BaseActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener{

	ImageView  backButton;
	RelativeLayout onlyOnceLayout;
	RelativeLayout dailyLayout;
	RelativeLayout weeklyLayout;
	ImageButton onlyOnceButton;
	ImageButton dailyButton;
	ImageButton weeklyButton;
	CheckBox weekdayCheckBox1;
	CheckBox weekdayCheckBox2;
	CheckBox weekdayCheckBox3;
	CheckBox weekdayCheckBox4;
	CheckBox weekdayCheckBox5;
	CheckBox weekdayCheckBox6;
	CheckBox weekdayCheckBox7;
	/**
	 * Starts at 0, so leaving without touching anything returns once.
	 */
	int cycleType;
	/**
	 * Weekday numbers in the order they were checked, not sorted; each appears at most once, since
	 * the listener runs only when a box changes state.
	 */
	ArrayList<Integer> selectedWeekdays;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm_select);
		selectedWeekdays = new ArrayList<Integer>();
		initViews();
	}
	
	public void initViews(){
		onlyOnceLayout = (RelativeLayout) findViewById(R.id.re_only);
		dailyLayout = (RelativeLayout) findViewById(R.id.re_day);
		weeklyLayout = (RelativeLayout) findViewById(R.id.re_week);
		backButton = (ImageView) findViewById(R.id.ima_back);
		onlyOnceButton = (ImageButton) findViewById(R.id.ima_only);
		dailyButton = (ImageButton) findViewById(R.id.ima_day);
		weeklyButton = (ImageButton) findViewById(R.id.ima_week);
		weekdayCheckBox1 = (CheckBox) findViewById(R.id.check1);
		weekdayCheckBox2 = (CheckBox) findViewById(R.id.check2);
		weekdayCheckBox3 = (CheckBox) findViewById(R.id.check3);
		weekdayCheckBox4 = (CheckBox) findViewById(R.id.check4);
		weekdayCheckBox5 = (CheckBox) findViewById(R.id.check5);
		weekdayCheckBox6 = (CheckBox) findViewById(R.id.check6);
		weekdayCheckBox7 = (CheckBox) findViewById(R.id.check7);
		backButton.setOnClickListener(this);
		onlyOnceLayout.setOnClickListener(this);
		dailyLayout.setOnClickListener(this);
		weeklyLayout.setOnClickListener(this);
		weekdayCheckBox1.setOnCheckedChangeListener(this);
		weekdayCheckBox2.setOnCheckedChangeListener(this);
		weekdayCheckBox3.setOnCheckedChangeListener(this);
		weekdayCheckBox4.setOnCheckedChangeListener(this);
		weekdayCheckBox5.setOnCheckedChangeListener(this);
		weekdayCheckBox6.setOnCheckedChangeListener(this);
		weekdayCheckBox7.setOnCheckedChangeListener(this);
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ima_back:
			finishWithResult();
			break;
		case R.id.re_only:
			selectCycle(onlyOnceButton);
			// Set after selectCycle on purpose: clearing the boxes there runs onCheckedChanged,
			// which sets cycleType to 2. For example, with box 1 checked, tapping daily unchecks
			// it, the type briefly becomes 2 and the 1 is removed, then this line makes it 1.
			cycleType = 0;
			break;
		case R.id.re_day:
			selectCycle(dailyButton);
			cycleType = 1;
			break;
		case R.id.re_week:
			selectCycle(weeklyButton);
			cycleType = 2;
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
		cycleType = 2;
		// Shows the weekly marker if another cycle was marked; selectCycle leaves the boxes
		// untouched for weekly, so the box just checked stays checked.
		if(isChecked && weeklyButton.getVisibility() == View.GONE){
			selectCycle(weeklyButton);
		}
		switch (buttonView.getId()) {
		case R.id.check1:
			if(isChecked){
				selectedWeekdays.add(1);
			}else{
				if(selectedWeekdays.contains(1)){
					// Boxing the value makes this remove by value; remove(1) with an int would
					// remove the entry at index 1 instead.
					selectedWeekdays.remove(new Integer(1));
				}
			}
			break;
		case R.id.check2:
			if(isChecked){
				selectedWeekdays.add(2);
			}else{
				if(selectedWeekdays.contains(2)){
					selectedWeekdays.remove(new Integer(2));
				}
			}
			break;
		case R.id.check3:
			if(isChecked){
				selectedWeekdays.add(3);
			}else{
				if(selectedWeekdays.contains(3)){
					selectedWeekdays.remove(new Integer(3));
				}
			}
			break;
		case R.id.check4:
			if(isChecked){
				selectedWeekdays.add(4);
			}else{
				if(selectedWeekdays.contains(4)){
					selectedWeekdays.remove(new Integer(4));
				}
			}
			break;
		case R.id.check5:
			if(isChecked){
				selectedWeekdays.add(5);
			}else{
				if(selectedWeekdays.contains(5)){
					selectedWeekdays.remove(new Integer(5));
				}
			}
			break;
		case R.id.check6:
			if(isChecked){
				selectedWeekdays.add(6);
			}else{
				if(selectedWeekdays.contains(6)){
					selectedWeekdays.remove(new Integer(6));
				}
			}
			break;
		case R.id.check7:
			if(isChecked){
				selectedWeekdays.add(7);
			}else{
				if(selectedWeekdays.contains(7)){
					selectedWeekdays.remove(new Integer(7));
				}
			}
			break;
        default:
		    break;
		}
		
	}

	
	/**
	 * Hides all three markers and shows the given one; for once or daily every box is unchecked,
	 * and each uncheck empties its entry from selectedWeekdays through onCheckedChanged.
	 */
	public void selectCycle(ImageButton imageButton){
		onlyOnceButton.setVisibility(View.GONE);
		dailyButton.setVisibility(View.GONE);
		weeklyButton.setVisibility(View.GONE);
		imageButton.setVisibility(View.VISIBLE);
		if(imageButton.getId() != R.id.ima_week){
			weekdayCheckBox1.setChecked(false);
			weekdayCheckBox2.setChecked(false);
			weekdayCheckBox3.setChecked(false);
			weekdayCheckBox4.setChecked(false);
			weekdayCheckBox5.setChecked(false);
			weekdayCheckBox6.setChecked(false);
			weekdayCheckBox7.setChecked(false);
		}
	}
	
	/**
	 * For weekly with no day chosen, a toast asks for one and the screen stays open, with no result.
	 */
	public void finishWithResult(){
		Intent intent = new Intent();
		// Weekly with days 1 and 3 checked returns type 2 and the list [1, 3]; once or daily
		// returns only the type.
		if(cycleType == 2){			
			if(selectedWeekdays.size()!=0){
				intent.putIntegerArrayListExtra("notiWeeek", selectedWeekdays);
			}else{
				Toast.makeText(SelectCycleActivity.this, "请至少选择一个提醒时间", Toast.LENGTH_SHORT).show();
				return;
			}			
		}
		intent.putExtra("type", cycleType);
		// Result code 0 for every cycle type.
		setResult(0, intent);
		finish();
		overridePendingTransition(R.anim.zoomin, R.anim.right_out);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finishWithResult();
			overridePendingTransition(R.anim.zoomin, R.anim.right_out);
			// Returning true stops the default back handling, so the screen stays open when
			// finishWithResult returns early after its toast.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}


}
