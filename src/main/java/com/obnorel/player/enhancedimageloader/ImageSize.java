package com.obnorel.player.enhancedimageloader;

/**
 * Width and height, in pixels, that a loaded image is meant for.
 */
public class ImageSize {
	public final int width;
	public final int height;

	/**
	 * No range check; zero or negative values are kept as given.
	 */
	public ImageSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
