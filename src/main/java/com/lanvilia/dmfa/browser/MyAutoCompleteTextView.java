/*
 * Extends AutoCompleteTextView to keep its own filter threshold, so a value of 0 lets suggestions
 * filter on empty text. It also passes a back-key release, caught before the keyboard sees it, to
 * an optional IMySimpleCallBack.
 */
package com.lanvilia.dmfa.browser;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.AutoCompleteTextView;

public class MyAutoCompleteTextView extends AutoCompleteTextView {
    
    /**
     * Set only through setThreshold, clamped to 0 or more; read by enoughToFilter and
     * getThreshold.
     */
    private int myThreshold;
    public IMySimpleCallBack callBack;
    
    public MyAutoCompleteTextView(Context context) {
        super(context);
    }
    
    public MyAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public MyAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public MyAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
    
    @Override
    public void setThreshold(int threshold) {
        // A negative value becomes 0. super.setThreshold is not called, so only this field decides
        // filtering.
        if (threshold < 0) {
            threshold = 0;
        }
        myThreshold = threshold;
    }
    
    @Override
    public boolean enoughToFilter() {
        return getText().length() >= myThreshold;
    }
    
    @Override
    public int getThreshold() {
        return myThreshold;
    }
    
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        
        if ((event.getAction() == KeyEvent.ACTION_UP)) {
            // +++++++++++++++++ codice che serve per evitare di eseguire il codice due volte (DOWN - UP)
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // With a listener set, back is consumed and the keyboard never receives it;
                // without one, default handling runs.
                if (callBack != null) {
                    callBack.callBack(null);
                    return true;
                }
            }
        }
        
        return super.onKeyPreIme(keyCode, event);
    }
}
