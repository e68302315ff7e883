/*
 * Screen that shows the page whose address arrives in the url extra. A spinning voice graphic
 * covers it until the first page finishes loading. initViews sets up the web view and the
 * animations before onCreate loads the address. A null or blank extra loads nothing, so the
 * graphic keeps spinning.
 */
package com.altemex.daemon.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.altemex.daemon.R;

public class WebActivity extends BaseActivity {

	WebView webView;
	String url;
	RelativeLayout voiceLayout;
	ImageView bigVoiceImage, smallVoiceImage, backImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		initViews();
		url = this.getIntent().getStringExtra("url");
		if (url != null && !TextUtils.isEmpty(url.trim())) {
			webView.loadUrl(url);
		}
	}

	public void initViews() {
		bigVoiceImage = (ImageView) findViewById(R.id.ima_main_voice_big);
		smallVoiceImage = (ImageView) findViewById(R.id.ima_main_voice_small);
		backImage = (ImageView) findViewById(R.id.ima_web_back);
		webView = (WebView) findViewById(R.id.web_out);
		voiceLayout = (RelativeLayout) findViewById(R.id.fl_main_voice);
		// JavaScript, database and DOM storage are enabled so that pages which depend on
		// client-side scripts and storage can run.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setBuiltInZoomControls(false);

		Animation bigAnimation = AnimationUtils.loadAnimation(WebActivity.this,
				R.anim.my_rotate);
		bigAnimation.setInterpolator(new LinearInterpolator());
		bigVoiceImage.startAnimation(bigAnimation);

		Animation smallAnimation = AnimationUtils.loadAnimation(
				WebActivity.this, R.anim.my_rotate1);
		smallAnimation.setInterpolator(new LinearInterpolator());
		smallVoiceImage.startAnimation(smallAnimation);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				bigVoiceImage.clearAnimation();
				smallVoiceImage.clearAnimation();
				voiceLayout.setVisibility(View.GONE);
				webView.setVisibility(View.VISIBLE);
				super.onPageFinished(view, url);
			}
		});

		backImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				WebActivity.this.finish();
				WebActivity.this.overridePendingTransition(R.anim.zoomin,
						R.anim.right_out);
			}
		});

	}

	@Override
	protected void onPause() {
		super.onPause();
		// The page reloads every time the screen is paused, so a returning user sees a freshly
		// loaded copy.
		webView.reload();
	}

}
