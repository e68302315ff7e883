/*
 * Shows a three-page first-run guide in a ViewPager with a row of dot indicators; the last page's
 * button opens MainActivity and closes the guide. Pages are inflated from pageLayouts into the
 * list the adapter holds. The dots are the first children of the ll layout, each tagged with its
 * index; the disabled dot marks the current page. Both a swipe (onPageSelected) and a dot tap
 * (onClick) keep that dot in sync. Creating the screen stores "shared_firist_init" as true in the
 * "shared_daemon" preferences.
 */
package com.altemex.daemon.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.altemex.daemon.R;
import com.altemex.daemon.adapter.ViewPagerAdapter;

import java.util.ArrayList;

public class GuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
	private Button startButton;
	private ViewPager viewPager;
	private ArrayList<View> pageViews;
	private ViewPagerAdapter pagerAdapter;
	private ImageView[] indicators;
	private int currentPage;
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;

	/**
	 * The page count drives the pager, the dots and the range checks; the indicator layout must
	 * have at least this many children.
	 */
	private static final int[] pageLayouts = new int[] {
		R.layout.guide_first,
		R.layout.guide_second,
		R.layout.guide_three
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		initPager();
		populatePages();
	}

	private void initPager() {
		pageViews = new ArrayList<View>();
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		// The adapter is given the list while it is still empty; populatePages fills it before
		// setAdapter is called.
		pagerAdapter = new ViewPagerAdapter(pageViews);
	}

	private void populatePages() {
		for (int i = 0; i < pageLayouts.length; i++) {
			LinearLayout view = (LinearLayout) LayoutInflater.from(this)
					.inflate(pageLayouts[i], null);
			// Only the last page has the start button.
			if (i == (pageLayouts.length - 1)) {
				startButton = (Button) view.findViewById(R.id.button);
				startButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View clickedView) {
						Intent intent = new Intent();
						intent.setClass(GuideActivity.this, MainActivity.class);
						startActivity(intent);
						finish();
					}
				});
			}
			pageViews.add(view);
		}
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);
		initIndicators();

		// Written as soon as the guide opens, not when start is pressed, so leaving early still
		// sets the flag.
		prefs = getSharedPreferences("shared_daemon", MODE_PRIVATE);
		prefsEditor = prefs.edit();
		prefsEditor.putBoolean("shared_firist_init", true);
		prefsEditor.commit();
	}

	private void initIndicators() {
		LinearLayout indicatorLayout = (LinearLayout) findViewById(R.id.ll);
		indicators = new ImageView[pageLayouts.length];
		for (int i = 0; i < pageLayouts.length; i++) {
			indicators[i] = (ImageView) indicatorLayout.getChildAt(i);
			indicators[i].setEnabled(true);
			indicators[i].setOnClickListener(this);
			indicators[i].setTag(i);
		}
		currentPage = 0;
		indicators[currentPage].setEnabled(false);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		selectIndicator(position);
	}

	@Override
	public void onClick(View v) {
		// The tag is the dot's index, set in initIndicators.
		int pos = (Integer) v.getTag();
		goToPage(pos);
		// setCurrentItem also triggers onPageSelected; whichever selectIndicator call comes second
		// finds currentPage equal to pos and does nothing.
		selectIndicator(pos);
	}

	private void goToPage(int pos) {
		if (pos >= 0 && pos < pageLayouts.length) {
			viewPager.setCurrentItem(pos);
		}
	}

	/**
	 * Ignores an out-of-range index or the current page. Otherwise it disables the new dot and
	 * re-enables the old one; on page 0, tapping dot 2 disables dot 2, enables dot 0 and sets
	 * currentPage to 2.
	 */
	private void selectIndicator(int pos) {
		if (pos >= 0 && pos <= pageLayouts.length - 1 && currentPage != pos) {
			indicators[pos].setEnabled(false);
			indicators[currentPage].setEnabled(true);
			currentPage = pos;
		}
	}

}
