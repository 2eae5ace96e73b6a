/*
 * Builds the slide-out drawer menu, maps each menu row to a fragment or activity class, and turns
 * a tap into an action that runs only after the drawer has finished closing. Mapped rows either
 * show their class as a fragment through the host's fragment manager or start it as an activity.
 * Rows without a class fall to fixed cases such as feedback, FAQ, terms, usage tips and about. On
 * resume a background thread downloads CMS metadata and icons, then a handler inserts one sorted
 * row per CMS item above the Pollen row. init must supply the host and the drawer before any tap,
 * and this view must be the drawer's listener for the stored actions to run.
 */
package com.aws.android.view.views;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.actionbarsherlock.app.SherlockMapFragment;
import com.aws.android.Typhoon;
import com.aws.android.activity.FaqActivity;
import com.aws.android.activity.HurricaneCenterActivity;
import com.aws.android.activity.PhotoUploadActivity;
import com.aws.android.activity.SelectBackgroundActivity;
import com.aws.android.activity.SpotlightActivity;
import com.aws.android.activity.TNCActivity;
import com.aws.android.fragment.AlertsFragment;
import com.aws.android.fragment.CamerasFragment;
import com.aws.android.fragment.CmsFragment;
import com.aws.android.fragment.DetailsFragment;
import com.aws.android.fragment.ForecastFragment;
import com.aws.android.fragment.HourlyFragment;
import com.aws.android.fragment.HurricaneCenterFragment;
import com.aws.android.fragment.KindleMapsFragment;
import com.aws.android.fragment.MapsFragment;
import com.aws.android.fragment.NowFragment;
import com.aws.android.fragment.PollenFragment;
import com.aws.android.fragment.SparkFragment;
import com.aws.android.fragment.SpotlightFragment;
import com.aws.android.fragment.SpriteFragment;
import com.aws.android.fragment.VideoFragment;
import com.aws.android.fragment.photos.PhotoAlbumsFragment;
import com.aws.android.lib.DeviceInfo;
import com.aws.android.lib.analytics.GaTracker;
import com.aws.android.lib.application.DataManager;
import com.aws.android.lib.data.CmsItemData;
import com.aws.android.lib.data.CmsMetaData;
import com.aws.android.lib.device.ImageImpl;
import com.aws.android.lib.device.LogImpl;
import com.aws.android.lib.io.Http;
import com.aws.android.lib.manager.prefs.PreferencesManager;
import com.aws.android.lib.request.cache.Cache;
import com.aws.android.lib.request.cms.CmsMetaDataRequest;
import com.aws.android.llb.R;
import com.aws.android.preferences.PreferencesActivity;
import com.aws.android.tiles.ArrangeTilesActivity;
import com.aws.android.view.views.about.AboutDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Implements DrawerListener only to use onDrawerClosed; the other three drawer callbacks do
 * nothing.
 */
public class SlideMenuView extends ScrollView implements View.OnClickListener, DrawerLayout.DrawerListener 
{
    private DrawerLayout drawerLayout;

    private Typhoon typhoon;
    private CmsMetaData cmsMetaData;
    /**
     * Class found for the latest tap. The deferred actions read this field when they run rather
     * than keeping their own copy.
     */
    private Class<?> selectedFragment;
    /**
     * CMS rows built by loadCmsMenu, sorted by title before they are added to the layout.
     */
    private ArrayList<CmsMenuItem> cmsMenuItemArray = new ArrayList<CmsMenuItem>();

    /**
     * Holds at most one pending action: onClick replaces it, and onDrawerClosed runs it and clears
     * it.
     */
    private Runnable drawerClosedAction;
    private String gaAccount;
    /**
     * Kept so onResume can avoid starting a second download while one is still alive.
     */
    private Thread cmsLoaderThread;
    /**
     * Set only once a download has produced metadata, so a failed download is tried again on the
     * next onResume.
     */
    private boolean cmsLoaded = false;
    private RelativeLayout view;
    private SparkBarHandler sparkBarHandler;
    /**
     * Cleared when the view leaves its window; every deferred action checks it and does nothing
     * once it is false.
     */
    private boolean isValid = true;

    /**
     * Message code the download thread posts to MenuHandler when metadata and icons are ready.
     */
    final private int MSG_CMS_LOADED = 1;

    /**
     * Mapping between resource id of the menu item and the fragment or activity class to show as a result
     */
    private HashMap<Integer, Class<?>> menuMap;
    private MenuHandler menuHandler;


    public SlideMenuView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // The analytics account is read once here and passed to every tracking call in onClick.
        gaAccount = PreferencesManager.getManager().getObject("GaAccount");

        // The layout must be inflated first, because registerMenuItem finds each row by id in it
        // and sets its click listener.
        inflate(context, R.layout.drawer_menu_scrollview, this);

        menuMap = new HashMap<Integer, Class<?>>();
        menuHandler = new MenuHandler();

        registerMenuItem(R.id.slide_now, NowFragment.class);
        registerMenuItem(R.id.slide_forecast, ForecastFragment.class);
        registerMenuItem(R.id.slide_hourly, HourlyFragment.class);
        registerMenuItem(R.id.slide_details, DetailsFragment.class);

        // Kindle devices get a different map fragment under the same row id.
        if (DeviceInfo.isKindle())
        {
            registerMenuItem(R.id.slide_radar_map, KindleMapsFragment.class);
        }
        else
        {
            registerMenuItem(R.id.slide_radar_map, MapsFragment.class);
        }

        registerMenuItem(R.id.slide_photos, PhotoAlbumsFragment.class);
        registerMenuItem(R.id.slide_photo_upload, PhotoUploadActivity.class);
        registerMenuItem(R.id.slide_pollen, PollenFragment.class);
        registerMenuItem(R.id.slide_video, VideoFragment.class);
        registerMenuItem(R.id.slide_cameras, CamerasFragment.class);
        registerMenuItem(R.id.slide_preferences, PreferencesActivity.class);

        registerMenuItem(R.id.slide_alerts, AlertsFragment.class);

        // On small and normal screens these two rows start separate activities; on larger screens
        // they show fragments in the host.
        if(DeviceInfo.isSmall(context) || DeviceInfo.isNormal(context))
        {
            registerMenuItem(R.id.slide_hurricane_center, HurricaneCenterActivity.class);
            registerMenuItem(R.id.slide_spotlight, SpotlightActivity.class);
        }
        else
        {
            registerMenuItem(R.id.slide_hurricane_center, HurricaneCenterFragment.class);
            registerMenuItem(R.id.slide_spotlight, SpotlightFragment.class);
        }

        registerMenuItem(R.id.slide_background, SelectBackgroundActivity.class);
        registerMenuItem(R.id.slide_arrange_tiles, ArrangeTilesActivity.class);

        // Rows registered with null get a click listener but no map entry, so onClick handles them
        // in its switch by id.
        registerMenuItem(R.id.slide_feedback, null);


        // The static Lifestyle row and every CMS row share this id, so a tap on any of them
        // reaches CmsFragment.
        registerMenuItem(R.id.slide_menu_lifestyle, CmsFragment.class);
        registerMenuItem(R.id.slide_faq, null);
        registerMenuItem(R.id.slide_tc, null);
        registerMenuItem(R.id.slide_show_help_wiz, null);
        registerMenuItem(R.id.slide_about, null);

    }

    /**
     * Must run before any tap, since onClick closes drawerLayout directly; typhoon is also needed
     * by the download task and by loadCmsMenu.
     */
    public void init(Typhoon typhoon, DrawerLayout drawerLayout)
    {
        LogImpl.getLog().debug("SlideMenuView: init - spark_bar_slide id=?");

        this.typhoon = typhoon;
        this.drawerLayout = drawerLayout;
    }

    /**
     * With typhoon cleared, a running download stops after its request without posting, and
     * loadCmsMenu adds no rows.
     */
    public void uninit()
    {
        typhoon = null;
        drawerLayout = null;
    }

    /**
     * The spark bar row opens SparkFragment, and its handler is asked for fresh data on each
     * onResume.
     */
    public void registerSparkBar(RelativeLayout view, SparkBarHandler sparkHandler)
    {
        view.setOnClickListener(this);
        menuMap.put(view.getId(), SparkFragment.class);

        sparkBarHandler = sparkHandler;
    }

    /**
     * Runs on the thread started by getCmsMenuItems: executes the metadata request, fetches each
     * item's grayscale icon over HTTP, then posts MSG_CMS_LOADED so the rows are built on the
     * handler's thread.
     */
    private class DownloadCmsMetaDataTask implements Runnable
    {
        @Override
        public void run()
        {
            CmsMetaDataRequest cmsMetaRequest = new CmsMetaDataRequest(null, null);
            Cache cache = DataManager.getManager().getRequestManager().obtainCache();
            try
            {
                cmsMetaRequest.execute(DataManager.getManager().getCommand(), cache);
            }
            catch (Exception e)
            {
                // A failed request is only printed; the null check on getCmsMetaData below decides
                // whether any rows follow.
                e.printStackTrace();
            }

            if (typhoon == null)
            {
                return;
            }

            // Don't load icons if no metadata was loaded
            cmsMetaData = cmsMetaRequest.getCmsMetaData();
            if (cmsMetaData != null)
            {

                // Locks the metadata while icons are written into its items; loadCmsMenu takes the
                // same lock while it reads them.
                synchronized (cmsMetaData)
                {
                    List<CmsItemData> metaDataList = cmsMetaData.getMetaDataList();
                    Iterator<CmsItemData> metaDataItr = metaDataList.iterator();

                    while (metaDataItr.hasNext())
                    {
                        CmsItemData metaDataElem = metaDataItr.next();

                        // Icons are fetched one after another on this thread, so the message below
                        // goes out only after every item has been tried.
                        metaDataElem.icon = Http.getAsImage(metaDataElem.iconUrllgGrayScale);
                    }
                }

                // Sent only when metadata exists; without it cmsLoaded stays false and the next
                // onResume downloads again.
                menuHandler.sendEmptyMessage(MSG_CMS_LOADED);
            }
        }
    }

    /**
     * Created in the constructor with no looper argument, so it is bound to the constructing
     * thread's looper and loadCmsMenu runs there, not on the download thread.
     */
    private class MenuHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case MSG_CMS_LOADED:

                    loadCmsMenu();
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Inserts one row per CMS item, sorted by title, starting at the Pollen row's index so the new
     * rows sit directly above it. Example: with Pollen at child 5 and items "Golf" and "Allergy",
     * "Allergy" goes to 5, "Golf" to 6 and Pollen moves to 7. If no child has the Pollen id,
     * nothing is added.
     */
    private void loadCmsMenu()
    {
        // Set before the checks, so a later onResume never restarts the download once a result has
        // been delivered.
        cmsLoaded = true;

        if (typhoon == null || cmsMetaData == null)
        {
            return;
        }
        // Adding Lifestyle menu items
        int position = -1;
        LinearLayout llLinearLayout = (LinearLayout) this.findViewById(R.id.menu_items);
        int count = llLinearLayout.getChildCount();
        // Scans only the direct children of menu_items for the Pollen row's id.
        for (int i = 0; i < count; i++)
        {
            View child = llLinearLayout.getChildAt(i);
            if (child.getId() == R.id.slide_pollen)
            {
                position = i;
                break;
            }
        }

        // Add in dynamic linear layout
        if (position >= 0)
        {
            // One params object is shared by all rows: full width, with height fitted to the
            // content.
            LinearLayout.LayoutParams lifeStyleLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            synchronized (cmsMetaData)
            {

                for (CmsItemData d : cmsMetaData.getMetaDataList())
                {
                    // skip pollen since it is already shown in the slide menu
                    if (d.title.equals("Pollen"))
                    {
                        // The item titled exactly "Pollen" is handed to PollenFragment instead of
                        // getting a row of its own.
                        PollenFragment.setCmsItemData(d);

                    }
                    else
                    {
                        CmsMenuItem menuItem = new CmsMenuItem(typhoon, d);
                        menuItem.setLayoutParams(lifeStyleLayoutParams);

                        cmsMenuItemArray.add(menuItem);
                    }

                }

                // String.compareTo is case-sensitive, so titles starting with an uppercase letter
                // sort before any title starting with a lowercase one.
                Collections.sort(cmsMenuItemArray, new Comparator<CmsMenuItem>()
                {

                    @Override
                    public int compare(CmsMenuItem lhs, CmsMenuItem rhs)
                    {
                        return lhs.getText().toString().compareTo(rhs.getText().toString());
                    }
                });

                if (cmsMenuItemArray != null)
                {

                    Iterator<CmsMenuItem> metaDataItr = cmsMenuItemArray.iterator();
                    while (metaDataItr.hasNext())
                    {
                        CmsMenuItem elem = metaDataItr.next();
                        if (elem != null)
                        {

                            // The post-increment places each row after the previous one and pushes
                            // the Pollen row down by one each time.
                            llLinearLayout.addView(elem, position++);
                        }

                    }
                }

            }
        }
    }

    /**
     * Menu row for one CMS item. It carries the item as its tag, so onClick can pass it to
     * CmsFragment and use its title as the analytics label.
     */
    private class CmsMenuItem extends android.widget.TextView
    {

        public CmsMenuItem(Context context, CmsItemData data)
        {
            super(context);
            Resources res = context.getResources();
            int iPadding = res.getDimensionPixelSize(com.aws.android.lib.R.dimen.paddingLarge);
            int paddingInDp_menuTitle = res.getDimensionPixelSize(R.dimen.paddingMenuTitle);

            setGravity(Gravity.CENTER_VERTICAL);
            setText(data.title);
            setTextAppearance(context, R.style.MenuDrawer_Widget_Title);
            setBackgroundResource(R.drawable.md__list_selector_holo_dark);
            setTag(data);

            float scale = context.getResources().getDisplayMetrics().density;

            // icon size in pixels
            int paddingInDp = (int) (21 * scale);
            // This shared id maps to CmsFragment in menuMap, which sends taps on this row down the
            // fragment path.
            this.setId(R.id.slide_menu_lifestyle);
            // Without an icon or a bitmap, the row keeps its default padding and shows text only.
            if (data.icon != null)
            {

                Bitmap bitmap = ((ImageImpl) data.icon).getBitmap();
                if (bitmap != null)
                {
                    // The icon is 21 dp square: at a display density of 2.0 that is (int)(21 *
                    // 2.0) = 42 pixels on each side.
                    Bitmap bitmapResized = Bitmap.createScaledBitmap(bitmap, paddingInDp, paddingInDp, false);
                    Drawable drawableLeft = new BitmapDrawable(context.getResources(), bitmapResized);

                    setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null);
                    setCompoundDrawablePadding(iPadding);
                    setPadding(iPadding, paddingInDp_menuTitle, iPadding, paddingInDp_menuTitle);
                }
            }

            // Taps are routed to the enclosing menu's onClick, which picks the action from this
            // row's id and tag.
            setOnClickListener(SlideMenuView.this);
        }

        /**
         * Detaches this row from the menu's click handling.
         */
        public void clear()
        {
            this.setOnClickListener(null);
        }
    }

    /**
     * Starts the CMS download only if no result has been loaded and no loader thread is still
     * alive, then asks the spark bar handler for data after its delay.
     */
    public void onResume()
    {

        if (!cmsLoaded && (cmsLoaderThread == null || !cmsLoaderThread.isAlive()))
        {

            getCmsMenuItems();
        }

        if (sparkBarHandler != null)
        {
            sparkBarHandler.requestDataDelayed();
        }

    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // Once false, any action still waiting for the drawer to close does nothing.
        isValid = false;
    }


    /**
     * Each call starts a new thread; onResume is the only caller and guards against overlap.
     */
    private void getCmsMenuItems()
    {
        cmsLoaderThread = new Thread(new DownloadCmsMetaDataTask());
        cmsLoaderThread.start();
    }

    /**
     * Makes the row a click target and, for a non-null class, maps its id to that class;
     * registering the same id again replaces the earlier mapping.
     */
    private void registerMenuItem(int menuItemId, Class<?> fragment)
    {
        // The id must name a view in the inflated layout.
        View menuItem = findViewById(menuItemId);
        menuItem.setOnClickListener(this);

        if (fragment != null)
        {
            menuMap.put(menuItemId, fragment);
        }
    }

    /**
     * Every branch closes the drawer and, for a known row, stores an action that onDrawerClosed
     * runs later, so the new screen or dialog appears only once the drawer is shut.
     */
    @Override
    public void onClick(final View v)
    {
        selectedFragment = menuMap.get(v.getId());
        if (selectedFragment != null)
        {
            // Subclasses of SpriteFragment or SherlockMapFragment are shown in the host through
            // its fragment manager; any other mapped class is started as an activity.
            if (SpriteFragment.class.isAssignableFrom(selectedFragment) || SherlockMapFragment.class.isAssignableFrom(selectedFragment))
            {

                drawerLayout.closeDrawers();
                drawerClosedAction = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The view may have been detached while the drawer was closing.
                        if (isValid)
                        {
                            String tag = null;
                            // For CMS rows the tapped view's tag supplies both the item for
                            // CmsFragment and the analytics label; other fragments are tracked by
                            // their class's simple name.
                            if (selectedFragment.equals(CmsFragment.class))
                            {
                                tag = ((CmsItemData) (v.getTag())).title;
                                CmsFragment.setCmsItemData(((CmsItemData) (v.getTag())));
                            }
                            GaTracker.getInstance(gaAccount).trackEvent("slide_menu", "select", !selectedFragment.equals(CmsFragment.class) ? selectedFragment.getSimpleName() : tag);
                            typhoon.getHostFragManager().showFragment(selectedFragment);

                            // The reload notification is sent only after showFragment, and after
                            // the new item data was set above.
                            if (selectedFragment.equals(CmsFragment.class))
                            {
                                CmsFragment.sendReloadNotification(typhoon);
                            }
                        }
                    }
                };
            }
            else
            {

                drawerLayout.closeDrawers();
                drawerClosedAction = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (isValid)
                        {
                            Intent selectedIntent = new Intent(v.getContext(), selectedFragment);
                            // setPackage limits the intent to this app's own package.
                            selectedIntent.setPackage(v.getContext().getPackageName());
                            selectedIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            v.getContext().startActivity(selectedIntent);
                            GaTracker.getInstance(gaAccount).trackEvent("slide_menu", "select", selectedFragment.getSimpleName());
                        }
                    }
                };
            }
        }
        else
        {
            // Ids not covered by a case store no action, so for them closing the drawer is the
            // whole effect.
            drawerLayout.closeDrawers();
            switch (v.getId())
            {
                case R.id.slide_photo_upload:
                    drawerClosedAction = new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (isValid)
                            {
                                GaTracker.getInstance(gaAccount).trackEvent("slide_menu", "select", "photo_upload");
                                Intent photo_upload = new Intent(getContext(), PhotoUploadActivity.class);
                                photo_upload.setPackage(getContext().getPackageName());
                                getContext().startActivity(photo_upload);
                            }
                        }
                    };
                    break;

                case R.id.slide_faq:
                    drawerClosedAction = new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (isValid)
                            {
                                GaTracker.getInstance(gaAccount).trackEvent("slide_menu", "select", "faq");
                                Intent faqIntent = new Intent(getContext(), FaqActivity.class);
                                faqIntent.setPackage(getContext().getPackageName());

                                getContext().startActivity(faqIntent);
                            }
                        }
                    };
                    break;

                case R.id.slide_feedback:

                    drawerClosedAction = new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (isValid)
                            {
                                GaTracker.getInstance(gaAccount).trackEvent("slide_menu", "select", "feedback");
                                ((LogImpl) LogImpl.getLog()).emailLog(getContext());
                            }
                        }
                    };
                    break;

                case R.id.slide_tc:

                    drawerClosedAction = new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (isValid)
                            {
                                GaTracker.getInstance(gaAccount).trackEvent("slide_menu", "select", "tc");
                                Intent tncIntent = new Intent(getContext(), TNCActivity.class);
                                tncIntent.setPackage(getContext().getPackageName());
                                getContext().startActivity(tncIntent);
                            }
                        }
                    };
                    break;

                case R.id.slide_show_help_wiz:

                    drawerClosedAction = new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (isValid)
                            {
                                GaTracker.getInstance(gaAccount).trackEvent("slide_menu", "select", "usage_tips");
                                typhoon.launchPendingHelp();
                            }
                        }
                    };
                    break;

                case R.id.slide_about:

                    drawerClosedAction = new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (isValid)
                            {
                                GaTracker.getInstance(gaAccount).trackEvent("slide_menu", "select", "about");
                                new AboutDialog(getContext()).show();
                            }
                        }
                    };
                    break;

                default:
                    break;
            }

        }
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset)
    {
    }

    @Override
    public void onDrawerOpened(View drawerView)
    {
    }

    @Override
    public void onDrawerClosed(View drawerView)
    {
        if (drawerClosedAction != null)
        {
            drawerClosedAction.run();
            // Cleared after running, so a later close with no new tap runs nothing.
            drawerClosedAction = null;
        }
    }

    @Override
    public void onDrawerStateChanged(int newState)
    {
    }
}
