package com.zalneria.frame.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A WebView set up to show pages inside the app: JavaScript on, and links open in this view
 * rather than in an outside browser.
 */
public class ALFWebView extends WebView {

    public ALFWebView(Context context) {
        super(context);
        init();
    }

    public ALFWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient());
    }
}
