package com.lanvilia.dmfa.browser;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvilia.dmfa.browser.structs.VisitedSites;
import com.lanvilia.dmfa.main.structs.AD;
import com.lanvilia.dmfa.main.structs.ADDef;

import idm.full.downloader.download.manager.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class SuggestArrAdapter extends ArrayAdapter<VisitedSites> {
	private ArrayList<VisitedSites> allValues;
	private ArrayList<VisitedSites> suggestValues;
	public SuggestArrAdapter that;
	public AD appData;
	private String searchedTxt = "";

	public SuggestArrAdapter(Context context, int textViewResourceId, ArrayList<VisitedSites> objects) {
		super(context, textViewResourceId, objects);
		allValues = objects;
		suggestValues = null;
		that = this;
		appData = AD.getInstance(context);
	}

	public int getCount() {
		return suggestValues != null ? suggestValues.size() : 0;
	}

	public VisitedSites getItem(int position) {
		if(suggestValues != null && suggestValues.size() > position)
			return suggestValues.get(position);
		else
			return null; 
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			LayoutInflater vi = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(R.layout.suggestions_list, null);
		}

		TextView suggestTextView =(TextView)view.findViewById(R.id.suggestMainTextView);
		String comTxt = getItem(position).url;
		int appSugMatchedTxtColor = 0xFFFFFF & appData.appRes.getColor(R.color.c_ld_suggestions_list_item_matched_txt);
		String strTxtColor = String.format("#%06X", appSugMatchedTxtColor);
		String shownTxt = TextUtils.htmlEncode(searchedTxt);
		suggestTextView.setText(Html.fromHtml(TextUtils.htmlEncode(comTxt).replace(shownTxt, "<font color='" + strTxtColor + "'>" + shownTxt + "</font>")));

		suggestTextView = (TextView)view.findViewById(R.id.suggestSubTextView);
		if(getItem(position).title != null) {
			comTxt = getItem(position).title.toLowerCase(Locale.ENGLISH);
			suggestTextView.setText(Html.fromHtml(TextUtils.htmlEncode(comTxt).replace(shownTxt, "<font color='" + strTxtColor + "'>" + shownTxt + "</font>")));
			suggestTextView.setVisibility(View.VISIBLE);
		} else {
			suggestTextView.setVisibility(View.GONE);
		}

		ImageView suggestImageView = (ImageView)view.findViewById(R.id.suggestRightImageView);
		LinearLayout browseHistoryDatasLinLay = (LinearLayout)view.findViewById(R.id.suggestBrowseHistoryDatas);
		TextView suggestHitCountTextView = (TextView)view.findViewById(R.id.suggestBrowserHitCount);
		TextView suggestLastVisitTextView = (TextView)view.findViewById(R.id.suggestBrowseLastVisit);
		if(getItem(position).actionType == 1) {
			suggestImageView.setImageResource(R.drawable.search_second);
			if(appData != null) {
				int selectedIndex = appData.appPrefs.getInt("pref_browser_selected_search_site_index", ADDef.DEFLT_BROWSER_SELECTED_SEARCH_SITE_INDEX);				
				if(selectedIndex != 0 && appData.searchEngineDrawables.size() > selectedIndex - 1) {
					suggestImageView.setImageDrawable(appData.searchEngineDrawables.get(selectedIndex - 1));
				}

				suggestImageView.setBackgroundResource(R.drawable.app_ld_button_suggestion_right_image_background);
				suggestImageView.setClickable(true);
				suggestImageView.setOnClickListener(new View.OnClickListener() {				
					@Override		
					public void onClick(View v) {
						if(appData != null) {
							int selectedIndex = appData.appPrefs.getInt("pref_browser_selected_search_site_index", ADDef.DEFLT_BROWSER_SELECTED_SEARCH_SITE_INDEX);
							int vectorSize = appData.searchSites.size() + 1;
							selectedIndex = (selectedIndex + 1) % vectorSize;							
							AD.applyPrefs(appData.appPrefs.edit().putInt("pref_browser_selected_search_site_index", selectedIndex));
							if(selectedIndex != 0) {
								if(appData.searchEngineDrawables.size() > selectedIndex - 1) {	    		
									((ImageView)v).setImageDrawable(appData.searchEngineDrawables.get(selectedIndex - 1));
									appData.writePrefs();
								}
							} else {
								((ImageView)v).setImageResource(R.drawable.search_second);
							}

							if(selectedIndex > 0) {
								Toast lastToast = Toast.makeText(appData.appContext,
										appData.appRes.getString(R.string.search_engine_prefix) + " " + appData.searchSites.get(selectedIndex - 1).name + 
										" " + appData.appRes.getString(R.string.search_engine_postfix),
										Toast.LENGTH_SHORT);
								lastToast.setGravity(Gravity.TOP | Gravity.END, 0, 0);
								lastToast.show();
							} else {
								Toast lastToast =  Toast.makeText(appData.appContext,
										appData.appRes.getString(R.string.search_in_page), 
										Toast.LENGTH_SHORT);
								lastToast.setGravity(Gravity.TOP | Gravity.END, 0, 0);
								lastToast.show();
							}
						}
					}						
				});

				suggestImageView.setLongClickable(true);
				suggestImageView.setOnLongClickListener(new View.OnLongClickListener() {					
					@Override						
					public boolean onLongClick(View v) {
						if(appData != null) {
							int selectedIndex = appData.appPrefs.getInt("pref_browser_selected_search_site_index", ADDef.DEFLT_BROWSER_SELECTED_SEARCH_SITE_INDEX);
							if(selectedIndex > 0) {
								Toast lastToast =  Toast.makeText(appData.appContext,
										appData.appRes.getString(R.string.search_engine_prefix) + 
										" " + appData.searchSites.get(selectedIndex - 1).name + " " + 
										appData.appRes.getString(R.string.search_engine_postfix),
										Toast.LENGTH_SHORT);
								lastToast.setGravity(Gravity.TOP | Gravity.END, 0, 0);
								lastToast.show();
							} else {
								Toast lastToast =  Toast.makeText(appData.appContext,
										appData.appRes.getString(R.string.search_in_page),
										Toast.LENGTH_SHORT);
								lastToast.setGravity(Gravity.TOP | Gravity.END, 0, 0);
								lastToast.show();
							}
						}
						return true;
					}						
				});
			}

			suggestImageView.setVisibility(View.VISIBLE);
			browseHistoryDatasLinLay.setVisibility(View.GONE);
		} else {
			suggestImageView.setVisibility(View.GONE);
			suggestImageView.setClickable(false);
			suggestImageView.setLongClickable(false);
			suggestImageView.setBackgroundColor(Color.TRANSPARENT);
			browseHistoryDatasLinLay.setVisibility(View.VISIBLE);
			if(getItem(position).visitCount > 0) {
				suggestHitCountTextView.setText(getItem(position).visitCount + "");
				suggestHitCountTextView.setVisibility(View.VISIBLE);
				suggestImageView.setVisibility(View.GONE);
				if(getItem(position).lastVisitTime > 0) {
					Calendar curCal = Calendar.getInstance();
					Calendar visitedCal = Calendar.getInstance();
					visitedCal.setTimeInMillis(getItem(position).lastVisitTime);
					if(visitedCal.get(Calendar.YEAR) != curCal.get(Calendar.YEAR)) {
						String lastVisitTxt = Build.VERSION.SDK_INT >= 9 ? "" + visitedCal.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()) + " " :
							(visitedCal.get(Calendar.MONTH) > 9 ? visitedCal.get(Calendar.MONTH) + "/" :
								"0" + visitedCal.get(Calendar.MONTH) + "/");
						lastVisitTxt += visitedCal.get(Calendar.YEAR);								
						suggestLastVisitTextView.setText(lastVisitTxt);
					} else if(visitedCal.get(Calendar.MONTH) != curCal.get(Calendar.MONTH)) {
						String lastVisitTxt = Build.VERSION.SDK_INT >= 9 ? " " + visitedCal.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()) :
							(visitedCal.get(Calendar.MONTH) > 9 ? "/" + visitedCal.get(Calendar.MONTH) : "/0" + visitedCal.get(Calendar.MONTH));								
						lastVisitTxt  = visitedCal.get(Calendar.DAY_OF_MONTH) > 9 ? visitedCal.get(Calendar.DAY_OF_MONTH) + lastVisitTxt : "0" + visitedCal.get(Calendar.DAY_OF_MONTH) + lastVisitTxt;								
						suggestLastVisitTextView.setText(lastVisitTxt);
					} else if(visitedCal.get(Calendar.DAY_OF_MONTH) != curCal.get(Calendar.DAY_OF_MONTH)) {
						String lastVisitTxt = Build.VERSION.SDK_INT >= 9 ? " " + visitedCal.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()) :
							(visitedCal.get(Calendar.MONTH) > 9 ? visitedCal.get(Calendar.MONTH) + "/" : "0" + visitedCal.get(Calendar.MONTH) + "/");
						lastVisitTxt = visitedCal.get(Calendar.DAY_OF_MONTH) > 9 ? visitedCal.get(Calendar.DAY_OF_MONTH) + lastVisitTxt : "0" + visitedCal.get(Calendar.DAY_OF_MONTH) + lastVisitTxt;								
						suggestLastVisitTextView.setText(lastVisitTxt);
					} else {
						String lastVisitTxt = visitedCal.get(Calendar.HOUR_OF_DAY) > 9 ? visitedCal.get(Calendar.HOUR_OF_DAY) + ":" :
							"0" + visitedCal.get(Calendar.HOUR_OF_DAY) + ":";
						lastVisitTxt += visitedCal.get(Calendar.MINUTE) > 9 ? visitedCal.get(Calendar.MINUTE) : "0" + visitedCal.get(Calendar.MINUTE);
						suggestLastVisitTextView.setText(lastVisitTxt);
					}

					suggestLastVisitTextView.setVisibility(View.VISIBLE);
				} else {
					suggestLastVisitTextView.setVisibility(View.GONE);
				}	
			} else {
				suggestHitCountTextView.setVisibility(View.GONE);
				suggestImageView.setVisibility(View.GONE);
				suggestLastVisitTextView.setVisibility(View.GONE);
				browseHistoryDatasLinLay.setVisibility(View.GONE);
			}	
		}

		return view;
	}

	public String getCroppedDomainHash(String domain) {	// get cropped domain hash
		return domain != null ? "a" + domain.hashCode() + "a" : "a123456789a";
	}

	public Filter getFilter() {
		return new Filter() {				
			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				if(results != null && results.count > 0) 
				{	
					if(results.values instanceof ArrayList<?>) {
						searchedTxt = constraint.toString().toLowerCase(Locale.ENGLISH);
						suggestValues = new ArrayList<VisitedSites>();
						ArrayList<VisitedSites> vistValues = (ArrayList<VisitedSites>)results.values;
						for (int i = 0; i < results.count; i++) {							
							if(!vistValues.get(i).url.contains("youtube"))
								suggestValues.add(vistValues.get(i));							
						}
					}
					notifyDataSetChanged();
				} 
			}
			
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {                
				FilterResults results = new FilterResults();
				if (constraint != null) { 
					// Retrieve the autocomplete results.
					String searchedTxt = constraint.toString().toLowerCase(Locale.ENGLISH);					
					ArrayList<VisitedSites> searchData = new ArrayList<VisitedSites>();
					VisitedSites firstSearch = new VisitedSites();
					firstSearch.url = appData.appRes.getString(R.string.search_bar_search) + ": " + constraint.toString();
					firstSearch.actionType = 1;					
					searchData.add(firstSearch);
					if(allValues != null) {
						for (int i = 0; i < allValues.size(); i++) {																	
							if(!allValues.get(i).url.contains("youtube") && 
									(allValues.get(i).url.toLowerCase(Locale.ENGLISH).contains(searchedTxt) ||
									(allValues.get(i).title != null 
									&& allValues.get(i).title.toLowerCase(Locale.ENGLISH).contains(searchedTxt))))
								searchData.add(allValues.get(i));							
						}
					}
					results.values = searchData;
					results.count = searchData.size(); 
				}
				return results;
			}
		};
	}
}
