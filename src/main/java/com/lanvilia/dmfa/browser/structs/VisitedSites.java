/*
 * Records one visited site (url, domain, title, visit count, action type and last visit time) and
 * converts lists of them to one string and back, with "#vsvs#" between the six fields and "#vsls#"
 * between entries. MassDeSerialize builds each entry through DeSerialize. setDomain and toString
 * derive display text from the url.
 */
package com.lanvilia.dmfa.browser.structs;

import java.util.ArrayList;

public class VisitedSites {
	
	public String url;
	public String domain;
	public String title;
	public int visitCount;
	public int actionType = 0;
	public long lastVisitTime = 0;

	
	public VisitedSites(){}
	
	public static String MassSerialize(ArrayList<VisitedSites> sites){
		String str = "";
		for (int i = 0; i < sites.size();)
		{
			str += sites.get(i).Serialize();
			i++;
			if(i < sites.size())
				str += "#vsls#";
		}
		return str;
	}
	
	public String Serialize(){
		return url + "#vsvs#" +
				domain + "#vsvs#" +
				title + "#vsvs#" +
				visitCount + "#vsvs#" +
				actionType + "#vsvs#" +
				lastVisitTime;
	}
	
	public static ArrayList<VisitedSites> MassDeSerialize(String sitesText){
		ArrayList<VisitedSites> sites = new ArrayList<VisitedSites>();
		if(sitesText == null || sitesText.equals(""))
			return sites;
		String[] sitesArr = sitesText.split("#vsls#");
		for (int i = 0; i < sitesArr.length; i++) {
			VisitedSites vSites = new VisitedSites();
			vSites.DeSerialize(sitesArr[i]);
			sites.add(vSites);
		}
		return sites;
	}
	
	public void DeSerialize(String siteText){
		// Serialize always ends with the numeric lastVisitTime, so a well-formed entry yields six
		// pieces even after split drops trailing empties. Shorter entries leave the object
		// untouched, and a non-numeric count or time throws NumberFormatException.
		String[] splts = siteText.split("#vsvs#");
		if(splts.length > 5){
			url = splts[0];
			// String concatenation wrote a null domain or title as the text "null", so that text
			// is turned back into null here.
			if(splts[1].equals("null"))
				domain = null;
			else
				domain = splts[1];
			if(splts[2].equals("null"))
				title = null;
			else
				title = splts[2];
			visitCount = Integer.parseInt(splts[3]);
			actionType = Integer.parseInt(splts[4]);
			lastVisitTime = Long.parseLong(splts[5]);
		}
	}
	
	public String setDomain(){
		if(url != null){
			int findstart = url.indexOf('/') < 0 ? 0 : url.indexOf('/') + 2;
			int findend = url.indexOf('/', findstart);
			if(findend > 0){
				if(url.substring(findstart, findend) != null){
					return url.substring(findstart, findend);
				}
			}
			else {
				if(url.substring(findstart) != null){
					return url.substring(findstart);
				}
			}
		}
		return "none";
	}
	
	@Override
	public String toString() {
		// For a non-zero actionType the url is shown from two characters past its last colon,
		// trimmed. In "search: cats" the colon is at 6, so "cats" is returned. If nothing follows
		// that point, the whole url is returned.
		if(actionType == 0)
			return url;
		else {
			if(url.length() > (url.lastIndexOf(":") + 2)){
				return url.substring((url.lastIndexOf(":") + 2)).trim();
			}
			else
				return url;
		}
	}
}
