/*
 * Runs one download on a background thread and reports its progress to the owning DownloadItem.
 * doInBackground first asks the server for bytes 0-1. When the Content-Range reply shows range
 * support and more than one part is set, it splits the file into byte ranges, starts a
 * PartDownloaderTask for each, then polls the owner's shared downloadedSizes and downloadedStatus
 * lists every 10 ms, restarting parts with status 2 until owner.completed is set. In every other
 * case it streams the whole response into the file itself. onProgressUpdate and onPostExecute turn
 * the owner's sizes into B/KB/MB/GB text and set the finished or stopped state.
 */
package com.lanvilia.dmfa.downloadmanager.tasks;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

import com.lanvilia.dmfa.downloadmanager.DownloadItem;
import com.lanvilia.dmfa.downloadmanager.structs.DownloadStatus;
import com.lanvilia.dmfa.main.common.Base64;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The Long result is the byte total of a single-stream download; the Long progress values are not
 * read by onProgressUpdate, which reads the owner instead.
 */
public class FirstDownloaderTask extends AsyncTask<String, Long, Long> {


    /**
     * Part tasks started by doInBackground, appended in start order; a restarted part replaces the
     * entry at its part index.
     */
    public  ArrayList<PartDownloaderTask> pdts = new ArrayList<PartDownloaderTask>();

    private URLConnection conexion;
    private String targetPath;

    /**
     * count is the length of the last read; total is the number of bytes written by a
     * single-stream branch, returned as the task result and published once more when an exception
     * is caught.
     */
    private long count = 0;
    private long total = 0;

    /**
     * Only a default, since the constructor always overwrites it with inBufferSize.
     */
    private int bufferSize              = Integer.parseInt("1024");
    /**
     * Number of parts to split into; 1 means a single stream, and the resume path is taken only
     * when the owner's downloadedSizes has exactly this many entries.
     */
    private int parallelDownloadParts;

    /**
     * Set when doInBackground catches any exception; onPostExecute then marks the download stopped
     * instead of finished.
     */
    private boolean isInterupted            = false;

    /**
     * The owner carries the URL, headers, target folder and name, fileSize, the per-part
     * downloadedSizes and downloadedStatus lists and the completed flag; it is passed to every
     * part task as well.
     */
    private DownloadItem owner              = null;

    public  FirstDownloaderTask(DownloadItem inOwner, int inBufferSize, int inParallelDownloadParts) {
        this.owner                      = inOwner;
        this.bufferSize                 = inBufferSize;
        this.parallelDownloadParts      = inParallelDownloadParts;
    }

    @SuppressLint("NewApi")
    @Override
    protected Long doInBackground(String... params) {
        // Cleared at each run so a failure in an earlier run does not mark this one stopped.
        isInterupted = false;
        try
        {
            URL url = new URL(this.owner.url);

            // A fresh start is taken unless saved progress exists for exactly
            // parallelDownloadParts parts; two saved entries with four parts set, for example,
            // starts over. With parallelDownloadParts below 1 neither inner branch runs and 0 is
            // returned.
            if(this.owner.downloadedSizes == null || this.owner.downloadedSizes.size() == 0 || this.owner.downloadedSizes.size() != parallelDownloadParts)
            {
                if(parallelDownloadParts == 1)
                {
                    conexion = url.openConnection();
                    conexion.setRequestProperty("Accept-Charset", "UTF-8");
                    // Each optional header is sent only when its value has more than one
                    // character, so a one-character value such as "." is never sent; auth goes out
                    // as Basic, encoded with the project's Base64 helper.
                    if(this.owner.cookie != null && this.owner.cookie.length() > 1)         conexion.setRequestProperty("Cookie", this.owner.cookie);
                    if(this.owner.userAgent != null && this.owner.userAgent.length() > 1)   conexion.setRequestProperty("User-Agent", this.owner.userAgent);
                    if(this.owner.referer != null && this.owner.referer.length() > 1)       conexion.setRequestProperty("Referer", this.owner.referer);
                    if(this.owner.auth != null && this.owner.auth.length() > 1)             conexion.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(this.owner.auth.getBytes(), 0));
                    conexion.connect();

                    // getContentLength gives -1 when the server sends no length; the size
                    // formatting then falls back to getTotalDownloadSize.
                    this.owner.fileSize = conexion.getContentLength();

                    BufferedInputStream input = new BufferedInputStream(conexion.getInputStream());
                    // Missing folders, parents included, are created before the file is opened.
                    File outputFolder = new File(this.owner.parentFolder);
                    if(!outputFolder.exists())
                        outputFolder.mkdirs();

                    this.targetPath = outputFolder + "/" + this.owner.fileName;
                    RandomAccessFile output = new RandomAccessFile(targetPath, "rw");
                    // Writing starts at offset 0 of a file cut to nothing, so no old bytes of a
                    // longer file of the same name stay beyond the new length.
                    output.seek(0);
                    output.setLength(0);

                    byte data[] = new byte[this.bufferSize];
                    // owner.sdCardPath is set to the target path before any byte is written.
                    this.owner.sdCardPath = this.targetPath;

                    total = 0;

                    // A single stream is tracked as part 0: one size entry and one status entry,
                    // replacing any saved progress.
                    this.owner.downloadedSizes.clear();
                    this.owner.downloadedSizes.add(total);

                    this.owner.downloadedStatus.clear();
                    this.owner.downloadedStatus.add(0);

                    // read returns -1 only at end of stream; each chunk is written at the current
                    // file position, so the file grows in order.
                    while ((count = input.read(data)) != -1) {
                        total += count;
                        output.write(data, 0, (int) count);

                        // publishing the progress....
                        this.owner.downloadedSizes.set(0, total);
                        publishProgress(total);


                        // Cancellation is checked after every chunk; on cancel the streams are
                        // closed and null is returned, and AsyncTask then calls onCancelled
                        // instead of onPostExecute, so neither finished nor stopped is set here.
                        if (isCancelled()) {
                            input.close();
                            output.close();
                            return null;
                        }
                    }

                    // Also covers a cancel that arrives during the read that ended the stream.
                    if (isCancelled()) {
                        input.close();
                        output.close();
                        return null;
                    }

                    this.owner.finishTime = System.currentTimeMillis();
                    // Each single-stream branch calls setCompleted(0). The parallel branches
                    // rely on the parts to mark completion.
                    this.owner.setCompleted(0);

                    input.close();
                    output.close();
                }
                else if(parallelDownloadParts > 1)
                {
                    // lets check if we can use Ranges for Parallel download
                    conexion = url.openConnection();
                    conexion.setRequestProperty("Accept-Charset", "UTF-8");
                    if(this.owner.cookie != null && this.owner.cookie.length() > 1)         conexion.setRequestProperty("Cookie", this.owner.cookie);
                    if(this.owner.userAgent != null && this.owner.userAgent.length() > 1)   conexion.setRequestProperty("User-Agent", this.owner.userAgent);
                    if(this.owner.referer != null && this.owner.referer.length() > 1)       conexion.setRequestProperty("Referer", this.owner.referer);
                    if(this.owner.auth != null && this.owner.auth.length() > 1)             conexion.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(this.owner.auth.getBytes(), 0));
                    conexion.setRequestProperty("Range", "bytes=0-1");  // give me only the first 2 bytes
                    conexion.connect();

                    // For a ranged reply the content length is the length of the returned slice,
                    // so 2 means the server honoured the request.
                    this.owner.fileSize = conexion.getContentLength();
                    // A reply of the form "bytes 0-1/<total>" is what marks range support, with
                    // the total after the last slash.
                    String rangeHeaderString = conexion.getHeaderField("Content-Range");
                    conexion.getHeaderField("Accept-Ranges");

                    if(rangeHeaderString == null && this.owner.fileSize > 2)
                    {
                        // The server ignored the range and sends the whole file: save this response as single thread download.
                        BufferedInputStream input = new BufferedInputStream(conexion.getInputStream());
                        File outputFolder = new File(this.owner.parentFolder);
                        if(!outputFolder.exists())
                            outputFolder.mkdirs();

                        // The body of this reply is the whole file, so it is written as is with no
                        // second request.
                        this.targetPath = outputFolder + "/" + this.owner.fileName;
                        RandomAccessFile output = new RandomAccessFile(targetPath, "rw");
                        output.seek(0);
                        output.setLength(0);

                        byte data[] = new byte[this.bufferSize];
                        this.owner.sdCardPath = this.targetPath;

                        total = 0;

                        this.owner.downloadedSizes.clear();
                        this.owner.downloadedSizes.add(total);

                        this.owner.downloadedStatus.clear();
                        this.owner.downloadedStatus.add(0);

                        while ((count = input.read(data)) != -1) {
                            total += count;
                            output.write(data, 0, (int) count);

                            // publishing the progress....
                            this.owner.downloadedSizes.set(0, total);
                            publishProgress(total);


                            if (isCancelled()) {
                                input.close();
                                output.close();
                                return null;
                            }
                        }

                        if (isCancelled()) {
                            input.close();
                            output.close();
                            return null;
                        }

                        this.owner.finishTime = System.currentTimeMillis();
                        this.owner.setCompleted(0);

                        input.close();
                        output.close();
                    }
                    else if(rangeHeaderString == null || !rangeHeaderString.toLowerCase(Locale.getDefault()).startsWith("bytes 0-1/") || this.owner.fileSize != 2)
                    {
                        //
                        // DOWNLOAD THE FILE AS SINGLE THREAD DOWNLOAD. /////////////////////////////
                        conexion = url.openConnection();
                        conexion.setRequestProperty("Accept-Charset", "UTF-8");
                        if(this.owner.cookie != null && this.owner.cookie.length() > 1)         conexion.setRequestProperty("Cookie", this.owner.cookie);
                        if(this.owner.userAgent != null && this.owner.userAgent.length() > 1)   conexion.setRequestProperty("User-Agent", this.owner.userAgent);
                        if(this.owner.referer != null && this.owner.referer.length() > 1)       conexion.setRequestProperty("Referer", this.owner.referer);
                        if(this.owner.auth != null && this.owner.auth.length() > 1)             conexion.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(this.owner.auth.getBytes(), 0));
                        conexion.connect();

                        this.owner.fileSize = conexion.getContentLength();

                        BufferedInputStream input = new BufferedInputStream(conexion.getInputStream());
                        File outputFolder = new File(this.owner.parentFolder);
                        if(!outputFolder.exists())
                            outputFolder.mkdirs();

                        this.targetPath = outputFolder + "/" + this.owner.fileName;
                        RandomAccessFile output = new RandomAccessFile(targetPath, "rw");
                        output.seek(0);
                        output.setLength(0);

                        byte data[] = new byte[this.bufferSize];
                        this.owner.sdCardPath = this.targetPath;

                        total = 0;

                        this.owner.downloadedSizes.clear();
                        this.owner.downloadedSizes.add(total);

                        this.owner.downloadedStatus.clear();
                        this.owner.downloadedStatus.add(0);

                        while ((count = input.read(data)) != -1) {
                            total += count;
                            output.write(data, 0, (int) count);

                            // publishing the progress....
                            this.owner.downloadedSizes.set(0, total);
                            publishProgress(total);


                            if (isCancelled()) {
                                input.close();
                                output.close();
                                return null;
                            }
                        }

                        if (isCancelled()) {
                            input.close();
                            output.close();
                            return null;
                        }

                        this.owner.finishTime = System.currentTimeMillis();
                        this.owner.setCompleted(0);

                        input.close();
                        output.close();
                    }
                    else if(rangeHeaderString.toLowerCase(Locale.getDefault()).startsWith("bytes 0-1/") && this.owner.fileSize == 2)
                    {
                        // The total comes from the text after the last slash, e.g. "bytes
                        // 0-1/1000" gives 1000; a total of * makes parseLong throw, and the task
                        // ends stopped.
                        this.owner.fileSize = Long.parseLong(rangeHeaderString.substring(rangeHeaderString.lastIndexOf('/') + 1));
                        // saved progress of another part count is dropped, so index i is part i
                        this.owner.downloadedSizes.clear();
                        this.owner.downloadedStatus.clear();
                        for(int i=0; i<parallelDownloadParts; i++)
                        {
                            // Each part spans fileSize/parts bytes widened by i on both sides,
                            // then clamped to 0..fileSize, so neighbours overlap. For 1000 bytes
                            // in 4 parts: part 0 is 0-250, part 1 is 249-501, part 2 is 498-752,
                            // and part 3 is 747-1003, cut to 1000.
                            long startPoint = this.owner.fileSize / parallelDownloadParts * i - i;
                            long endPoint = this.owner.fileSize / parallelDownloadParts * i + this.owner.fileSize / parallelDownloadParts + i;

                            if(startPoint<0)                    startPoint = 0;
                            if(endPoint>this.owner.fileSize)    endPoint = this.owner.fileSize;

                            // The lists get an entry at index i before part i is started.
                            this.owner.downloadedSizes.add(0L);
                            this.owner.downloadedStatus.add(0);

                            // 0 goes where the resume paths pass the part's saved downloadedSizes
                            // entry.
                            PartDownloaderTask pdt = new PartDownloaderTask(this.owner, i, bufferSize, 0, startPoint, endPoint);

                            // From Honeycomb on, plain execute runs AsyncTasks one after another,
                            // so the thread-pool executor is used to let the parts run at the same
                            // time; on older releases execute already uses a pool.
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
                                pdt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            else
                                pdt.execute();

                            // add the thread to the Arraylist
                            pdts.add(pdt);

                        }

                        File outputFolder = new File(this.owner.parentFolder);
                        if(!outputFolder.exists())
                            outputFolder.mkdirs();

                        this.targetPath = outputFolder + "/" + this.owner.fileName;
                        // A longer file of the same name from before is cut to the new length.
                        RandomAccessFile output = new RandomAccessFile(targetPath, "rw");
                        // The file is opened only to set its length to the reported total and is
                        // closed at once; the content is written by the part tasks.
                        output.setLength(this.owner.fileSize);
                        output.close();

                        // Polls until owner.completed is set; apart from that, only an exception,
                        // such as an InterruptedException from sleep, ends the loop.
                        while(!this.owner.completed) {

                            // The status list has parallelDownloadParts entries here, since both
                            // lists were rebuilt above.
                            for(int i=0; i<this.owner.downloadedStatus.size(); i++)
                            {
                                // restart the failed parts.
                                if(this.owner.downloadedStatus.get(i) == 2)
                                {
                                    // If this one failed, restart it.
                                    long startPoint = this.owner.fileSize / parallelDownloadParts * i - i;
                                    long endPoint = this.owner.fileSize / parallelDownloadParts * i + this.owner.fileSize / parallelDownloadParts + i;

                                    if (startPoint < 0) startPoint = 0;
                                    if (endPoint > this.owner.fileSize) endPoint = this.owner.fileSize;

                                    // A restart uses the same range as the first start and passes
                                    // the part's saved downloadedSizes entry.
                                    PartDownloaderTask pdt = new PartDownloaderTask(this.owner, i, bufferSize, this.owner.downloadedSizes.get(i), startPoint, endPoint);
                                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
                                        pdt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    else
                                        pdt.execute();

                                    // Index i matches part i here because the start loop added
                                    // every part in order.
                                    this.pdts.set(i, pdt);
                                    // cleared as in the resume loop below, so each failure starts one task
                                    this.owner.downloadedStatus.set(i, 0);

                                }
                            }

                            // The 10 ms sleep keeps the poll from spinning; the 0 published is not
                            // read, since progress comes from the owner.
                            Thread.sleep(10);

                            // publishing the progress.... every 10ms.
                            publishProgress((long) 0);
                        }
                    }
                }
            }
            else
            {
                // resume a download that was already started.
                total = this.owner.downloadedSizes.get(0);
                // total holds only part 0's saved count and is reset if the single-stream path
                // runs.
                conexion = url.openConnection();
                conexion.setRequestProperty("Accept-Charset", "UTF-8");
                if(this.owner.cookie != null && this.owner.cookie.length() > 1)         conexion.setRequestProperty("Cookie", this.owner.cookie);
                if(this.owner.userAgent != null && this.owner.userAgent.length() > 1)   conexion.setRequestProperty("User-Agent", this.owner.userAgent);
                if(this.owner.referer != null && this.owner.referer.length() > 1)       conexion.setRequestProperty("Referer", this.owner.referer);
                if(this.owner.auth != null && this.owner.auth.length() > 1)             conexion.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(this.owner.auth.getBytes(), 0));
                conexion.setRequestProperty("Range", "bytes=0-1");  // give me only the first 2 bytes
                conexion.connect();

                this.owner.fileSize = conexion.getContentLength();
                String rangeHeaderString = conexion.getHeaderField("Content-Range");
                conexion.getHeaderField("Accept-Ranges");

                // Without range support the saved parts cannot be resumed, so the whole file is
                // fetched again from byte 0 in one stream, and the per-part lists are rebuilt as
                // one entry.
                if(rangeHeaderString == null || !rangeHeaderString.toLowerCase(Locale.getDefault()).startsWith("bytes 0-1/") || this.owner.fileSize != 2)
                {
                    //
                    // DOWNLOAD THE FILE AS SINGLE THREAD DOWNLOAD. /////////////////////////////
                    conexion = url.openConnection();
                    conexion.setRequestProperty("Accept-Charset", "UTF-8");
                    if(this.owner.cookie != null && this.owner.cookie.length() > 1)         conexion.setRequestProperty("Cookie", this.owner.cookie);
                    if(this.owner.userAgent != null && this.owner.userAgent.length() > 1)   conexion.setRequestProperty("User-Agent", this.owner.userAgent);
                    if(this.owner.referer != null && this.owner.referer.length() > 1)       conexion.setRequestProperty("Referer", this.owner.referer);
                    if(this.owner.auth != null && this.owner.auth.length() > 1)             conexion.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(this.owner.auth.getBytes(), 0));
                    conexion.connect();
                    this.owner.fileSize = conexion.getContentLength();

                    BufferedInputStream input = new BufferedInputStream(conexion.getInputStream());
                    File outputFolder = new File(this.owner.parentFolder);
                    if(!outputFolder.exists())
                        outputFolder.mkdirs();

                    this.targetPath = outputFolder + "/" + this.owner.fileName;
                    RandomAccessFile output = new RandomAccessFile(targetPath, "rw");
                    output.seek(0);
                    output.setLength(0);

                    byte data[] = new byte[this.bufferSize];
                    this.owner.sdCardPath = this.targetPath;

                    total = 0;

                    this.owner.downloadedSizes.clear();
                    this.owner.downloadedSizes.add(total);

                    this.owner.downloadedStatus.clear();
                    this.owner.downloadedStatus.add(0);

                    while ((count = input.read(data)) != -1) {
                        total += count;
                        output.write(data, 0, (int) count);

                        // publishing the progress....
                        this.owner.downloadedSizes.set(0, total);
                        publishProgress(total);


                        if (isCancelled()) {
                            input.close();
                            output.close();
                            return null;
                        }
                    }

                    if (isCancelled()) {
                        input.close();
                        output.close();
                        return null;
                    }

                    this.owner.finishTime = System.currentTimeMillis();
                    this.owner.setCompleted(0);

                    input.close();
                    output.close();

                }
                else {
                    // The saved per-part entries are reused as they are; the outer check has
                    // already made sure there is one per part.
                    this.owner.fileSize = Long.parseLong(rangeHeaderString.substring(rangeHeaderString.lastIndexOf('/') + 1));
                    for (int i = 0; i < parallelDownloadParts; i++) {
                        // parts that are already finished are not started again.
                        if (this.owner.downloadedStatus.get(i) == 1)
                            continue;

                        // The same formula as on a fresh start, so each part resumes within the
                        // bounds it had before.
                        long startPoint = this.owner.fileSize / parallelDownloadParts * i - i;
                        long endPoint = this.owner.fileSize / parallelDownloadParts * i + this.owner.fileSize / parallelDownloadParts + i;

                        if (startPoint < 0) startPoint = 0;
                        if (endPoint > this.owner.fileSize) endPoint = this.owner.fileSize;

                        // Status goes back to 0 before the task starts, so a part saved with
                        // status 2 is not started a second time by the poll loop below.
                        this.owner.downloadedStatus.set(i, 0);
                        PartDownloaderTask pdt = new PartDownloaderTask(this.owner, i, bufferSize, this.owner.downloadedSizes.get(i), startPoint, endPoint);

                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
                            pdt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        else
                            pdt.execute();

                        // add the thread to the Arraylist
                        pdts.add(pdt);

                    }

                    // The same polling and restart loop as the fresh parallel path.
                    while (!this.owner.completed) {

                        for (int i = 0; i < this.owner.downloadedStatus.size(); i++) {
                            // restart the failed parts.
                            if (this.owner.downloadedStatus.get(i) == 2) {
                                // If this one failed, restart it.
                                long startPoint = this.owner.fileSize / parallelDownloadParts * i - i;
                                long endPoint = this.owner.fileSize / parallelDownloadParts * i + this.owner.fileSize / parallelDownloadParts + i;

                                if (startPoint < 0) startPoint = 0;
                                if (endPoint > this.owner.fileSize) endPoint = this.owner.fileSize;

                                PartDownloaderTask pdt = new PartDownloaderTask(this.owner, i, bufferSize, this.owner.downloadedSizes.get(i), startPoint, endPoint);
                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
                                    pdt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                else
                                    pdt.execute();

                                this.pdts.set(i, pdt);
                                // Cleared so the restarted part is not started again on the next
                                // poll.
                                this.owner.downloadedStatus.set(i, 0);
                            }
                        }

                        Thread.sleep(10);

                        // publishing the progress.... every 10ms.
                        publishProgress((long) 0);
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Any failure ends here, whether in connecting, parsing a header, writing or sleeping:
            // the stack trace is printed, the task is marked interrupted, and the bytes counted so
            // far are published before total is returned.
            e.printStackTrace();
            isInterupted = true;
            publishProgress(total);
        }
        return total;
    }

    @Override
    protected void onPostExecute(Long aLong) {
        // Runs on the UI thread only when the task was not cancelled.
        super.onPostExecute(aLong);

        // after finishing the task, write the file size.
        if(!isInterupted)  {

            // The final text shows only the whole size; 5,300,000 bytes, for example, becomes
            // 5175.8 KB, then 5.05 MB, and is shown as 5.0MB.
            float fileSize = this.owner.fileSize;
            // fileSize is negative when the server gave no length; the owner's downloaded total is
            // shown instead.
            if(fileSize < 0) fileSize = this.owner.getTotalDownloadSize();

            String sizeUnit = "B";
            if(fileSize > 1024) { fileSize = fileSize / (float)1024; sizeUnit = "KB"; }
            if(fileSize > 1024) { fileSize = fileSize / (float)1024; sizeUnit = "MB"; }
            if(fileSize > 1024) { fileSize = fileSize / (float)1024; sizeUnit = "GB"; }

            // Truncates to one decimal rather than rounding, so 5.09 becomes 5.0.
            fileSize = (int)(fileSize * (float) 10) / (float) 10;

            this.owner.progress = fileSize + sizeUnit;
            this.owner.updateView();

            this.owner.setStatus(DownloadStatus.finished);

            this.owner.updateViewFinished();

        }
        else {

            // Reached after any caught exception, including one in the parallel poll loop.
            this.owner.setStatus(DownloadStatus.stoped);
            this.owner.updateViewStopped();
        }
    }

    @Override
    protected void onProgressUpdate(Long... values) {

        // The published values are not read; both numbers come from the owner, so the poll loop
        // can publish 0 and still show the parts' progress.
        float downloadedSize = this.owner.getTotalDownloadSize();
        float fileSize = this.owner.fileSize;

        // With an unknown length both numbers are the downloaded sum, so the text reads like
        // 3.2/3.2MB.
        if(fileSize < 0)
        {
            fileSize = this.owner.getTotalDownloadSize();
            downloadedSize = fileSize;
        }

        String sizeUnit = "B";
        // The unit follows fileSize alone, and downloadedSize is divided by the same factor;
        // 2,621,440 of 5,242,880 bytes, for example, gives 2.5/5.0MB.
        if(fileSize > 1024) { downloadedSize = downloadedSize / (float)1024; fileSize = fileSize / (float)1024; sizeUnit = "KB"; }
        if(fileSize > 1024) { downloadedSize = downloadedSize / (float)1024; fileSize = fileSize / (float)1024; sizeUnit = "MB"; }
        if(fileSize > 1024) { downloadedSize = downloadedSize / (float)1024; fileSize = fileSize / (float)1024; sizeUnit = "GB"; }

        fileSize = (int)(fileSize * (float) 10) / (float) 10;
        // Both values are cut to one decimal without rounding before they are joined into the
        // progress text.
        downloadedSize = (int)(downloadedSize * (float) 10) / (float) 10;

        this.owner.progress = downloadedSize + "/" + fileSize + sizeUnit;
        this.owner.updateView();
    }
}
