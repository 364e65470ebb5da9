/*
 * Starts a separate JVM for the reporting application and supervises it until it exits.
 * buildClassPath, determineJavaLibraryPath, determineSystemUtilsLibName and getJavaExe each
 * produce one piece of the command line. launchExternalApp then starts the process from the
 * CViewer folder and drains its output streams into the debug log. After launch, destroyProcess,
 * createProcessWatcher and createTimeoutCheckingProcess each wait for the process to exit in their
 * own way. loadClassPath is separate: it adds JARs to the class loader of the current JVM, not the
 * child's, and a static flag makes later calls do nothing.
 */
package com.syrobex.rwl.integration.multimethodreporting.communicator;

import FileUtilities.ListFiles;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;

import StreamUtilities.StreamGobbler;

import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.lib.process.CommandLauncher;
import com.syrobex.rwl.integration.multimethodreporting.MmrUtils;
import com.syrobex.rwl.integration.multimethodreporting.MultiMethodDictationSystem;
import com.syrobex.rwl.integration.multimethodreporting.TimeoutChecker;
import com.syrobex.rwl.integration.multimethodreporting.exception.MultiMethodInitializationException;
import com.syrobex.rwl.integration.multimethodreporting.external.ExternalAppLaunchExitStatus;
import com.syrobex.tools.lib.PlatformUtilities;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.upgrader.client.manifest.exception.ManifestParsingException;

import java.awt.Component;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class ExternalApplicationLauncherUtils {

    /**
     * Grace period in destroyProcess: the process gets this long to exit on its own before it is
     * forcibly destroyed.
     */
    public static final int APPLICATION_EXIT_TIMEOUT_MS = 2000;
    /**
     * getJavaExe returns this only on Windows; other platforms use the java binary of the running
     * JVM.
     */
    public static final String BIN_JAVA_EXE = MmrUtils.MMODAL_HOME.getAbsolutePath()
            + File.separator + "Java" + File.separator + "bin"
            + File.separator + "java";
    /**
     * Working directory for the launched process, and the folder that the shared JARs and
     * Viewer.jar are resolved against.
     */
    public static final File CVIEWER_DIR = new File(MmrUtils.MELVAVO_DIR, "CViewer");

    /**
     * getThirdPartyIVJars resolves each name against CVIEWER_DIR and adds them to the classpath in
     * this order.
     */
    private static final List IV_JAR_SHARED_WITH_MMR = Arrays.asList(
            "commons-collections.jar",
            "commons-lang.jar",
            "itext.jar",
            "jtidy.jar",
            "swingx.jar",
            "guava.jar",
            "jackson.jar"
    );

    /**
     * Set only after all six addPath calls succeed, so a failure partway leaves it false and a
     * later call adds the earlier JARs again.
     */
    private static boolean mClassPathLoaded = false;

    /** Adds all the required JARs to the classpath. */
    public static void loadClassPath() throws Exception {
        if (mClassPathLoaded) {
            return;
        }

        addPath(new File(MmrUtils.MMODAL_HOME, "CdsNet.jar"));
        addPath(new File(MmrUtils.MMODAL_HOME, "axis.jar"));
        addPath(new File(MmrUtils.MMODAL_HOME, "jaxrpc.jar"));
        addPath(new File(MmrUtils.MMODAL_HOME, "commons-discovery-0.2.jar"));
        addPath(new File(MmrUtils.MMODAL_HOME, "commons-logging-1.0.4.jar"));
        addPath(new File(MmrUtils.MMODAL_HOME, "wsdl4j-1.5.1.jar"));
        mClassPathLoaded = true;
    }

    /**
     * Calls the protected addURL of the system class loader by reflection. The cast requires that
     * loader to be a URLClassLoader, which is true up to Java 8; on later runtimes the cast throws
     * ClassCastException.
     */
    public static void addPath(File f) throws Exception {
        URL u = f.toURI().toURL();
        URLClassLoader urlClassLoader = (URLClassLoader) ClassLoader.getSystemClassLoader();
        Class urlClass = URLClassLoader.class;
        Method method = urlClass.getDeclaredMethod("addURL", URL.class);
        // Needed because addURL is protected and cannot be called from outside the class loader.
        method.setAccessible(true);
        method.invoke(urlClassLoader, u);
    }

    /**
     * On 64-bit Windows, the child gets a copy of this process's environment with the CViewer
     * native-library folder appended to Path, so its native libraries can be found. On other
     * platforms the environment is not modified. logPrefix tags each line the child writes to
     * stderr or stdout.
     */
    public static Process launchExternalApp(String classPath, List mainMethodParameters, String logPrefix) throws IOException {
        CommandLauncher launcher;
        if (PlatformUtilities.isWindows64()) {
            Map environmentVars = new HashMap<String, String>(System.getenv());
            environmentVars.put("Path", appendAbsoluteLibraryPath((String) environmentVars.get("Path")));
            launcher = new CommandLauncher("ExternalApp", new String[]{classPath}, mapToStringArray(environmentVars));
        } else {
            launcher = new CommandLauncher("ExternalApp", classPath);
        }
        launcher.appendParameters(mainMethodParameters);
        // Run from the CViewer folder when it exists; on Windows it is required
        if (CVIEWER_DIR.exists()) {
                  launcher.setWorkingDirectory(CVIEWER_DIR);
        } else if (PlatformUtilities.isWindows()) {
                  throw new IllegalStateException(String.format("Folder %s does not exists, cannot launch MMR",
                              CVIEWER_DIR.getAbsolutePath()));
        }
        Process process = launcher.launchProcess(true);
        // Both streams must be read continuously; otherwise the child can block once an
        // operating-system pipe buffer fills.
        new StreamGobbler(process.getErrorStream(), logPrefix + "[err]", DebugManager.getDefault()).start();
        new StreamGobbler(process.getInputStream(), logPrefix + "[in]" , DebugManager.getDefault()).start();
        return process;
    }

    /**
     * Turns each map entry into a "NAME=value" string, for example "Path=C:\\x;C:\\y". Order
     * follows the map's iteration order.
     */
    private static String[] mapToStringArray(Map<String, String> environmentVars) {
        String[] environmentStringArray = new String[environmentVars.size()];
        int idx = 0;
        for (Map.Entry<String, String> entry : environmentVars.entrySet()) {
            environmentStringArray[idx] = entry.getKey() + '=' + entry.getValue();
            idx++;
        }
        return environmentStringArray;
    }

    /**
     * Outside Windows the child reuses this JVM's own classpath. On Windows the result is the
     * allowed JARs from MMODAL_HOME, then the shared JARs in CViewer, each followed by a path
     * separator, then one final JAR with no separator after it.
     */
    public static String buildClassPath() throws MultiMethodInitializationException {
        if (!PlatformUtilities.isWindows()) {
            return System.getProperty("java.class.path");
        }
        String classpath = buildMModalClasspath();

        // Add IV libs to MMR classpath
        classpath += getThirdPartyIVJars();

        File radiologistWorklistJar = new File(MmrUtils.MMODAL_HOME, "RadiologistWorklist.jar");
        // Prefers RadiologistWorklist.jar when it exists; otherwise uses CViewer/Viewer.jar
        // without checking that it exists.
        classpath += radiologistWorklistJar.exists() ?
                radiologistWorklistJar.getAbsolutePath() : new File(CVIEWER_DIR, "Viewer.jar").getAbsolutePath();

        return classpath;
    }

    /**
     * Lists the .jar files in MMODAL_HOME and keeps only those whose exact file name is in the
     * manifest-derived allowlist, each followed by a separator. Returns "" when none match. Any
     * manifest or I/O failure becomes a MultiMethodInitializationException.
     */
    public static String buildMModalClasspath() throws MultiMethodInitializationException {
        String classpath = "";
        try {
            List allowedMModalJars = MmrUtils.getMModalJarsAllowedInClasspath();
            List<File> mModalJars = ListFiles.filterByExtension(MmrUtils.MMODAL_HOME, "jar");

            for (File file : mModalJars) {
                if (allowedMModalJars.contains(file.getName())) {
                    classpath += file.getAbsolutePath() + File.pathSeparatorChar;
                } else {
                    DebugUtilities.printWarning("Not allowing " + file.getName() + " into classpath, this file is not listed in the manifest.");
                }
            }
            return classpath;
        } catch (ManifestParsingException e) {
            throw new MultiMethodInitializationException("Failed to load list of allowed MModal JARs", e);
        } catch (FileNotFoundException e) {
            throw new MultiMethodInitializationException("Failed to load list of allowed MModal JARs", e);
        } catch (IOException e) {
            throw new MultiMethodInitializationException("Failed to load list of allowed MModal JARs", e);
        }
    }

    /**
     * Concatenates the entries for all seven shared JAR names; every entry already ends in a
     * separator.
     */
    public static String getThirdPartyIVJars() {
        StringBuilder thirdPartyIVJars = new StringBuilder();
        for (Object aIV_JAR_SHARED_WITH_MMR : IV_JAR_SHARED_WITH_MMR) {
            String iVJarName = (String) aIV_JAR_SHARED_WITH_MMR;
            thirdPartyIVJars.append(getThirdPartyIVJarPath(iVJarName));
        }
        return thirdPartyIVJars.toString();
    }

    /**
     * The trailing separator lets the caller append the next entry directly.
     */
    public static String getThirdPartyIVJarPath(String iVJarName) {
        return new File(CVIEWER_DIR, iVJarName).getAbsolutePath() + File.pathSeparatorChar;
    }

    /**
     * Determine the -Djava.library.path parameter value
     *
     * @return the -Djava.library.path parameter value
     */
    public static String determineJavaLibraryPath() {
        // Builds a complete JVM option. On Linux, this JVM's java.library.path is appended; on
        // Windows, the CViewer folder is appended; elsewhere only MMODAL_HOME is used. Example on
        // 64-bit Windows: "-Djava.library.path=<MMODAL_HOME>;<MELVAVO_DIR>\\CViewer\\win32".
        String javaLibraryPath = "-Djava.library.path=" + MmrUtils.MMODAL_HOME.getAbsolutePath();
        if (PlatformUtilities.isLinux()) {
            String libPath = (String) System.getProperties().get("java.library.path");
            if (libPath == null) {
                DebugUtilities.printWarning("Property \"java.library.path\" is null.");
            } else {
                javaLibraryPath += File.pathSeparator + libPath;
            }
        }

        return appendAbsoluteLibraryPath(javaLibraryPath);
    }

    /**
     * Also used by launchExternalApp to extend the Path variable. On 64-bit Windows it appends the
     * win32 subfolder of CViewer, on other Windows systems CViewer itself, and elsewhere it
     * returns the input unchanged.
     */
    private static String appendAbsoluteLibraryPath(String javaLibraryPath) {
        if (PlatformUtilities.isWindows()) {
            File libDir = new File(MmrUtils.MELVAVO_DIR, "CViewer");
            if (PlatformUtilities.isWindows64()) {
                libDir = new File(libDir, "win32");
            }
            javaLibraryPath += File.pathSeparator + libDir.getAbsolutePath();
        }

        return javaLibraryPath;
    }

    /**
     * Determine the -Dintelerad.jni.libname parameter value
     *
     * @return the -Dintelerad.jni.libname parameter value
     */
    public static String determineSystemUtilsLibName() {
        // Returns null when the syrobex.jni.libname property is missing, so callers must skip a
        // null option. Otherwise it passes the same value on under a different property name.
        String systemUtilsLibName = null;
        String jniLibName = (String) System.getProperties().get("syrobex.jni.libname");
        if (jniLibName == null) {
            DebugUtilities.printWarning("Property \"syrobex.jni.libname\" is null.");
        } else {
            systemUtilsLibName = "-Dintelerad.jni.libname=" + jniLibName;
        }

        return systemUtilsLibName;
    }

    /**
     * Only waits and then kills the process; it sends no quit request itself. A pooled thread
     * blocks on waitFor, and if the latch is not released within APPLICATION_EXIT_TIMEOUT_MS, that
     * waiter is cancelled with interruption and the process is destroyed.
     */
    public static void destroyProcess(final Process process) {
        if (process == null) {
            return;
        }

        final CountDownLatch latch = new CountDownLatch(1);
        Future processKiller = CallableUtilities.getUnderlyingThreadCache().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    process.waitFor();
                } catch (InterruptedException e) {
                    return; // Waiting was cancelled
                } finally {
                    // Runs in finally so the latch is released whether waitFor returns or is
                    // interrupted.
                    latch.countDown();
                }
            }
        });

        try {
            if (!latch.await(APPLICATION_EXIT_TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
                DebugUtilities.printTrace("Timeout waiting for MMR Window to quit. Destroying process.");
                processKiller.cancel(true);
                process.destroy();
            }
        } catch (InterruptedException ignored) {
        }
    }

    /**
     * The returned Callable blocks until the process exits and maps its exit code to a status.
     * When convert gives a non-null message, it shows that message in an error dialog. It returns
     * null in every case.
     */
    public static Callable createProcessWatcher(final Process serverProcess, final String pacsUsername, final Component parent) {

        return new Callable() {
            @Override
            public Object call() throws Exception {
                final ExternalAppLaunchExitStatus exitStatus = ExternalAppLaunchExitStatus.lookupByErrorCode(serverProcess.waitFor());
                DebugUtilities.printTrace("Process watcher detected the MMR Window terminated with an exit status of " + exitStatus);

                // A null message means this exit status needs no user notice; convert is called
                // again below to build the dialog text.
                if (MultiMethodDictationSystem.convert(exitStatus, pacsUsername) == null) {
                    return null;
                }
                // invokeAndWait keeps the dialog on the Swing event thread and blocks this watcher
                // thread until the dialog is dismissed.
                SwingUtilities.invokeAndWait(new Runnable() {
                    @Override
                    public void run() {
                        MultiMonitorOptionDialog.showConfirmDialog(parent,
                                MultiMethodDictationSystem.convert(exitStatus, pacsUsername),
                                "Multi-Method Reporting Error",
                                JOptionPane.DEFAULT_OPTION,
                                JOptionPane.ERROR_MESSAGE);
                    }
                });

                return null;
            }
        };
    }

    /**
     * The check has a 30-second limit. exitValue throws IllegalThreadStateException while the
     * process is still running, so check reports false until the process exits, then stores the
     * exit code in exitValue and reports true.
     */
    public static TimeoutChecker createTimeoutCheckingProcess(final Process process, final AtomicInteger exitValue) {
        return new TimeoutChecker(TimeUnit.SECONDS.toMillis(30), "Timeout for MMR Check Prerequisite") {

            @Override
            public boolean check() {
                try {
                    exitValue.set(process.exitValue());
                    return true;

                } catch (IllegalThreadStateException e) {
                    return false;
                }
            }
        };
    }

    /**
     * On Windows this returns the bundled JVM under MMODAL_HOME; elsewhere it returns
     * <java.home>/bin/java of the running JVM.
     */
    public static String getJavaExe() {
        if (PlatformUtilities.isWindows()) {
            return BIN_JAVA_EXE;
        } else {
            return System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        }
    }
}
