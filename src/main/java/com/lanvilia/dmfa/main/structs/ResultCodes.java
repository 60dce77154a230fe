package com.lanvilia.dmfa.main.structs;

/**
 * defines return codes for activity result methods 
 */
public class ResultCodes {
    /**
     * method result values for file chooser access 
     */
    public static final int FILECHOOSER_RESULTCODE=10001;
    /**
     * method result values for link/media share
     */
    public static final int LINKSHARE_RESULTCODE=10002;
    /**
     * method result values for application choice
     */
    public static final int OPENWITH_RESULTCODE=10003;
    /**
     * method result values for download dialog
     */
    public static final int DOWNLOADDIALOG_RESULTCODE=10004;
    /**
     * method result values for voice search
     */
    public static final int SPEECHSEARCH_RESULTCODE=10005;
    /**
     * method result values for destination folder choice
     */
    public static final int FOLDERPICK_RESULTCODE=10006;
    /**
     * method result values for video
     */
    public static final int VIDEOPLAYBACK_RESULTCODE=10007;
    /**
     * method result values for favorites/wallpaper choice
     */
    public static final int SETIMAGE_RESULTCODE=10008;
    /**
     * method result values for file share
     */
    public static final int SHAREFILE_RESULTCODE=10009;
    /**
     * method result values for options
     */
    public static final int OPTIONS_RESULTCODE = 10010;
    /**
     * method result values for google play
     */
    public static final int GOOGLEPLAY_RESULTCODE = 10011;
    /**
     * method result values for address bar
     */
    public static final int ADDRESSBAR_RESULTCODE = 10012;
}
