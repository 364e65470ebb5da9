package com.syrobex.lib.process;

import StringUtilities.ToString;

import com.syrobex.lib.logging.Debug;
import com.syrobex.lib.logging.DebugManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.URL;

/**
 * The URLLauncher class shall be used to launch a Url in the operating system's
 * default browser.
 *
 */
public class UrlLauncher {

    private static final String URL_FILE_SUFFIX = ".url";

    private Debug mDebug;

    private String mTempFilePrefix;
    private boolean mDeleteOldTempFiles;

    /**
     * The url to be launched
     */
    private URL mUrl;

    /**
     * Constructs a url launcher for the given url.
     * @param url The url to be launched
     * @param tempFilePrefix The prefix to use for the temporary url file that will be
     * created for windows hosts.
     * @param deleteOldTempFiles If true, then any old temporary url files that match
     * the prefix will be deleted.
     */
    public UrlLauncher(URL url, String tempFilePrefix, boolean deleteOldTempFiles) {
        mUrl = url;
        mTempFilePrefix = tempFilePrefix;
        mDeleteOldTempFiles = deleteOldTempFiles;

        mDebug = DebugManager.getDefault();
    }

    /**
     * Launches the assigned url into the default browser
     * for the current user.
     * @return The browser process for which correspond to the launched url
     * @throws IOException
     */
    public Process launch() throws IOException {

        // Handle Linux
        if(("Linux").equals(System.getProperty("os.name"))) {
            return linuxLaunch();
        }
        // Handle OSX
        if(System.getProperty("os.name").toLowerCase().startsWith("mac os x")) {
            return macosxLaunch();
        }

        // If it's not either Linux or Mac OSX options, try Windows handling.
        File tempFile = createUrlFile(mUrl.toExternalForm());
        final Process browserProcess = launchUrlFile(tempFile);

        // Kick off a thread to clean up the temp file once
        // the browser process has exited.
        Thread cleaner = new Thread(new Runnable() {

            private final Process mProcess = browserProcess;

            private final File mFile = tempFile;

            public void run() {
                boolean waited = false;
                // Keeps waiting until the browser process really exits, ignoring interrupts, so
                // the file is not deleted while it may still be read.
                while (!waited) {
                    try {
                        mProcess.waitFor();
                        waited = true;
                    } catch (InterruptedException e) {
                        // do nothing, try again to wait.
                    }
                }

                mFile.delete();
            }
        });

        cleaner.start();

        return browserProcess;
    }

    /**
     * Handles the launching of the default browser for a mac
     * @throws IOException
     */
    private Process macosxLaunch() throws IOException {
        CommandLauncher cLauncher = new CommandLauncher("Mac Browser", "open");
        cLauncher.appendParameter(mUrl.toExternalForm());
        Process browserProcess = cLauncher.launch();
        return browserProcess;
    }

    /**
     * Handles the launching of the default browser for a Linux distro
     * @throws IOException
     */
    private Process linuxLaunch() throws IOException {
        CommandLauncher cLauncher = new CommandLauncher("Linux Browser", "htmlview");
        cLauncher.appendParameter(mUrl.toExternalForm());
        Process browserProcess = cLauncher.launch();
        return browserProcess;
    }

    private Process launchUrlFile(File tempFile) throws IOException {
        CommandLauncher cLauncher = new CommandLauncher("rundll32.exe", "rundll32.exe");
        cLauncher.appendParameter("shdocvw.dll,OpenURL");
        cLauncher.appendParameter(tempFile.getAbsolutePath());

        Process browserProcess = cLauncher.launch();
        return browserProcess;
    }

    private File createUrlFile(String urlSpecStr) throws IOException {
        File tempFile = File.createTempFile(mTempFilePrefix, URL_FILE_SUFFIX);
        // Also marked for deletion at exit in case the cleaner thread has not run by then.
        tempFile.deleteOnExit();

        String urlFileContents = "[InternetShortcut]\n" + "URL=" + urlSpecStr;
        mDebug.printTrace("Creating temporary URL file: '" + tempFile.getAbsolutePath() + "'," +
                "contents: [" + (urlFileContents) + "]");

        // The new file already exists here, so deleteTempUrlFiles excludes it by name and removes
        // only earlier files.
        if (mDeleteOldTempFiles) {
            deleteTempUrlFiles(tempFile);
        }

        BufferedWriter bufWriter = new BufferedWriter(new FileWriter(tempFile, false));
        bufWriter.write(urlFileContents);
        bufWriter.close();

        return tempFile;
    }

    /**
     * Check containing directory of the supplied urlFile, and
     * delete all older files with the same prefix and suffix.
     * @param urlFile The current url file object being used as reference
     */
    private void deleteTempUrlFiles(final File urlFile) {
        File containingDir = urlFile.getParentFile();
        mDebug.printTrace("Finding and deleting temp URL files in "
                + containingDir.getAbsolutePath() + " except for " + urlFile.getName());

        FilenameFilter filter = new FilenameFilter() {

            public boolean accept(File dir, String filename) {
                return !(filename.equals(urlFile.getName()))
                    && filename.startsWith(mTempFilePrefix)
                    && filename.endsWith(URL_FILE_SUFFIX);
            }
        };

        // Only files that share this prefix and the .url suffix are matched, and the current file
        // is excluded.
        File[] filesToDelete = containingDir.listFiles(filter);

        mDebug.printTrace("Temp URL files to delete: " + ToString.array(filesToDelete));

        for (int i = 0; i < filesToDelete.length; i++) {
            File oldUrlFile = filesToDelete[i];
            mDebug.printTrace("Deleting temp URL file " + oldUrlFile.getName());
            oldUrlFile.delete();
        }
    }

}
