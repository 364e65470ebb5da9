/*
 * Receives an image loader's result: the loaded image, or that loading failed.
 */
package com.syrobex.rwl.workflow.scanneddoc.ui;

import java.awt.image.BufferedImage;

public interface ImageLoaderCallback {

	void imageReady(BufferedImage image);

	void errorOccured();

}
