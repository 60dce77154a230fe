/*
 * Enum with a single constant, none.
 */
package com.lanvilia.dmfa.downloadmanager.structs;

public enum DownloadStartDataType {
    none
}
