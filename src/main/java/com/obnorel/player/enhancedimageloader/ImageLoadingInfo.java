package com.obnorel.player.enhancedimageloader;

import android.widget.ImageView;

import java.util.concurrent.locks.ReentrantLock;

/**
 * What one load needs: the file, its memory cache key, the target view with its size, and the lock
 * shared by all loads of that file.
 */
public class ImageLoadingInfo {
	final String path;
	final String memoryCacheKey;
	final ImageView imageView;
	final ImageSize targetSize;
	final ReentrantLock reentrantLock;

	public ImageLoadingInfo(String path, ImageView imageView, ReentrantLock reentrantLock) {
		this.path = path;
		// The key is the path itself, so all views of one file share one cache entry.
		this.memoryCacheKey = path;
		this.imageView = imageView;
		// The size is read once here. Before layout, both width and height are 0.
		this.targetSize = new ImageSize(imageView.getWidth(), imageView.getHeight());
		this.reentrantLock = reentrantLock;
	}
}
