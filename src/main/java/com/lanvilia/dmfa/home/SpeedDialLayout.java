/*
 * Holds one speed-dial entry: the constructor inflates the item layout and finds its views, and
 * SetParameters fills the title and url text. A null, empty or "Untitled" title is replaced by the
 * url itself. SetParameters also clears isRemoveClicked, tags the root view with the url, and tags
 * the remove icon with this layout, so a click handler on the icon can reach the entry it belongs
 * to.
 */
package com.lanvilia.dmfa.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import idm.full.downloader.download.manager.R;

public class SpeedDialLayout extends LinearLayout
{
    public TextView thumbView;
    public ImageView faviconView;
    public ImageView removeImageView;
    public boolean isRemoveClicked=false;
    private TextView titleText;
    private TextView urlText;
    public View rootView;
    public String url;
    public SpeedDialLayout(Context context) {
        this(context,null);
    }

    public SpeedDialLayout(Context context,AttributeSet attrs) {
        super(context,attrs);

        rootView = inflate(context,R.layout.speed_dial_item_layout, this);
        titleText = (TextView) findViewById(R.id.textViewSpeedDialTitle);
        urlText = (TextView) findViewById(R.id.textViewSpeedDialUrl);
        thumbView = (TextView) findViewById(R.id.thumbImageViewSpeedDial);
        faviconView = (ImageView) findViewById(R.id.faviconImageViewSpeedDial);
        removeImageView = (ImageView) findViewById(R.id.removeImageViewSpeedDial);
    }

    public void SetParameters(String title,String urlp) {
        if(title==null||title.equals("")||title.equals("Untitled"))
            title=urlp;
        this.url=urlp;
        isRemoveClicked=false;
        titleText.setText(title);
        urlText.setText(urlp);
        rootView.setTag(urlp);
        removeImageView.setTag(this);
    }

}
