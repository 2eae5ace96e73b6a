package com.aws.android.lib.data;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Holds an ordered list of CMS items.
 */
public class CmsMetaData extends Data {

    private Vector<CmsItemData> metaData;

    public CmsMetaData() {
        metaData = new Vector<CmsItemData>();
    }

    /**
     * Adds the caller's item references, so the items themselves are shared with the caller.
     */
    public CmsMetaData(ArrayList<CmsItemData> metaDataIn) {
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
        // Returns the live vector, so changes to it change this object.
        return metaData;
    }

    /**
     * Each new item gets fresh strings for url, title and the listed site ids, plus indexOn. Every
     * other field keeps its default.
     */
    @Override
    public Data copy() {
        CmsMetaData l = new CmsMetaData();

        for(int i=0; i<metaData.size(); i++){
            CmsItemData item = new CmsItemData();

            item.url =  new String( metaData.get(i).url);
            item.indexOn = metaData.get(i).indexOn;
            item.title =  new String( metaData.get(i).title);
            item.androidSiteId =  new String( metaData.get(i).androidSiteId);
            item.androidTab7SiteId =  new String( metaData.get(i).androidTab7SiteId);
            item.androidTab7SiteIdInter =  new String( metaData.get(i).androidTab7SiteIdInter);
            item.androidTab10SiteId =  new String( metaData.get(i).androidTab10SiteId);
            item.androidTab10SiteIdInter =  new String( metaData.get(i).androidTab10SiteIdInter);
            item.kindleFireSiteId =  new String( metaData.get(i).kindleFireSiteId);
            item.nookSiteId =  new String( metaData.get(i).nookSiteId);
            l.metaData.add(item);
        }
        return l;
    }

    /**
     * Every instance returns the same hash, so the value keys the type, not the contents.
     */
    @Override
    public int hashCode() {
        String key = "CmsMetaData";
        return key.hashCode();
    }
}
