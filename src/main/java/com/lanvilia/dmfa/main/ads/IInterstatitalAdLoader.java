package com.lanvilia.dmfa.main.ads;

/**
 * getInterstatialView loads and shows the fullscreen ad itself. Lifecycle calls are forwarded
 * from the hosting activity.
 */
public interface IInterstatitalAdLoader {
    /**
     * It returns nothing because the loader shows the ad itself rather than handing back a view.
     */
    public void getInterstatialView();
    public void onPause();
    public void onResume();
    public void onDestroy();
}
