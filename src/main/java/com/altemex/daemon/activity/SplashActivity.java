/*
 * Startup screen that enables push messaging, fetches a hot-word list in the background and fades
 * its logo and caption before moving on. A worker thread lowers alpha every 100 ms and posts each
 * value to the main-thread handler, which applies it to the views. The final value 4 makes the
 * handler open the main screen if the first-init flag is set, or the guide otherwise.
 * requestHotWords must run before the fade ends, because it assigns the preferences that the
 * handler reads.
 */
package com.altemex.daemon.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.umeng.message.PushAgent;
import com.altemex.daemon.R;
import com.altemex.daemon.service.MyPushService;
import com.altemex.daemon.util.DaemonLog;

public class SplashActivity extends BaseActivity {
	private ImageView logoImage;
	private TextView companyText;
	/**
	 * Current opacity, 255 at start. Only fade changes it, and the handler receives each new value
	 * as arg1.
	 */
	private int alpha = 255;
	private AlphaAnimation fadeAnimation;
	/**
	 * volatile because the fade thread reads it while fade and onDestroy clear it.
	 */
	private volatile boolean running = false;
	private Bitmap bitmap;
	private Handler handler;
	private PushAgent pushAgent;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private RequestQueue requestQueue;
	/**
	 * Endpoint queried once per launch by requestHotWords.
	 */
	private String hotwordsUrl = "http://hotwords.example:8080/service/gethotwords.sl";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		initPush();
		requestHotWords();
		running = true;
		logoImage = (ImageView) findViewById(R.id.ima_splash);
		companyText = (TextView) findViewById(R.id.text_company);
		logoImage.setAlpha(alpha);
		companyText.setAlpha(alpha);
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (running) {
					try {
						Thread.sleep(100);
						// Checked again after the sleep, so a splash destroyed during the sleep
						// posts no further step.
						if (running) {
							fade();
						}
					} catch (InterruptedException e) {

						e.printStackTrace();
					}
				}
			}
		}).start();

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Intent intent = new Intent();
				// Each message carries the alpha of its step, so only the last one opens the next screen.
				if (msg.arg1 == 4) {
					if (preferences.getBoolean("shared_firist_init", false)) {
						intent.setClass(SplashActivity.this, MainActivity.class);
					} else {
						intent.setClass(SplashActivity.this, GuideActivity.class);
					}
					SplashActivity.this.startActivity(intent);
					SplashActivity.this.finish();
				} else {
					logoImage.setAlpha(msg.arg1);
					// The caption colour is white with the stepped alpha, so the text fades in
					// step with the logo.
					companyText.setTextColor(Color.argb(msg.arg1, 255, 255, 255));
					logoImage.invalidate();
					companyText.invalidate();
				}
			}
		};

	}

	@Override
	protected void onResume() {
		// Registers MyPushService to receive push intents each time this screen resumes.
		pushAgent.setPushIntentServiceClass(MyPushService.class);
		super.onResume();
	}

	/**
	 * 注册Push
	 */
	private void initPush() {
		pushAgent = PushAgent.getInstance(this);
		pushAgent.enable();
	}

	private void requestHotWords() {
		preferences = getSharedPreferences("shared_daemon", Context.MODE_PRIVATE);
		editor = preferences.edit();
		requestQueue = Volley.newRequestQueue(getApplicationContext());
		final String url = hotwordsUrl;
		DaemonLog.logInfo("hotwords", "request_" + url);
		Response.Listener<String> listener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				DaemonLog.logInfo("hotwords", "response__" + response);
				DaemonLog.logInfo("hotwords",
						"hotspurs" + response);
				// The raw response text is stored unparsed under shared_hot_spurs_key. On failure
				// only a log entry is made, and any value stored earlier stays.
				editor.putString("shared_hot_spurs_key", response);
				editor.commit();
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				DaemonLog.logInfo("hotwords", "error__" + error.toString());
			}
		};
		try {
			StringRequest newRequest = new StringRequest(Request.Method.GET, url,
					listener, errorListener);
			requestQueue.add(newRequest);
			requestQueue.start();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Worked steps: 255, 245, ... 15, 5. Then 5 - 10 is below 5, so alpha becomes 4 and running
	 * turns false. That makes 26 messages, the last with arg1 4, about 2.6 seconds after start.
	 */
	public void fade() {
		if (alpha - 10 >= 5) {
			alpha -= 10;
		} else {
			alpha = 4; // 确保最后的颜色值与完全透明的色值的不同
			running = false;
		}
		handler.sendMessage(handler.obtainMessage(0, alpha, 0));
	}

	@Override
	protected void onDestroy() {
		// Stops the fade, so that a splash left before its end opens nothing.
		running = false;
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
