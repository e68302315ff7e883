/*
 * Shows an about screen whose version line joins a string resource with the installed package's
 * version name; the back image closes it.
 */
package com.altemex.daemon.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.altemex.daemon.R;

public class AboutActivity extends BaseActivity implements View.OnClickListener{
	ImageView backButton;
	TextView versionText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initViews();
	}
	
	public void initViews(){
		backButton = (ImageView)findViewById(R.id.ima_about_back);
		versionText = (TextView)findViewById(R.id.text_version);
		backButton.setOnClickListener(this);
		// Any failure here is swallowed, so the screen still opens and the version text stays
		// unchanged.
		try {
			String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			versionText.setText(getResources().getString(R.string.version) + version);
		} catch (Exception e) {
			
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.ima_about_back:
			finish();
			// Runs right after finish() so these animations replace the default exit transition.
			overridePendingTransition(R.anim.zoomin, R.anim.right_out);
			break;
		}
	}
}
