package com.syrobex.lib.process;

import StreamUtilities.StreamGobbler;
import StringUtilities.StringJoin;

import com.syrobex.lib.logging.Debug;
import com.syrobex.lib.logging.DebugManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * CommandLauncher is a class that shall be used for creating an external
 * process. The CommandLauncher will also handle various debugging and
 * logging issues.
 *
 */
public class CommandLauncher {

    public static final String OBFUSCATED_PARAMETER_TEXT = "********";

    /**
     * A Process wrapper that spawns gobblers to read from the stdout and stderr
     * streams to prevent
     * the process from hanging. This is a special version of
     * java.lang.Process. The only real difference is that
     * <code>waitFor()</code> also waits for the threads which gobble the
     * process streams to die.
     *
     */
    public static class GobbledProcess extends Process {
        private Process mProcess;
        private StreamGobbler mStdoutGobbler;
        private StreamGobbler mStderrGobbler;

        /**
         * Constructs a special process that also spawns threads to gobble the
         * attached stdout and stderr streams.
         *
         * @param process
         *            Attached process from java.lang.Runtime.exec(...)
         * @param name
         *            The name of the launched application.
         */
        public GobbledProcess(Process process, String name,
                Debug stdoutDebug, Debug stderrDebug) {
            mProcess = process;

            mStdoutGobbler = new StreamGobbler(process.getInputStream(),
                                               name + " STDOUT",
                                               stdoutDebug);
            mStderrGobbler = new StreamGobbler(process.getErrorStream(),
                                               name + " STDERR",
                                               stderrDebug);
            mStdoutGobbler.start();
            mStderrGobbler.start();
        }

        /**
         * see {@link java.lang.Process#getOutputStream()}
         * @return OutputStream
         */
        @Override
        public OutputStream getOutputStream() {
            return mProcess.getOutputStream();
        }

        /**
         * see {@link java.lang.Process#getInputStream()}
         * @return InputStream
         */
        @Override
        public InputStream getInputStream() {
            return mProcess.getInputStream();
        }

        /**
         * see {@link java.lang.Process#getErrorStream()}
         * @return InputStream
         */
        @Override
        public InputStream getErrorStream() {
            return mProcess.getErrorStream();
        }

        /**
         * Blocks until the process literally and all the gobblers exit. May
         * throw InterruptedException.
         *
         * @return int
         * @throws InterruptedException
         */
        @Override
        public int waitFor() throws InterruptedException {
            // Joining the gobblers first ensures all output has been read before the exit code is
            // returned.
            mStdoutGobbler.join();
            mStderrGobbler.join();
            return mProcess.waitFor();
        }

        /**
         * see {@link java.lang.Process#exitValue()}
         * @return int
         */
        @Override
        public int exitValue() {
            return mProcess.exitValue();
        }

        /**
         * see {@link java.lang.Process#destroy()}
         */
        @Override
        public void destroy() {
            mProcess.destroy();
        }
    }

    /** Collection to hold command and parameters */
    private List mCommand = new ArrayList();

    /** Name of application used for error strings, etc */
    private String mApplicationName;

    /**
     * Each appended parameter adds its length plus one separator, so this runs one past the true
     * command line length until reduced by the getter.
     */
    private int mCommandLineLength = 0;

    /** List of environment variables to set in process */
    private final String[] mEnvironment;

    /** List of indices of sensitive command parameters to obfuscate */
    private final List mObfuscatedLogIndices;

    /** Directory to launch process in */
    private File mWorkingDirectory;

    /**
     * Constructs a launcher to configure a single command with no parameters,
     * and no environment parameters.
     *
     * @param applicationName
     *            The name of the application to be launched.
     * @param command
     *            Command to add.
     */
    public CommandLauncher (String applicationName, String command) {
        this(applicationName, new String[]{command});
    }

    /**
     * Constructs a launcher to configure a command with parameters and
     * environment parameters.
     *
     * @param applicationName
     *            The name of the application to be launched.
     * @param parameters
     *            parameters List passed as List[0]=param1 List[1]=param2
     *            List[2]=param3.
     * @param environment
     *            Variables to add to the launched process's environment
     */
    public CommandLauncher (
            String applicationName, String[] parameters, String[] environment) {
        this(applicationName, parameters, environment, Collections.emptyList());
    }

    /**
     * Constructs a launcher to configure a single command with parameters
     * previously added.
     *
     * @param applicationName
     *            The name of the application to be launched.
     * @param parameters
     *            parameters List passed as List[0]=param1 List[1]=param2
     *            List[2]=param3.
     * @param environment
     *            Variables to add to the launched process's environment
     * @param logIndices
     *            List of indices for sensitive command line parameters to
     *            obfuscate in logging output
     */
    private CommandLauncher(String applicationName, String[] parameters,
            String[] environment, List logIndices) {
        mApplicationName = applicationName;
        appendParameters(parameters);
        mEnvironment = environment;
        mObfuscatedLogIndices = logIndices;
    }

    /**
     * Constructs a launcher to configure a command with parameters, and no
     * environment parameters.
     *
     * @param applicationName
     *            The name of the application to be launched.
     * @param command
     *            Command and parameters to add.
     */
    public CommandLauncher (String applicationName, String[] command) {
        this(applicationName, command, null);
    }

    /**
     * Return the current length of the command string without obfuscation.
     * This includes the command, parameters, and spaces separating them.
     *
     * @return The length of the command string.
     */
    public int getCommandLineLength() {
        // Drops the trailing separator counted by the last parameter. For "ls" and "-l" the count
        // is 3 + 3 = 6, reported as 5, the length of "ls -l".
        return mCommandLineLength - 1;
    }

    /**
     * @param parameter
     *            to add to the command
     */
    public void appendParameter(String parameter) {
        if (parameter != null) {
            mCommand.add(parameter);
            mCommandLineLength += parameter.length() + 1;
        } else {
            throw new IllegalArgumentException(
                    "Parameter cannot be null. Current command line is :"
                            + StringJoin
                                    .commandLineJoin(getObfuscatedCommandArray()));
        }
    }

    /**
     * Add multiple parameters in order of a List of Strings
     *
     * @param parameters
     *            Add these parameters to the command
     */
    public void appendParameters(List parameters) {
        Iterator it = parameters.iterator();

        while (it.hasNext()) {
            String searchParam = (String) it.next();

            appendParameter(searchParam);
        }
    }

    /**
     * Add multiple parameters in order of an Array of Strings
     *
     * @param parameters
     *            Add these parameters to the command
     */
    public void appendParameters(String... parameters) {
        // Arrays.asList wraps the varargs array, so each element goes through appendParameter and
        // a null element throws.
        appendParameters(Arrays.asList(parameters));
    }

    /**
     * Remove the last parameter that was added to the List of parameters of the
     * command to execute.
     */
    public void removeLastParameter() {
        int lastIndex = mCommand.size() - 1;
        // Index zero is the command itself, so it is never removed; a launcher holding only its
        // command throws here.
        if (lastIndex < 1) {
            throw new IndexOutOfBoundsException("There are no parameters "
                    + "to remove");
        }
        String lastParam = (String)mCommand.get(lastIndex);
        mCommand.remove(lastIndex);

        // Keeps the length count in step with appendParameter, which added length plus one.
        mCommandLineLength -= lastParam.length() + 1;
    }

    /**
     * @return String of command line for debugging purposes
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();

        sb.append("CommandLauncher[ " + StringJoin.commandLineJoin(getObfuscatedCommandArray()) + " ]");
        if (mWorkingDirectory != null) {
            sb.append(" WorkingDirectory = " + mWorkingDirectory
                    .getAbsolutePath());
        }
        return sb.toString();
    }

    /**
     * @return String of application's name
     */
    public String getApplicationName() {
        return mApplicationName;
    }

    /**
     * Retrieves the command array with sensitive portions of the command
     * (portions at indices specified to obfuscate) replaced with the string
     * {@linkplain #OBFUSCATED_PARAMETER_TEXT}
     *
     * @return String array of the command with sensitive portion obfuscate.
     */
    private String [] getObfuscatedCommandArray() {
        // getCommandArray returns a new array, so replacing entries here leaves the stored command
        // untouched.
        String[] commandArray  = this.getCommandArray();

        for (Integer obfuscatedLogIndex : (List<Integer>)this.mObfuscatedLogIndices) {
            int index = obfuscatedLogIndex.intValue();
            // Out-of-range indices are reported and skipped rather than failing, so logging still
            // works with a bad index list.
            if (index >= 0 && index < commandArray.length) {
                commandArray[index] =
                        CommandLauncher.OBFUSCATED_PARAMETER_TEXT;
            } else {
                DebugManager.getDefault().printError(
                        "The parameter at index: "+ index
                        + "could not be obfuscated since the"
                        + " index is out of bounds.");
            }
        }
        return commandArray;
    }

    /**
     * @return command/parameters passed as a String array
     */
    public String[] getCommandArray() {
        return (String[]) mCommand.toArray(new String[mCommand.size()]);
    }

    /**
     * @return environment variables passed as a List, as in java.lang.Process
     *         .exec
     */
    public List getEnvironmentParameters() {
        return mEnvironment == null ? null : Arrays.asList(mEnvironment);
    }

    /**
     * Retrieve the indices of the command line parameters that are considered
     * sensitive and should be replaced with the string
     * {@linkplain #OBFUSCATED_PARAMETER_TEXT} when logged.
     *
     * @return A ArrayList of integers with the indices of
     *         the command line parameters that should be obfuscated.
     */
    public List getIndicesToObfuscate() {
        // Returns a new list each time, so callers cannot change the launcher's index list through
        // it.
        return new ArrayList<Integer>(mObfuscatedLogIndices);
    }

    /**
     * Set the working directory from which the process will be
     * executed.
     */
    public void setWorkingDirectory(File workingDirectory) {
        mWorkingDirectory = workingDirectory;
    }

    /**
     * Use Runtime.exec() to run the process, setting its environment and outputting
     * the command line to the default debug stream of the process, if available.
     *
     * As always, when starting a process be sure to pump any pending events!
     *
     * @param closeStdin Immediately close the process's stdin stream. Defaults to true,
     *                   but be sure to set this to false if you intend to use the stream.
     * @return The started Process.
     * @throws IOException thrown if the process cannot be spawned.
     */
    public Process launchProcess(boolean closeStdin) throws IOException {

        DebugManager.getDefault().printTrace("About to invoke " + mApplicationName + " using: " + this);

        // A null environment inherits the parent's environment, while an empty array starts the
        // process with no variables at all, hence the warning only for the empty case.
        if (mEnvironment != null && mEnvironment.length == 0) {
            DebugManager.getDefault().printWarning(
                    "Warning: " + mApplicationName + " is about to"
                    + " be launched with an empty environment");
        }

        Process process = Runtime.getRuntime().exec(getCommandArray(),
                                                    mEnvironment,
                                                    mWorkingDirectory);
        if (closeStdin) {
            // Closing stdin right away lets processes that read input see end of stream instead of
            // blocking.
            process.getOutputStream().close();
        }

        return process;
    }

    /**
     * Use Runtime.exec() to run the process, setting its environment and outputting
     * the command line to the default debug stream of the process, if available.
     *
     * As always, when starting a process be sure to pump any pending events!
     *
     * @return The started Process.
     * @throws IOException thrown if the process cannot be spawned.
     */
    public Process launchProcess() throws IOException {
        return launchProcess(true);
    }

    /**
     * Use Runtime.exec() to run the process, setting its environment and outputting
     * the command line to the default debug stream of the process, if available.
     *
     * As always, when starting a process be sure to pump any pending events!
     *
     * @return The started Process. The process's stderr and stdout streams are
     *         automatically gobbled to prevent the process from hanging.
     * @throws IOException thrown if the process cannot be spawned.
     */
    public Process launch() throws IOException {
        return launch(DebugManager.getDefault(), DebugManager.getDefault());
    }

    /**
     * Use Runtime.exec() to run the process, setting its environment and outputting
     * the command line to the default debug stream of the process, if available.
     *
     * As always, when starting a process be sure to pump any pending events!
     *
     * @param stdoutDebug Debug object to send the process's stdout stream to.
     * @param stderrDebug Debug object to send the process's stderr stream to.
     * @return The started Process. The process's stderr and stdout streams are
     *         automatically gobbled to prevent the process from hanging.
     * @throws IOException thrown if the process cannot be spawned.
     */
    public Process launch(Debug stdoutDebug, Debug stderrDebug) throws IOException {
        // Uses launchProcess(), so stdin is always closed for gobbled processes.
        Process process = launchProcess();
        return new GobbledProcess(process, mApplicationName, stdoutDebug, stderrDebug);
    }


    /**
     * Waits for the process to exit, interrupting the calling thread if the
     * process has not exited once the timeout has elapsed.
     *
     * Usage:
     *
     * try
     * {
     *     CommandLauncher.waitFor(process,
     *         Config.getInstance().getPrintServerTimeOut().longValue(),
     *         TimeUnit.SECONDS);
     * }
     * catch(InterruptedException ex)
     * {
     *     DebugManager.getDefault().printError("Process wait time exceeded time out", ex);
     * }
     *
     * The timeout value chosen has to be non-negative or else an IllegalArgumentException is
     * thrown.
     *
     */
    public static int waitFor(final Process process, final long timeout, final TimeUnit timeUnit)
        throws InterruptedException
    {
        // A new Timer starts its own thread; cancelling it in the finally block stops that thread
        // whether the wait ends normally, by timeout or by exception.
        final Timer timer = new Timer();

        // For 30 and TimeUnit.SECONDS this is 30000 milliseconds; Timer.schedule throws
        // IllegalArgumentException for a negative delay.
        long millisecondsOfPain = timeUnit.toMillis(timeout);

        final Thread currentThread = Thread.currentThread();

        try
        {
            // Interrupt the waiting thread once the timeout elapses.
            timer.schedule(
                new TimerTask()
                {
                    @Override
                    public void run()
                    {
                        // Interrupts the thread that called waitFor, which makes process.waitFor()
                        // throw InterruptedException. If the process ends just as the timer fires,
                        // the interrupt flag may be left set on the caller.
                        currentThread.interrupt();
                    }
                },
                millisecondsOfPain);

            return process.waitFor();
        }
        finally
        {
            timer.cancel();
        }
    }

}
