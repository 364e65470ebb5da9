/*
 * Declares what an optical drive must offer: its name, whether it can record, the media now
 * inside, tray control, abort, and burning an image file while reporting progress to a
 * BurningListener that can also request cancellation.
 */
package com.syrobex.tools.lib.cdburning;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutionException;

public interface AbstractOpticalDrive
{
	String getName();

	boolean isRecorder() throws InterruptedException, ExecutionException;

	OpticalMedia getOpticalMediaInDrive();

	void eject();

	void load();

	int burn(String archiveName, File image, BurningListener listener, int imageSize, int archiveSize) throws IOException;

	void abort();

	public interface BurningListener
	{
		void startingToBurn();

		void progress(String message, double percentComplete);

		boolean shouldBeCancelled();

		void burningFailed(String error);

		void burningSuccess();
	}
}
