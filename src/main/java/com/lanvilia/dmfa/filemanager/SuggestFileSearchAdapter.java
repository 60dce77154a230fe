package com.lanvilia.dmfa.filemanager;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * File-name suggestions for the file search bar. It keeps the caller's list object, so a list the
 * caller refills in place is searched with its new content. The row layout's root must be a
 * TextView; it shows the file name.
 */
public class SuggestFileSearchAdapter extends ArrayAdapter<File> {
	private ArrayList<File> allValues;
	private ArrayList<File> suggestValues;

	public SuggestFileSearchAdapter(Context context, int resource, ArrayList<File> objects) {
		super(context, resource, objects);
		allValues = objects;
		suggestValues = null;
	}

	/**
	 * Before the first filter run there are no suggestions, so the list starts empty even when the
	 * caller's list has files.
	 */
	public int getCount() {
		return suggestValues != null ? suggestValues.size() : 0;
	}

	/**
	 * A position past the suggestions gives null instead of throwing.
	 */
	public File getItem(int position) {
		if(suggestValues != null && suggestValues.size() > position)
			return suggestValues.get(position);
		else
			return null;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) super.getView(position, convertView, parent);
		view.setText(getItem(position).getName());
		return view;
	}

	public Filter getFilter() {
		return new Filter() {
			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// publishResults runs on the UI thread, so suggestValues is only replaced there.
				// performFiltering runs on a worker thread and builds a new list.
				if(results != null && results.values instanceof ArrayList<?>) {
					suggestValues = (ArrayList<File>) results.values;
				} else {
					suggestValues = null;
				}
				// An empty result invalidates the data set, so the dropdown holds no rows.
				if(suggestValues != null && suggestValues.size() > 0)
					notifyDataSetChanged();
				else
					notifyDataSetInvalidated();
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				// Matched like the file search itself: the lowercased name contains the text.
				String searchedTxt = constraint != null ? constraint.toString().toLowerCase(Locale.getDefault()) : "";
				ArrayList<File> searchData = new ArrayList<File>();
				if(allValues != null) {
					for (int i = 0; i < allValues.size(); i++) {
						File file = allValues.get(i);
						if(file != null && file.getName().toLowerCase(Locale.getDefault()).contains(searchedTxt))
							searchData.add(file);
					}
				}
				results.values = searchData;
				results.count = searchData.size();
				return results;
			}
		};
	}
}
