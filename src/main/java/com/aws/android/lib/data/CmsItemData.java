/*
 * Holds one CMS item's images, title, link and a set of per-device site id strings, and picks a
 * site id from whether a rectangle is wanted, the screen size stored in preferences and whether
 * the device is a Kindle.
 */
package com.aws.android.lib.data;

import android.content.Context;

import com.aws.android.lib.DeviceInfo;
import com.aws.android.lib.device.ImageInterface;
import com.aws.android.lib.manager.prefs.PreferencesManager;

public class CmsItemData {     
    
    public ImageInterface bg;
    public ImageInterface icon;
    public String title;
    public String url;
    public String androidSiteId;
    public String androidSiteIdRect;
    public String androidSiteIdLeaderboard;
    public String androidTab7SiteId;
    public String androidTab7SiteIdInter;
    public String androidTab10SiteId;
    public String androidTab10SiteIdInter;
    public String kindleFireSiteId;
    public String kindleFireSiteIdRect;
    public String kindleFireSiteIdLeaderboard;
    public String nookSiteId;
    public String iconUrllgGrayScale;
    public boolean indexOn;

    /**
     * Checks run in order: a rectangle request wins, then any screen size other than 1 or 2 gives
     * a leaderboard id, else a Kindle gets kindleFireSiteId and others keep androidSiteId; e.g.
     * isRect false, size 3, non-Kindle yields androidSiteIdLeaderboard. The result is null if the
     * chosen field was never set.
     */
    public String getSiteId(Context context, boolean isRect) {

        String siteId = androidSiteId;
        if (isRect) {
            if(DeviceInfo.isKindle())   siteId = kindleFireSiteIdRect;
            else                        siteId = androidSiteIdRect;
        }
        // screen sizes other than 1 and 2 use the leaderboard ids
        else if (PreferencesManager.getScreenSize() != 1 &&
                PreferencesManager.getScreenSize() != 2) {
            if(DeviceInfo.isKindle())   siteId = kindleFireSiteIdLeaderboard;
            else                        siteId = androidSiteIdLeaderboard;         
        }
        else if(DeviceInfo.isKindle())    siteId = kindleFireSiteId;

        return siteId;
    }
}
