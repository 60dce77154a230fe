/*
 * Stores a search engine's name, url and icon url and converts lists of them to one string and
 * back, with "#ssvs#" between fields and "#ssls#" between entries. MassDeSerialize feeds each
 * entry to DeSerialize on a new object. Fields start null, and string concatenation writes a null
 * field as the text "null", which is read back as that text.
 */
package com.lanvilia.dmfa.browser.structs;

import java.util.ArrayList;

public class SearchEngineSites {
	
	public String name;
	public String url;
	public String iconUrl;
	
	public SearchEngineSites(){}
	
	public static String MassSerialize(ArrayList<SearchEngineSites> sites){
		String str = "";
		for (int i = 0; i < sites.size();)
		{
			str += sites.get(i).Serialize();
			i++;
			if(i < sites.size())
				str += "#ssls#";
		}
		return str;
	}
	
	public String Serialize(){
		return name + "#ssvs#" +
				url + "#ssvs#" +
				iconUrl;
	}
	
	public static ArrayList<SearchEngineSites> MassDeSerialize(String sitesText){
		ArrayList<SearchEngineSites> sites = new ArrayList<SearchEngineSites>();
		if(sitesText == null || sitesText.equals(""))
			return sites;
		String[] sitesArr = sitesText.split("#ssls#");
		for (int i = 0; i < sitesArr.length; i++) {
			SearchEngineSites sSites = new SearchEngineSites();
			sSites.DeSerialize(sitesArr[i]);
			sites.add(sSites);
		}
		return sites;
	}
	
	public void DeSerialize(String siteText){
		// The -1 limit keeps trailing empty pieces, so "g#ssvs#u#ssvs#" still gives three pieces
		// with an empty iconUrl. An entry with fewer than three pieces leaves all fields
		// unchanged.
		String[] splts = siteText.split("#ssvs#", -1);
		if(splts.length > 2){
			name = splts[0];
			url = splts[1];
			iconUrl = splts[2];
		}
	}
	
	@Override
	public String toString() {
		return url;
	}
}
