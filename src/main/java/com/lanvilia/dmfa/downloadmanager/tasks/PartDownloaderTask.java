/*
 * Downloads one byte range of a remote file and writes it at that range's offset in a file shared
 * with other parts, as an AsyncTask run off the main thread. The owning DownloadItem supplies the
 * URL, optional cookie, user agent, referer and basic-auth values, the target folder and file
 * name. The constructor fixes the range, then doInBackground requests it, seeks the file to the
 * resume point and copies bytes until the range end. Progress goes into owner.downloadedSizes at
 * this part's downloaderId index, and the outcome is reported through owner.setCompleted or
 * owner.setInterupted with the same index.
 */
package com.lanvilia.dmfa.downloadmanager.tasks;

import android.os.AsyncTask;

import com.lanvilia.dmfa.downloadmanager.DownloadItem;
import com.lanvilia.dmfa.main.common.Base64;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;

public	class PartDownloaderTask extends AsyncTask <String, Long, Long> {


    private DownloadItem    owner;

    /**
     * Length of the most recent chunk, after it is clipped to the range end.
     */
    private long count=0;
    private long startPos=0;
    private long currPos=0;
    /**
     * Inclusive last byte of the range: the Range header sends it as is, and the copy loop stops
     * after writing byte endPos.
     */
    private long endPos=0;
    private int downloaderId=0;
    /**
     * Replaced by the constructor's bufferSize, which sets the size of the read buffer.
     */
    private int bufferSize = Integer.parseInt("1024");

    private long	 	startTime;
    private long	 	downloadSpeed;

    public PartDownloaderTask (DownloadItem owner, int downloaderId, int bufferSize, long alreadyDownloaded, long startPos, long endPos) {
        super();
        this.owner			= owner;
        this.downloaderId 	= downloaderId;
        this.bufferSize 	= bufferSize;
        this.startPos 		= startPos;
        this.endPos 		= endPos;
        // The write position resumes after bytes this part already holds: with startPos 1000 and
        // alreadyDownloaded 250, the request and the seek both begin at 1250.
        this.currPos 		= startPos + alreadyDownloaded;
    }

    private URLConnection 	conexion;
    private String 			targetPath;
    private boolean 			isInterupted = false;
    @Override
    protected Long doInBackground(String... params) {

        // Reset so that a task run again does not keep the flag from an earlier failure.
        this.isInterupted=false;
        try {
            URL url = new URL(owner.url);
            conexion = url.openConnection();
            conexion.setRequestProperty("Accept-Charset", "UTF-8");
            // setting cookies
            if (owner.cookie != null  &&  owner.cookie.length() > 1) {
                conexion.setRequestProperty("Cookie",    owner.cookie); 			 }
            // setting user-agent
            if (owner.userAgent != null  &&  owner.userAgent.length() > 1) {
                conexion.setRequestProperty("User-Agent",    owner.userAgent);	 }
            // setting referer
            if (owner.referer != null  && owner.referer.length() > 1) {
                conexion.setRequestProperty("Referer", owner.referer);
            }
            // Basic Authentication
            if (owner.auth != null  &&  owner.auth.length() > 1) {
                conexion.setRequestProperty("Authorization", 	"Basic " + Base64.encodeToString(owner.auth.getBytes(), 0));
            }

            // request only this part's byte range
            conexion.setRequestProperty("Range", "bytes="+this.currPos+"-" + endPos);
            conexion.connect();

            InputStream 		input  = new BufferedInputStream(conexion.getInputStream());
            RandomAccessFile 	output = null;
            File folder=new File(owner.parentFolder);
            if (!folder.exists()) {
                folder.mkdirs();
            }

            targetPath=folder + "/" + owner.fileName;
            // Canonical paths resolve ".." and links, so a file name that would land outside the
            // folder ends the part as interrupted before any file is opened.
            if (!isInsideFolder(folder, this.targetPath)) {
                this.isInterupted=true;
                input.close();
                owner.setInterupted(this.downloaderId);
                return null;
            }
            try {
                // Mode "rw" creates the file if it is absent and keeps bytes other parts have
                // already written at other offsets.
                output = new RandomAccessFile( this.targetPath, "rw");
            } catch (FileNotFoundException e) {
                this.isInterupted=true;
                input.close();
                owner.setInterupted(this.downloaderId);
                return null;
            }
            output.seek(currPos);
            owner.sdCardPath = this.targetPath;
            // A server that ignores the range answers with the whole file from byte 0: the bytes
            // before this part are passed over, and the loop stops at this part's end.
            long skipped = conexion.getHeaderField("Content-Range") == null ? 0 : currPos;
            // One byte is read first so a stream that ends stops the loop, and skip may move less
            // than asked, so it repeats: with currPos 1250, read 1 and skip(1249) returning 800
            // gives 801, then read 1 and skip(448) covers the rest.
            while (skipped < currPos && input.read() != -1)
                skipped += 1 + input.skip(currPos - skipped - 1);

            byte data[] = new byte[this.bufferSize];

            startTime =     java.util.Calendar.getInstance().getTimeInMillis();
            long lastTime=  startTime;
            downloadSpeed=  0;
            while((count = input.read(data)) != -1){
                // Clips the chunk to what is left of the range: with endPos 1999, currPos 1950 and
                // 1024 bytes read, 50 are written, and the next pass gets 0 and breaks.
                if ((count = Math.min(count, endPos + 1 - currPos)) <= 0)
                    break;
                currPos += count;
                output.write(data,0, (int)count);

                // lastTime stays at startTime, so once more than 10 ms have passed the shared size
                // is updated after every chunk.
                if(lastTime + 10<java.util.Calendar.getInstance().getTimeInMillis() ){

                    // The stored value is bytes done by this part, counted from startPos and
                    // including bytes resumed through alreadyDownloaded.
                    owner.downloadedSizes.set(this.downloaderId, currPos - startPos );
                }
                // Cancellation is checked after each chunk, so at most one buffer is written after
                // cancel before both streams close.
                if (isCancelled() ) {
                    this.isInterupted=true;
                    input.close();output.close();
                    owner.setInterupted(this.downloaderId);
                    return null;
                }

            }
            if (isCancelled()){
                this.isInterupted=true;
                input.close();output.close();
                owner.setInterupted(this.downloaderId);
                return null;
            }
            input.close();
            output.close();
            owner.setCompleted(this.downloaderId);
        } catch (Exception e) {
            e.printStackTrace();
            this.isInterupted=true;
            publishProgress(this.currPos);
            owner.setInterupted(this.downloaderId);
            return this.currPos;
        }
        return this.currPos;
    }

    /**
     * Appending the separator stops a sibling sharing the prefix from matching: base /a/dl accepts
     * /a/dl/x but not /a/dl2/x.
     */
    private static boolean isInsideFolder(File folder, String path) throws IOException {
        String base = folder.getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.startsWith(prefix);
    }

}
