/*
 * A ScrollView subclass that adds nothing beyond passing its three constructor arguments to
 * ScrollView.
 */
package com.altemex.daemon.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView base of the conversation view.
 */
public class OverScrollView extends ScrollView {

	public OverScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
