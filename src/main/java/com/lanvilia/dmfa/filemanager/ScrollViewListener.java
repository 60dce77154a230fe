/*
 * Callback that receives the scrolled MyScrollView with its new and old scroll offsets.
 */
package com.lanvilia.dmfa.filemanager;

public interface ScrollViewListener {
    void onScrollChanged(MyScrollView view, int x, int y, int oldX, int oldY);
}
