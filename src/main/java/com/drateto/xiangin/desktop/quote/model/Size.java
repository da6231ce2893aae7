package com.drateto.xiangin.desktop.quote.model;

/**
 * A width and height in pixels, e.g. the size a window opens with.
 */
public class Size {

	private final int width;
	private final int height;

	public Size(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

}
