package com.lanvilia.dmfa.main.common;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Hides hidden entries (names starting with "."); files and folders are both kept.
 */
public class MyFileNameFilter implements FilenameFilter {

    @Override
    public boolean accept(File dir, String name) {
        // Only the name decides; dir is never looked at, so the filter behaves the same in any
        // folder.
        return !name.startsWith(".");
    }
}
