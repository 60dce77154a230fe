package com.lanvilia.dmfa.browser;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class MyWebView extends WebView {
	
	public MyWebView(Context context) {
		super(context);
		init(context);
	}
	
	@SuppressLint("NewApi")
	private void init(Context con) {
	    WebSettings settings = this.getSettings();
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setGeolocationEnabled(true);
        settings.setGeolocationDatabasePath(con.getFilesDir().getPath() + "/databases/");        
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setLightTouchEnabled(true);
        settings.setSupportMultipleWindows(false);
        settings.setSavePassword(true);
        settings.setSaveFormData(true);

        settings.setDatabasePath(con.getFilesDir().getPath() + "/databases/");
        settings.setAppCachePath(con.getFilesDir().getPath() + "/cache/");
        settings.setAppCacheMaxSize(1024 * 1024 * 8);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setAllowFileAccess(true);
    	    
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO && Build.VERSION.SDK_INT < 17) {    		
    		// Plugin state is only set below API level 17.
    		settings.setPluginState(WebSettings.PluginState.ON);    		
    	}
	}

	public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

	public MyWebView(Context context, AttributeSet attrs,
			int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
	
	@Override
	public void loadUrl(String url) {
		if(!url.contains("youtube"))
			super.loadUrl(url);
	}
}
