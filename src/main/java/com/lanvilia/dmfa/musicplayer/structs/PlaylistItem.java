package com.lanvilia.dmfa.musicplayer.structs;

import java.util.ArrayList;

/**
 * One song of the music playlist. It round-trips through a flat string: "#pivs#" separates fields
 * and "#pils#" separates records.
 */
public class PlaylistItem {

	/**
	 * Stays "" when the text yields no field; for example, "#pivs#".split gives an empty array.
	 */
	public String filePath = "";

	public PlaylistItem(){}

	/**
	 * Null entries are left out. The separator goes only between records, so an empty list
	 * serializes to "".
	 */
	public static String MassSerialize(ArrayList<PlaylistItem> items){
		String str = "";
		boolean first = true;
		for (int i = 0; i < items.size(); i++)
		{
			// A skipped null writes no separator, so the output never starts with #pils#.
			if(items.get(i) == null)
				continue;
			if(!first)
				str += "#pils#";
			str += items.get(i).Serialize();
			first = false;
		}
		return str;
	}

	/**
	 * The file path is the only field; more fields would follow it, each after "#pivs#".
	 */
	public String Serialize(){
		return filePath;
	}

	/**
	 * Returns an empty list for null or "".
	 */
	public static ArrayList<PlaylistItem> MassDeSerialize(String itemsText){
		ArrayList<PlaylistItem> items = new ArrayList<PlaylistItem>();
		if(itemsText == null || itemsText.equals(""))
			return items;
		// split drops trailing empties but keeps leading ones: "a#pils#" gives one item, and
		// "#pils#a" gives "" then "a". A path containing #pils# or #pivs# does not read back
		// whole.
		String[] itemsArr = itemsText.split("#pils#");
		for (int i = 0; i < itemsArr.length; i++) {
			PlaylistItem item = new PlaylistItem();
			item.DeSerialize(itemsArr[i]);
			items.add(item);
		}
		return items;
	}

	public void DeSerialize(String itemText){
		String[] splts = itemText.split("#pivs#");
		if(splts.length > 0)
			filePath = splts[0];
	}
}
