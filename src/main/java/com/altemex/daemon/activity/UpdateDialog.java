/*
 * Dialog that offers an app update. The later button and the back key store the current time under
 * shares_up_time. The now button hands the download address to DownLoadService and shows a toast.
 * The constructor builds the content, shows it as a system alert window and sizes it to the
 * screen.
 */
package com.altemex.daemon.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.altemex.daemon.R;
import com.altemex.daemon.service.DownLoadService;

public class UpdateDialog extends Dialog implements android.view.View.OnClickListener{

	private TextView afterButton,nowButton;
	private Context context;
	private String downloadUrl;
	
	public UpdateDialog(Context context, String url) {
		super(context, R.style.upDialog);
        this.context = context;
        this.downloadUrl = url;
        setContentView(R.layout.up_version_dialog);
        initViews();
        // A system alert window type lets the dialog appear over other apps even when the context
        // is not an activity. On Android this needs the overlay permission.
        getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		Display d = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// Portrait takes the full width and landscape takes half. A 1080x1920 screen gives 1080,
		// and a 1920x1080 screen gives 960.
		if(d.getHeight() > d.getWidth()){
			lp.width = (int) (d.getWidth() * 1.0);
		}else{
			lp.width = (int) (d.getWidth() * 0.5);
		}
		this.getWindow().setAttributes(lp);
        
	}

	private void initViews(){
		afterButton = (TextView) findViewById(R.id.tv_after);
		nowButton = (TextView) findViewById(R.id.tv_now);
		
		afterButton.setOnClickListener(this);
		nowButton.setOnClickListener(this);	
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press counts, not key repeats. The stored time matches what the later
		// button writes.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			this.dismiss();
			SharedPreferences preferences = context.getSharedPreferences("shared_daemon", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putLong("shares_up_time", System.currentTimeMillis());
			editor.commit();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.tv_after:
			this.dismiss();
			SharedPreferences preferences = context.getSharedPreferences("shared_daemon", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putLong("shares_up_time", System.currentTimeMillis());
			editor.commit();
			break;
		case R.id.tv_now:
			this.dismiss();
			// The action and the extra tell DownLoadService which job to run and where to fetch
			// the package.
			Intent intent = new Intent(context,DownLoadService.class);
			intent.putExtra("app_download_url", downloadUrl);
			intent.setAction("com.altemex.daemon.update.apk");
			context.startService(intent);
			Toast.makeText(context, context.getString(R.string.string_new_update_toast), 2000).show();
			break;
		default:
			break;
		}
	}
}
