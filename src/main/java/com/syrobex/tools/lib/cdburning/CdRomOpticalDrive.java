/*
 * Implements the drive contract for a drive that cannot record. It reports no recorder ability and
 * an empty drive, does nothing on eject, load or abort, and burn returns 0 without reading the
 * image or calling the listener.
 */
package com.syrobex.tools.lib.cdburning;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutionException;

public class CdRomOpticalDrive implements AbstractOpticalDrive
{
	@Override
	public String getName()
	{
		return "CdRomOpticalDrive";
	}

	@Override
	public boolean isRecorder() throws InterruptedException, ExecutionException
	{
		return false;
	}

	@Override
	public OpticalMedia getOpticalMediaInDrive()
	{
		return OpticalMedia.EMPTY;
	}

	@Override
	public void eject()
	{
	}

	@Override
	public void load()
	{
	}

	@Override
	public int burn(String archiveName, File image, BurningListener listener, int imageSize, int archiveSize) throws IOException
	{
		return 0;
	}

	@Override
	public void abort()
	{
	}

}
