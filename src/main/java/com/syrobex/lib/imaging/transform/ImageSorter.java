package com.syrobex.lib.imaging.transform;

import java.util.List;

/**
 * Collects image grids and reports them in sorted order.
 */
public interface ImageSorter {

	void addImageGrid(ImageGrid imageGrid);

	/**
	 * @return A list of ImageId objects
	 */
	List getSortedImageIds();

	/**
	 * Raw List; the element type is set by the implementation.
	 */
	List getImageGridListById();

	int getNumberOfImages();
}
