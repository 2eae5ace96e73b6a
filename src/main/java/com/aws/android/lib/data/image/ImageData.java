package com.aws.android.lib.data.image;

import com.aws.android.lib.data.Data;

/**
 * The Class ImageData.
 */

public class ImageData extends Data
{
	/* (non-Javadoc)
	 * @see com.aws.android.lib.data.Data#copy()
	 */
	@Override
	public Data copy()
	{
		// The class has no fields, so a fresh instance is a full copy.
		ImageData idata = new ImageData();
		return idata;
	}

	/* (non-Javadoc)
	 * @see com.aws.android.lib.data.Data#hashCode()
	 */
	@Override
	public int hashCode()
	{
		final String className = "ImageData";

		return className.hashCode();
	}
}
