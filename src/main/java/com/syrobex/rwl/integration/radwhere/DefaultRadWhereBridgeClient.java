/*
 * Runs RadWhereBridge in a separate JVM and drives it with one-line text commands. launch must
 * come first: it starts the child with this JVM's class path and library path, and it starts a
 * thread that logs the child's stderr. login and openReport each write one encoded command to the
 * child's stdin and then block for one reply line on its stdout, which must start with the success
 * prefix. logout sends its command, ends the process and clears mProcess, so any later command
 * fails until launch runs again.
 */
package com.syrobex.rwl.integration.radwhere;

import StreamUtilities.StreamGobbler;

import com.syrobex.lib.logging.Debug;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.process.CommandLauncher;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class DefaultRadWhereBridgeClient implements RadWhereBridgeClientInterface {
    private static final String JAVA_CLASS_PATH = "java.class.path";
    private static final String JAVA_LIBRARY_PATH = "java.library.path";
    private static final String JAVA_HOME = "java.home";
    /**
     * Path to the java executable under this JVM's home, so the child runs on the same Java
     * installation.
     */
    private static final String BIN_JAVA_EXE = System.getProperty(JAVA_HOME) + File.separator + "bin" + File.separator
            + "java.exe";
    private static final String LOGIN_COMMAND = "login";
    private static final String LOGOUT_COMMAND = "logout";
    private static final String OPEN_REPORT_COMMAND = "openReport";
    private Process mProcess;

    public void launch() throws IOException {
        // Passing the library path on lets the child load the same native libraries as this JVM.
        String libPathArg = "-Djava.library.path=" + System.getProperty(JAVA_LIBRARY_PATH);

        CommandLauncher commandLauncher = new CommandLauncher("RadWhereBridge", BIN_JAVA_EXE);
        commandLauncher.appendParameters("-cp", System.getProperty(JAVA_CLASS_PATH), libPathArg,
                RadWhereBridge.class.getName());
        mProcess = commandLauncher.launchProcess(false);

        printDebug("Launched RadWhereBridge: " + commandLauncher.toString());
        setupProcessDebugLogger();
    }

    public void login(String username, String password) throws DefaultRadWhereBridgeClientRadWhereBridgeException {
        printDebug("login " + username);
        sendCommand(mProcess, LOGIN_COMMAND, username, password);
    }

    public void logout() throws DefaultRadWhereBridgeClientRadWhereBridgeException {
        printDebug("logout");
        sendCommand(mProcess, LOGOUT_COMMAND);

        // Reached only when logout got a success reply; if logout fails, the exception leaves
        // mProcess set.
        terminate(mProcess);
        mProcess = null;
    }

    public void openReport(String reportMroId) throws DefaultRadWhereBridgeClientRadWhereBridgeException {
        printDebug("openReport " + reportMroId);
        sendCommand(mProcess, OPEN_REPORT_COMMAND, reportMroId);
    }

    private static void sendCommand(Process process, String... command)
            throws DefaultRadWhereBridgeClientRadWhereBridgeException {
        // Both checks run before anything is written. A command to a missing or exited child fails
        // at once, with the exit code in the message, instead of blocking on a read.
        if (process == null) {
            throw new DefaultRadWhereBridgeClientRadWhereBridgeException("The RadWhereBridge process is not running.");
        }

        if (!isRunning(process)) {
            throw new DefaultRadWhereBridgeClientRadWhereBridgeException(
                    "The RadWhereBride process has already exited: " + getExitValue(process));
        }

        printDebug("Sending command " + command[0]);
        try {
            writeLine(process.getOutputStream(), RadWhereBridge.encodeCommand(command));
            // Blocks until the child prints a whole line. At end of stream readLine gives null,
            // which isSuccess rejects, so a child that dies during a command shows up as an error
            // with result null.
            String result = readLine(process.getInputStream());

            printDebug("[RadWhereBridge result] " + result);
            if (!RadWhereBridge.isSuccess(result)) {
                throw new DefaultRadWhereBridgeClientRadWhereBridgeException("Error executing command: " + result);
            }
        } catch (IOException ex) {
            printDebug("Error issuing command " + command[0] + ": " + ex.toString());
            throw new DefaultRadWhereBridgeClientRadWhereBridgeException(ex);
        }
    }

    private static void writeLine(OutputStream outputStream, String line) throws IOException {
        // The encoded command already ends in a newline, and flushing sends it now, because the
        // child reads whole lines.
        outputStream.write(line.getBytes());
        outputStream.flush();
    }

    private static String readLine(InputStream inputStream) throws IOException {
        BufferedReader input = new BufferedReader(new InputStreamReader(inputStream));
        return RadWhereBridge.unescapeNewLines(input.readLine());
    }

    private void terminate(Process process) {
        // Uses the exit value to decide: a still-running child is destroyed, and an exited one
        // only has its exit value logged.
        if (isRunning(process)) {
            DebugManager.getDefault().printWarning("RadWhereBridge process is still running, destroying it");
            process.destroy();
        } else {
            printDebug("Process terminated with exit value " + getExitValue(mProcess));
        }
    }

    private static boolean isRunning(Process process) {
        return getExitValue(process) == null;
    }

    private static Integer getExitValue(Process process) {
        try {
            // exitValue throws IllegalThreadStateException while the process runs, and this
            // becomes null; isRunning is built on that.
            return process.exitValue();
        } catch (IllegalThreadStateException ex) {
            return null;
        }
    }

    private void setupProcessDebugLogger() {
        Debug dbg = new Debug() {
            public boolean printTrace(String message) {
                DefaultRadWhereBridgeClient.printDebug(RadWhereBridge.unescapeNewLines(message));
                return true;
            }
        };
        // The child writes its debug text to stderr. Reading that stream on a separate thread
        // keeps the pipe from filling and stalling the child, and escaped newlines are restored
        // before each message is logged.
        new StreamGobbler(mProcess.getErrorStream(), RadWhereBridge.class.getSimpleName(), dbg).start();
    }

    private static void printDebug(String message) {
        DebugManager.getDefault()
                .printDebug("RadWhereBridgeClient: " + message);
    }
}
