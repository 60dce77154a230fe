/*
 * A list row for one download that shows the file name, a status-and-size label, a file-type icon
 * and up to eight bars that together draw per-segment progress. Callers fill it with SetParameters
 * for an active download or SetParametersFinished for a completed one, and both end in
 * SetProgress. SetProgress hides the bars and switches the name colour at 100 percent; otherwise
 * it sizes each bar from the container's measured width. SetParametersFinished stores the path,
 * thumbnail folder and type that updateThumbImage later combines with getPathHash to find a cached
 * PNG, so it must be called first. SetCollapsed and SetExpanded swap the row background.
 */
package com.lanvilia.dmfa.downloadmanager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvilia.dmfa.downloadmanager.structs.DownloadStatus;
import com.lanvilia.dmfa.filemanager.structs.FileTypes;
import com.lanvilia.dmfa.main.common.BitmapOperations;

import idm.full.downloader.download.manager.R;

import java.io.File;
import java.util.ArrayList;

public class DownloadsLayout extends LinearLayout {

    /**
     * One bar per download segment: entry i of segmentSizes drives progressView(i+1), so at most
     * eight segments are drawn.
     */
    private View progressView1, progressView2, progressView3, progressView4, progressView5, progressView6, progressView7, progressView8;
    private float progress = 0f;
    private TextView nameLabel;
    private TextView sizeLabel;
    private LinearLayout container;
    private ImageView fileTypeImage;
    public CheckBox checkBox;
    public View rootView;
    /**
     * Set only by SetParametersFinished and read by updateThumbImage to derive the thumbnail file
     * name.
     */
    public String absolutePath;
    /**
     * No separator is inserted between this prefix and the hash, so the stored value must already
     * end with one for the lookup to land inside the folder.
     */
    private String thumbPath;
    private FileTypes fType;
    /**
     * Kept for the display metrics that updateThumbImage uses to convert dp to pixels.
     */
    private Context context;

    public DownloadsLayout(Context context) {
        this(context, null);
    }

    public DownloadsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this as the parent attaches the row's children to this view, which is
        // what lets the findViewById calls below find them.
        View.inflate(context, R.layout.download_item_layout, this);
        this.context = context;
        progressView1 = findViewById(R.id.downloadProgressView1);
        progressView2 = findViewById(R.id.downloadProgressView2);
        progressView3 = findViewById(R.id.downloadProgressView3);
        progressView4 = findViewById(R.id.downloadProgressView4);
        progressView5 = findViewById(R.id.downloadProgressView5);
        progressView6 = findViewById(R.id.downloadProgressView6);
        progressView7 = findViewById(R.id.downloadProgressView7);
        progressView8 = findViewById(R.id.downloadProgressView8);

        // All bars start hidden; SetProgress shows only as many as there are segments.
        progressView1.setVisibility(GONE);
        progressView2.setVisibility(GONE);
        progressView3.setVisibility(GONE);
        progressView4.setVisibility(GONE);
        progressView5.setVisibility(GONE);
        progressView6.setVisibility(GONE);
        progressView7.setVisibility(GONE);
        progressView8.setVisibility(GONE);

        nameLabel = (TextView) findViewById(R.id.downloadNameLabel);
        sizeLabel = (TextView) findViewById(R.id.downloadSizeLabel);
        container = (LinearLayout) findViewById(R.id.downloadItemContainerWidth);
        fileTypeImage = (ImageView) findViewById(R.id.downloadFileTypeImage);
        checkBox = (CheckBox) findViewById(R.id.downloadItemCheckBox);

        // Rows start in the in-progress colour until SetProgress sees 100 percent.
        nameLabel.setTextColor(getResources().getColor(R.color.c_ld_download_item_name_downloading_txt));
        rootView = findViewById(R.id.downloadItemRoot);
    }

    /**
     * The label is chosen by percent first, so 0 reads as waiting and 100 as finished whatever
     * downloadStatus says. Between those values, downloading and initialized pick the downloading
     * and paused texts, and any other status leaves the previous label text unchanged.
     */
    public void SetParameters(String fileName, FileTypes fileType, String size, int percent, ArrayList<Long> segmentSizes, Long fileSize, int index, DownloadStatus downloadStatus){
        nameLabel.setText(fileName);

        if(percent == 0) {
            sizeLabel.setText(getResources().getString(R.string.download_waiting)+" ("+size+")");//Waiting
        }
        else if(percent == 100) sizeLabel.setText(getResources().getString(R.string.download_finished)+" ("+size+")");//Finished
        else if(downloadStatus == DownloadStatus.downloading) sizeLabel.setText(getResources().getString(R.string.download_downloading)+" ("+size+")");
        else if(downloadStatus == DownloadStatus.initialized) sizeLabel.setText(getResources().getString(R.string.download_paused)+" ("+size+")");

        // A type outside these six leaves whatever image the view already shows.
        if(fileType == FileTypes.apk) fileTypeImage.setImageResource(R.drawable.apk_file_second);
        else if(fileType == FileTypes.music) fileTypeImage.setImageResource(R.drawable.music_file_second);
        else if(fileType == FileTypes.video) fileTypeImage.setImageResource(R.drawable.video_file_second);
        else if(fileType == FileTypes.image) fileTypeImage.setImageResource(R.drawable.image_file_second);
        else if(fileType == FileTypes.zip) fileTypeImage.setImageResource(R.drawable.file_zip_second);
        else if(fileType == FileTypes.other) fileTypeImage.setImageResource(R.drawable.open_second);

        SetProgress(percent, segmentSizes, fileSize);
    }

    /**
     * Redraws the segment bars for one download; percentage only chooses between the finished and
     * in-progress branches, and bar widths come from segmentSizes and fileSize.
     */
    public void SetProgress(int percentage, ArrayList<Long> segmentSizes, Long fileSize){

        // Anything at or above 100 counts as finished: every bar is hidden and the name takes the
        // finished colour.
        if(percentage >= 100){
            progressView1.setVisibility(GONE);
            progressView2.setVisibility(GONE);
            progressView3.setVisibility(GONE);
            progressView4.setVisibility(GONE);
            progressView5.setVisibility(GONE);
            progressView6.setVisibility(GONE);
            progressView7.setVisibility(GONE);
            progressView8.setVisibility(GONE);

            nameLabel.setTextColor(getResources().getColor(R.color.c_ld_download_item_name_txt));
        }
        else{
            nameLabel.setTextColor(getResources().getColor(R.color.c_ld_download_item_name_downloading_txt));
            LayoutParams params;
            // With null segmentSizes only the name colour changes, and the bars keep their
            // previous sizes and visibility.
            if(segmentSizes != null){
                for(int i=0; i<8; i++){
                    if(i<segmentSizes.size()){
                        // The measured width comes from the last layout pass; before the container
                        // has been measured it is 0, so every bar gets width 0.
                        int measuredWidth = container.getMeasuredWidth();
                        // Each segment gets an equal slot of the container, for example 800 px / 4
                        // segments = 200 px.
                        int itemWidth = container.getMeasuredWidth()/segmentSizes.size();
                        if(i==0){
                            params = (LayoutParams)progressView1.getLayoutParams();
                            params.leftMargin = 0;
                            // Bar width is the segment's bytes as a share of the whole file;
                            // fileSize is unboxed, so it must be non-null here. With width 800,
                            // fileSize 1000 and 125 bytes, the bar is 100 px and the right margin
                            // is 200 - 100 = 100, so bar plus margin fills its 200 px slot.
                            float progressSize = measuredWidth*((float)segmentSizes.get(i)/(float)fileSize);
                            params.setMargins(0, 0, (int)(itemWidth-progressSize), 0);
                            params.width = (int)progressSize;
                            progressView1.setLayoutParams(params);
                            progressView1.setVisibility(VISIBLE);
                        }
                        else if(i==1){
                            // Same sizing as the first bar, applied to the second slot; the
                            // remaining branches repeat it for slots three to eight.
                            params = (LayoutParams)progressView2.getLayoutParams();
                            params.leftMargin = 0;
                            float progressSize = measuredWidth*((float)segmentSizes.get(i)/fileSize);
                            params.setMargins(0, 0, (int)(itemWidth-progressSize), 0);
                            params.width = (int)progressSize;
                            progressView2.setLayoutParams(params);
                            progressView2.setVisibility(VISIBLE);
                        }
                        else if(i==2){
                            params = (LayoutParams)progressView3.getLayoutParams();
                            params.leftMargin = 0;
                            float progressSize = measuredWidth*((float)segmentSizes.get(i)/fileSize);
                            params.setMargins(0, 0, (int)(itemWidth-progressSize), 0);
                            params.width = (int)progressSize;
                            progressView3.setLayoutParams(params);
                            progressView3.setVisibility(VISIBLE);
                        }
                        else if(i==3){
                            params = (LayoutParams)progressView4.getLayoutParams();
                            params.leftMargin = 0;
                            float progressSize = measuredWidth*((float)segmentSizes.get(i)/fileSize);
                            params.setMargins(0, 0, (int)(itemWidth-progressSize), 0);
                            params.width = (int)progressSize;
                            progressView4.setLayoutParams(params);
                            progressView4.setVisibility(VISIBLE);
                        }
                        else if(i==4){
                            params = (LayoutParams)progressView5.getLayoutParams();
                            params.leftMargin = 0;
                            float progressSize = measuredWidth*((float)segmentSizes.get(i)/fileSize);
                            params.setMargins(0, 0, (int)(itemWidth-progressSize), 0);
                            params.width = (int)progressSize;
                            progressView5.setLayoutParams(params);
                            progressView5.setVisibility(VISIBLE);
                        }
                        else if(i==5){
                            params = (LayoutParams)progressView6.getLayoutParams();
                            params.leftMargin = 0;
                            float progressSize = measuredWidth*((float)segmentSizes.get(i)/fileSize);
                            params.setMargins(0, 0, (int)(itemWidth-progressSize), 0);
                            params.width = (int)progressSize;
                            progressView6.setLayoutParams(params);
                            progressView6.setVisibility(VISIBLE);
                        }
                        else if(i==6){
                            params = (LayoutParams)progressView7.getLayoutParams();
                            params.leftMargin = 0;
                            float progressSize = measuredWidth*((float)segmentSizes.get(i)/fileSize);
                            params.setMargins(0, 0, (int)(itemWidth-progressSize), 0);
                            params.width = (int)progressSize;
                            progressView7.setLayoutParams(params);
                            progressView7.setVisibility(VISIBLE);
                        }
                        else if(i==7){
                            params = (LayoutParams)progressView8.getLayoutParams();
                            params.leftMargin = 0;
                            float progressSize = measuredWidth*((float)segmentSizes.get(i)/fileSize);
                            params.setMargins(0, 0, (int)(itemWidth-progressSize), 0);
                            params.width = (int)progressSize;
                            progressView8.setLayoutParams(params);
                            progressView8.setVisibility(VISIBLE);
                        }
                    }
                    else{
                        // Slots past the current segment count are hidden, so a download with
                        // fewer segments than the row last showed doesn't keep the extra bars.
                        if(i==0) progressView1.setVisibility(GONE);
                        else if(i==1) progressView2.setVisibility(GONE);
                        else if(i==2) progressView3.setVisibility(GONE);
                        else if(i==3) progressView4.setVisibility(GONE);
                        else if(i==4) progressView5.setVisibility(GONE);
                        else if(i==5) progressView6.setVisibility(GONE);
                        else if(i==6) progressView7.setVisibility(GONE);
                        else if(i==7) progressView8.setVisibility(GONE);
                    }
                }
            }
        }
    }

    /**
     * Only the background changes; the size label and checkbox made visible by SetExpanded stay
     * visible.
     */
    public void SetCollapsed(){
        rootView.setBackgroundResource(R.drawable.app_ld_button_download_item);
    }

    public void SetExpanded(){
        sizeLabel.setVisibility(VISIBLE);
        checkBox.setVisibility(VISIBLE);
        rootView.setBackgroundResource(R.drawable.app_ld_button_download_item_selected);
    }

    @SuppressLint("NewApi")
    public void SetParametersFinished(String fileName, FileTypes fileType, String size, String absolutePath, String thumbPath, Context context){
        nameLabel.setText(fileName);
        sizeLabel.setText(getResources().getString(R.string.download_finished)+" ("+size+")");//Finished
        this.absolutePath = absolutePath;
        this.thumbPath = thumbPath;
        fType = fileType;

        if(fType == FileTypes.apk) fileTypeImage.setImageResource(R.drawable.apk_file_second);
        else if(fType == FileTypes.music) fileTypeImage.setImageResource(R.drawable.music_file_second);
        else if(fType == FileTypes.video) fileTypeImage.setImageResource(R.drawable.video_file_second);
        else if(fType == FileTypes.image) fileTypeImage.setImageResource(R.drawable.image_file_second);
        else if(fType == FileTypes.zip) fileTypeImage.setImageResource(R.drawable.file_zip_second);
        else if(fType == FileTypes.other) fileTypeImage.setImageResource(R.drawable.open_second);
        // Passing 100 takes the finished branch, so the null segment list and size are never read.
        SetProgress(100, null, null);
    }

    /**
     * Looks for thumbPath + getPathHash(...) + ".png" and, if that file exists, shows the decoded
     * bitmap with a small padding in place of the type icon. A missing file leaves the icon as it
     * is, and any exception, such as fType still being null, is printed and swallowed.
     */
    public void updateThumbImage(){
        try {
            String fileHash = getPathHash(absolutePath, fType);
            String path = thumbPath+fileHash+".png";
            File file = new File(path);
            if(file.exists()){
                Bitmap bitmap = BitmapOperations.decodeBitmapThumb(file.getAbsolutePath());
                // Converts 2 dp to pixels for the current screen, for example 6 px at a density of
                // 3.0.
                int padding = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, context.getResources().getDisplayMetrics()));
                fileTypeImage.setPadding(padding, padding, padding, padding);
                fileTypeImage.setImageBitmap(bitmap);
                if(bitmap != null && !bitmap.isRecycled()){
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a name from the type name, the path's String.hashCode and the type name again. For
     * example, type video with a path hashing to -12345 gives "video-12345video". A null path uses
     * a fixed digit string in the middle, and a null fType throws when name() is called.
     */
    public String getPathHash(String absolutePath, FileTypes fType){
        String hash;
        String fileTypeName = fType.name();
        hash = fileTypeName+"123456789"+fileTypeName;
        if(absolutePath != null) hash = fileTypeName+absolutePath.hashCode()+fileTypeName;
        return hash;
    }
}
