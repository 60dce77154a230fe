/*
 * Backs an expandable history list with date headings as groups and visited sites as children. The
 * constructor runs createGroups once. It copies the entries, sorts them newest first and files
 * each under a heading string in historyCollections. historyCategories records the headings in
 * first-seen order, and that order is the group order. Child rows show the URL, title, timestamp
 * and visit count. Each row's delete button removes the entry from its group and from the caller's
 * list, which this adapter shares by reference, and then refreshes the list.
 */
package com.lanvilia.dmfa.browser;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvilia.dmfa.browser.structs.VisitedSites;

import idm.full.downloader.download.manager.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class BrowserHistoryExpandableListAdapter extends BaseExpandableListAdapter {
    
    private Context cAct;
    /**
     * Held by reference, so a delete here also removes the entry from the owner's list.
     */
    private ArrayList<VisitedSites> historyItems;
    /**
     * Maps a heading to its entries, newest first within each heading.
     */
    private Map<String, ArrayList<VisitedSites>> historyCollections;
    /**
     * Group position i is historyCategories.get(i); every lookup goes through this list into
     * historyCollections.
     */
    private ArrayList<String> historyCategories;
    
    public BrowserHistoryExpandableListAdapter(Context context, ArrayList<VisitedSites> historyItems) {
        cAct = context;
        this.historyItems = historyItems;
        
        createGroups();
    }
    
    @SuppressLint("NewApi")
    private void createGroups() {
        
        // Grouping happens only here, so entries added to historyItems later are not placed in any
        // group unless a new adapter is built.
        historyCollections = new HashMap<String, ArrayList<VisitedSites>>();
        historyCategories = new ArrayList<String>();
        
        // curCal holds the current time; visitedCal is reused for each entry's visit time.
        Calendar curCal = Calendar.getInstance();
        Calendar visitedCal = Calendar.getInstance();
        
        // ordina l'elenco
        ArrayList<VisitedSites> sortedList = new ArrayList<VisitedSites>();
        
        // Sorting a copy leaves the caller's list order unchanged.
        for (int i = 0; i < historyItems.size(); i++) {
            sortedList.add(historyItems.get(i));
        }
        
        // Sorts in descending order of lastVisitTime. For example, times 300, 100, 200 become 300,
        // 200, 100. Equal times keep their order because Collections.sort is stable. Entries with
        // time 0 sort after all positive times, so "..." follows the dated headings.
        Collections.sort(sortedList, new Comparator<VisitedSites>() {
            @Override
            public int compare(VisitedSites site1, VisitedSites site2) {
                int returnVal = 0;
                
                if (site1.lastVisitTime > site2.lastVisitTime) {
                    returnVal = -1;
                } else if (site1.lastVisitTime < site2.lastVisitTime) {
                    returnVal = 1;
                } else if (site1.lastVisitTime == site2.lastVisitTime) {
                    returnVal = 0;
                }
                
                return returnVal;
            }
        });
        
        for (int i = 0; i < sortedList.size(); i++) {
            // A time of 0 means no recorded visit; all such entries share the "..." heading.
            if (sortedList.get(i).lastVisitTime == 0) {
                if (!historyCollections.containsKey("...")) {
                    
                    historyCollections.put("...", new ArrayList<VisitedSites>());
                    historyCategories.add("...");
                }
                
                historyCollections.get("...").add(sortedList.get(i));
            } else {
                visitedCal.setTimeInMillis(sortedList.get(i).lastVisitTime);
                
                // Visits from another year are grouped per month under "<month> <year>".
                if (visitedCal.get(Calendar.YEAR) != curCal.get(Calendar.YEAR)) {
                    
                    String month = "";
                    // From API 9 the localized long month name is used. Earlier versions use the
                    // raw Calendar.MONTH number, padded to two digits when it is 9 or less.
                    if (android.os.Build.VERSION.SDK_INT >= 9) {
                        month = visitedCal.getDisplayName(visitedCal.MONTH, Calendar.LONG, Locale.getDefault()) + " ";
                    } else {
                        if (visitedCal.get(visitedCal.MONTH) > 9) {
                            month = visitedCal.get(visitedCal.MONTH) + "/";
                        } else {
                            month = "0" + visitedCal.get(visitedCal.MONTH) + "/";
                        }
                    }
                    
                    String key = month + visitedCal.get(visitedCal.YEAR);
                    
                    // anno diverso da quello di oggi
                    if (!historyCollections.containsKey(key)) {
                        
                        historyCollections.put(key, new ArrayList<VisitedSites>());
                        historyCategories.add(key);
                    }
                    
                    historyCollections.get(key).add(sortedList.get(i));
                } else {
                    // In the current year, a visit on today's month and day gets a heading ending
                    // in the localized "today" string. Any other day gets a plain day heading.
                    if ((visitedCal.get(visitedCal.MONTH) == curCal.get(curCal.MONTH)) && (visitedCal.get(visitedCal.DAY_OF_MONTH) == curCal.get(curCal.DAY_OF_MONTH))) {
                        
                        String month = "";
                        if (android.os.Build.VERSION.SDK_INT >= 9) {
                            month = " " + visitedCal.getDisplayName(visitedCal.MONTH, Calendar.LONG, Locale.getDefault()) + " ";
                        } else {
                            if (visitedCal.get(visitedCal.MONTH) > 9) {
                                month = "/" + visitedCal.get(visitedCal.MONTH) + "/";
                            } else {
                                month = "/0" + visitedCal.get(visitedCal.MONTH) + "/";
                            }
                        }
                        
                        String todayStr;
                        
                        // Pads the day to two digits: day 7 gives "07", and day 12 stays "12".
                        if (visitedCal.get(visitedCal.DAY_OF_MONTH) > 9)
                            todayStr = visitedCal.get(visitedCal.DAY_OF_MONTH) + month + visitedCal.get(visitedCal.YEAR) + " - " + cAct.getResources().getString(R.string.browser_history_today);
                        else
                            todayStr = "0" + visitedCal.get(visitedCal.DAY_OF_MONTH) + month + visitedCal.get(visitedCal.YEAR) + " - " + cAct.getResources().getString(R.string.browser_history_today);
                        
                        // oggi
                        if (!historyCollections.containsKey(todayStr)) {
                            
                            historyCollections.put(todayStr, new ArrayList<VisitedSites>());
                            historyCategories.add(todayStr);
                        }
                        
                        historyCollections.get(todayStr).add(sortedList.get(i));
                    } else {
                        
                        String month;
                        
                        if (android.os.Build.VERSION.SDK_INT >= 9) {
                            month = " " + visitedCal.getDisplayName(visitedCal.MONTH, Calendar.LONG, Locale.getDefault()) + " ";
                        } else {
                            if (visitedCal.get(visitedCal.MONTH) > 9) {
                                month = "/" + visitedCal.get(visitedCal.MONTH) + "/";
                            } else {
                                month = "/0" + visitedCal.get(visitedCal.MONTH) + "/";
                            }
                        }
                        
                        // Uses the same day-month-year form as the today heading but without the
                        // suffix, so today's entries never share a key with other days.
                        String key;
                        if (visitedCal.get(visitedCal.DAY_OF_MONTH) > 9)
                            key = visitedCal.get(visitedCal.DAY_OF_MONTH) + month + visitedCal.get(visitedCal.YEAR);
                        else
                            key = "0" + visitedCal.get(visitedCal.DAY_OF_MONTH) + month + visitedCal.get(visitedCal.YEAR);
                        
                        if (!historyCollections.containsKey(key)) {
                            
                            historyCollections.put(key, new ArrayList<VisitedSites>());
                            historyCategories.add(key);
                        }
                        
                        historyCollections.get(key).add(sortedList.get(i));
                    }
                }
            }
        }
    }
    
    @Override
    public int getGroupCount() {
        // One group per distinct heading.
        return historyCollections.size();
    }
    
    @Override
    public int getChildrenCount(int groupPosition) {
        return historyCollections.get(historyCategories.get(groupPosition)).size();
    }
    
    @Override
    public Object getGroup(int groupPosition) {
        return historyCategories.get(groupPosition);
    }
    
    @Override
    public VisitedSites getChild(int groupPosition, int childPosition) {
        return historyCollections.get(historyCategories.get(groupPosition)).get(childPosition);
    }
    
    @Override
    public long getGroupId(int groupPosition) {
        // Ids are the positions themselves.
        return groupPosition;
    }
    
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }
    
    @Override
    public boolean hasStableIds() {
        return true;
    }
    
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String groupTitle = (String) getGroup(groupPosition);
        // Inflates only when no recycled view is given; a reused view just has its text reset.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) cAct.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.browser_history_group_title_layout, null);
        }
        TextView item = (TextView) convertView.findViewById(R.id.historyGroupTitleText);
        item.setTypeface(null, Typeface.BOLD);
        item.setText(groupTitle);
        return convertView;
    }
    
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final String childText = getChild(groupPosition, childPosition).url;
        LayoutInflater infalInflater = (LayoutInflater) cAct.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            convertView = infalInflater.inflate(R.layout.browser_history_item_layout, null);
        }
        
        TextView url = (TextView) convertView.findViewById(R.id.historyDialogMainText);
        TextView title = (TextView) convertView.findViewById(R.id.historyDialogTitleText);
        TextView lastVisitTime = (TextView) convertView.findViewById(R.id.historyDialogLastVisitTimeText);
        TextView visitCount = (TextView) convertView.findViewById(R.id.historyDialogHitCountText);
        
        ImageView deleteImg = (ImageView) convertView.findViewById(R.id.historyDialogDeleteImg);
        
        // A fresh listener is attached on every bind, so a recycled row deletes the entry it
        // currently shows.
        deleteImg.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
                // The entry is fetched from the group before its index is removed there. It is
                // then removed from historyItems by equals. A group emptied this way keeps its
                // heading.
                ArrayList<VisitedSites> groupItems = historyCollections.get(historyCategories.get(groupPosition));
                
                historyItems.remove(groupItems.get(childPosition));
                
                groupItems.remove(childPosition);
                
                notifyDataSetChanged();
            }
            
        });
        
        url.setText(childText);
        
        // The title row is hidden for a null or empty title.
        if (getChild(groupPosition, childPosition).title == null || getChild(groupPosition, childPosition).title.equals("") || getChild(groupPosition, childPosition).title.length() < 1)
            title.setVisibility(View.GONE);
        else {
            title.setVisibility(View.VISIBLE);
            title.setText(getChild(groupPosition, childPosition).title);
        }
        
        // A zero time hides the timestamp, matching the "..." group.
        if (getChild(groupPosition, childPosition).lastVisitTime == 0) {
            lastVisitTime.setVisibility(View.GONE);
        } else {
            lastVisitTime.setVisibility(View.VISIBLE);
            
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(getChild(groupPosition, childPosition).lastVisitTime);
            
            // Builds "yyyy/MM/dd HH:mm:ss" with each field padded to two digits. For example,
            // month index 2 becomes "03" and hour 9 becomes "09".
            String lastVisitTimeStr = cal.get(Calendar.YEAR) + "/";
            
            // Calendar.MONTH is zero-based
            if (cal.get(Calendar.MONTH) + 1 > 9)
                lastVisitTimeStr = lastVisitTimeStr + (cal.get(Calendar.MONTH) + 1) + "/";
            else
                lastVisitTimeStr = lastVisitTimeStr + "0" + (cal.get(Calendar.MONTH) + 1) + "/";
            
            if (cal.get(Calendar.DAY_OF_MONTH) > 9)
                lastVisitTimeStr = lastVisitTimeStr + cal.get(Calendar.DAY_OF_MONTH) + " ";
            else
                lastVisitTimeStr = lastVisitTimeStr + "0" + cal.get(Calendar.DAY_OF_MONTH) + " ";
            
            if (cal.get(Calendar.HOUR_OF_DAY) > 9)
                lastVisitTimeStr = lastVisitTimeStr + cal.get(Calendar.HOUR_OF_DAY) + ":";
            else
                lastVisitTimeStr = lastVisitTimeStr + "0" + cal.get(Calendar.HOUR_OF_DAY) + ":";
            
            if (cal.get(Calendar.MINUTE) > 9)
                lastVisitTimeStr = lastVisitTimeStr + cal.get(Calendar.MINUTE) + ":";
            else
                lastVisitTimeStr = lastVisitTimeStr + "0" + cal.get(Calendar.MINUTE) + ":";
            
            if (cal.get(Calendar.SECOND) > 9)
                lastVisitTimeStr = lastVisitTimeStr + cal.get(Calendar.SECOND);
            else
                lastVisitTimeStr = lastVisitTimeStr + "0" + cal.get(Calendar.SECOND);
            
            lastVisitTime.setText(lastVisitTimeStr);
        }
        
        // A count of 0 hides the field; otherwise it reads "<n> - ".
        if (getChild(groupPosition, childPosition).visitCount == 0)
            visitCount.setVisibility(View.GONE);
        else {
            visitCount.setVisibility(View.VISIBLE);
            visitCount.setText(getChild(groupPosition, childPosition).visitCount + " - ");
        }
        
        return convertView;
    }
    
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
