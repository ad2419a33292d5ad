/*
 * A WebView subclass whose three constructors each hand their arguments to WebView, then run one
 * shared setup that prefixes the user agent, enables JavaScript and attaches page and chrome
 * clients built from this view and its context.
 */
package com.prisania.easiwaycommon.Util;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class EasiWebView extends WebView {

    public EasiWebView(Context context) {
        super(context);
        // Setup follows super because Java requires the superclass constructor first, so
        // getSettings acts on a fully built view.
        configureWebView(context);
    }

    public EasiWebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        configureWebView(context);
    }

    public EasiWebView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        configureWebView(context);
    }

    private void configureWebView(Context context) {
        // prefix the default user agent with the app identifier and version
        String userAgent = "com.prisania.easiway.android/1.2.10/" + getSettings().getUserAgentString();
        // The prefix is joined to whatever agent string the settings hold at this moment.
        getSettings().setUserAgentString(userAgent);
        this.getSettings().setJavaScriptEnabled(true);
        this.setWebViewClient(new PageViewClient(this, context));
        this.setWebChromeClient(new ChromeViewClient(this, context));
    }
}
