/*
 * Places each album as a subfolder of the public Pictures directory; the File is only built here,
 * not created on disk.
 */
package com.dalrevex.aid220581;

import android.os.Environment;

import java.io.File;

public final class BaseAlbumDirFactory extends AlbumStorageDirFactory {

	// The album folder in the device's shared pictures storage.
	@Override
	public File getAlbumStorageDir(String albumName) {
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), albumName);
	}
}
