/*
 * Feeds a pager a fixed list of prebuilt page views: a page is added to the pager when needed, the
 * view itself serves as the page's key, and the view is removed again when the pager drops it.
 */
package com.altemex.daemon.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;

/**
 * 滑动适配器
 */
public class ViewPagerAdapter extends PagerAdapter{
	
	private ArrayList<View> views;
	
	public ViewPagerAdapter(ArrayList<View> views){
		this.views = views;
	}
	

	@Override
	public int getCount() {
		// A null list gives zero pages.
		return views != null ? views.size() : 0;
	}

	@Override
	public Object instantiateItem(View collection, int position) {
		((ViewPager) collection).addView(views.get(position), 0);
		return views.get(position);
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
	@Override
	public void destroyItem(View collection, int position, Object object) {
		((ViewPager) collection).removeView(views.get(position));
	}

}
