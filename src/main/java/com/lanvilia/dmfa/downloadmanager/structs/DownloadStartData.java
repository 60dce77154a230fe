/*
 * Holds the values needed to start one download and turns lists of them into one string and back.
 * Serialize joins nine fields with the #dsdv# separator, and MassSerialize joins whole records
 * with #dsdl#. MassDeSerialize splits on #dsdl# and hands each piece to Deserialize, which reads
 * the fields back by position in the same order Serialize wrote them.
 */
package com.lanvilia.dmfa.downloadmanager.structs;

import com.lanvilia.dmfa.filemanager.structs.FileTypes;

import java.util.ArrayList;

public class DownloadStartData {

    public String url               = null;
    public String fileName          = null;
    public FileTypes fileType       = null;
    public String cookie            = null;
    public String auth              = null;
    public String referer           = null;
    public String userAgent         = null;
    public long fileSize            = 0;
    public DownloadStartDataType type = DownloadStartDataType.none;
    public int status                = 0;

    @Override
    public String toString() {
        return fileName + " (" + url + ")";
    }

    /**
     * Returns an empty list for null or empty input; otherwise it adds one object per #dsdl#
     * piece, even when a piece is too short for Deserialize to fill its fields.
     */
    public static ArrayList<DownloadStartData> MassDeSerialize(String massSerializedObj) {
        ArrayList<DownloadStartData> result = new ArrayList<DownloadStartData>();

        if(massSerializedObj == null || massSerializedObj.equals(""))
            return result;

        String[] parts = massSerializedObj.split("#dsdl#");
        for (int i = 0; i < parts.length; i++)
        {
            DownloadStartData d = new DownloadStartData();
            d.Deserialize(parts[i]);
            result.add(d);
        }
        return result;
    }

    public void Deserialize(String serializedObj)
    {
        // Serialize ends with a separator and String.split drops the trailing empty piece, so a
        // full record gives exactly nine parts; with fewer parts the object keeps its default
        // values.
        String[] parts = serializedObj.split("#dsdv#");

        if(parts.length < 9)
            return;

        this.url        = parts[0];
        this.fileName   = parts[1];
        // The type text must match a FileTypes constant name, and parts 3 and 8 must be numbers,
        // or valueOf or parseInt throws.
        this.fileType   = FileTypes.valueOf(parts[2]);
        this.fileSize   = Long.parseLong(parts[3]);
        this.cookie     = parts[4];
        this.userAgent  = parts[5];
        this.auth       = parts[6];
        this.referer    = parts[7];
        this.status     = Integer.parseInt(parts[8]);
    }

    /**
     * The separator goes only between records, so a single record has none and an empty list gives
     * the empty string.
     */
    public static String MassSerialize(ArrayList<DownloadStartData> inDownloadStartDatas) {
        String result = "";
        for (int i = 0; i < inDownloadStartDatas.size(); i++)
        {
            DownloadStartData dsd = inDownloadStartDatas.get(i);
            result += dsd.Serialize();
            if(i + 1 < inDownloadStartDatas.size()) result += "#dsdl#";
        }
        return result;
    }

    public String Serialize()
    {
        String result = "";

        // Null or empty cookie, userAgent and auth are replaced by "." on this object itself, not
        // only in the output.
        if(cookie == null || cookie.length() < 1)
            cookie = ".";

        if(userAgent == null || userAgent.length() < 1)
            userAgent = ".";

        if(auth == null || auth.length() < 1)
            auth = ".";

        // The field order here must match the indexes read in Deserialize, and no value may
        // contain either separator text.
        result += url + "#dsdv#";
        result += fileName + "#dsdv#";
        result += fileType + "#dsdv#";
        result += fileSize + "#dsdv#";

        result += cookie + "#dsdv#";
        result += userAgent + "#dsdv#";
        result += auth + "#dsdv#";

        result += referer + "#dsdv#";
        result += status + "#dsdv#";

        return result;
    }
}
