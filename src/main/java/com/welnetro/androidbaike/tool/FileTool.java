package com.welnetro.androidbaike.tool;

import android.content.Context;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The file cache of pictures fetched by ImageLoader.
 */
public class FileTool {
	/** Where the picture of url is cached. */
	public static File getCacheFile(String url, Context context) {
		// Named by the MD5 of the url, so each url has one file and every name is 32 hex
		// characters.
		return new File(context.getCacheDir(), CommonTool.getMD5Str(url));
	}

	/**
	 * The cached picture of url as a Bitmap, or null when it is not cached. The other arguments
	 * are not used here.
	 */
	public static Object getUpdatedFileCache(String url, int days, int kind, Context context,
			int width, int height) {
		File f = getCacheFile(url, context);
		// decodeFile gives null for a file that is not a picture.
		return f.exists() ? BitmapFactory.decodeFile(f.getPath()) : null;
	}

	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		// Stops at the end of the stream (-1). read gives 0 only for an empty buffer, which buf
		// never is.
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		// in is closed here but out is not, so callers close out themselves.
		in.close();
	}
}
