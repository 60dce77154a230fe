/*
 * Stores a bookmark's url and title and converts lists of bookmarks to one string and back.
 * MassSerialize joins each item's Serialize output ("url#bsvs#title") with "#bsls#".
 * MassDeSerialize splits on "#bsls#" and passes each piece to DeSerialize on a fresh object, and
 * null or empty text yields an empty list.
 */
package com.lanvilia.dmfa.browser.structs;

import java.util.ArrayList;

public class BookmarkSites {
	
	public String url = "";
	public String title = "";
	
	public BookmarkSites(){}
	
	public static String MassSerialize(ArrayList<BookmarkSites> sites){
		String str = "";
		for (int i = 0; i < sites.size();)
		{
			str += sites.get(i).Serialize();
			i++;
			if(i < sites.size())
				str += "#bsls#";
		}
		return str;
	}
	
	public String Serialize(){
		return url + "#bsvs#" +
				title;
	}
	
	public static ArrayList<BookmarkSites> MassDeSerialize(String sitesText){
		ArrayList<BookmarkSites> sites = new ArrayList<BookmarkSites>();
		if(sitesText == null || sitesText.equals(""))
			return sites;
		String[] sitesArr = sitesText.split("#bsls#");
		for (int i = 0; i < sitesArr.length; i++) {
			BookmarkSites bSites = new BookmarkSites();
			bSites.DeSerialize(sitesArr[i]);
			sites.add(bSites);
		}
		return sites;
	}
	
	public void DeSerialize(String siteText){
		String[] splts = siteText.split("#bsvs#");
		// split drops trailing empty strings, so a stored empty title ("url#bsvs#") comes back as
		// one piece and the title is reset to "". Pieces after the second are ignored.
		if(splts.length == 1){
			url = splts[0];
			title = "";
		}
		if(splts.length >= 2){
			url = splts[0];
			title = splts[1];
		}
	}
	
	@Override
	public String toString() {
		return url; 
	}
}
