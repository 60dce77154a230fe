/*
 * Builds one speed-dial bookmark tile: the constructor inflates the item layout and looks up its
 * text, image and link views, and SetParameters fills them from a url. SetParameters shows a short
 * domain name from getDomain and its first letter. setBackground then styles the tile from appData
 * in one of three ways: a stored thumbnail with the domain's colour, the colour alone, or a
 * drawable chosen by hashing the url. appData must be assigned before SetParameters; if it is
 * null, setBackground's catch swallows the exception and the tile keeps its layout background.
 */
package com.lanvilia.dmfa.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvilia.dmfa.home.structs.DomainDetails;
import com.lanvilia.dmfa.main.ApplicationModel;
import com.lanvilia.dmfa.main.common.BitmapOperations;
import com.lanvilia.dmfa.main.structs.AD;

import idm.full.downloader.download.manager.R;

import java.io.File;
import java.net.URL;

public class SpeedDialBookmarkLayout extends LinearLayout {
    public View rootView;
    public TextView bookmarkText;
    public ImageView bookmarkImage;
    public TextView bookmarkLink;
    public AD appData;


    public SpeedDialBookmarkLayout(Context context,AttributeSet attrs) {
        super(context,attrs);
        rootView = inflate(context,R.layout.homepage_bookmark_item_layout, this);
        bookmarkText=(TextView)rootView.findViewById(R.id.homepage_bookmark_item_text);
        bookmarkImage=(ImageView) rootView.findViewById(R.id.homepage_bookmark_item_image);
        bookmarkLink=(TextView)rootView.findViewById(R.id.homepage_bookmark_link_text);

    }

    public SpeedDialBookmarkLayout(Context context) {
        this(context,null);
    }

    /**
     * The root view is tagged with the full url so a click handler on the tile can read it back.
     */
    public void SetParameters(String url) {
        String domain=getDomain(url);
        bookmarkLink.setText(domain);
        bookmarkText.setText("" + domain.charAt(0));
        setBackground(url);
        rootView.setTag(url);
    }

    /**
     * Maps a url to one of six background indexes; mod keeps the index in 0..5 even for negative
     * hash codes, and index 5 keeps the default browser background. The same url always gets the
     * same drawable.
     */
    public int getBackgroundResourceIdFromUrl(String url)
    {

        int intHash=url.hashCode();
        int colorIndex=mod(intHash, 6);
        int res=R.drawable.app_ld_icon_background_browser;
        if(colorIndex==0)
            res=R.drawable.app_ld_icon_background_downloads;
        else if(colorIndex==1)
            res=R.drawable.app_ld_icon_background_files;
        else if(colorIndex==2)
            res=R.drawable.app_ld_icon_background_music;
        else if(colorIndex==3)
            res=R.drawable.app_ld_icon_background_images;
        else if(colorIndex==4)
            res=R.drawable.app_ld_icon_background_videos;

        return res;
    }

    public void setBackground(String url)
    {
        try {
            // The domain with dots turned into underscores is the key under which
            // appData.domainDetails holds that domain's colour.
            String domainName = ApplicationModel.getDomain(url).replace('.', '_');
            if (appData.domainDetails.containsKey(domainName)) {
                File file = new File(appData.folderPathImageThumbs,
                        getPathHash(domainName, "favorites") + ".png");
                if(file.exists()==false)
                {
                    DomainDetails dd=appData.domainDetails.get(domainName);
                    // mutate gives this view its own copy of the drawable's state, so setting the
                    // colour does not recolour other views that share the same background
                    // drawable.
                    GradientDrawable shape = (GradientDrawable)bookmarkText.getBackground().mutate();
                    shape.setColor(Color.argb(dd.bgColorAlpha, dd.bgColorRed, dd.bgColorGreen, dd.bgColorBlue));
                    bookmarkText.setVisibility(View.VISIBLE);
                    bookmarkImage.setVisibility(View.GONE);
                }
                else
                {
                    Bitmap thumbBitmap= BitmapOperations.decodeBitmapThumb(file.getAbsolutePath());
                    bookmarkImage.setImageBitmap(thumbBitmap);
                    if(thumbBitmap!=null)
                        if(thumbBitmap.isRecycled()==false);
                    DomainDetails dd=appData.domainDetails.get(domainName);
                    GradientDrawable shape = (GradientDrawable)bookmarkText.getBackground().mutate();
                    shape.setColor(Color.argb(dd.bgColorAlpha, dd.bgColorRed, dd.bgColorGreen, dd.bgColorBlue));
                    bookmarkImage.setVisibility(View.VISIBLE);
                    bookmarkText.setVisibility(View.VISIBLE);
                    // The letter is cleared so the thumbnail sits over the coloured shape alone.
                    bookmarkText.setText("");
                }
            }
            else
            {
                bookmarkText.setBackgroundResource(getBackgroundResourceIdFromUrl(url));
                bookmarkText.setVisibility(View.VISIBLE);
                bookmarkImage.setVisibility(View.GONE);
            }
        }catch (Exception ex)
        {

        }
    }

    public String getPathHash(String url,String category)
    {
        // A null url gets a fixed name per category; otherwise the url's hash code sits between
        // two copies of the category and may carry a minus sign.
        String name=category+"123456789"+category;
        if(url!=null)
            name=category+url.hashCode()+category;
        return name;
    }

    private int mod(int x, int y)
    {
        // Java's % keeps the sign of x, so a negative remainder is shifted up: mod(-7, 6) gives -1
        // + 6 = 5.
        int result = x % y;
        return result < 0? result + y : result;
    }

    public static String getDomain(String url) {

        String strDomain ="none";
        try {

            strDomain = new URL(url).getHost();
        } catch (Exception e) {
            e.printStackTrace();

        }
        if(strDomain.equals("none"))
        {
            if(url!=null) {
                try {
                    int indexOfFirstPoint = url.indexOf('.');
                    int indexOfSecondPoint = url.indexOf('.', indexOfFirstPoint + 1);
                    if (indexOfSecondPoint > 0) {
                        int startIndex = indexOfFirstPoint + 1;
                        int endIndex = indexOfSecondPoint;
                        if (url.substring(startIndex, endIndex) != null) {
                            strDomain = url.substring(startIndex, endIndex);
                        }

                    } else {
                        int startIndex = indexOfFirstPoint + 1;
                        if (url.substring(startIndex) != null) {
                            // Without a scheme, new URL fails and this branch runs; the name then
                            // starts at the url's start.
                            strDomain = url.substring(url.indexOf("://") < 0 ? 0 : url.indexOf("://") + 3, indexOfFirstPoint);
                        }

                    }
                } catch (Exception ex) {
                    ex.printStackTrace();

                }
            }
        }
        else {
            if(strDomain!=null) {
                try {
                    // A host with no dot, such as "localhost", sends substring an end index of -1;
                    // the exception is caught and "none" is returned.
                    int indexOfFirstPoint = strDomain.indexOf('.');
                    int indexOfSecondPoint = strDomain.indexOf('.', indexOfFirstPoint + 1);
                    if (indexOfSecondPoint > 0) {
                        int startIndex = indexOfFirstPoint + 1;
                        int endIndex = indexOfSecondPoint;
                        if (url.substring(startIndex, endIndex) != null) {
                            strDomain = strDomain.substring(startIndex, endIndex);
                        }

                    } else {
                        int startIndex = indexOfFirstPoint + 1;
                        if (url.substring(startIndex) != null) {
                            strDomain = strDomain.substring(0, indexOfFirstPoint);
                        }

                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    strDomain = "none";
                }
            }
        }
        return strDomain;
    }
}
