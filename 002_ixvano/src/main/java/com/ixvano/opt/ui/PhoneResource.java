package com.ixvano.opt.ui;

import com.ixvano.ui.Image;

/**
 * set resources (image) for terminal's function
 */
public class PhoneResource {

	/**
	 * hidden constructor
	 */
	protected PhoneResource() { }

	/**
	 * Setting the standby image is not supported.
	 * 
	 * @param standbyImage The image data to be used for wallpaper image
	 * @throws com.ixvano.lang.UnsupportedOperationException always
	 */
	public static void setStandbyImage(Image standbyImage) {
		// Setting the standby image is not supported here, so this always throws.
		throw new com.ixvano.lang.UnsupportedOperationException();
	}

	/**
	 * Setting the 3D character is not supported.
	 * 
	 * @param image An image data
	 * @throws com.ixvano.lang.UnsupportedOperationException always
	 */
	public static void set3DCharacter(byte[] image) {
		// Setting the 3D character is not supported here, so this always throws.
		throw new com.ixvano.lang.UnsupportedOperationException();
	}
}
