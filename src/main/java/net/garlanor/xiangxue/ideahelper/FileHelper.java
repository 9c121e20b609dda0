package net.garlanor.xiangxue.ideahelper;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.apache.cordova.CordovaInterface;

public class FileHelper {

	/**
	 * Returns the file path behind a URL: a content:// URL through the media store's data
	 * column, a file:// URL by its path; anything else is taken as a path already.
	 *
	 * @return the path, or null when the content resolver has no row for the URL
	 */
	public static String getRealPath(String uriString, CordovaInterface cordova) {
		Uri uri = Uri.parse(uriString);

		if ("content".equals(uri.getScheme())) {
			String[] projection = { MediaStore.MediaColumns.DATA };
			Cursor cursor = cordova.getActivity().getContentResolver().query(uri, projection, null, null, null);
			// The resolver gives null when no provider answers the URL; that is answered with null
			// as well.
			if (cursor == null) {
				return null;
			}
			// The cursor is closed on every path, including when the data column is absent and
			// getColumnIndexOrThrow throws.
			try {
				return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(projection[0])) : null;
			} finally {
				cursor.close();
			}
		}
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		return uriString;
	}
}
