/*
 * Keeps an ordered Vector of CmsItemData, built empty, from a list or from an array, and hands it
 * out for reading. The list and array constructors add the same item objects rather than copies,
 * while copy() builds new items with fresh strings.
 */
package com.aws.android.lib.data;

import java.util.ArrayList;
import java.util.Vector;

public class CmsMetaData extends Data {

    private Vector<CmsItemData> metaData;

    public CmsMetaData() {
        metaData = new Vector<CmsItemData>();
    }

    public CmsMetaData(ArrayList<CmsItemData> metaDataIn) {
        // Runs the no-arg constructor first so the vector exists before items are added; a null
        // list throws NullPointerException on size().
        this();

        for (int i=0; i<metaDataIn.size(); i++) {
            metaData.add(metaDataIn.get(i));
        }
    }

    public CmsMetaData(CmsItemData[] metaDataArray) {
        this();

        for (int i=0; i<metaDataArray.length; i++) {
            metaData.add(metaDataArray[i]);
        }
    }

    /**
     * @return metaData a vector of cms items
     */
    public final Vector<CmsItemData> getMetaDataList() {
        // Returns the live vector, so callers that add or remove items change this object.
        return metaData;
    }

    @Override
    public Data copy() {
        CmsMetaData l = new CmsMetaData();

        for(int i=0; i<metaData.size(); i++){
            // Copies the string fields and indexOn into new items; bg, icon and iconUrllgGrayScale
            // are not carried over and stay null in the copy.
            CmsItemData item = new CmsItemData();

            item.url =  copyString( metaData.get(i).url);
            item.indexOn = metaData.get(i).indexOn;
            item.title =  copyString( metaData.get(i).title);
            item.androidSiteId =  copyString( metaData.get(i).androidSiteId);
            item.androidSiteIdRect =  copyString( metaData.get(i).androidSiteIdRect);
            item.androidSiteIdLeaderboard =  copyString( metaData.get(i).androidSiteIdLeaderboard);
            item.androidTab7SiteId =  copyString( metaData.get(i).androidTab7SiteId);
            item.androidTab7SiteIdInter =  copyString( metaData.get(i).androidTab7SiteIdInter);
            item.androidTab10SiteId =  copyString( metaData.get(i).androidTab10SiteId);
            item.androidTab10SiteIdInter =  copyString( metaData.get(i).androidTab10SiteIdInter);
            item.kindleFireSiteId =  copyString( metaData.get(i).kindleFireSiteId);
            item.kindleFireSiteIdRect =  copyString( metaData.get(i).kindleFireSiteIdRect);
            item.kindleFireSiteIdLeaderboard =  copyString( metaData.get(i).kindleFireSiteIdLeaderboard);
            item.nookSiteId =  copyString( metaData.get(i).nookSiteId);
            l.metaData.add(item);
        }
        return l;
    }

    /**
     * Keeps null as null and otherwise makes a distinct String object with the same characters.
     */
    private static String copyString(String s) {
        return s == null ? null : new String(s);
    }

    @Override
    public int hashCode() {
        // Every instance hashes to the same value, the hash of this fixed string, regardless of
        // its items.
        String key = "CmsMetaData";
        return key.hashCode();
    }
}
