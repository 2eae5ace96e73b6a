package com.aws.android.lib.request.weather;

import com.aws.android.lib.data.Command;
import com.aws.android.lib.device.ImageInterface;
import com.aws.android.lib.io.Http;
import com.aws.android.lib.request.Request;
import com.aws.android.lib.request.RequestListener;
import com.aws.android.lib.request.cache.Cache;

/**
 * Fetches the pollen map image from the URL the command holds under "PollenDataImageRequest".
 * getImage gives null when there is no such URL or the image cannot be had.
 */
public class PollenDataImageRequest extends Request {

	public static final String COMMAND_KEY_POLLEN_IMAGE = "PollenDataImageRequest";

	private ImageInterface image;

	public PollenDataImageRequest(RequestListener rl) {
		super(rl);
	}

	public ImageInterface getImage() {
		return image;
	}

	@Override
	public void execute(Command command, Cache cache) throws Exception {
		getData(command);
	}

	@Override
	protected void getData(Command command) throws Exception {
		String url = command.get(COMMAND_KEY_POLLEN_IMAGE);
		image = (url == null) ? null : Http.getAsImage(url);
	}
}
