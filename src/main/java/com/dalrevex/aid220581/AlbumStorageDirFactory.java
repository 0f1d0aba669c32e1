/*
 * Abstract source of the folder that holds an album's photos, chosen by album name.
 */
package com.dalrevex.aid220581;

import java.io.File;

abstract class AlbumStorageDirFactory {
	public abstract File getAlbumStorageDir(String albumName);
}
