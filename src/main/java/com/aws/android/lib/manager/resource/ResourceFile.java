package com.aws.android.lib.manager.resource;

import com.aws.android.lib.device.AndroidContext;
import com.aws.android.lib.device.ImageImpl;
import com.aws.android.lib.device.ImageInterface;

import java.util.Hashtable;

/**
 * Per-language table of resource strings and image paths. Subclasses fill both tables in their
 * constructor through add and addImage. Ids are boxed to Integer keys.
 */
public class ResourceFile
  {
  // The hash table of resource strings.
  private Hashtable strings = new Hashtable();
  
  // The hash table of resource images.
  private Hashtable images = new Hashtable();
  
  /**
   * Gets a resource string value. 
   * @param id The resource file id.
   * @return The resource string value.
   */
  public String getString( int id )
    {
    // Returns null for an id never added; ResourceBundle relies on that to fall through to the
    // next file.
    return (String)strings.get( id );
    }
  
  /**
   * Creates an image given a resource string value.
   * @param id The image resource id.
   */
  public ImageInterface getImage( int id ) 
    {
    // Only a path is stored, and loadImage is called on every request; nothing is cached here.
    return ImageImpl.loadImage( AndroidContext.getApplicationContext(), (String)images.get( Integer.valueOf( id ) ) );
    }

  /**
   * Adds a string to the hash table of resource strings.
   * @param id The resource file id.
   * @param value The resource string value.
   */
  protected void add( int id, String value )
    {
    // A second add with the same id replaces the first value. Hashtable throws
    // NullPointerException on a null value.
    strings.put( id, value );
    }
  
  /**
   * Adds an image path to the hash table of resource images.
   * @param id The resource file id.
   * @param value The resource image value.
   */
  protected void addImage( int id, String value )
    {
    images.put( id, value );
    }
  }
