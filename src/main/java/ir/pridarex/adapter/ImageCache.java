/*
 * Chooses a directory for cached image files, using external storage when it is mounted and the
 * app cache directory otherwise, and creates the directory if it is missing.
 */
package ir.pridarex.adapter;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class ImageCache {
	
	private File cacheDir;

	public ImageCache(Context context) {
		// Find the dir to save cached images
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			cacheDir = new File(Environment.getExternalStorageDirectory(), "GigMarket/Images");
		} else {
			cacheDir = context.getCacheDir();
		}
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
	}

	public File getCacheFile(String url) {
		// Names the file by the URL's String.hashCode, so "abc" maps to 96354, and different URLs
		// with equal hashes share one file.
		String filename = String.valueOf(url.hashCode());
		File file = new File(cacheDir, filename);
		return file;
	}

	public void clearCache() {
		// listFiles returns null when the directory cannot be listed, and then nothing is deleted.
		File[] files = cacheDir.listFiles();
		if (files != null)
			for (File f : files) {
				f.delete();
			}
	}

}
