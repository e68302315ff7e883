/*
 * Shows a static feedback layout whose only handled control is a back image, which finishes the
 * screen with the zoom-in and slide-right-out transition.
 */
package com.altemex.daemon.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.altemex.daemon.R;

/**
 * 用户意见反馈页面
 * 
 *
 */
public class RetroactionActivity extends BaseActivity implements View.OnClickListener{

	ImageView backButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_retroaction);
		initViews();
	}
	
	public void initViews(){
		backButton = (ImageView) findViewById(R.id.ima_retro_back);
		backButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ima_retro_back:
			finish();
			overridePendingTransition(R.anim.zoomin, R.anim.right_out);
			break;

		default:
			break;
		}
	}
	

}
