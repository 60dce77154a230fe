/*
 * Extracts a zip archive, given as the first parameter, into a new folder beside it off the UI
 * thread, and toasts the folder path once every entry has been read. doInBackground writes each
 * entry under that folder and records the folder in extractedFolder. onPostExecute, which runs
 * afterwards on the UI thread, reads that field to decide whether to toast.
 */
package com.lanvilia.dmfa.filemanager.tools;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import idm.full.downloader.download.manager.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUnpacker extends AsyncTask<String, Long, Long> {
    private Context cntxt;
    private String extractedFolder = "";

    public ZipUnpacker(Context cntxt) {
        this.cntxt = cntxt;
    }

    @Override
    protected Long doInBackground(String... params) {
        String fileLocation = params[0];

        File file = new File(fileLocation);
        // The folder name is the archive name up to its first dot, so "photos.2021.zip" in
        // /sdcard/Download unpacks into /sdcard/Download/photos.
        String newFolder = file.getParent() + "/" + file.getName().substring(0, file.getName().indexOf('.'));
        File theDir = new File(newFolder);
        theDir.mkdirs();
        try {
            // The trailing separator keeps a sibling whose name starts the same, such as
            // .../photos2/x, from passing the startsWith check for .../photos.
            String targetRoot = theDir.getCanonicalPath() + File.separator;
            FileInputStream inputStream = new FileInputStream(fileLocation);
            ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(inputStream));
            ZipEntry zipEntry = null;
            byte[] buffer = new byte[1024];
            int count = 0;
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                String fileName = zipEntry.getName();
                // skip entries that would be written outside the target folder
                if (!new File(newFolder + "/" + fileName).getCanonicalPath().startsWith(targetRoot)) {
                    continue;
                }
                if (zipEntry.isDirectory()) {
                    File folder = new File(newFolder + "/" + fileName);
                    folder.mkdirs();
                } else {
                    // An archive may list its files without folder entries, so the parents are made here.
                    new File(newFolder + "/" + fileName).getParentFile().mkdirs();
                    FileOutputStream outputStream = new FileOutputStream(newFolder + "/" + fileName);
                    // read returns -1 at the end of the current entry, not of the whole archive,
                    // so this loop copies exactly one file.
                    while ((count = zipInputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, count);
                    }
                    outputStream.close();
                    zipInputStream.closeEntry();
                }
            }
            // Reached only if no IOException occurred, so a failed extraction leaves the field
            // empty and no toast appears.
            extractedFolder = newFolder;
            zipInputStream.close();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Long result) {
        if (!extractedFolder.equals(""))
            Toast.makeText(cntxt,cntxt.getResources().getString(R.string.file_unzip) + " : " + extractedFolder,Toast.LENGTH_LONG).show();
        super.onPostExecute(result);
    }
}
