/*
 * WebView subclass whose three constructors only pass their arguments to WebView, adding no
 * behaviour of its own.
 */
package com.altemex.daemon.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class InnerWebView extends WebView {
    public InnerWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public InnerWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InnerWebView(Context context) {
        super(context);
    }

}
