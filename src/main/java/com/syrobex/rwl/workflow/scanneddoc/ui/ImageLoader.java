/*
 * Contract for asynchronous image loading: read a file, optionally transform it, report through
 * the callback, and return a TaskController handle.
 */
package com.syrobex.rwl.workflow.scanneddoc.ui;

import com.syrobex.rwl.workflow.scanneddoc.ui.rendering.ImageTransformer;
import com.syrobex.tools.lib.concurrent.TaskController;

import java.io.File;

public interface ImageLoader {

	TaskController loadImage(File file, ImageLoaderCallback callback);

	TaskController loadImage(File file, ImageTransformer transformer, ImageLoaderCallback callback);

}
