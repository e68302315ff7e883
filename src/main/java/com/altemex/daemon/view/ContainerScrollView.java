/*
 * Builds a scrolling voice-assistant conversation inside one vertical container. Each question or
 * error text opens a new page: a vertical block whose height fills the visible area above the
 * bottom bar. Answers and action cards are then appended to whichever page is last. Before a new
 * page is added, the previous last page is switched to wrap-content, so only the newest page is
 * stretched and scrolled into view; setWrapContent later frees a page from its fixed height once
 * its measured children nearly fill it. Cards for alarms, calls, SMS, device switches, place lists
 * and web content connect their controls to the alarm database and scheduler, the SMS manager, a
 * device controller and the speech service, and several keep their state current from broadcasts.
 * Every receiver goes through the private registerReceiver, which records it so
 * onDetachedFromWindow can unregister it.
 */
package com.altemex.daemon.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.animation.LinearInterpolator;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.altemex.daemon.R;
import com.altemex.daemon.activity.MyAlarmActivity;
import com.altemex.daemon.activity.WebActivity;
import com.altemex.daemon.adapter.PhoneNumAdapter;
import com.altemex.daemon.adapter.PopAdapter;
import com.altemex.daemon.constants.DaemonConstants;
import com.altemex.daemon.model.Alarm;
import com.altemex.daemon.model.PhoneNumberInfo;
import com.altemex.daemon.service.USCUnderstanderService;
import com.altemex.daemon.util.AlarmScheduler;
import com.altemex.daemon.util.AppUtils;
import com.altemex.daemon.util.DatabaseHelper;
import com.altemex.daemon.util.DeviceController;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * <p>功能描述</p>ScrollView的布局填坑，所有自定义内容View都加在这里面
 * <p>使用方法</p>在你需要的地方添加addXXXXView即可
 */
public class ContainerScrollView extends OverScrollView{

	private LayoutInflater mLayoutInflater = null;
	/**
	 * The single vertical child of this scroll view; each of its children is one page, and cards
	 * are always added to its last child.
	 */
	private LinearLayout container;
	/**
	 * Screen height and bottom-bar height from the most recent question or error view;
	 * setWrapContent reads them, and both are 0 until one of those views has been added.
	 */
	private int mScreenHeight;
	private int mBottomHeight;
	/**
	 * Opened in the three-argument constructor and used only by the alarm card's toggle to store
	 * the open flag.
	 */
	private DatabaseHelper dataBase;
	private AlarmScheduler mAlarmHelper;
	/**
	 * Assigned by the owner of this view; the SMS card posts its record-start and record-result
	 * messages here, so it must be set before that card is used.
	 */
	public Handler mHandler;
	/**
	 * Shared by every alarm card: set just before a broadcast changes a toggle, so the toggle's
	 * listener skips the database and scheduler for that one programmatic change.
	 */
	private boolean isBroad;
	/** The cards' receivers, unregistered when the conversation leaves the window. */
	private Map<BroadcastReceiver, Context> receivers = new HashMap<BroadcastReceiver, Context>();
		
	
	/**
	 * Does all the setup: database helper, alarm scheduler, inflater and the vertical container
	 * added as the only child; the shorter constructors delegate here and also turn over-scroll
	 * off.
	 */
	public ContainerScrollView(Context context,AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		dataBase = new DatabaseHelper(context, DaemonConstants.databaseName, null, DaemonConstants.databaseVersion);
		mAlarmHelper = new AlarmScheduler(context);
		mLayoutInflater = (LayoutInflater)context.
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		container = new LinearLayout(context);
		container.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 
				LinearLayout.LayoutParams.MATCH_PARENT));
		container.setOrientation(LinearLayout.VERTICAL);
		addView(container);
	}
	
	/**
	 * Delegates to the three-argument constructor with style 0, then disables the over-scroll glow
	 * on API 9 and later.
	 */
	public ContainerScrollView(Context context,AttributeSet attrs) {
		this(context, attrs, 0);
		//GB2.3(API9)加入了OverScroll模式
		//OVER_SCROLL_NEVER：total never over scroll
		//OVER_SCROLL_ALWAYS：total allways over scroll
		//OVER_SCROLL_IF_CONTENT_SCROLLS：just content over scroll
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			setOverScrollMode(OVER_SCROLL_NEVER);
		}
	}
	
	public ContainerScrollView(Context context) {
		this(context, null);
		//GB2.3(API9)加入了OverScroll模式
		//OVER_SCROLL_NEVER：total never over scroll
		//OVER_SCROLL_ALWAYS：total allways over scroll
		//OVER_SCROLL_IF_CONTENT_SCROLLS：just content over scroll
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			setOverScrollMode(OVER_SCROLL_NEVER);
		}
	}
	
	/**
	 * 
	 * <p>功能描述</p>为中心显示内容添加问句View
	 * @param context
	 * @param question 问句
	 * @param height 屏幕高度
	 * @param bottomheight 底部占用高度
	 */
	public void addQuestionView(Context context, String question, int height, int bottomheight) {
		// Kept for setWrapContent, which later compares a page's content height against this
		// visible area.
		this.mScreenHeight = height;
		this.mBottomHeight = bottomheight;
		LinearLayout layout = (LinearLayout) mLayoutInflater.inflate(R.layout.question_view, container, false);
		TextView textView = (TextView) layout.findViewById(R.id.question_text);
		textView.setText(question);
		
		// Only the newest page keeps a fixed screen height; shrinking the previous one to its
		// content stops the pages above from leaving blank screen-sized gaps.
		if (container.getChildCount() != 0) {
			container.getChildAt(container.getChildCount() - 1).setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 
					LinearLayout.LayoutParams.WRAP_CONTENT));		
		}
		
		// New page height is screen minus bottom minus 20dp; for example 1920 - 200 - 60 = 1660 px
		// when 20dp is 60 px, so the question sits at the top of an otherwise empty screen.
		final LinearLayout layout2 = new LinearLayout(context);
		layout2.setOrientation(LinearLayout.VERTICAL);
		layout2.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 
				height - bottomheight - AppUtils.dpToPx(context, 20)));
		
		// The page's children run the add-view animation, each starting half an animation length
		// after the one before.
		layout2.setLayoutAnimation(new LayoutAnimationController(
				AnimationUtils.loadAnimation(context, R.anim.addview_animation), 0.5f));
		layout2.addView(layout);
		container.addView(layout2);
		// Posted so the scroll happens after the new page has been laid out; scrolling at once
		// would use the old content height.
		post(new Runnable() {    
		             @Override
		public void run() { 
		    //滚动到下面
		    fullScroll(View.FOCUS_DOWN);
		   }
		  }); 	
	}
	
	
	/**
	 * 
	 * <p>功能描述</p>为中心显示内容添加回答View
	 * @param context
	 * @param answer 回答内容
	 */
	public void addAnswerView(Context context, String answer) {
		// Targets the last page; with an empty container the index is -1, and the private
		// overload's null check then adds nothing.
		addAnswerView(context, answer, (LinearLayout) container.getChildAt(container.getChildCount() - 1));
	}
	
	private void addAnswerView(Context context, String answer, LinearLayout layout2) {
		LinearLayout layout = (LinearLayout) mLayoutInflater.inflate(R.layout.anwser_view, container, false);
		TextView textView = (TextView) layout.findViewById(R.id.question_text);
		textView.setText(answer);
		// A null page leaves the inflated answer unattached, so the text is not shown.
		if (layout2 != null) {
			layout2.addView(layout);		
		}
	}
	
	/**
	 * 
	 * <p>功能描述</p>当回复结果为空的时候显示提示
	 * @param context
	 * @param text 提示语句
	 * @param height 屏幕高度
	 * @param bottomheight 底部高度
	 */
	public void addErrorView(Context context, String text, int height, int bottomheight) {
		// Same page-opening steps as addQuestionView, but the text uses the answer layout, for a
		// reply that came back empty.
		this.mScreenHeight = height;
		this.mBottomHeight = bottomheight;
		LinearLayout layout = (LinearLayout) mLayoutInflater.inflate(R.layout.anwser_view, container, false);
		TextView textView = (TextView) layout.findViewById(R.id.question_text);
		textView.setText(text);
		
		if (container.getChildCount() != 0) {
			container.getChildAt(container.getChildCount() - 1).setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 
					LinearLayout.LayoutParams.WRAP_CONTENT));		
		}
		
		LinearLayout layout2 = new LinearLayout(context);
		layout2.setOrientation(LinearLayout.VERTICAL);
		layout2.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 
				height - bottomheight - AppUtils.dpToPx(context, 20)));
		
		layout2.setLayoutAnimation(new LayoutAnimationController(
				AnimationUtils.loadAnimation(context, R.anim.addview_animation), 0.5f));
		layout2.addView(layout);
		container.addView(layout2);
		post(new Runnable() {    
		 @Override
		public void run() { 
		    //滚动到下面
		    fullScroll(View.FOCUS_DOWN);
		   }
		  }); 
	}

	
	/**
	 * 
	 * <p>功能描述</p>显示提示View(热门功能提醒等View)
	 * @param context
	 * @param screenheight 屏幕高度
	 * @param bottomheight 底部高度
	 * @param index 为0时新起一屏显示
	 */
	public void addHelpView(final Context context, int screenheight, int bottomheight, int index) {
		LinearLayout layout = (LinearLayout) mLayoutInflater.inflate(R.layout.main_help_view, container, false);
		RelativeLayout re_call = (RelativeLayout) layout.findViewById(R.id.re_call);
		RelativeLayout re_tip = (RelativeLayout) layout.findViewById(R.id.re_tip);
		RelativeLayout re_near = (RelativeLayout) layout.findViewById(R.id.re_near);
		RelativeLayout re_way = (RelativeLayout) layout.findViewById(R.id.re_way);
		RelativeLayout re_life= (RelativeLayout) layout.findViewById(R.id.re_life);
		RelativeLayout re_novel = (RelativeLayout) layout.findViewById(R.id.re_novel);	
		RelativeLayout re_media = (RelativeLayout) layout.findViewById(R.id.re_media);
		RelativeLayout re_function= (RelativeLayout) layout.findViewById(R.id.re_function);
		RelativeLayout re_control = (RelativeLayout) layout.findViewById(R.id.re_control);
		RelativeLayout re_more = (RelativeLayout) layout.findViewById(R.id.re_more);
		
		LinearLayout li_call_detail = (LinearLayout) layout.findViewById(R.id.li_call_detail);
		LinearLayout li_tip_detail = (LinearLayout) layout.findViewById(R.id.li_tip_detail);
		LinearLayout li_near_detail = (LinearLayout) layout.findViewById(R.id.li_near_detail);
		LinearLayout li_way_detail = (LinearLayout) layout.findViewById(R.id.li_way_detail);
		LinearLayout li_life_detail= (LinearLayout) layout.findViewById(R.id.li_life_detail);
		LinearLayout li_novel_detail = (LinearLayout) layout.findViewById(R.id.li_novel_detail);	
		LinearLayout li_media_detail = (LinearLayout) layout.findViewById(R.id.li_media_detail);
		LinearLayout li_function_detail= (LinearLayout) layout.findViewById(R.id.li_function_detail);
		LinearLayout li_control_detail = (LinearLayout) layout.findViewById(R.id.li_control_detail);
		LinearLayout li_more_detail = (LinearLayout) layout.findViewById(R.id.li_more_detail);
		
		ImageView ima_call_down = (ImageView) layout.findViewById(R.id.ima_call_down);
		ImageView ima_tip_down = (ImageView) layout.findViewById(R.id.ima_tip_down);
		ImageView ima_near_down = (ImageView) layout.findViewById(R.id.ima_near_down);
		ImageView ima_way_down = (ImageView) layout.findViewById(R.id.ima_way_down);
		ImageView ima_life_down= (ImageView) layout.findViewById(R.id.ima_life_down);
		ImageView ima_novel_down = (ImageView) layout.findViewById(R.id.ima_novel_down);	
		ImageView ima_media_down = (ImageView) layout.findViewById(R.id.ima_media_down);
		ImageView ima_function_down= (ImageView) layout.findViewById(R.id.ima_function_down);
		ImageView ima_control_down = (ImageView) layout.findViewById(R.id.ima_control_down);
		ImageView ima_more_down = (ImageView) layout.findViewById(R.id.ima_more_down);
		
		// Each of the ten sections gets its own header, detail block and arrow, so opening one
		// section leaves the others as they are.
		setImageClick(re_call, li_call_detail, ima_call_down);
		setImageClick(re_tip, li_tip_detail, ima_tip_down);
		setImageClick(re_near, li_near_detail, ima_near_down);
		setImageClick(re_way, li_way_detail, ima_way_down);
		setImageClick(re_life, li_life_detail, ima_life_down);
		setImageClick(re_novel, li_novel_detail, ima_novel_down);
		setImageClick(re_media, li_media_detail, ima_media_down);
		setImageClick(re_function, li_function_detail, ima_function_down);
		setImageClick(re_control, li_control_detail, ima_control_down);
		setImageClick(re_more, li_more_detail, ima_more_down);

		
		// Three cases: a fresh page when index is 0 and pages exist, an append to the last page
		// for any other index, and a first page when the container is empty.
		if (container.getChildCount() > 0) {
			// Index 0 starts a new screen: the previous page shrinks to its content, and the view
			// scrolls to the new one after layout.
			if (index == 0) {
				container.getChildAt(container.getChildCount() - 1).setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, 
						LinearLayout.LayoutParams.WRAP_CONTENT));					
				LinearLayout layout2 = new LinearLayout(context);		
				layout2.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, 
						screenheight - bottomheight - AppUtils.dpToPx(context, 20)));
				layout2.addView(layout);
				container.addView(layout2);
        		post(new Runnable() {    
       		             @Override
       		public void run() { 
       		    //滚动到下面
       		    fullScroll(View.FOCUS_DOWN);
       		   }
       		  });
			}else {
				// Any non-zero index adds the help block below whatever is already on the last
				// page, without scrolling.
				final LinearLayout layout2 = (LinearLayout) container.getChildAt(container.getChildCount() - 1);		
				layout2.addView(layout);		
			}						
		}else {
			// The first page of an empty conversation needs no shrink step and no scroll, because
			// nothing sits above it.
			LinearLayout layout2 = new LinearLayout(context);
			layout2.setOrientation(LinearLayout.VERTICAL);
			layout2.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 
					screenheight - bottomheight - AppUtils.dpToPx(context, 20)));
			layout2.addView(layout);
			container.addView(layout2);			
		}	
		// The heights used here are the ones stored by the last question or error view; if none
		// has been added yet they are 0, the threshold is negative, and the page always switches
		// to wrap-content.
		setWrapContent(context);
	}
	
	/**
	 * 
	 * <p>功能描述</p>闹钟设置View
	 * @param context
	 * @param time 闹钟时间点
	 * @param content 闹钟内容
	 * @param clock 闹钟实体类
	 */
	public void addAlarm(final Context context, 
			final String time, 
			final String content, 
			final Alarm clock) {
		// Taken before anything is added, so the receiver below keeps removing from this same page
		// even after newer pages exist.
		final LinearLayout linear = (LinearLayout)container.getChildAt(container.getChildCount() - 1);
		LinearLayout alarmSet = (LinearLayout) mLayoutInflater.inflate(R.layout.clock_view,container,false);
		TextView textTime = (TextView)alarmSet.findViewById(R.id.text_time);
		TextView textTip = (TextView)alarmSet.findViewById(R.id.text_tip);
		RelativeLayout reSet = (RelativeLayout)alarmSet.findViewById(R.id.re_set);
		final ToggleButton toggle_tip = (ToggleButton)alarmSet.findViewById(R.id.toggle_tip);
		textTime.setText(time.trim());
		// An empty or null content hides the tip line entirely rather than showing a blank row.
		if (!TextUtils.isEmpty(content)) {
			textTip.setText(content);
		}else {
			textTip.setVisibility(View.GONE);
		}
		
		// Tapping the settings area opens the full alarm list screen.
		reSet.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, MyAlarmActivity.class);
				context.startActivity(intent);
			}
		});
		
		toggle_tip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					
				// A change the user makes writes the database first, then schedules or cancels the
				// alarm, then updates the in-memory alarm so later toggles see its new state.
				if (!isBroad) {
					if (isChecked) {
						ContentValues values = new ContentValues();
						values.put("open", 1);
						dataBase.getReadableDatabase().update(DaemonConstants.databaseName, values, "alarm_id="+ clock.getAlarm_id(), null);
						// The stored set time is parsed as a long; a value that is not a whole
						// number throws here.
						mAlarmHelper.scheduleAlarm(Long.parseLong(clock.getSetTime()), clock.getAlarm_id(), clock.getType(), clock.getRepeat());
						clock.setOpen(1);
					}else {
						ContentValues values = new ContentValues();
						values.put("open", 0);
						dataBase.getReadableDatabase().update(DaemonConstants.databaseName, values, "alarm_id="+ clock.getAlarm_id(), null);
						mAlarmHelper.cancelAlarm(clock.getAlarm_id());	
						clock.setOpen(0);
					}									
				}
				
				isBroad = false;
			}
		});
		// The card is attached only when a page exists; the receiver below is registered either
		// way.
		if (container.getChildCount() > 0) {
			linear.addView(alarmSet);
		}	
		
		// One receiver serves two app broadcasts, both filtered by this alarm's id, so other
		// alarms' cards ignore them.
		BroadcastReceiver receiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context arg0, Intent intent) {
				String action = intent.getAction();
				switch (action) {
				case "broadcast_sms_content":
					int id = intent.getIntExtra("id", 0);
					if (id == clock.getAlarm_id()) {
						boolean open = intent.getBooleanExtra("open", false);		
						// Only a change of state calls the listener, which clears the flag.
						isBroad = open != toggle_tip.isChecked();
						if (open) {
							toggle_tip.setChecked(true);
						}else {
							toggle_tip.setChecked(false);
						}														
					}
					break;
				case "broadcast_alarm_delete":
					int id2 = intent.getIntExtra("id", 0);
					if (id2 == clock.getAlarm_id()) {
						// Removes the last two children of the page, which is the alarm card and
						// what sits just above it, then puts the end-of-reminder text in their
						// place.
						linear.removeViewAt(linear.getChildCount() - 1);
						linear.removeViewAt(linear.getChildCount() - 1);
						addAnswerView(context, "提醒结束", linear);
					}
					break;
				}
			}
		};
		
		//注册广播
		registerReceiver(context, receiver, "broadcast_sms_content");	
	    // The same receiver object is registered twice, once per action; the map keeps one entry
	    // for it, and one unregister call removes both filters.
	    registerReceiver(context, receiver, "broadcast_alarm_delete");	    
	    setWrapContent(context);
	}
	
	/**
	 * 
	 * <p>功能描述</p>Call View
	 * @param context
	 * @param mName 联系人姓名
	 * @param mNumber 号码
	 */
	public void addCallView(final Context context, String mName, final String mNumber) {
		// Targets the last page; with no page the card is built but not attached.
		addCallView(context, mName, mNumber, (LinearLayout) container.getChildAt(container.getChildCount() - 1));
	}
	
	private void addCallView(final Context context, String mName, final String mNumber, final LinearLayout linear) {
		LinearLayout callSet = (LinearLayout) mLayoutInflater.inflate(R.layout.call_view,container,false);	
		TextView textName = (TextView)callSet.findViewById(R.id.text_name);
		TextView textNum = (TextView)callSet.findViewById(R.id.text_num);
		final Button button = (Button)callSet.findViewById(R.id.button_cancle);
		textName.setText(mName);
		textNum.setText(mNumber);			
		if (linear != null) {
			linear.addView(callSet);
		}	
		// The page is re-measured after the card is in, because the card may push the page past
		// the visible height.
		setWrapContent(context, linear);
		// Counts down 5000 ms in steps of 1000 ms, updating the cancel button each tick and
		// dialing when it ends.
		final TimeCount time = new TimeCount(context,button, mNumber, linear, 5000, 1000);
		time.start();	
		button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancelling the timer first keeps onFinish from also dialing and removing the
				// same children.
				time.cancel();
				// Index 1 is removed twice: after the first removal the third child moves to index
				// 1, so the page keeps only its first child before the cancel text is added.
				linear.removeViewAt(1);
				linear.removeViewAt(1);
				addAnswerView(context, "电话已取消", linear);
				startTTS(context, "电话已取消");
			}		
		});		
	}
	
	
	/**
	 * 
	 * <p>功能描述</p>多条联系人显示View
	 * @param context
	 * @param mName 联系人姓名
	 * @param mInfoList 联系人列表
	 */
	public void addCallMoreView(final Context context, 
			final String mName, 
			final List<PhoneNumberInfo> mInfoList) {
		// The list is built from the given numbers; choosing a row replaces this card with a call
		// countdown for that number.
		final LinearLayout linear = (LinearLayout) container.getChildAt(container.getChildCount() - 1);
		LinearLayout layout = (LinearLayout) mLayoutInflater.inflate(R.layout.more_call_view, container, false);
		InnerListView list = (InnerListView) layout.findViewById(R.id.list_num);	
		list.setAdapter(new PhoneNumAdapter(context, mInfoList));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Drops the second and third children of the page, leaving the first, then adds
				// the now-calling text and the call card with its 5 s countdown.
				linear.removeViewAt(1);
				linear.removeViewAt(1);
				addAnswerView(context, getResources().getString(R.string.now_call) + mName, linear);
				addCallView(context, mName, mInfoList.get(position).getNumber(), linear);
				startTTS(context, getResources().getString(R.string.now_call)+ mName);
				setWrapContent(context, linear);
			}
		});
		
		if (container.getChildCount() > 0) {
			linear.addView(layout);
			setWrapContent(context);
		}
		setWrapContent(context);
	}
	
	/**
	 * 
	 * <p>功能描述</p>发短信显示View
	 * @param context
	 * @param mName 联系人名字
	 * @param mNum 联系人列表
	 * @param content 短信内容
	 */
	public void addSmsView(final Context context, 
			String mName, 
			final List<PhoneNumberInfo> mNum, 
			String content) {
		// The first entry fills the number field, so the list must hold at least one number.
		final LinearLayout linear = (LinearLayout) container.getChildAt(container.getChildCount() - 1);
		LinearLayout msgSet = (LinearLayout) mLayoutInflater.inflate(R.layout.msg_view,container,false);	
		 TextView textSmsName = (TextView)msgSet.findViewById(R.id.text_sms_name);
		 final TextView text_sms_num = (TextView)msgSet.findViewById(R.id.text_sms_num);
		 ImageView ima_select_tel = (ImageView)msgSet.findViewById(R.id.ima_select_tel);
		 ImageView ima_sms_vioce= (ImageView)msgSet.findViewById(R.id.ima_sms_vioce);

		 final EditText edit_sms_content = (EditText)msgSet.findViewById(R.id.edit_sms_content);
		 Button button_sms_send = (Button)msgSet.findViewById(R.id.button_sms_send);
		 textSmsName.setText(mName);
		 text_sms_num.setText(mNum.get(0).getNumber());

		// The cursor goes after the preset text so dictated text is appended at the end.
		if (content != null) {
		    edit_sms_content.setText(content);
			Editable editable = edit_sms_content.getText();
			Selection.setSelection(editable, editable.length());
		}
        // The number picker icon appears only when there is more than one number to choose from.
        if (mNum.size() == 1) {
        	ima_select_tel.setVisibility(View.GONE);
        }else {
        	ima_select_tel.setVisibility(View.VISIBLE);
        }
		if (container.getChildCount() > 0) {
			linear.addView(msgSet);
		}
		
		// Takes the first send or delivery report and unregisters itself right away, also dropping
		// out of the map so onDetachedFromWindow does not unregister it a second time.
		final BroadcastReceiver broadReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context arg0, Intent intent) {
				// One report per sending: the later delivery report is not taken.
				context.unregisterReceiver(this);
				receivers.remove(this);
				// Removes the page's second child before the result text is added below.
				linear.removeViewAt(1);
				try {
					// RESULT_OK reports success; any other result code, or an exception while
					// reading it, is shown and spoken as a failure.
					switch (getResultCode()) {
					case Activity.RESULT_OK:
						addAnswerView(context, "短信已发送成功", linear);
						startTTS(context, "短信已发送成功");
						break;
					default:
						addAnswerView(context, "短信发送失败", linear);
						startTTS(context, "短信发送失败");
						break;
					}
				} catch (Exception e) {
					addAnswerView(context, "短信发送失败", linear);
					startTTS(context, "短信发送失败");
				}
			}
		};
		
		button_sms_send.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
					// Blank content only shows a toast; nothing is sent or registered.
					if (!TextUtils.isEmpty(edit_sms_content.getText().toString())) {
					SmsManager smsManager = SmsManager.getDefault();
					try {
						Intent in = new Intent("broadcast_sms_send_actioin");
						Intent back = new Intent("broadcast_sms_delivered_action");
						// Two broadcast PendingIntents with request code 0 carry the send report
						// and the delivery report back to the receiver registered below.
						PendingIntent mPendingIntent = PendingIntent.getBroadcast(context, 0, in, 0);
						PendingIntent backIntent = PendingIntent.getBroadcast(context, 0, back, 0);
					    smsManager.sendTextMessage(text_sms_num.getText().toString(), 
								null, edit_sms_content.getText().toString(), mPendingIntent, backIntent);
					    // The report comes later on this thread; only a card that has sent listens for it.
					    registerReceiver(context, broadReceiver, "broadcast_sms_send_actioin");
					    registerReceiver(context, broadReceiver, "broadcast_sms_delivered_action");
					    // The message is also written into the phone's SMS store as sent, so it
					    // appears in the messaging history.
					    insertSMS(context, text_sms_num.getText().toString(), edit_sms_content.getText().toString());
					}catch (Exception e) {
						// If sending throws, the page's second child is replaced by the failure
						// text and nothing listens for a report.
						linear.removeViewAt(1);
						addAnswerView(context, "短信发送失败", linear);
						startTTS(context, "短信发送失败");
					}
							
				}else {
					Toast.makeText(context, "请输入短信内容", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		ima_sms_vioce.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tells the owner's handler to start voice recording; the recognized text comes
				// back through the broadcast handled below.
				Message message = new Message();
				message.what = DaemonConstants.MSG_SMS_RECORD_START;
				mHandler.sendMessage(message);
			}
		});
		
		// Appends each piece of recognized speech to the message body and then tells the handler
		// recording has produced its result.
		BroadcastReceiver receiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context arg0, Intent intent) {
				String action = intent.getAction();
				switch (action) {
				case "broadcast_sms_content":
					Bundle bundle = intent.getExtras();
					String content = bundle.getString("extra_recognize_text");
					if (content == null) { // 闹钟开关和修改的广播也用这个action，不带短信内容
						break;
					}
					if (!TextUtils.isEmpty(content.trim())) {
						edit_sms_content.setText(edit_sms_content.getText().toString() + content.trim());
						Editable editable = edit_sms_content.getText();
						Selection.setSelection(editable, editable.length());
					}
					// Sent even when the recognized text was blank, so the handler learns the
					// recording ended.
					Message message = new Message();
					message.what = DaemonConstants.MSG_SMS_RECORD_RESULT;
					mHandler.sendMessage(message);
					break;
				default:
					break;
				}	
				
			}
		};
		//注册广播
		registerReceiver(context, receiver, "broadcast_sms_content");	
		ima_select_tel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Choosing an entry in the dialog replaces the number shown on this card, and that
				// shown number is the one that gets sent to.
				showSmsDialog(context, text_sms_num, mNum);
			}
		});
		setWrapContent(context);						
	}
	
	/**
	 * 
	 * <p>功能描述</p>Wifi设置View
	 * @param context
	 * @param mOperands	 intents的内容，Wifi打开或者关闭
	 */
	public void addWifiView(final Context context, final String mOperands) {
		// toggle_switch1 is the on state, toggle_switch2 the off state and toggle_switch a pending
		// state shown between a tap and the system's confirming broadcast.
		LinearLayout wifiSet = (LinearLayout) mLayoutInflater.inflate(R.layout.function_set_view,container,false);	
		ImageView ima_set_icon = (ImageView)wifiSet.findViewById(R.id.ima_set_icon);
		TextView text_set_name = (TextView)wifiSet.findViewById(R.id.text_set_name);
		final ImageView toggle_switch = (ImageView) wifiSet.findViewById(R.id.toggle_switch);
		final ImageView toggle_switch1 = (ImageView) wifiSet.findViewById(R.id.toggle_switch1);
		final ImageView toggle_switch2 = (ImageView) wifiSet.findViewById(R.id.toggle_switch2);
		RelativeLayout re_function_set = (RelativeLayout) wifiSet.findViewById(R.id.re_function_set);	
		ima_set_icon.setImageResource(R.drawable.wifi);
		text_set_name.setText(context.getResources().getString(R.string.wifi));
		re_function_set.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
				context.startActivity(intent);
			}	
		});
		
		// Tapping the on image asks the device controller to close Wi-Fi and shows the pending
		// image until the disabled broadcast arrives.
		toggle_switch1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toggle_switch1.setVisibility(View.GONE);
				toggle_switch.setVisibility(View.VISIBLE);
				DeviceController.executeObjectAction(context, mOperands, "ACT_CLOSE");	
			}	
		});
		
		toggle_switch2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toggle_switch2.setVisibility(View.GONE);
				toggle_switch.setVisibility(View.VISIBLE);
				DeviceController.executeObjectAction(context, mOperands, "ACT_OPEN");	
			}	
		});
		
		// Only the final enabled and disabled states change the images; the enabling and disabling
		// states leave the pending image up.
		BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context arg0, Intent intent) {
				String action = intent.getAction();
				switch (action) {
				case WifiManager.WIFI_STATE_CHANGED_ACTION:
					 switch (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0)) {  
		             case WifiManager.WIFI_STATE_DISABLING:
		                     break;
		             case WifiManager.WIFI_STATE_DISABLED:
		            	 toggle_switch.setVisibility(View.GONE);
			             toggle_switch1.setVisibility(View.GONE);
			             toggle_switch2.setVisibility(View.VISIBLE);
		                     break;
		             case WifiManager.WIFI_STATE_ENABLING:
		                     break;
		             case WifiManager.WIFI_STATE_ENABLED:
		            	 toggle_switch.setVisibility(View.GONE);
			             toggle_switch2.setVisibility(View.GONE);
			             toggle_switch1.setVisibility(View.VISIBLE);
		            	 break;
		             default:
		            	 break;
					 }
					break;
				default:
					break;
				}
			}
			
		};
		// Registered before the card is attached, so the receiver stays registered even when there
		// is no page to show the card.
		registerReceiver(context, broadcastReceiver, WifiManager.WIFI_STATE_CHANGED_ACTION);
		if (container.getChildCount() > 0) {
			LinearLayout linear = (LinearLayout) container.getChildAt(container.getChildCount() - 1);	
			linear.addView(wifiSet);
		}							
		setWrapContent(context);					
	}
	
	/**
	 * 
	 * <p>功能描述</p>蓝牙设置View
	 * @param context
	 * @param mOperands	 intents的内容，蓝牙打开或者关闭
	 */
	public void addBluetoothView(final Context context, final String mOperands) {
		// Same three-image switch as the Wi-Fi card, driven by Bluetooth adapter state broadcasts.
		LinearLayout blutooth = (LinearLayout) mLayoutInflater.inflate(R.layout.function_set_view,container,false);	
		ImageView ima_set_icon = (ImageView)blutooth.findViewById(R.id.ima_set_icon);
		TextView text_set_name = (TextView)blutooth.findViewById(R.id.text_set_name);
		final ImageView toggle_switch = (ImageView) blutooth.findViewById(R.id.toggle_switch);
		final ImageView toggle_switch1 = (ImageView) blutooth.findViewById(R.id.toggle_switch1);
		final ImageView toggle_switch2 = (ImageView) blutooth.findViewById(R.id.toggle_switch2);
		RelativeLayout re_function_set = (RelativeLayout) blutooth.findViewById(R.id.re_function_set);	
		ima_set_icon.setImageResource(R.drawable.blutooth);
		text_set_name.setText(context.getResources().getString(R.string.blutooth));
		re_function_set.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
				context.startActivity(intent);
			}	
		});
		
		toggle_switch1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toggle_switch1.setVisibility(View.GONE);
				toggle_switch.setVisibility(View.VISIBLE);
				DeviceController.executeObjectAction(context, mOperands, "ACT_CLOSE");	
			}	
		});
		
		toggle_switch2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toggle_switch2.setVisibility(View.GONE);
				toggle_switch.setVisibility(View.VISIBLE);
				DeviceController.executeObjectAction(context, mOperands, "ACT_OPEN");	
			}	
		});
		
		BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context arg0, Intent intent) {
				String action = intent.getAction();
				switch (action) {
				case BluetoothAdapter.ACTION_STATE_CHANGED:
					 // Turning-on and turning-off states are ignored; only STATE_ON and STATE_OFF
					 // swap the images.
					 switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0)) { 
					 case BluetoothAdapter.STATE_TURNING_ON:
		                    break; 
		             case BluetoothAdapter.STATE_ON:
	            		 toggle_switch.setVisibility(View.GONE);
	            		 toggle_switch1.setVisibility(View.VISIBLE);
		            	 toggle_switch2.setVisibility(View.GONE);
	            		 break;
		             case BluetoothAdapter.STATE_TURNING_OFF:
		                     break;
		             case BluetoothAdapter.STATE_OFF:
		            	 toggle_switch.setVisibility(View.GONE);
		            	 toggle_switch2.setVisibility(View.VISIBLE);
		            	 toggle_switch1.setVisibility(View.GONE);
		                     break;
		             default:
		            	 break;
					 }
					break;
				default:
					break;
				}
			}
			
		};
		registerReceiver(context, broadcastReceiver, BluetoothAdapter.ACTION_STATE_CHANGED);
		if (container.getChildCount() > 0) {
			LinearLayout linear = (LinearLayout) container.getChildAt(container.getChildCount() - 1);	
			linear.addView(blutooth);
		}							
		setWrapContent(context);					
	}
	

	/**
	 * <p>功能描述</p>打开GPS设置View
	 * @param context
	 * @param mOperands	 intents的内容，GPS打开或者关闭
	 */
	public void addGpsView(final Context context, final String mOperands) {
		// Same three-image switch as the Wi-Fi card, for the GPS location provider.
		LinearLayout gpsView = (LinearLayout) mLayoutInflater.inflate(R.layout.function_set_view,container,false);	
		ImageView ima_set_icon = (ImageView)gpsView.findViewById(R.id.ima_set_icon);
		TextView text_set_name = (TextView)gpsView.findViewById(R.id.text_set_name);
		final ImageView toggle_switch = (ImageView) gpsView.findViewById(R.id.toggle_switch);
		final ImageView toggle_switch1 = (ImageView) gpsView.findViewById(R.id.toggle_switch1);
		final ImageView toggle_switch2 = (ImageView) gpsView.findViewById(R.id.toggle_switch2);
		RelativeLayout re_function_set = (RelativeLayout) gpsView.findViewById(R.id.re_function_set);	
		ima_set_icon.setImageResource(R.drawable.gps);
		text_set_name.setText(context.getResources().getString(R.string.gps));
		re_function_set.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS );
				context.startActivity(intent);
			}	
		});
		
		toggle_switch1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toggle_switch1.setVisibility(View.GONE);
				toggle_switch.setVisibility(View.VISIBLE);
				DeviceController.executeObjectAction(context, mOperands, "ACT_CLOSE");	
			}	
		});
		
		toggle_switch2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toggle_switch2.setVisibility(View.GONE);
				toggle_switch.setVisibility(View.VISIBLE);
				DeviceController.executeObjectAction(context, mOperands, "ACT_OPEN");				
			}	
		});
	
		BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context arg0, Intent intent) {
				String action = intent.getAction();
				switch (action) {
				case LocationManager.PROVIDERS_CHANGED_ACTION:
					// The provider-change broadcast does not say which provider changed, so the
					// GPS provider's state is queried each time.
					LocationManager locationManager = (LocationManager) context.getSystemService(
													Context.LOCATION_SERVICE);
					if (locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
						 toggle_switch.setVisibility(View.GONE);
		            	 toggle_switch1.setVisibility(View.VISIBLE);
		            	 toggle_switch2.setVisibility(View.GONE);
					}else {
						toggle_switch.setVisibility(View.GONE);
		            	toggle_switch2.setVisibility(View.VISIBLE);
		            	toggle_switch1.setVisibility(View.GONE);
					}
					
					break;
				default:
					break;
				}
			}
			
		};
		registerReceiver(context, broadcastReceiver, LocationManager.PROVIDERS_CHANGED_ACTION);
		
		if (container.getChildCount() > 0) {
			LinearLayout linear = (LinearLayout) container.getChildAt(container.getChildCount() - 1);	
			linear.addView(gpsView);
		}							
		setWrapContent(context);					
	}
	
	
	/**
	 * <p>功能描述</p>打开关闭飞行模式View
	 * @param context
	 * @param mOperands	 intents的内容，飞行模式打开或者关闭
	 */
	public void addAirplaneView(final Context context, final String mOperands) {
		// Same three-image switch as the Wi-Fi card, for airplane mode.
		LinearLayout airView = (LinearLayout) mLayoutInflater.inflate(R.layout.function_set_view,container,false);	
		ImageView ima_set_icon = (ImageView)airView.findViewById(R.id.ima_set_icon);
		TextView text_set_name = (TextView)airView.findViewById(R.id.text_set_name);
		final ImageView toggle_switch = (ImageView) airView.findViewById(R.id.toggle_switch);
		final ImageView toggle_switch1 = (ImageView) airView.findViewById(R.id.toggle_switch1);
		final ImageView toggle_switch2 = (ImageView) airView.findViewById(R.id.toggle_switch2);
		RelativeLayout re_function_set = (RelativeLayout) airView.findViewById(R.id.re_function_set);	
		ima_set_icon.setImageResource(R.drawable.air);
		text_set_name.setText(context.getResources().getString(R.string.air));
		re_function_set.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
				context.startActivity(intent);
			}	
		});
		
		toggle_switch1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toggle_switch1.setVisibility(View.GONE);
				toggle_switch.setVisibility(View.VISIBLE);
				DeviceController.executeObjectAction(context, mOperands, "ACT_CLOSE");	
			}	
		});
		
		toggle_switch2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toggle_switch2.setVisibility(View.GONE);
				toggle_switch.setVisibility(View.VISIBLE);
				DeviceController.executeObjectAction(context, mOperands, "ACT_OPEN");				
			}	
		});
	
		BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context arg0, Intent intent) {
				// The action is not checked; every received broadcast re-reads the airplane-mode
				// setting, where 1 means on.
				boolean isEnabled = Settings.System.getInt(
						context.getContentResolver(),
						Settings.System.AIRPLANE_MODE_ON, 0) == 1;
				if (isEnabled) {
					 toggle_switch.setVisibility(View.GONE);
	            	 toggle_switch1.setVisibility(View.VISIBLE);
	            	 toggle_switch2.setVisibility(View.GONE);
				}else {
					toggle_switch.setVisibility(View.GONE);
	            	toggle_switch2.setVisibility(View.VISIBLE);
	            	toggle_switch1.setVisibility(View.GONE);
				}
			}
			
		};
		
		// Listens for the service-state broadcast, after which the current setting decides the
		// images.
		registerReceiver(context, broadcastReceiver, "android.intent.action.SERVICE_STATE");
		if (container.getChildCount() > 0) {
			LinearLayout linear = (LinearLayout) container.getChildAt(container.getChildCount() - 1);	
			linear.addView(airView);
		}							
		setWrapContent(context);					
	}
	
	
	/**
	 * <p>功能描述</p>导航附近列表View
	 * @param context
	 * @param adapter Poi info Adapter
	 */
	public void addPoiView(Context context, BaseAdapter adapter) {
		// The list uses the caller's adapter as given; the card is attached only when a page
		// exists.
		LinearLayout layout = (LinearLayout) mLayoutInflater.inflate(R.layout.poi_view, container, false);	
		InnerListView innerlist = (InnerListView) layout.findViewById(R.id.lv_poi_info);
		innerlist.setAdapter(adapter);
		if (container.getChildCount() > 0) {
			LinearLayout linear = (LinearLayout) container.getChildAt(container.getChildCount() - 1);	
			linear.addView(layout);
		}
		setWrapContent(context);
		
	}
	
	public void addWebAnswerView(final Context context, String html) {
		// The page is captured now, so the re-measure after loading applies to this page even if
		// newer pages were added meanwhile.
		final LinearLayout linear = (LinearLayout) container.getChildAt(container.getChildCount() - 1);
		LinearLayout layout = (LinearLayout) mLayoutInflater.inflate(R.layout.web_anwser_view, container, false);	
		final InnerWebView webView = (InnerWebView) layout.findViewById(R.id.webview_result);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setBuiltInZoomControls(false);
		// On API 16 and later, scripts in file-based pages may not read other files or other
		// origins.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			webView.getSettings().setAllowFileAccessFromFileURLs(false);
			webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
		}
		// The answer HTML is loaded as data with a file base URL, so relative references resolve
		// against file paths.
		webView.loadDataWithBaseURL("file://", html, "text/html", "utf-8", null);
		if (container.getChildCount() > 0) {
			linear.addView(layout);
		}			
		webView.setWebViewClient(new WebViewClient() {
		
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {	
				Intent intent = new Intent();
				intent.setClass(context, WebActivity.class);
				intent.putExtra("url",url);
				context.startActivity(intent);
				return true;
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The page height is only known after loading, so the page is re-measured here.
				setWrapContent(context, linear);
			}		
		});
		
		// Media broadcasts pause, resume or destroy this web view; after destroy it is not used
		// again by this code.
		BroadcastReceiver receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context arg0, Intent intent) {
				String action = intent.getAction();
				switch (action) {
				case "broadcast_stop_media":
					webView.onPause();
					break;
				case "broadcast_destory_media":
					webView.destroy();
					break;
				case "broadcast_start_media":
					webView.onResume();
					break;
				default:
					break;
				}			
			}			
		};
		
		registerReceiver(context, receiver, "broadcast_stop_media");	
		registerReceiver(context, receiver, "broadcast_start_media");	
		registerReceiver(context, receiver, "broadcast_destory_media");		
	}

	public void addWebSiteView(final Context context, String html) {
		// Shows a spinning progress card first, then swaps in the loaded web page once it
		// finishes.
		final LinearLayout linear = (LinearLayout) container.getChildAt(container.getChildCount() - 1);
		LinearLayout layout = (LinearLayout) mLayoutInflater.inflate(R.layout.progress_view, container, false);	
		ImageView imageView1 = (ImageView) layout.findViewById(R.id.ima_main_voice_big);
		ImageView imageView2 = (ImageView) layout.findViewById(R.id.ima_main_voice_small);

		// Two images spin with linear interpolation, so the rotation speed stays constant.
		Animation animationRotate = AnimationUtils.loadAnimation(context, R.anim.my_rotate);
		// 设置插入器
		animationRotate.setInterpolator(new LinearInterpolator());  
		// 使用ImageView的startAnimation方法执行动画
		imageView1.startAnimation(animationRotate); 
		
		Animation animationRotate1 = AnimationUtils.loadAnimation(context, R.anim.my_rotate1);
		// 设置插入器
		animationRotate1.setInterpolator(new LinearInterpolator());  
		// 使用ImageView的startAnimation方法执行动画
		imageView2.startAnimation(animationRotate1); 
		
		if (container.getChildCount() > 0) {
			linear.addView(layout);
		}			
		// Inflated now but attached only in onPageFinished, so the page shows the spinner while
		// loading.
		final LinearLayout li = (LinearLayout) mLayoutInflater.inflate(R.layout.web_anwser_view, container, false);	
		final InnerWebView mWebView = (InnerWebView) li.findViewById(R.id.webview_result);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDatabaseEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.getSettings().setBuiltInZoomControls(false);
		// Wide viewport with overview mode scales the loaded page to fit the view's width.
		mWebView.getSettings().setUseWideViewPort(true);		
		mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.loadUrl(html);	
		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (linear != null) {
					// Removes the last child of the page, which is the spinner if nothing was
					// added after it, and puts the web content in its place.
					linear.removeViewAt(linear.getChildCount() - 1);
					linear.addView(li);
					setWrapContent(context, linear);
				}
			}		
		});
	}
	
	/**
	 * Re-measures the last page of the container; the private overload does nothing when there is
	 * none.
	 */
	public void setWrapContent(final Context context) {
		setWrapContent(context, (LinearLayout) container.getChildAt(container.getChildCount() - 1));
	}
	
	private void setWrapContent(final Context context, final LinearLayout linear) {
		if (linear != null) {
			// Delayed 500 ms so the new children have been measured; measuring at once would read
			// heights of 0.
			linear.postDelayed(new Runnable() {          
				@Override
				public void run() {
					// Adds the measured heights of all children on the page.
					int height = 0;
					for (int i = 0; i < linear.getChildCount(); i++) {
						height = height + linear.getChildAt(i).getMeasuredHeight();
					}
					// Threshold is screen minus bottom minus 44dp; with 1920, 200 and 44dp at 132
					// px, content of 1588 px or more switches the page to wrap-content so the
					// scroll view can show all of it.
					if (height >= mScreenHeight - mBottomHeight - AppUtils.dpToPx(context, 44)) {
						linear.setLayoutParams(new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT, 
								LinearLayout.LayoutParams.WRAP_CONTENT));
					}
				} 
		   },500);								
		}
	}
	
	/**
	 * Countdown behind the call card: each tick shows the seconds left on the cancel button, and
	 * the end replaces the card and places the call.
	 */
	class TimeCount extends CountDownTimer {
	
		Button mText;
		String mNum;
		Context mContext;
		LinearLayout mLinear;
		
		public TimeCount(Context context, Button text, String num, LinearLayout linear, long millisInFuture,
				long countDownInterval) {
			super(millisInFuture, countDownInterval);
			mText = text;
			mContext = context;
			mNum = num;
			mLinear = linear;
		}

		@Override
		public void onFinish() {
			// A direct call intent for the number, started only after the card has been replaced.
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mNum));
			intent.setAction(Intent.ACTION_CALL);
			// Same two removals at index 1 as the cancel path, leaving the page's first child
			// before the completed text.
			mLinear.removeViewAt(1);
			mLinear.removeViewAt(1);
			addAnswerView(mContext, "电话已完成", mLinear);
			startTTS(mContext,"电话已完成");
			mContext.startActivity(intent);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Seconds are found by integer division, so 4990 ms left shows 4 and 999 ms shows 0.
			mText.setText(mContext.getResources().getString(R.string.cancle) + "(" + millisUntilFinished / 1000 + ")");			
		}		
	}
	
	/**
	 * Every card registers through here so that the receiver and the context it was registered on
	 * are recorded together.
	 */
	private void registerReceiver(Context context, BroadcastReceiver receiver, String action) {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(action);
		// The app's own broadcasts are taken only from senders that hold its permission.
		context.registerReceiver(receiver, intentFilter,
				action.startsWith("broadcast_") ? DaemonConstants.PERMISSION_BROADCAST : null, null);
		// Registering a receiver a second time with another action replaces its map entry, so each
		// receiver is unregistered once.
		receivers.put(receiver, context);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Each receiver is unregistered on the context it was registered with; the map is then
		// cleared so a later detach does not unregister again.
		for (Map.Entry<BroadcastReceiver, Context> registered : receivers.entrySet()) {
			registered.getValue().unregisterReceiver(registered.getKey());
		}
		receivers.clear();
	}
	
	/**
	 * Writes one row to the system SMS provider with the current time in milliseconds as a string.
	 */
	private void insertSMS(Context context, String num, String content) {
        ContentValues values = new ContentValues();
        values.put("address", num);
        values.put("date", System.currentTimeMillis()+"");
        values.put("read", 1);
        values.put("status", -1);
        // Type 2 marks the row as a sent message, read 1 marks it as read, and status -1 means no
        // delivery status.
        values.put("type", 2);
        values.put("body", content);
         context.getContentResolver().insert(Uri.parse("content://sms"), values);
	}
	
	public void showSmsDialog(final Context context, final TextView text_sms_num, final List<PhoneNumberInfo> mNum) {
			final AlertDialog dlg = new AlertDialog.Builder(context).create();
			// The dialog is shown first so its own window content is created, and the popup layout
			// then replaces it.
			dlg.show();
			dlg.setCanceledOnTouchOutside(true);
			Window window = dlg.getWindow();
			// 设置窗口的内容页面,popup.xml文件中定义view内容
			window.setContentView(R.layout.popup);
			ListView list_pop = (ListView) window.findViewById(R.id.list_pop);
			list_pop.setAdapter(new PopAdapter(context, mNum));
			list_pop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,	int position, long id) {
					// Only the number on the card changes; the chosen number is used at the next
					// send.
					text_sms_num.setText(mNum.get(position).getNumber());
					dlg.cancel();	
				}
			});
	}
	
	/**
	 * Opens the record popup, which a touch outside does not close; no reference to the dialog is
	 * kept here.
	 */
	public void showRecordDialog(Context context,TextView textView) {
		AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		Window window = dialog.getWindow();
		window.setContentView(R.layout.recordpop);
	}
	
	/**
	 * <p>功能描述</p>语音播放服务
	 * @param context
	 * @param text 所播放的内容
	 */
	public void startTTS(Context context ,String text) {
		// The speech service receives the text in an extra under the play action, so each status
		// message is spoken as well as shown.
		Intent intent = new Intent();
		intent.putExtra("extra_tts_text", text);
		intent.setClass(context, USCUnderstanderService.class);
		intent.setAction("action_play_tts");
		context.startService(intent);
	}
	
	/**
	 * <p>功能描述</p>点击展开详情并换成向上箭头，再次点击收起并换成向下箭头
	 * @param header 点击区域
	 * @param detail 详情布局
	 * @param arrow 箭头图片
	 */
	public void setImageClick(RelativeLayout header, final LinearLayout detail,
			final ImageView arrow) {
		header.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only GONE counts as collapsed; any other visibility is treated as expanded and
				// collapses on tap.
				if (detail.getVisibility() == View.GONE) {
					detail.setVisibility(View.VISIBLE);
					arrow.setImageResource(R.drawable.arrow_up);	
				}else {
					detail.setVisibility(View.GONE);
					arrow.setImageResource(R.drawable.arrow_down);		
				}
			}
		});
	
	}
}
