package com.syrobex.tools.lib;

import StringUtilities.StringEncoder;

import com.syrobex.lib.logging.Debug;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.lib.process.CommandLauncher;

import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The system functions of the SystemUtilitiesJNI library, written in Java, as the library isn't
 * held: each gives what Java can tell of the system.
 */
public class SystemUtilities
{
    public static final String JNI_LIBNAME = "syrobex.jni.libname";
    public static final String DEFAULT_LIBNAME = "SystemUtilitiesJNI";

    private static final String[] SUPPORTED_VIDEO_CARDS = {"NVIDIA Quadro"};

    static
    {
        try
        {
            //initialize needs to be inside this try/catch
            //so that the lib is loaded as soon as any other
            //class accesses SystemUtilities
            initialize();
        }
        catch (UnsatisfiedLinkError ex)
        {
            DebugManager.getDefault().printException("Failed to load JNI: native methods will fail", ex);
            if(PlatformUtilities.isLinux())
            {
                DebugUtilities.printWarning("You need to run \"make\" without any arguments in the viewer's " +
                        "project directory to create the libraries for IV.");
            }
            // Rethrowing keeps the class from initializing, so any later use of SystemUtilities
            // fails with a class initialization error rather than reaching native methods that are
            // not linked.
            throw ex;
        }
    }

    /**
     * The static block calls initialize() before this initializer runs, so this assignment puts
     * the flag back to false; a later explicit initialize() call will load the library again.
     */
    private static boolean mAlreadyInitialized = false;

    public synchronized static void initialize()
    {
        //Ensure we don't attempt to init more than once.
        if (mAlreadyInitialized)
        {
            return;
        }

        // The functions below are Java, so no library is loaded.
        mAlreadyInitialized = true;
    }

    /** The bytes free to this program on the disk that holds the path. */
    public static long getFreeDiskSpace(String filePath)
    {
        return new File(filePath).getUsableSpace();
    }

    public static long getTotalDiskSpace(String filePath)
    {
        return new File(filePath).getTotalSpace();
    }

    /** The memory that the program can still take: its heap not yet used, to its maximum. */
    public static long getVirtualMemoryAvailable()
    {
        Runtime runtime = Runtime.getRuntime();
        return runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory());
    }

    public static long getProcessVirtualMemory()
    {
        return ((com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean())
                .getCommittedVirtualMemorySize();
    }

    /** The memory that the program holds: its heap. */
    public static long getProcessPhysicallMemory()
    {
        return Runtime.getRuntime().totalMemory();
    }

    /**
     * Returns the minimium chunk size of space allocation (bytes)
     * @param filePath A path on the drive of interest
     * @return cluster size in bytes.
     */
    public static long getClusterSize(String filePath)
    {
        try
        {
            return Files.getFileStore(new File(filePath).toPath()).getBlockSize();
        }
        catch (IOException ex)
        {
            DebugManager.getDefault().printException("Failed to read the cluster size of " + filePath, ex);
            return 0;
        }
    }

    public static boolean isAdmin()
    {
        return "root".equals(System.getProperty("user.name"));
    }

    /** Windows' system drive ("C:"); elsewhere the root of the file system. */
    public static String getSystemDrive()
    {
        String drive = System.getenv("SystemDrive");
        return drive != null ? drive : File.listRoots()[0].getPath();
    }

    public static double getDiskUsageFraction(String filePath)
    {
        long total = getTotalDiskSpace(filePath);
        // A non-positive total is treated as a full disk (1.0), which also avoids dividing by
        // zero.
        if(total <= 0)
        {
            // something is wrong
            return 1.0;
        }
        // For example, 25 free out of 100 total gives 1.0 - 0.25 = 0.75.
        return 1.0 - ((double)getFreeDiskSpace(filePath)) / ((double)total);
    }

    /**
     * Returns false without running anything when the folder does not exist, and also when the
     * command cannot be launched or exits with a nonzero status.
     */
    public static boolean grantFullAccess(File folder)
    {
        if (!folder.exists())
        {
            return false;
        }
        String[] cmd;
        if(PlatformUtilities.isWindows())
        {
            // Applies recursively (/T) and edits the existing list (/E) rather than replacing it.
            cmd = new String[] { "cacls", folder.getAbsolutePath(), "/T", "/E", "/G", "Everyone:F" };
        }
        else
        {
            cmd = new String[] { "chmod", "-R", "777", folder.getAbsolutePath() };
        }
        CommandLauncher cl = new CommandLauncher("GrantFullAccess", cmd);
        try
        {
            Process proc = cl.launch(null, DebugManager.getDefault());
            // Blocks until the recursive command finishes, which can take a while on large trees.
            return proc.waitFor() == 0;
        }
        catch (Exception ex)
        {
            DebugManager.getDefault().printException("Failed to grant full access using: " + cl, ex);
            return false;
        }
    }

    public static void logSystemInformation(Debug debug)
    {
        debug.printTrace("    " + System.getProperty("os.name") + " OS, version " + System.getProperty("os.version")
                + ", " + System.getProperty("os.arch") + " arch");

        // PROCESSOR_IDENTIFIER is only set as an environment variable on Windows, so elsewhere
        // this logs "null".
        debug.printTrace("    CPU identifier " + System.getenv("PROCESSOR_IDENTIFIER") + ", "
                + Runtime.getRuntime().availableProcessors() + " cores");

        debug.printTrace("    Java version " + System.getProperty("java.version") + ", from "
                + System.getProperty("java.home"));

        debug.printTrace("    OS username " + System.getProperty("user.name")
                + ", with user home directory at " + System.getProperty("user.home"));

        debug.printTrace("    Default string encoding is " + StringEncoder.getDefaultStringEncoding());
    }

    /**
     * Prevent java from using the DirectDraw library.
     */
    public static void disableDirectDraw()
    {
        // These properties are read when Java2D starts, so this must be called before any AWT or
        // Swing graphics are created.
        System.setProperty("sun.java2d.noddraw", "true");
    }

   /**
    * Prevent java from using the D3D libary.
    */
   public static void disableD3D()
   {
       System.setProperty("sun.java2d.d3d", "false");
   }

   /**
    * This method calls a system function to find all display devices that are connected and enabled.
    * If any of the devices are ineligible it returns false.
    * @return boolean isSupported if all enabled display devices are eligible.
    */
   public static boolean isDirectDrawSupported()
   {
       List displayDevices;
       try
       {
           displayDevices = getDisplayDeviceList();
       }
       catch (UnsatisfiedLinkError e)
       {
           DebugManager.getDefault().printException("Unable to get the display device list. Is the JNI dll up to date?", e);

           return false;
       }

       // With no devices reported, support cannot be confirmed, so the answer is false.
       if (displayDevices.isEmpty())
       {
           return false;
       }

       // Every enabled device has to match; a single unsupported card makes the whole result
       // false.
       for (Iterator it = displayDevices.iterator(); it.hasNext();)
       {
           String videoCardName = (String) it.next();

           if (!isSupportedVideoCard(videoCardName))
           {
               return false;
           }
       }

       return true;
   }

   /** The name of a screen device, or null past the last. */
   private static String getDisplayDeviceName(int index)
   {
       GraphicsDevice[] devices = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
       return index < devices.length ? devices[index].getIDstring() : null;
   }

   /**
    * This method will call-out to a native lib to return the list of connected display devices.
    * @return List of names of active display devices.
    */
   public static List getDisplayDeviceList()
   {
       ArrayList deviceNamesList = new ArrayList();

       // At most 64 devices are queried; a null name ends the list.
       for (int i = 0; i < 64; ++i)
       {
           // A null name ends the enumeration, while an empty name is skipped and the loop carries
           // on to the next index.
           String deviceName = getDisplayDeviceName(i);

           if (deviceName == null)
           {
               break;
           }
           else if (deviceName.length() != 0)
           {
               deviceNamesList.add(deviceName);
           }
       }

       return deviceNamesList;
   }

   /**
    * This method does a case-insensitive comparison to a list of video cards that are acceptable as non DirectDraw disabled
    * hardware.
    * @param videoCardName String video card name as reported by windows.
    * @return boolean video card supported.
    */
   private static boolean isSupportedVideoCard(String videoCardName)
   {
       for (int i = 0; i < SUPPORTED_VIDEO_CARDS.length; ++i)
       {
           String builtInVidString = SUPPORTED_VIDEO_CARDS[i];

           // This is a prefix match, so any name beginning with an entry, such as a longer model
           // name, is accepted.
           if (videoCardName.toUpperCase().startsWith(builtInVidString.toUpperCase()))
               return true;
       }

       return false;
   }


   /** A file's version resource is Windows' own: Java reads none, so no version is known. */
   public static String getFileVersion(String filePath)
   {
       return "";
   }


   /**
    * Get the version of the file at the given path.
    * @param file the file to check for a version number.
    * @return the version of the given file.
    */
   public static String getFileVersion(final File file) throws FileNotFoundException
   {
       // Throws IllegalArgumentException for null and FileNotFoundException for a missing file,
       // before the native call is made.
       if (file == null)
       {
           throw new IllegalArgumentException("File is null.");
       }
       
       if (!file.exists())
       {
           throw new FileNotFoundException("Cannot get version of file: " + file.getAbsolutePath() +
                                           " because it does not exists.");
       }
       
       return getFileVersion(file.getAbsolutePath());
   }
}
