package com.aws.android.lib.manager.resource;

import com.aws.android.lib.device.ImageInterface;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The resource manager singleton class.
 */
public class ResourceManager
  {
  // Resource starting point.
	public static final int START_APPLICATION = 100000;
	/**
	 * Id ranges start at 0, 5001 and 100000. Ids are offsets from these starts, so each range must
	 * stay below the next start to keep ids unique.
	 */
	public static final int START_WEATHER_UI_FRAMEWORK = 5001;
	public static final int START_UI_FRAMEWORK = 0;

	// Support for English language.
	public static final String LANGUAGE_EN = "en";

	// Location manager.
	public static final int STR_NEW_LOCATION = START_APPLICATION + 1;
	/**
	 * Worked example: STR_NEW_LOCATION is 100000 + 1 = 100001.
	 */
	public static final int STR_SAVE_GPS_LOCATION = START_APPLICATION + 2;
	public static final int STR_LOCATION_MANAGER_TITLE = START_APPLICATION + 3;
	public static final int STR_NO_DATA = START_APPLICATION + 4;
	public static final int STR_ALERTS = START_APPLICATION + 5;
	public static final int STR_FORECAST = START_APPLICATION + 6;
	public static final int STR_CONDITIONS = START_APPLICATION + 7;
	public static final int STR_CAMERA = START_APPLICATION + 8;
	public static final int STR_GPS = START_APPLICATION + 9;
	public static final int STR_FIXED = START_APPLICATION + 10;
	/**
	 * Image ids share one numbering with string ids. A new constant takes the next unused offset
	 * (21) rather than reusing an existing one.
	 */
	public static final int IMG_FIXED = START_APPLICATION + 11;
	public static final int IMG_GPS = START_APPLICATION + 12;
	public static final int STR_SAVED_LOCATIONS = START_APPLICATION + 13;
	public static final int STR_CURRENT = START_APPLICATION + 14;
	public static final int STR_OK = START_APPLICATION + 15;
	public static final int STR_LOCATION_SEARCH = START_APPLICATION + 16;
	public static final int STR_SEARCH = START_APPLICATION + 17;
	public static final int STR_INVALID_INPUT = START_APPLICATION + 18;
	public static final int STR_SEARCHING = START_APPLICATION + 19;
	public static final int STR_LOADING_STATION_INFO = START_APPLICATION + 20;
  
	// The resource object synchronization object.
	private Object lock = new Object();
	
  // The resource hash table.
  private Hashtable resources = new Hashtable();
  
  // The list of themes.
  private Vector themes = new Vector();

  // The current language.
  private String language = LANGUAGE_EN;
  
  // The current theme.
  private int currentTheme;
  
  /**
   * The private resource manager constructor for a singleton object.
   */
  private ResourceManager()
    {
  	// Add the English resource file to the hash table of resources.
    add( language, new EnglishResourceFile() );
    
    // Add the default theme to the list of themes.
    themes.addElement( new Theme() );
    
    // Set the initial current theme.
    currentTheme = 0;
    }
  
  /**
   * Instantiates an object of this object type (if necessary) and returns the resource 
   * manager singleton object.
   * @return The resource manager object.
   */
	public static ResourceManager getManager()
  	{
	  // The holder class is initialized the first time this runs. JVM class initialization builds
	  // the single instance once, even with concurrent callers, without explicit locking.
	  return ResourceManagerHolder.instance;
  	}

	/**
	 * Initialization-on-demand holder: it exists only so the instance is created lazily.
	 */
	private static class ResourceManagerHolder
	{
		private final static ResourceManager instance = new ResourceManager();

		private ResourceManagerHolder()
		{

		}
	}
  
  /**
   * Gets the current theme object.
   * @return The current theme object.
   */
  public Theme getTheme()
    {
    // The constructor sets currentTheme to 0 and adds a single Theme, so this returns that default
    // theme.
    return (Theme)themes.elementAt( currentTheme );
    }
  
  /**
   * Adds the specified language to the hash table of resources if not already added.
   * @param language The resource language.
   * @param files The resource file to add.
   */
  public void add( String language, ResourceFile files )
    {
    // A null language or file is ignored without any error.
    if( language != null && files != null )
      {
      // The lock keeps get-then-put atomic. Without it, two first adds for the same language could
      // each create a bundle, and one file would be lost.
      synchronized( lock )
        {
        ResourceBundle bundle = (ResourceBundle)resources.get( language );
        
        if( bundle == null )
          {
          bundle = new ResourceBundle();
          resources.put( language, bundle );
          }
        
        // Files are appended. Lookups scan in insertion order, so on a duplicate id the earliest
        // added file wins.
        bundle.add( files );
        }
      }
    }
  
  /**
   * Gets the language string of the specified id.
   * @param id The local resource id.
   * @return The language string of the specified id.
   */
  public String getString( int id )
    {
    // Only the current language's bundle is searched. Returns null when no file was registered for
    // that language.
    ResourceBundle bundle = (ResourceBundle)resources.get( language );
    
    return bundle != null ? bundle.getString( id ) : null; 
    }
  
  /**
   * Gets the language image for the specified id.
   * @param id The local resource id.
   * @return The language image object for the specified id.
   */
  public ImageInterface getImage( int id )
    {
    ResourceBundle bundle = (ResourceBundle)resources.get( language );
    
    return( bundle != null ? bundle.getImage( id ) : null );
    }
  
  /**
   * Private class for storing bundles of resources. 
   */
  private class ResourceBundle
    {
    // The resource object synchronization object.
    private final Object lock = new Object();

    // The list of resource files.
    private Vector files = new Vector();

    /**
     * Constructor for a resource bundle. 
     */
    public ResourceBundle()
      {
      }

    /**
     * Adds the specified resource file to the list of resource files.
     * @param files The resource file to add.
     */
    public void add( ResourceFile files )
      {
      // This lock is separate from the manager's lock and guards only this bundle's file list.
      synchronized( lock )
        {
        this.files.addElement( files );
        }
      }
    
    /**
     * Gets the language string of the specified id.
     * @param id The local resource id.
     * @return The language string of the specified id.
     */
    public String getString( int id )
      {
      // Held across the whole scan so a concurrent add cannot change the list mid-loop.
      synchronized( lock )
        {
        for( int i=0; i<files.size(); i++ )
          {
          String str = ((ResourceFile)files.elementAt(i)).getString(id);

          // The first file with a non-null value wins; later files act as fallbacks.
          if( str != null )
            return str;
          }
        }
      return null;
      }
    
    /**
     * Gets the language image for the specified id.
     * @param id The local resource id.
     * @return The language image object for the specified id.
     */
    public ImageInterface getImage(int id)
      {
      synchronized( lock )
        {
        for(int i=0; i < files.size(); i++)
          {
          // Each file's getImage is tried in order until one yields a non-null image.
          ImageInterface image = ((ResourceFile)files.elementAt(i)).getImage(id);
          
          if( image != null)
            return image;
          }
        }
      return null;
      }
    }
  }
