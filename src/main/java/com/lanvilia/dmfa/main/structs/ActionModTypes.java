/*
 * Names one contextual action menu per case; the down... constants serve the downloads list and
 * the file... constants the file list.
 */
package com.lanvilia.dmfa.main.structs;

/**
 * Which contextual action menu is shown for the selected downloads or files.
 */
public enum ActionModTypes {
    downApkMenu,
    downImageMenu,
    downMusicMenu,
    downVideoMenu,
    downOtherMenu,
    downZipMenu,
    downContinuesMenu,
    downPausedMenu,
    downMultiFMenu,
    downMultiFMusicMenu,
    downMultiContinuesMenu,
    downMultiDownloadingMenu,
    downMultiMixedMenu,
    downMultiPausedMenu,

    /**
     * File menus start here, after the last downloads menu.
     */
    fileApkMenu,
    fileImageMenu,
    fileMultiFolderMenu,
    fileMultiMenu,
    fileMultiMixedMenu,
    fileMusicMenu,
    fileMultiMusicMenu,
    fileVideoMenu,
    fileOtherMenu,
    fileZipMenu,
    fileFolderMenu
}
