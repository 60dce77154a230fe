/*
 * Implements the fullscreen ad contract with empty bodies, so nothing is loaded or shown.
 */
package com.lanvilia.dmfa.main.ads;

/**
 * No fullscreen ad: every call does nothing.
 */
public class InterstatitalEmptyAdLoader implements IInterstatitalAdLoader {

    public InterstatitalEmptyAdLoader() { }

    /**
     * The hosting screen is left unchanged and needs no network.
     */
    @Override
    public void getInterstatialView() { }

    @Override
    public void onPause() { }

    @Override
    public void onResume() { }

    @Override
    public void onDestroy() { }
}
