/*
 * Extends WebChromeClient and implements every listed MediaPlayer listener, but no callback does
 * any work. Requests to show or hide a custom view are ignored, onInfo reports events as unhandled
 * and onError reports errors as handled.
 */
package com.lanvilia.dmfa.browser;

import android.media.MediaPlayer;
import android.view.View;
import android.webkit.WebChromeClient;

public class MyWebChromeClient extends WebChromeClient implements MediaPlayer.OnInfoListener, MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnBufferingUpdateListener {
    @Override
    public void onHideCustomView() {
    }
    
    /**
     * The view and callback are dropped, so a page asking for a custom (for example fullscreen)
     * view gets none.
     */
    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
    }
    
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // false reports the info event as not handled.
        return false;
    }
    
    @Override
    public void onSeekComplete(MediaPlayer mp) {
    }
    
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning true marks the error handled, so MediaPlayer does not go on to call
        // onCompletion for it.
        return true;
    }
    
    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
    }
    
    @Override
    public void onCompletion(MediaPlayer mp) {
    }
    
    @Override
    public void onPrepared(MediaPlayer mp) {
    }
    
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
    }
    
}
