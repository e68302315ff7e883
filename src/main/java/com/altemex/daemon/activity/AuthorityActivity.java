/*
 * Shows the authority layout as a static screen whose know button closes it with finish().
 */
package com.altemex.daemon.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.altemex.daemon.R;

public class AuthorityActivity extends Activity {

	Button knowButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_authority);
		knowButton = (Button) findViewById(R.id.button_know);
		knowButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
}
