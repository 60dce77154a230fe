package com.lanvilia.dmfa.filemanager.tools;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.lanvilia.dmfa.main.structs.ADDef;

import idm.full.downloader.download.manager.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.HashSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zips the given file paths into one archive in the given folder, off the UI thread, and toasts
 * the archive path when done.
 */
public class ZipPacker extends AsyncTask<String, Long, Long> {
    private Context cntxt;
    private int BUFFER = 2048;
    private String zipFilePath="";
    private String targetFolder = ADDef.DEFLT_DOWNLOAD_ROOT_DOWNLOAD_FOLDER_;
    public ZipPacker(Context cntxt,String targetFolder) {
        this.cntxt = cntxt;
        this.targetFolder=targetFolder;
    }

    @Override
    protected Long doInBackground(String... paths) {

        BufferedInputStream origin = null;
        if (paths.length > 0) {
            File zipDir = new File(targetFolder);
            if (!zipDir.exists()) {
                zipDir.mkdirs();
            }
            Calendar calendar = Calendar.getInstance();
            // Calendar.MONTH is zero-based and parts are not zero-padded, so 2024-03-05 14:07:09
            // with 3 files gives "ZipPack_202425_2793_.zip"; HOUR is the 12-hour field.
            zipFilePath = targetFolder + "/ZipPack_" + calendar.get(Calendar.YEAR) + "" + calendar.get(Calendar.MONTH) + "" + calendar.get(Calendar.DAY_OF_MONTH) + "_" + calendar.get(Calendar.HOUR) + "" + calendar.get(Calendar.MINUTE) + "" + calendar.get(Calendar.SECOND) + paths.length + "_.zip";
            try {
                FileOutputStream dest = new FileOutputStream(zipFilePath);
                ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));
                byte data[] = new byte[BUFFER];
                HashSet<String> entryNames = new HashSet<String>();

                for (int i = 0; i < paths.length; i++) {
                    // a folder's own path (the folder zip lists it after its files) has no bytes to read
                    if (new File(paths[i]).isDirectory()) continue;
                    FileInputStream fi = new FileInputStream(paths[i]);
                    origin = new BufferedInputStream(fi, BUFFER);

                    // Only the last path segment is kept as the entry name; a name already taken by a
                    // file of another folder gets a number in front, e.g. "1_notes.txt".
                    String fileName = paths[i].substring(paths[i].lastIndexOf("/") + 1);
                    String entryName = fileName;
                    for (int n = 1; !entryNames.add(entryName); n++)
                        entryName = n + "_" + fileName;
                    ZipEntry entry = new ZipEntry(entryName);
                    out.putNextEntry(entry);
                    int count;

                    while ((count = origin.read(data, 0, BUFFER)) != -1) {
                        out.write(data, 0, count);
                    }
                    origin.close();
                }

                out.close();
            } catch (Exception e) {
                e.printStackTrace();
                // no toast for an archive that failed
                zipFilePath = "";
            }
        }
        // The result is always null; completion is signalled through zipFilePath instead.
        return null;

    }

    @Override
    protected void onPostExecute(Long result) {
        // Empty when no paths were passed or the packing failed.
        if (!zipFilePath.equals(""))
            Toast.makeText(cntxt,cntxt.getResources().getString(R.string.file_zip) + " : " + zipFilePath,Toast.LENGTH_LONG).show();
        super.onPostExecute(result);
    }
}
