/*
 * Finds the system's optical drive once, when the class is first used, and offers eject, load,
 * burn, abort and capacity calls on that one shared drive object. Burning works on a folder made
 * by createTempBurnFolder; deleteBurnFolder removes that folder afterwards, along with an image
 * file named after it. runCommand drives a small command interpreter that prints drive and media
 * state to standard output for testing from a shell, either once or in a read loop.
 * getCdromMountPoint finds where the disc is mounted: from the drive letter on Windows, or from
 * two kernel files on other systems.
 */
package Viewer.Util;

import FileUtilities.FileOperations;

import GuiUtilities.Event.EventQueueUtilities;

import com.google.common.collect.ImmutableList;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.tools.lib.PlatformUtilities;
import com.syrobex.tools.lib.cdburning.AbstractOpticalDrive;
import com.syrobex.tools.lib.cdburning.OpticalDriveFactory;
import com.syrobex.tools.lib.cdburning.OpticalMedia;
import com.syrobex.tools.lib.cdburning.ValueExtractor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.ExecutionException;

import javax.swing.filechooser.FileSystemView;

public class CDBurningUtilities
{
	/**
	 * The recorder's drive on Windows: the first root that the system describes as a CD drive, or
	 * "" when there is none. Written in Java, as the program's native library isn't held.
	 */
	public static String getRecorderDriveLetter()
	{
		for (File root : File.listRoots())
		{
			// String.valueOf turns a null description into "null", so a root with no description
			// never matches. The first matching root wins, giving a path such as D:\ for that
			// root.
			if (String.valueOf(FileSystemView.getFileSystemView().getSystemTypeDescription(root)).contains("CD"))
			{
				return root.getPath();
			}
		}
		return "";
	}

	/**
	 * Every method here shares this field. Only the static block below sets it, and nothing
	 * replaces it, so all callers act on the same drive.
	 */
	private static AbstractOpticalDrive opticalDrive;

	static
	{
		// On macOS the drive is obtained without a location. Elsewhere the location is set before
		// getOpticalDrive is called; on Windows it is "" when no CD root exists.
		if (PlatformUtilities.isMacOSX())
		{
			opticalDrive = (AbstractOpticalDrive)OpticalDriveFactory.getOpticalDrive(OpticalDriveFactory.OpticalDriveType.CDROM);
		}
		else
		{
			OpticalDriveFactory.setOpticalDriveLocation(PlatformUtilities.isWindows() ? getRecorderDriveLetter() : "/dev/cdrom");
			opticalDrive = (AbstractOpticalDrive)OpticalDriveFactory.getOpticalDrive(OpticalDriveFactory.OpticalDriveType.CDRECORD);
		}
	}

	public static AbstractOpticalDrive getOpticalDrive()
	{
		return opticalDrive;
	}

	public static boolean ejectDrive()
	{
		// Callers must be off the Swing event thread, as the guard requires. The result is always
		// true because nothing from eject is checked.
		EventQueueUtilities.ensureNotEventDispatcherThread();
		opticalDrive.eject();																														 
		return true;
	}

	public static void loadDrive()
	{
		EventQueueUtilities.ensureNotEventDispatcherThread();
		opticalDrive.load();
	}

	public static void burnMedia(String burnTitle,File folderToBeBurned,AbstractOpticalDrive.BurningListener burningListener) throws IOException
	{
		// Same thread rule as ejectDrive. Any IOException from the drive's burn passes straight to
		// the caller.
		EventQueueUtilities.ensureNotEventDispatcherThread();
		opticalDrive.burn(burnTitle,folderToBeBurned,burningListener,0,0);
	}	
	
	public static void abort()
	{
		// No event-thread check is made here, unlike the calls above.
		opticalDrive.abort();
	}
	
	public static void deleteBurnFolder(File burnFolder)
	{
		// A null folder is ignored.
		if (burnFolder!=null)
		{
			FileOperations.removeDirectory(burnFolder);    		
			// Try to clean up the image file as well.
			File file=new File(burnFolder.getAbsolutePath() + ".iso");
			// The image file is looked for beside the folder, so /tmp/burnFolder123 pairs with
			// /tmp/burnFolder123.iso. It is deleted only when it exists as a plain file, and a
			// failed delete is ignored.
			if (file.exists() && file.isFile())
			{
				file.delete();
			}
		}
	}

	public static File createTempBurnFolder() throws IOException
	{
		// A temp file reserves a unique name, which is then freed and reused as a directory, with
		// the nanoTime value as the name's ending. If either step fails, an IOException naming the
		// path is thrown.
		File tempFolder=File.createTempFile("burnFolder",Long.toString(System.nanoTime()));
		if (tempFolder.delete()==false)
		{
			throw new IOException("Could not delete temp file: " + tempFolder.getAbsolutePath());
		}
		if (tempFolder.mkdir()==false)
		{
			throw new IOException("Could not create temp directory: " + tempFolder.getAbsolutePath());
		}

		return tempFolder;
	}
	
	/**
	 * @return The maximum free capacity available on the media currently loaded in the drive.
	 */
	public static long getBurnCapacity()
	{
		OpticalMedia media=getOpticalDrive().getOpticalMediaInDrive();
		// Free space less session overhead; for example 100 free and 10 overhead gives
		// 90.
		return media.getFreeMediaSpace() - media.getSessionOverhead();
	}

	/* For shell testing output methods. */
	private static void printHelp()
	{
		System.out.println("Options:");
		System.out.println("  hasRecordableDrive, hasMedia");
		System.out.println("  isMediaRecordable, getBurnFolderPath");
		System.out.println("  eject, burn");
		System.out.println("Shell:");
		System.out.println("  shell, exit, help");
	}

	private static boolean processCommand(String[] strings)
	{
		// Null or empty input does nothing and keeps the shell running, and unknown words are
		// ignored the same way. Only the first word picks the command, ignoring case.
		if (strings!=null && strings.length!=0)
		{
			if (strings[0].equalsIgnoreCase("hasRecordableDrive"))
			{
				try
				{
					// An InterruptedException or ExecutionException from the recorder check is
					// printed, and the shell carries on.
					System.out.println("hasRecordableDrive: "+getOpticalDrive().isRecorder());
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				catch (ExecutionException e)
				{
					e.printStackTrace();
				}
			}
			else if (strings[0].equalsIgnoreCase("hasMedia"))
			{
				// Media counts as present whenever the drive reports anything other than the EMPTY
				// constant, compared by reference.
				boolean hasMedia=opticalDrive.getOpticalMediaInDrive()!=OpticalMedia.EMPTY;
				System.out.println("hasMedia: "+hasMedia);
			}
			else if (strings[0].equalsIgnoreCase("isMediaRecordable"))
			{
				OpticalMedia media=opticalDrive.getOpticalMediaInDrive();
				System.out.println("isMediaRecordable: "+media.isMediaRecordable());
			}
			else if (strings[0].equalsIgnoreCase("getFreeMediaSpace"))
			{
				OpticalMedia media=opticalDrive.getOpticalMediaInDrive();
				// This command is accepted here even though printHelp does not list it.
				System.out.println("getFreeMediaSpace: "+media.getFreeMediaSpace());
			}
			else if (strings[0].equalsIgnoreCase("eject"))
			{
				System.out.println("eject: "+ejectDrive());
			}
			else if (strings[0].equalsIgnoreCase("burn"))
			{
				// The title defaults to PATIENT_CD, and a second word replaces it, so "burn Scans"
				// burns under Scans. Any words after the second are ignored.
				String title="PATIENT_CD";
				if (strings.length>1)
				{
					title=strings[1];
				}

				File burnFolder=null;
				try
				{
					// A fresh, empty temp folder is burnt with no listener. The finally block
					// removes it whether burning succeeds or throws, and an IOException is printed
					// without ending the shell.
					burnFolder=createTempBurnFolder();
					System.out.println("burn: ");
					burnMedia(title,burnFolder,null);
				}
				catch (IOException e)
				{
					e.printStackTrace();
					return true;
				}
				finally
				{
					if (burnFolder!=null)
					{
						deleteBurnFolder(burnFolder);
					}
				}
			}
			else if (strings[0].equalsIgnoreCase("exit"))
			{
				// Only exit returns false, which ends the read loop in runShell.
				System.out.println("bye ...");
				return false;
			}
			else if (strings[0].equalsIgnoreCase("help"))
			{
				printHelp();
			}
		}

		return true;
	}

	private static void runShell()
	{
		// Read commands from standard input.
		BufferedReader reader=new BufferedReader(new InputStreamReader(System.in));
		String line;

		System.out.print(">? ");
		try
		{
			// Each line is split on single spaces, so an empty line becomes one empty word; it
			// matches nothing and just reprints the prompt. The loop also ends at end of input.
			while((line = reader.readLine()) != null)
			{
				if (processCommand(line.split(" "))==false)
				{
					break;
				}

				System.out.print(">? ");
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	public static void runCommand(String[] strings)
	{
		if (strings!=null && strings.length!=0)
		{
			// "shell" starts the interactive loop and any other first word runs once. Null or
			// empty arguments print the help instead.
			if (strings[0].equalsIgnoreCase("shell"))
			{
				runShell();
			}
			else
			{
				processCommand(strings);
			}

			return;
		}

		printHelp();
	}

	public static File getCdromMountPoint()
	{
		// Use the device for windows.
		if (PlatformUtilities.isWindows())
		{
			// On Windows the drive root itself is the mount point, or an empty path if no CD root
			// was found.
			return new File(getRecorderDriveLetter());
		}

		try
		{
			// Takes the value after "drive name:" in /proc/sys/dev/cdrom/info, for example sr0.
			// That name then selects the /dev/sr0 line in /proc/mounts.
			DriveNameExtractor driveNameExtractor=(DriveNameExtractor)ValueExtractor.getFeature(ValueExtractor.parse(new FileReader(new File("/proc/sys/dev/cdrom/info")),ImmutableList.of(new DriveNameExtractor())),DriveNameExtractor.class);
			if (driveNameExtractor==null)
			{
				DebugUtilities.printWarning("Did extract the cdrom drive name from /proc/sys/dev/cdrom/info");
				return new File("");
			}

			String driveName=driveNameExtractor.getDriveName();
			// Only mounts directly under /media/ whose last path part is made of word characters
			// match.
			MountPointExtractor mountPointExtractor=(MountPointExtractor)ValueExtractor.getFeature(ValueExtractor.parse(new FileReader(new File("/proc/mounts")),ImmutableList.of(new MountPointExtractor(driveName))),MountPointExtractor.class);
			if (mountPointExtractor==null)
			{
				DebugUtilities.printWarning("Did extract the cdrom mount point from /proc/mounts");
				return new File("");
			}

			DebugUtilities.printTrace("Cdrom mount point is: "+mountPointExtractor.getMountPath());
			return new File(mountPointExtractor.getMountPath());
		}
		catch (FileNotFoundException e)
		{
		}

		// A missing /proc file is caught and, like the other failures, gives an empty path, so
		// callers never receive null.
		return new File("");
	}
}
