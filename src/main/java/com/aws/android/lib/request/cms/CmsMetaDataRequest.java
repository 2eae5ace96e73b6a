/*
 * Fetches CMS meta data as JSON from a URL taken from the Command, parses it into a CmsMetaData
 * holding CmsItemData entries, and caches it under one fixed String descriptor. The inherited
 * execute first calls checkCache, which fills cmsMetaData from a fresh enough cache entry. Only on
 * a miss does it call getData(Command) and then cacheData. cmsMetaData is the state these steps
 * share, and it is null after a failed download or parse.
 */
package com.aws.android.lib.request.cms;

import com.aws.android.lib.application.DataManager;
import com.aws.android.lib.data.CmsItemData;
import com.aws.android.lib.data.CmsMetaData;
import com.aws.android.lib.data.Command;
import com.aws.android.lib.data.Data;
import com.aws.android.lib.data.Location;
import com.aws.android.lib.device.LogImpl;
import com.aws.android.lib.io.Http;
import com.aws.android.lib.request.RequestListener;
import com.aws.android.lib.request.cache.Cache;
import com.aws.android.lib.request.cache.CacheRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CmsMetaDataRequest extends CacheRequest {

    Location loc;
    
    /**
     * JSON keys: CMS_OBJ names the outer array, and CMS_LIST names the item array inside its first
     * element.
     */
    private static final String CMS_LIST = "encustomtable_customindexes";
    private static final String CMS_TOTAL_RECORDS_LIST = "TotalRecords";
    private static final String CMS_TOTAL_RECORDS = "TotalRecords";
    private static final String CMS_OBJ = "customtableitem_encustomtable_customindexes";
    
    private static final String CMS_indexOn = "indexOn"; 
    private static final String CMS_IconURL = "IconURL";
    private static final String CMS_ItemID = "ItemID"; 
    private static final String CMS_ItemCreatedWhen = "ItemCreatedWhen";
    private static final String CMS_ItemCreatedBy = "ItemCreatedBy"; 
            
    private static final String CMS_ItemOrder = "ItemOrder";  
    private static final String CMS_LocalItemIdentifier = "LocalItemIdentifier";
    private static final String CMS_URL = "URL";
    private static final String CMS_ItemGUID = "ItemGUID";
    
    private static final String CMS_ItemModifiedWhen = "ItemModifiedWhen";
    private static final String CMS_ItemModifiedBy = "ItemModifiedBy";  
    private static final String CMS_Title = "Title";
    private static final String CMS_ShortDesc = "ShortDesc"; 
    private static final String CMS_backgroundURL = "backgroundURL"; 
    private static final String CMS_IconURLlgGrayScale = "IconURLlgGrayScale";   
    private static final String CMS_AndroidSiteId = "AndroidSiteId"; 
    
    private static final String CMS_AndroidTab7SiteId = "AndroidTab7SiteId";  
    private static final String CMS_AndroidTab7SiteIdInter = "AndroidTab7SiteIdInter"; 
    private static final String CMS_AndroidTab10SiteId = "AndroidTab10SiteId";
    private static final String CMS_AndroidTab10SiteIdInter = "AndroidTab10SiteIdInter";
    private static final String CMS_NookSiteId = "NookSiteId"; 
    private static final String CMS_KindleFireSiteId = "KindleFireSiteId";  
     
    private static final String CMS_AndroidSiteIdRect = "AndroidSiteIdRect";  
    private static final String CMS_KindleFireSiteIdRect = "KindleFireSiteIdRect";  
    private static final String CMS_AndroidSiteIdLeaderboard = "AndroidSiteIdLeaderboard";  
    private static final String CMS_KindleFireSiteIdLeaderboard = "KindleFireSiteIdLeaderboard";  
    private CmsMetaData cmsMetaData;
    
    static String cacheDescriptor = "CmsMetaDataDescriptor";
    
    public CmsMetaDataRequest(RequestListener rl, Location loc) {
        super(rl);
        // 86400000 ms is 24 hours, so a cached copy stays valid for a day instead of the inherited
        // two minutes.
        cacheDuration = 86400000;
        this.loc = loc;
    }
    
    public CmsMetaData getCmsMetaData() {
        return cmsMetaData;
    }
    
    @Override
    public Data[] getData() {
        return new Data[] {cmsMetaData.copy()};
    }
	
    @Override
    public boolean checkCache(Cache cache) {
        // The key inside the table is the hashCode of a fresh, empty CmsMetaData. A hit therefore
        // depends on that hash matching the one of the instance stored by cacheData.
        CmsMetaData data = new CmsMetaData();
        Object cm = cache.get(data,cacheDescriptor, getCacheDuration());
        if (cm != null) {            
            cmsMetaData = (CmsMetaData)cm; 
            return true;
        }
        return false; 
    }
    
    @Override
    public void clearPostedCache() {
    	// Removes the whole table for this descriptor from the cache obtained through DataManager,
    	// so the next execute misses the cache and downloads again.
    	Cache cache = DataManager.getManager().getRequestManager().obtainCache();
    	cache.remove(cacheDescriptor);
    }
    
    @Override
    public void cacheData(Cache cache) {
        
        // Missing or empty lists are not cached, so an empty download is retried on the next
        // execute instead of being served for a day.
        if ((cmsMetaData != null) && 
            (cmsMetaData.getMetaDataList() != null) && 
            (cmsMetaData.getMetaDataList().size() > 0) && 
            (cache != null)) {
            cache.put(cmsMetaData, cacheDescriptor);
        }
    }

    @Override
    protected void getData(Command command) throws Exception  {
  
        // builds string
        String url = command.get("CmsMetaDataRequest");
        // A null response leaves cmsMetaData null rather than keeping an earlier value.
        String jsonString = Http.getAsString(url);
        
        if (jsonString != null) {
            LogImpl.getLog().info(jsonString);

            JSONObject root;
            try {
                root =  new JSONObject(jsonString);
            } catch (JSONException ex) {
                // A body that is not valid JSON also resets cmsMetaData to null.
                cmsMetaData = null;
                ex.printStackTrace();
                return;
            }
            cmsMetaData = parseCmsList(root);
        } else {
            cmsMetaData = null;
        }
        
    }
    
    /**
     * Expects the array under CMS_OBJ to hold the item list at index 0 and the record count at
     * index 1. listSize is only logged. Any JSONException, including one from a single malformed
     * item, is caught here and makes the whole result null.
     */
    private CmsMetaData parseCmsList(JSONObject root)
    {
      CmsMetaData metaData = null;
      if (root != null) {
        try {
          JSONArray cms = root.getJSONArray(CMS_OBJ);
          JSONObject info = cms.getJSONObject(1);
          int listSize = (info.getJSONArray("TotalRecords").getJSONObject(0).getInt("TotalRecords"));
          
          JSONArray itemDataList = cms.getJSONObject(0).getJSONArray(CMS_LIST);
          int totalDownloaded = itemDataList.length();
          

          LogImpl.getLog().info("CMSList size:" + listSize);
          LogImpl.getLog().info("CMSList size from list:" + totalDownloaded);
          
          ArrayList itemDataArray = new ArrayList();

          for (int i = 0; i < totalDownloaded; i++) {
            JSONObject item = cms.getJSONObject(0).getJSONArray(CMS_LIST).getJSONObject(i);
            
            CmsItemData itemData = parseCmsItem(item);
            
            // Items whose indexOn flag is false are dropped, so the final list can be shorter than
            // totalDownloaded.
            if (itemData != null && itemData.indexOn) {
                itemDataArray.add(itemData);
            }
          }
          
          LogImpl.getLog().error("CMSMetaData is parsed succesfully #items="+totalDownloaded);
          metaData = new CmsMetaData(itemDataArray);
        } catch (JSONException jex) {
          
          jex.printStackTrace();
        }
      }
      return metaData;
    }
    
    /**
     * Every key is read with a getter that throws JSONException when the key is absent or cannot
     * be converted, which aborts the whole list. Numeric site ids are stored as decimal strings,
     * for example 1234 becomes "1234".
     */
    private CmsItemData parseCmsItem(JSONObject item) throws JSONException{
       CmsItemData itemData = new CmsItemData();
        
         // Parse each item
            itemData.iconUrllgGrayScale = item.getString(CMS_IconURLlgGrayScale);
            itemData.indexOn = item.getBoolean(CMS_indexOn);
            
            itemData.url = item.getString(CMS_URL);
            itemData.title = item.getString(CMS_Title);
            
            itemData.androidSiteId = Integer.toString(item.getInt(CMS_AndroidSiteId));
            itemData.androidTab7SiteId = Integer.toString(item.getInt(CMS_AndroidTab7SiteId)); 
            itemData.androidTab10SiteId  = Integer.toString(item.getInt(CMS_AndroidTab10SiteId));
            itemData.androidTab7SiteIdInter = Integer.toString(item.getInt(CMS_AndroidTab7SiteIdInter));
            itemData.androidTab10SiteIdInter = Integer.toString(item.getInt(CMS_AndroidTab10SiteIdInter)); 
            itemData.nookSiteId = Integer.toString(item.getInt(CMS_NookSiteId));
            itemData.kindleFireSiteId = Integer.toString(item.getInt(CMS_KindleFireSiteId));
              
            itemData.androidSiteIdRect  = Integer.toString(item.getInt(CMS_AndroidSiteIdRect));
            
            itemData.kindleFireSiteIdRect = Integer.toString(item.getInt(CMS_KindleFireSiteIdRect));
            itemData.androidSiteIdLeaderboard = Integer.toString(item.getInt(CMS_AndroidSiteIdLeaderboard));
            itemData.kindleFireSiteIdLeaderboard = Integer.toString(item.getInt(CMS_KindleFireSiteIdLeaderboard)); 
        
        return itemData;
    }    
    
}
