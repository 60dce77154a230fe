/*
 * Stores a domain's background colour as ARGB parts and converts such records to and from text.
 * Fields are joined by "#ddvs#" and records by "#ddls#", as in
 * "site#ddvs#255#ddvs#10#ddvs#20#ddvs#30". MassDeSerialize splits the text into records, has each
 * one parse itself, and keys the map by the parsed domain.
 */
package com.lanvilia.dmfa.home.structs;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DomainDetails {
    /**
     * HashMap iteration order is unspecified, so the order of records in the text may differ
     * between calls.
     */
    public static String MassSerialize(HashMap<String,DomainDetails> domains) {
        String res="";
        Iterator it = domains.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String,DomainDetails> pairs = (Map.Entry)it.next();
            if(res.equals(""))
                res+=pairs.getValue().Serialize();
            else
                res+="#ddls#"+ pairs.getValue().Serialize();
        }
        return  res;
    }

    public  String Serialize() {
        String res=this.domain+"#ddvs#";
        res+=this.bgColorAlpha+"#ddvs#";
        res+=this.bgColorRed+"#ddvs#";
        res+=this.bgColorGreen+"#ddvs#";
        res+=this.bgColorBlue;
        return  res;
    }

    public static HashMap<String,DomainDetails> MassDeSerialize(String domainsText) {
        HashMap<String,DomainDetails> res = new HashMap<String, DomainDetails>();
        if (domainsText != null) {
            if (!domainsText.equals("")) {

                String[] separated = domainsText.split("#ddls#");
                for (int i = 0; i < separated.length; i++) {
                    DomainDetails dd = new DomainDetails();
                    dd.DeSerialize(separated[i]);
                    // A later record with the same domain replaces an earlier one; a record that
                    // did not parse keeps a null domain and goes under the null key.
                    res.put(dd.domain, dd);

                }


            }
        }
        return  res;
    }

    public void DeSerialize(String domainText) {
        String[] separated = domainText.split("#ddvs#");
        // Anything other than exactly five fields leaves the object at its defaults: a null domain
        // and zero colour parts.
        if(separated.length==5) {
            this.domain = separated[0];
            this.bgColorAlpha = Integer.parseInt(separated[1]);
            this.bgColorRed = Integer.parseInt(separated[2]);
            this.bgColorGreen = Integer.parseInt(separated[3]);
            this.bgColorBlue = Integer.parseInt(separated[4]);
        }
    }

    /**
     * Gives the same text as Serialize.
     */
    @Override
    public String toString()
    {
        String res = this.domain+"#ddvs#"+this.bgColorAlpha+"#ddvs#";
        res+=this.bgColorRed+"#ddvs#"+this.bgColorGreen+"#ddvs#";
        res+=this.bgColorBlue+"";
        return  res;
    }

    public String domain;
    public int bgColorAlpha;
    public int bgColorRed;
    public int bgColorGreen;
    public int bgColorBlue;
}
