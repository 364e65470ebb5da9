package com.syrobex.common.utilities.lib;

import com.google.common.base.Optional;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Runs the system scripts and commands the core libraries rely on, as this process's user or as
 * another one.
 */
public interface CommonScriptUtilities {

    /**
     * What a finished script left: its exit code and its output and error lines.
     */
    final class DefaultScriptOutcome {

        private final int mExitCode;
        private final List<String> mProcessOutput;
        private final List<String> mProcessErrors;

        public DefaultScriptOutcome(final int exitCode, final List<String> processOutput,
                final List<String> processErrors) {
            mExitCode = exitCode;
            mProcessOutput = processOutput;
            mProcessErrors = processErrors;
        }

        public int getExitCode() {
            return mExitCode;
        }

        public List<String> getProcessOutput() {
            return mProcessOutput;
        }

        public List<String> getProcessErrors() {
            return mProcessErrors;
        }
    }

    /**
     * The path of the script of the name in the libexec folder.
     */
    String libExec(String script);

    /**
     * Starts the command and returns at once. The caller owns the process and must drain its
     * streams and wait for it.
     */
    Process invoke(List<String> command) throws IOException;

    /**
     * Runs the command as this process's user, waits for it, and collects its output and error
     * lines.
     */
    DefaultScriptOutcome invokeAndConsume(String... command) throws IOException, InterruptedException;

    /**
     * Runs the command as the user and waits for it.
     */
    DefaultScriptOutcome impersonateAndConsume(String user, String... command) throws IOException, InterruptedException;

    /**
     * The same as impersonateAndConsume, but with the directory as the command's working
     * directory.
     */
    DefaultScriptOutcome impersonateAndConsumeInDir(String user, File directory, String... command)
            throws IOException, InterruptedException;

    /**
     * The name of the file's owner.
     */
    String getOwner(File file) throws IOException, InterruptedException;

    /**
     * Deletes the file or folder, as the user when one is given.
     */
    void deleteRecursively(Optional<String> user, File file) throws IOException, InterruptedException;

    /**
     * A new folder under java.io.tmpdir, named by the prefix, a random UUID and the suffix.
     */
    File createTempDir(String prefix, String suffix);

    MountedDevice getMountedDeviceReport(String path) throws IOException, InterruptedException;
}
