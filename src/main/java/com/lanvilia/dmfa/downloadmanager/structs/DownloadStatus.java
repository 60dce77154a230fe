package com.lanvilia.dmfa.downloadmanager.structs;

/**
 * State of one download. DownloadItem saves it by name and reads it back with valueOf, so the
 * names (the spelling "stoped" too) must stay as they are.
 */
public enum DownloadStatus {
    /**
     * Saved by name, not by ordinal, so reordering these constants keeps stored items readable.
     */
    awake,
    initialized,
    downloading,
    finished,
    stoped
}
