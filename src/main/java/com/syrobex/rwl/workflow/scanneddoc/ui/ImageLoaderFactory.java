/*
 * Creates image loaders from a thread name and the number of threads they may use.
 */
package com.syrobex.rwl.workflow.scanneddoc.ui;

public interface ImageLoaderFactory {
	
	ImageLoader createImageLoader(String threadName, int availableThreads);

}
