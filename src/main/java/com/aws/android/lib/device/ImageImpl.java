/*
 * Wraps an Android bitmap behind ImageInterface and loads bitmaps from the app's drawable
 * resources. Each instance holds one BitmapDrawable that owns the pixels; the size getters read
 * through it, and release recycles the bitmap and drops the drawable, after which sizes read 0.
 * The static loaders find a drawable by resource name or id and decode it with BmpHelper's
 * low-memory options. A name with no resource is remapped once through a fixed name table and
 * looked up again. Decode failures, including Errors, are logged through LogImpl instead of
 * thrown.
 */
package com.aws.android.lib.device;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.aws.android.lib.BmpHelper;

import java.io.IOException;
import java.io.InputStream;

public class ImageImpl implements ImageInterface
{

		
	/**
	 * Null once release has run; getBitmap and copy expect it to still be set.
	 */
	private BitmapDrawable drawable;

	/**
	 * Decodes the stream with the application's resources, then closes it, so the caller must not
	 * reuse the stream; a failure to close is only printed.
	 */
	public ImageImpl(InputStream is)
	{		
		drawable = new BitmapDrawable(AndroidContext.getApplicationContext().getResources(), is);
		
		if(is != null)
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
	}

	private ImageImpl(BitmapDrawable bd)
	{
		drawable = bd;		
	}
	
	/**
	 * Used by the loaders, which can pass a null bitmap when decoding found no image.
	 */
	private ImageImpl(Bitmap b)
	{
		drawable = new BitmapDrawable(b);		
	}

	public Drawable getDrawable()
	{
		return drawable;
	}
	public Bitmap getBitmap()
	{
		return drawable.getBitmap();
	}

	/**
	 * Recycles the pixels and drops the drawable, so later size reads return 0; a second call is
	 * skipped by the null check. A Drawable obtained earlier from getDrawable still points at the
	 * recycled bitmap and must not be drawn.
	 */
	public void release()
	{
		if (drawable != null)
		{
			if(drawable.getBitmap() != null)
				drawable.getBitmap().recycle();
			drawable = null;
		}
	}

	
	public ImageInterface getImage(int width, int height, int xOffset, int yOffset)
	{
		return null;
	}

	/**
	 * Requires an image that has not been released; the copy keeps the source config and is
	 * immutable because copy is passed false.
	 */
	public ImageInterface copy()
	{
		// Bitmap.copy always allocates a new bitmap, so the copy and the original can be released
		// independently.
		return new ImageImpl(new BitmapDrawable(drawable.getBitmap().copy(drawable.getBitmap().getConfig(), false)));
	}


	/**
	 * Returns 0 instead of throwing, both for a released image and for one whose decode produced
	 * no bitmap; getWidth uses the same guard.
	 */
	public int getHeight()
	{
		return (drawable == null || drawable.getBitmap() == null)?0:drawable.getBitmap().getHeight();
	}

	public void getRGB(int[] source, int offset, int widthOfImage, int x, int y, int width, int height)
	{
	}

	public int getWidth()
	{
		return (drawable == null || drawable.getBitmap() == null)?0:drawable.getBitmap().getWidth();
	}

	/*
	 * Get the given image file and return the Image
	 */
	public static ImageInterface loadImage(Context context, String imageName)
	{				
		// Never returns null: when loadBitmap fails, the image wraps a null bitmap, so callers
		// detect the failure by a width or height of 0.
		return new ImageImpl(loadBitmap(context, imageName));
	}
	
	/**
	 * Looks the name up among drawables in the context's own package; a null context returns null
	 * without logging.
	 */
	public static Bitmap loadBitmap(Context context, String imageName)
	{
		if(context != null)
		{		
			int resID = context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());
	
			// getIdentifier returns 0 when no resource has that name, which triggers exactly one
			// retry under the mapped name; a name with no mapping is retried unchanged and fails
			// again.
			if (resID <= 0)
			{
				// most likely wrong icon, try the version without text.
				imageName = convertToIconWithoutText(imageName);
	
				resID = context.getResources().getIdentifier ( imageName, "drawable", context.getPackageName() );
			}
	
			// Only a positive id is decoded; otherwise the log shows the name last tried, which
			// after remapping is the mapped one.
			if ( resID > 0 )
			{
				try
				{
		
					return BitmapFactory.decodeResource( context.getResources( ) , resID, BmpHelper.getLowMemOptions());
				}
				catch (Exception e) {
					LogImpl.getLog().error( e.getMessage());
				} catch (Error e) {
					LogImpl.getLog().error( e.getMessage());
				}
			}
			else
			 LogImpl.getLog().error("Failed to load image: " + imageName);
		}
		return null;
	}	
	
	/**
	 * Compares by exact, case-sensitive equality (compareTo equals 0) and tries branches top to
	 * bottom. The first match wins and its result is not mapped again: cond123 yields cond048 even
	 * though cond048 itself maps to cond046, and cond169 yields cond160 before its later group is
	 * reached. Unlisted names come back unchanged.
	 */
	private static String convertToIconWithoutText(String imageName)
	{
		if (imageName.compareTo("cond175") == 0) {
			imageName = "cond056";
		} else if (imageName.compareTo("cond011") == 0 || (imageName.compareTo("cond055") == 0 || imageName
												.compareTo("cond169") == 0)) {
			imageName = "cond160";
		} else if (imageName.compareTo("cond027") == 0) {
			imageName = "cond032";
		} else if (imageName.compareTo("cond015") == 0 || (imageName.compareTo("cond020") == 0)) {
			imageName = "cond014";
		} else if (imageName.compareTo("cond019") == 0) {
			imageName = "cond009";
		} else if (imageName.compareTo("cond021") == 0 || (imageName.compareTo("cond028") == 0 ||
												(imageName.compareTo("cond090") == 0 || (imageName.compareTo("cond091") == 0 ||
												(imageName.compareTo("cond092") == 0 || (imageName.compareTo("cond099") == 0 ||
												 (imageName.compareTo("cond100") == 0 || imageName.compareTo("cond101") == 0)))))))
		{
			imageName = "cond036";
		} else if (imageName.compareTo("cond022") == 0 || (imageName.compareTo("cond030") == 0)) {
			imageName = "cond006";
		} else if (imageName.compareTo("cond029") == 0) {
			imageName = "cond008";
		} else if (imageName.compareTo("cond038") == 0) {
			imageName = "cond041";
		} else if (imageName.compareTo("cond039") == 0) {
			imageName = "cond040";
		} else if (imageName.compareTo("cond042") == 0) {
			imageName = "cond045";
		} else if (imageName.compareTo("cond043") == 0) {
			imageName = "cond044";
		} else if (imageName.compareTo("cond048") == 0 || (imageName.compareTo("cond049") == 0)) {
			imageName = "cond046";
		} else if (imageName.compareTo("cond059") == 0 || (imageName.compareTo("cond061") == 0)) {
			imageName = "cond058";
		} else if (imageName.compareTo("cond078") == 0 || (imageName.compareTo("cond079") == 0 ||
				(imageName.compareTo("cond080") == 0))) {
			imageName = "cond161";
		} else if (imageName.compareTo("cond081") == 0 || (imageName.compareTo("cond082") == 0 ||
				(imageName.compareTo("cond083") == 0 || (imageName.compareTo("cond087") == 0 ||
						(imageName.compareTo("cond088") == 0 || (imageName.compareTo("cond089") == 0)))))) {
			imageName = "cond046";
		} else if (imageName.compareTo("cond084") == 0 || (imageName.compareTo("cond085") == 0 || (imageName.compareTo("cond086") == 0))) {
			imageName = "cond009";
		} else if (imageName.compareTo("cond093") == 0 || (imageName.compareTo("cond094") == 0 || (imageName.compareTo("cond095") == 0))) {
			imageName = "cond053";
		} else if (imageName.compareTo("cond096") == 0 || (imageName.compareTo("cond097") == 0 || (imageName.compareTo("cond098") == 0))) {
			imageName = "cond032";
		} else if (imageName.compareTo("cond102") == 0 || (imageName.compareTo("cond103") == 0 || (imageName.compareTo("cond104") == 0))) {
			imageName = "cond078";
		} else if (imageName.compareTo("cond105") == 0 || (imageName.compareTo("cond106") == 0 || (imageName.compareTo("cond107") == 0))) {
			imageName = "cond018";
		} else if (imageName.compareTo("cond108") == 0 || (imageName.compareTo("cond109") == 0 || (imageName.compareTo("cond110") == 0))) {
			imageName = "cond041";
		} else if (imageName.compareTo("cond111") == 0 || (imageName.compareTo("cond112") == 0 || (imageName.compareTo("cond113") == 0))) {
			imageName = "cond040";
		} else if (imageName.compareTo("cond114") == 0 || (imageName.compareTo("cond115") == 0 || (imageName.compareTo("cond116") == 0))) {
			imageName = "cond045";
		} else if (imageName.compareTo("cond117") == 0 || (imageName.compareTo("cond118") == 0 || (imageName.compareTo("cond119") == 0))) {
			imageName = "cond044";
		} else if (imageName.compareTo("cond120") == 0 || (imageName.compareTo("cond121") == 0 || (imageName.compareTo("cond122") == 0))) {
			imageName = "cond046";
		} else if (imageName.compareTo("cond123") == 0 || (imageName.compareTo("cond124") == 0 || (imageName.compareTo("cond125") == 0))) {
			imageName = "cond048";
		} else if (imageName.compareTo("cond126") == 0 || (imageName.compareTo("cond127") == 0 || (imageName.compareTo("cond128") == 0
				|| (imageName.compareTo("cond129") == 0 || (imageName.compareTo("cond130") == 0 || (imageName.compareTo("cond131") == 0
				|| (imageName.compareTo("cond138") == 0 || (imageName.compareTo("cond144") == 0|| (imageName.compareTo("cond146") == 0 ||				
				(imageName.compareTo("cond154") == 0	|| (imageName.compareTo("cond155") == 0 || (imageName.compareTo("cond164") == 0 || 
				(imageName.compareTo("cond169") == 0|| (imageName.compareTo("cond172") == 0|| (imageName.compareTo("cond175") == 0 || 
				(imageName.compareTo("cond176") == 0)))))))))))))))) {
			imageName = "cond161";
		} else if (imageName.compareTo("cond132") == 0 || (imageName.compareTo("cond133") == 0 || (imageName.compareTo("cond134") == 0 || 
				(imageName.compareTo("cond135") == 0 || (imageName.compareTo("cond136") == 0 || (imageName.compareTo("cond137") == 0 ||
		   (imageName.compareTo("cond139") == 0 || (imageName.compareTo("cond141") == 0 || (imageName.compareTo("cond152") == 0 ||
			(imageName.compareTo("cond153") == 0 || (imageName.compareTo("cond156") == 0 || (imageName.compareTo("cond157") == 0
			|| (imageName.compareTo("cond165") == 0 || (imageName.compareTo("cond166") == 0 || (imageName.compareTo("cond167") == 0
			|| (imageName.compareTo("cond168") == 0 || (imageName.compareTo("cond170") == 0 || (imageName.compareTo("cond171") == 0
			|| (imageName.compareTo("cond173") == 0 || (imageName.compareTo("cond174") == 0)))))))))))))))))))) {
			imageName = "cond163";
		}
		
		return imageName;
	}
	
	/**
	 * Unlike the by-name loader, returns null when decoding throws, including the
	 * NullPointerException a null context raises. A decode that simply finds no image still yields
	 * a wrapper around a null bitmap.
	 */
	public static ImageInterface loadImage(Context context, int resId)
	{
		try
		{
		return new ImageImpl(BitmapFactory.decodeResource( context.getResources( ) , resId, BmpHelper.getLowMemOptions()));
		}
		catch (Exception e) {
			// A caught throwable's message can be null, and LogImpl.error drops null text, so such
			// a failure leaves no log line.
			LogImpl.getLog().error( e.getMessage());
		} catch (Error e) {
			LogImpl.getLog().error( e.getMessage());
		}
		
		return null;
	}

}
