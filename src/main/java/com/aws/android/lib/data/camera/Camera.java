package com.aws.android.lib.data.camera;

import com.aws.android.lib.data.Data;
import com.aws.android.lib.data.Location;
import com.aws.android.lib.data.WeatherData;
import com.aws.android.lib.device.ImageInterface;

/**
 * The Class Camera.
 */
public class Camera
	extends WeatherData
{
	/** The static url. */
	private String staticUrl = null;
	
	private ImageInterface staticImage = null;
  
	/**
	 * Upper bound on how many image URLs and image slots setImageUrls keeps.
	 */
	private static final int MAX_IMAGE_COUNT = 5;
  
	/** The image urls. */
	private String imageUrls[];

	/** The thumbnail url. */
	private String thumbnailUrl = null;
  
	/** The imageinterface images. */
	private ImageInterface[] images;
	
	/** The state. */
	private String state;
	
	/** The distance. */
	private String distance;
	
	/** The city. */
	private String city;
	
	/** The name. */
	private String name;
	
	/** The id. */
	private String id;
	
	public Camera(Location l)
	{
		super(l);
	}

	/* (non-Javadoc)
	 * @see com.aws.android.lib.data.Data#copy()
	 */
	public Data copy()
	{
		Location l = (Location)location.copy();
		Camera c = new Camera(l);
		
		if (imageUrls != null)
		{
			// Copies URL references slot by slot. Null slots stay null.
			String[] staticUrls = new String[imageUrls.length];
			for (int i=0; i < imageUrls.length; i++)
				if (imageUrls[i] != null)
					staticUrls[i] = imageUrls[i];
			
			c.imageUrls = staticUrls;
		}
		
		if (images != null)
		{
			ImageInterface[] staticImages = new ImageInterface[images.length];
			for (int i=0; i < images.length; i++)
				if (images[i] != null)
					staticImages[i] = images[i].copy();
			
			c.images = staticImages;
		}
		
		if (staticImage != null)
			c.staticImage = ((ImageInterface) staticImage).copy();
		
		if (name != null)
			c.name = name;
		
		// The copy carries name, thumbnailUrl, staticUrl, place data, URLs and images.
		c.thumbnailUrl = thumbnailUrl;
		c.staticUrl = staticUrl;
		c.city = city;
		c.id = id;
		c.distance = distance;
		c.state = state;
		return c;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode()
	{
		// Every camera hashes to 0.
		return 0;
	}

	/**
	 * Release animation images.
	 */
	public void releaseAnimationImages() {
		if (images != null) {
			for (int i = 0 ; i < images.length; i++) {
				if (images[i] != null) {	    	
					// Each image is released before its slot is cleared, so no loaded image is
					// dropped unreleased.
					images[i].release();
					images[i] = null;
				}
			}
		}
		// Afterwards setImage has no effect until setImageUrls creates new slots.
		images = null;
	}

	/**
	 * Release all images.
	 */
	public void releaseImages() {
		releaseAnimationImages();
		if (staticImage != null) {
			staticImage.release();
			staticImage = null;
		}

		// thumbnailUrl and staticUrl are kept. Only the animation URLs are cleared.
		imageUrls = null;
	}

	public void setThumbnailUrl(String url) { thumbnailUrl = url; }
	public String getThumbnailUrl() { return thumbnailUrl; }

	/**
	 * Sets the url to the static image.
	 * 
	 * @param url the new static url to the static image
	 */
	public void setStaticUrl(String url) { staticUrl = url; }

	/**
	 * Gets the static URL.
	 * 
	 * @return the static URL
	 */
	public String getStaticUrl() { return staticUrl; }

	/**
	 * Gets the static image.
	 * 
	 * @return the static image
	 */
	public ImageInterface getStaticImage() { return staticImage; }

	/**
	 * Sets the static image.
	 * 
	 * @param ii the new static image
	 */
	public void setStaticImage(ImageInterface ii) { staticImage = ii; }

	
	/**
	 * Gets the image urls.
	 * 
	 * @return the image URLs
	 */
	public String[] getImageUrls() {
		return imageUrls;
	}

	/**
	 * Sets the image urls and create the images array.
	 * 
	 * @param imageurls the new image URLs
	 */
	public void setImageUrls(String imageurls[]) {
		// Keeps the last maxCount URLs in their original order. For example, 7 URLs u0..u6 keep
		// u2..u6, and 3 URLs keep all 3. An empty array gives zero-length arrays.
		int maxCount = MAX_IMAGE_COUNT;

		if (imageurls != null) {
			if (imageurls.length < maxCount)
				maxCount = imageurls.length;

			imageUrls = new String[maxCount];

			for (int i = 0; i < maxCount; i++)
				imageUrls[maxCount-1-i] = imageurls[imageurls.length-1-i];

			// One empty slot per kept URL. Slots are filled later through setImage.
			images = new ImageInterface[maxCount];
		}
		else {
			// null clears both the URLs and the image slots.
			imageUrls = null;
			images = null;
		}
	}

	/**
	 * Sets the image at the specified index.
	 * 
	 * @param ii the image interface
	 * @param index the index of the image to set.
	 */
	public void setImage(ImageInterface ii, int index) {
		// Ignores a null slot array or an out-of-range index silently.
		if ((images != null) && (index >= 0) && (index < images.length))
			images[index] = ii;
	}

	/**
	 * Gets the max image count.
	 * 
	 * @return the max image count
	 */
	public int getMaxImageCount() {
		// This is the slot capacity, not the number of loaded images. getImageCount counts those.
		return images == null ? 0 : images.length;
	}

	/**
	 * Gets the image count.
	 * 
	 * @return the image count (number of non-null images).
	 */
	public int getImageCount() {
		if (images == null)
			return 0;
		
		int count = 0;
		
		for (int i = 0; i < images.length; i++)
			if (images[i] != null)
				count++;
		
		return count;
	}

	/**
	 * Gets the image.
	 * 
	 * @param index the index
	 * @return the image
	 */
	public ImageInterface getImage(int index) {
		return images != null && index >= 0 && index < images.length ?
				images[index] : null;
	}

	/**
	 * Gets the image url.
	 * 
	 * @param index the index
	 * @return the image url
	 */
	public String getImageURL(int index) {
		return imageUrls != null && index >= 0 && index < imageUrls.length ?
				imageUrls[index] : null;
	}
	
	public String getName() { return name; }
	public void setName(String n) { name = n; }
	
	public String getCity() { return city; }
	public void setCity(String c) { city = c; }
	
	public String getId() { return id; }
	public void setId(String i) { id = i; }
	
	public String getDistance() { return distance; }
	public void setDistance(String d) { distance = d; }
	
	public String getState() { return state; }
	public void setState(String s) { state = s; }
}
