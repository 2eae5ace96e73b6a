package com.aws.android.lib.device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.aws.android.lib.BmpHelper;
import com.aws.android.lib.manager.prefs.PreferencesManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Util {

	public static final int NORMALSCREENWIDTH = 320;
	public static final int NORMALSCREENHEIGHT = 569;
	public static final int QVGASCREENHEIGHT = 427;
	public static final int QWVGASCREENHEIGHT = 533;

	public final static int LOWDENSITY = DisplayMetrics.DENSITY_LOW;
	public final static int MEDIUMDENSITY = DisplayMetrics.DENSITY_MEDIUM;
	public final static int HIGHDENSITY = DisplayMetrics.DENSITY_HIGH;
	public final static int XHIGHDENSITY = DisplayMetrics.DENSITY_XHIGH;

	public final static float LOWDENSITYSCALE = 0.5f;
	public final static float MEDIUMDENSITYSCALE = 0.66f;
	public final static float HIGHDENSITYSCALE = 1.00f;
	public final static float LOWDENSITYSCALINGFACTOR = 0.75f;
	public final static float MEDIUMDENSITYSCALINGFACTOR = 1.0f;
	public final static float HIGHDENSITYSCALINGFACTOR = 1.5f;
	public final static float XHIGHDENSITYSCALINGFACTOR = 2.0f;

	/**
	 * Get weather icon. Decoding failures are logged and yield null.
	 * @param ctx The context object
	 * @param id (int) weatherBG ID
	 * @return drawable weatherBG icon
	 */
	public static Bitmap getForecastBitmap(Context ctx, int id) {
		  
          int imgId = 0;
          int iconNotAvailable = 999;
          
          // 999 means no icon and gets cond999; every other id gets its own icon, e.g. 7 gives cond007.
          if (id == iconNotAvailable) {
        	  imgId = getProjectResource(ctx, "cond999", "drawable");
          }
          else {
			  imgId = getProjectResource(ctx, getIconResourceName(id), "drawable");
          }
          
          // Error is caught as well as Exception, so a decode that runs out of memory also logs
          // and returns null instead of propagating.
          try {
        	  BitmapFactory.Options options = BmpHelper.getLowMemOptions();
        	  Bitmap bitmap = BitmapFactory.decodeResource(ctx.getResources(), imgId, options);
        	  return bitmap;
          }
          catch (Exception ex) {
        	  LogImpl.getLog().error(ex.getMessage());
        	  return null;
          }
          catch (java.lang.Error err) {
        	  LogImpl.getLog().error(err.getMessage());
        	  return null;
          }
    }

    /**
     * Return true if the screen is QVGA (240 x 320)
     * @return true if the screen is QVGA (240 x 320)
     */
    public static boolean isScreenQVGA(Context ctx) {
            boolean ret = false;
            int size = getScreenLargestDimension(ctx);

            // A largest dimension of 0, which a null context produces, also counts as QVGA.
            if (size < 470) {
                    ret = true;
            }
            return ret;
    }

    /**
     * Return true if this device is HVGA (320 x 480)
     * @return true if this device is HVGA (320 x 480)
     */
    public static boolean isScreenHVGA(Context ctx) {
            boolean ret = false;
            int size = getScreenLargestDimension(ctx);

            // All bounds are exclusive, here and in the WVGA checks: sizes of exactly 470, 790 or
            // 810, and anything of 900 or more, match none of the screen checks.
            if (size > 470 && size < 790) {
                    ret = true;
            }
            return ret;
    }

	/**
	 * Return true if this is WVGA800 (480 x 800)
	 * @return true if this is WVGA800 (480 x 800)
	 */
	public static boolean isScreenWVGA800(Context ctx) {
		boolean ret = false;		
		int size = getScreenLargestDimension(ctx);

		if (size < 810 && size > 790) {
			ret = true;
		}		
		return ret;
	}

    /**
     * Return true if this is WVGA 854 (480 x 854)
     * @return true if this is WVGA 854 (480 x 854)
     */
    public static boolean isScreenWVGA850(Context ctx) {
            boolean ret = false;
            int size = getScreenLargestDimension(ctx);

            if (size < 900 && size > 810) {
                    ret = true;
            }

            return ret;
    }

    /**
     * Get the larges screen dimension
     * @return the larger screen dimension
     */
    private static int getScreenLargestDimension(Context ctx) {

            int ret = 0;

            if (ctx != null) {
                    int width = getScreenWidth(ctx);
                    int height = getScreenHeight(ctx);

                    // Taking the larger side makes the screen checks give the same answer in
                    // portrait and landscape.
                    if (height > width) {
                            ret = height;
                    } else {
                            ret = width;
                    }
            }
            return ret;
    }

    /**
     * Get Screen DPI
     */
    public static int getScreenDPI(Context ctx) {

            DisplayMetrics metrics = new DisplayMetrics();
            int ret = 0;

            // With a null context this returns 0 instead of querying the window manager.
            if (ctx != null) {
                    WindowManager windowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
                    windowManager.getDefaultDisplay().getMetrics(metrics);
                    ret = metrics.densityDpi;
            }
            return ret;
    }

	/**
	 * Get the screen density
	 * 
	 * @param ctx
	 *            The Application Context Object
	 * @return (float) screen density
	 */
	public static float getScreenDensity(Context ctx) {
 
		DisplayMetrics metrics = new DisplayMetrics();
		float ret = 0.0f;
		if (ctx != null) {
			WindowManager windowManager = (WindowManager) ctx
					.getSystemService(Context.WINDOW_SERVICE);
			windowManager.getDefaultDisplay().getMetrics(metrics);

			if (metrics != null) {
				ret = metrics.density;
			}
		}
		return ret;

	}
	
    /**
     * Get a user adjusted screen density
     *
     * @return The adjusted density, given a user setting
     */
    public static float getAdjustedScreenDensity(Context ctx) {
        // The preference scales the real density, e.g. a density of 1.5 with a factor of 1.2 gives
        // 1.8. A null context still yields 0.
        float screenFactor = PreferencesManager.getScreenFactor();
        return getScreenDensity(ctx)*screenFactor;
    }

	/**
	 * Get the density metrics
	 * 
	 * @param ctx
	 *            The Application Context Object
	 * @return The display metrics
	 */
	public static DisplayMetrics getScreenDensityMetrics(Context ctx) {

		DisplayMetrics metrics = new DisplayMetrics();
		// With a null context the new, unfilled metrics object is returned as is.
		if (ctx != null) {
			WindowManager windowManager = (WindowManager) ctx
					.getSystemService(Context.WINDOW_SERVICE);
			windowManager.getDefaultDisplay().getMetrics(metrics);
		}
		return metrics;
	}

    /**
     * Get Screen Height in Pixels
     * @return Vertical screen pixel count
     */
    public static int getScreenHeight(Context ctx) {

            DisplayMetrics metrics = new DisplayMetrics();
            int ret = 0;

            if (ctx != null) {
                    WindowManager windowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
                    windowManager.getDefaultDisplay().getMetrics(metrics);

                    if (metrics != null) {
                            ret = metrics.heightPixels;
                    }
            }
            return ret;
    }

    /**
     * Get Screen Width in Pixels
     * @return Horizontal screen pixel count
     */
    public static int getScreenWidth(Context ctx) {

            DisplayMetrics metrics = new DisplayMetrics();
            int ret = 0;

            if (ctx != null) {
                    WindowManager windowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
                    windowManager.getDefaultDisplay().getMetrics(metrics);

                    if (metrics != null) {
                            ret = metrics.widthPixels;
                    }
            }
            return ret;
    }

	/**
	 * Get the id of the string resource for the name provided
	 * 
	 * @param ctx
	 *            the application context object
	 * @param name
	 *            the key name to look up
	 * @return the id of the string resource for the name provided
	 */
	public static int getStringResource(Context ctx, String name) {
		return getProjectResource(ctx, name, "string");
	}

	/**
	 * Get the id of the resource for the name provided
	 * 
	 * @param ctx
	 *            the application context object
	 * @param name
	 *            the key name to look up
	 * @param type
	 *            the type of resource to look up
	 * @return the id of the resource for the name provided
	 */
	public static int getProjectResource(Context ctx, String name, String type) {

		int ret = 0;

		// The result is 0 both for a null context and for a name that getIdentifier cannot find.
		if (ctx != null) {
			String pkg = ctx.getPackageName();
			ret = ctx.getResources().getIdentifier(name, type, pkg);
		}
		return ret;
	}

    /**
     * Get the version number of the application
     */
    public static String getAppVersionString(Context ctx) {
        String ver = "";

        // Returns "" for a null context or when the package lookup fails.
        if (ctx != null) {
            try {
                PackageInfo pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
                if (pi != null) {
                    ver = pi.versionName;
                }
            }
            catch (PackageManager.NameNotFoundException ex) {

            }
        }
        return ver;
    }

	/**
	 * Get the name of the application context provided
	 * 
	 * @param ctx
	 *            the application context provided
	 * @return the name of the application context provided
	 */
	public static String getAppName(Context ctx) {
		String name = "";
		if (ctx != null) {
			name = ctx.getString(getProjectResource(ctx, "app_name", "string"));
		}
		return name;
	}

	/**
	 * Get the string used by feedback to name the application
	 * @return the string used by feedback to name the application
	 */
	public static String getFeedbackApp(Context ctx) {

		String app = "";
		// This is the friendly name of the app for feedback purposes.
		if (ctx != null) {
			app = ctx.getString(getProjectResource(ctx, "llb_app_name", "string"));
		}
		return app;

	}

	/**
	 * Scale the image size according to the current screen density.
	 * @param ctx. The application context object
	 * @param size. The image size
	 * @return (double) adjusted imageSize
	 */
	public static double scaleImageSize(Context ctx, double size) {
		float ret = 0.0f;

		double imageSize = size;

		DisplayMetrics metrics = new DisplayMetrics();

		// Unlike the other helpers, ctx is used without a null check, so it must not be null.
		WindowManager windowManager = (WindowManager) ctx
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(metrics);

		if (metrics != null) {
			ret = metrics.density;
		}

		// Only densities of exactly 0.75 and 1.0 shrink the size. For example, 100 becomes 50 at
		// 0.75 and 66 at 1.0, and stays 100 at 1.5 or any other density.
		if (ret == Util.LOWDENSITYSCALINGFACTOR) {
			imageSize = size * Util.LOWDENSITYSCALE;

		} else if (ret == Util.MEDIUMDENSITYSCALINGFACTOR) {
			imageSize = size * Util.MEDIUMDENSITYSCALE;
		}

		return imageSize;
	}

    /**
     * Get an image at a particular size in memory
     * @param path The file path
     * @param targetSizeInMemory  The target, in bytes
     * @return An optionally scaled bitmap
     */
    public static Bitmap getScaledImageFromFile(String path, int targetSizeInMemory) {

        BitmapFactory.Options bounds = null;
        InputStream in = null;
        Bitmap ret = null;
        File file = new File(path);
        bounds = new BitmapFactory.Options();

        int scale = 1;

        try {

            try {
                // Create the new bounds and get the in
                in = new BufferedInputStream(new FileInputStream(file));
                // Turn off pixel allocation and just get the dimensions
                bounds.inJustDecodeBounds = true;
                // This first pass only fills outWidth and outHeight. Because it consumes the
                // stream, the file is opened a second time for the real decode.
                BitmapFactory.decodeStream(in, null, bounds);
            } finally {
                if (in != null) {
                    in.close();
                }
            }

            // This finds the smallest whole scale at which width × height / scale² no longer
            // exceeds the target. The target is compared with a pixel count, not bytes. For
            // example, 2000×1500 = 3,000,000 px with a target of 1,000,000 stops at scale 2, since
            // 750,000 ≤ 1,000,000.
            while (bounds.outWidth * bounds.outHeight * (1/Math.pow(scale, 2)) > targetSizeInMemory) {
                scale++;
            }

            in = new BufferedInputStream(new FileInputStream(file));
            try {
        
            // When the image already fits, scale stays 1 and the file is decoded unchanged.
            if (scale > 1) {
                // Stepping back one sample level keeps the decoded bitmap above the target, so the
                // exact resize below only ever shrinks it. In the 2000×1500 example, inSampleSize
                // becomes 1.
                scale--;

                bounds = new BitmapFactory.Options();
                bounds.inSampleSize = scale;
                Bitmap b = BitmapFactory.decodeStream(in, null, bounds);

                int height = b.getHeight();
                int width = b.getWidth(); 
                
                // These sizes keep the aspect ratio while aiming at the target pixel count. For
                // 2000×1500 and a target of 1,000,000: y = √(1,000,000 / 1.333) ≈ 866 and x ≈
                // 1154, giving about 999,000 px.
                double y = Math.sqrt(targetSizeInMemory / (((double) width) / height));
                double x = (y / height) * width;

                Bitmap scaledBitmap = Bitmap.createScaledBitmap(b, (int) x, (int) y, true);
                // The sampled bitmap is recycled once the scaled copy exists, so only the scaled
                // one may be used after this.
                b.recycle();
                b = scaledBitmap;

                System.gc();

                ret = b;
            
            } else {
                ret = BitmapFactory.decodeStream(in);
            }
        
            } finally {
                in.close();
            }

        }catch (IOException e) {
             LogImpl.getLog().error(e.getMessage());
             ret = null;
        }   

        return ret;
    }
	
	/**
	 * Return a new Bitmap object with the updated dimensions
	 * @param b. The bitmap that needs to be scaled
	 * @param newWidth. The new width of the scaled bitmap
	 * @param newHeight. The new height of the scaled bitmap
	 * @return The scaled bitmap
	 */
	public static Bitmap getScaledBitmap(Bitmap b, int newWidth, int newHeight) {
		// get the dimensions

		int width = b.getWidth();
		int height = b.getHeight();

		// calculate the scale
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;

		Matrix matrix = new Matrix();

		matrix.postScale(scaleWidth, scaleHeight);

		// recreate the new bitmap
		return Bitmap.createScaledBitmap(b, newWidth, newHeight, true);
	}

   /**
     * Returns the pixels adjusted to the device screen density
     */
    public static int getDensityAdjustedPixelValue(final Context context, final int value) {
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Float division keeps fractional ratios. A value of 10 becomes 15 at 240 dpi, and 10 at
        // 120 dpi gives 7.5, which rounds to 8.
        final float adjustedValue = value * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);

        return Math.round(adjustedValue);
    }

    /**
     * MILES_PER_KM is rounded to four places, so a miles-to-km-to-miles round trip is not exact.
     */
    public final static double MILES_PER_KM = 0.6214d;
    public final static double KM_PER_MILE  = 1.60934d;
    public final static double MILES_PER_KNOT = 1.15077945d;
    public final static double KNOTS_PER_MILE = 0.868976241901d;

    /**
     * 	Get number of kilometers based on distance in miles provided
     * @param distance in miles
     * @return number of kilometers based on distance in miles provided
     */
    public static double getKmFromMiles(double distance) {
    	// For example, 10 miles gives 16.0934 km.
    	return ( ( distance ) * KM_PER_MILE);  	
    }

    public static double getKnotsFromMiles(double distance) {
        // For example, 10 miles gives about 8.69 knots.
        return ( ( distance ) * KNOTS_PER_MILE );
    }
    
    /**
     * Create the icon resource name given the weatherBG code
     * @param wxIcon The weatherBG icon ID
     */
    public static String getIconResourceName(int wxIcon) {
    	
    	StringBuilder ico = new StringBuilder(String.valueOf(wxIcon));        		
        // Pads to at least three digits: 7 gives cond007 and 42 gives cond042. Values with three
        // or more digits get no padding, e.g. 1234 gives cond1234.
        int frontZeroCnt = 3 - ico.length();

        for ( int i = 0; i < frontZeroCnt; i++) {
                ico.insert(0, '0');
        }
        ico.insert(0, "cond");
		
        return ico.toString();
    }

}
