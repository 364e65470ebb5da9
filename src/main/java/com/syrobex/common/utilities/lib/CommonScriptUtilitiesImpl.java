/*
 * Builds operating system commands, starts them with ProcessBuilder and collects the exit code and
 * the output and error lines through consume, which all three AndConsume methods share.
 * Impersonation only adds a prefix to the command, through asUser. deleteRecursively and
 * getMountedDeviceReport run through the same path and turn a failed run into an IOException that
 * carries the error lines. The only state is the common resources bundle and the system
 * properties, which together locate the libexec folder.
 */
package com.syrobex.common.utilities.lib;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.Charsets;
import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.google.common.io.CharStreams;
import com.google.inject.Inject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

/**
 * Runs the scripts of the libexec folder of the common resources and the system commands; a
 * command run as another user than this process's goes through runuser when this process is
 * root's, else through sudo.
 */
public class CommonScriptUtilitiesImpl implements CommonScriptUtilities {

    private final ResourceBundle mResources;
    private final SystemPropertiesHelper mSystemProperties;

    @Inject
    CommonScriptUtilitiesImpl(@ResourceBundleBuilder.CommonResources final ResourceBundle resources,
            final SystemPropertiesHelper systemProperties) {
        mResources = checkNotNull(resources);
        mSystemProperties = checkNotNull(systemProperties);
    }

    @Override
    public String libExec(final String script) {
        // Resolves the libexec folder name from the system properties to a folder of the common
        // resources bundle, then appends the script name and returns the absolute path.
        return new File(mResources.getFolder(mSystemProperties.getLibexecFolder()), script).getAbsolutePath();
    }

    @Override
    public Process invoke(final List<String> command) throws IOException {
        // Unlike the consume methods, this leaves the process's streams to the caller and does not
        // wait for the process to end.
        return new ProcessBuilder(command).start();
    }

    @Override
    public DefaultScriptOutcome invokeAndConsume(final String... command) throws IOException, InterruptedException {
        return consume(new ProcessBuilder(command));
    }

    @Override
    public DefaultScriptOutcome impersonateAndConsume(final String user, final String... command)
            throws IOException, InterruptedException {
        return consume(new ProcessBuilder(asUser(user, command)));
    }

    @Override
    public DefaultScriptOutcome impersonateAndConsumeInDir(final String user, final File directory,
            final String... command) throws IOException, InterruptedException {
        // The working directory applies to the whole prefixed command, including runuser or sudo.
        return consume(new ProcessBuilder(asUser(user, command)).directory(directory));
    }

    @Override
    public String getOwner(final File file) throws IOException {
        // No process is started here; the owner name comes from the file system attributes.
        return Files.getOwner(file.toPath()).getName();
    }

    @Override
    public void deleteRecursively(final Optional<String> user, final File file) throws IOException, InterruptedException {
        // rm -rf also exits with 0 for a path that does not exist, so deleting something absent
        // does not throw.
        final String[] command = { "rm", "-rf", file.getAbsolutePath() };
        final DefaultScriptOutcome outcome = user.isPresent() ? impersonateAndConsume(user.get(), command)
                : invokeAndConsume(command);
        // Any nonzero exit becomes an IOException holding the error lines joined by newlines.
        if (outcome.getExitCode() != 0) {
            throw new IOException("Unable to delete " + file + ": " + Joiner.on('\n').join(outcome.getProcessErrors()));
        }
    }

    @Override
    public File createTempDir(final String prefix, final String suffix) {
        // mkdirs also returns false when the folder already exists, which the random UUID between
        // prefix and suffix makes unlikely.
        final File folder = new File(System.getProperty("java.io.tmpdir"), prefix + UUID.randomUUID() + suffix);
        if (!folder.mkdirs()) {
            throw new IllegalStateException("Unable to create the temporary folder " + folder);
        }
        return folder;
    }

    /**
     * Reads the line of df -Pk for the path: device, blocks, used, available, capacity and mount
     * point.
     */
    @Override
    public MountedDevice getMountedDeviceReport(final String path) throws IOException, InterruptedException {
        final DefaultScriptOutcome outcome = invokeAndConsume("df", "-Pk", path);
        // With fewer than two lines, df printed at most its header, so there is no data line to
        // parse.
        if (outcome.getExitCode() != 0 || outcome.getProcessOutput().size() < 2) {
            throw new IOException("Unable to read the device of " + path + ": "
                    + Joiner.on('\n').join(outcome.getProcessErrors()));
        }
        // Splitting into at most six fields keeps a mount point that contains spaces whole in the
        // last field. For example, "/dev/sda1 1000 400 600 40% /data" gives used 400, available
        // 600, capacity 40 and mount point /data.
        final String[] fields = outcome.getProcessOutput().get(1).trim().split("\\s+", 6);
        final long used = Long.parseLong(fields[2]);
        final long available = Long.parseLong(fields[3]);
        // The percent sign is stripped before parsing; a field that is not numeric throws
        // NumberFormatException.
        final int capacity = Integer.parseInt(fields[4].replace("%", ""));
        final File mountPoint = new File(fields[5]);
        // The returned report is a snapshot of the values parsed once from df; it does not change
        // when disk usage does.
        return new MountedDevice() {
            @Override
            public File getMountPoint() {
                return mountPoint;
            }

            @Override
            public long getBlocksUsed() {
                return used;
            }

            @Override
            public long getBlocksAvailable() {
                return available;
            }

            @Override
            public int getCapacityPercentage() {
                return capacity;
            }
        };
    }

    private static List<String> asUser(final String user, final String... command) {
        final List<String> full = Lists.newArrayList();
        final String self = System.getProperty("user.name");
        // When the target user is this process's own user, no prefix is added and the command runs
        // directly. Otherwise root uses runuser, and any other user uses sudo -n, which fails
        // instead of prompting for a password. The "--" stops either tool from reading the
        // command's options as its own.
        if (!user.equals(self)) {
            full.addAll("root".equals(self) ? Arrays.asList("runuser", "-u", user, "--")
                    : Arrays.asList("sudo", "-n", "-u", user, "--"));
        }
        full.addAll(Arrays.asList(command));
        return full;
    }

    private static DefaultScriptOutcome consume(final ProcessBuilder builder) throws IOException, InterruptedException {
        final Process process = builder.start();
        // Closing standard input at once gives the child an end of input, so a script that reads
        // it does not wait forever.
        process.getOutputStream().close();
        // Standard error is drained on another thread while standard output is read here. Reading
        // the two streams one after the other could block if the child filled the pipe buffer of
        // the stream not being read.
        final CompletableFuture<List<String>> errors = CompletableFuture.supplyAsync(() -> readLines(process.getErrorStream()));
        final List<String> output = readLines(process.getInputStream());
        // The wait starts only after standard output has reached end of stream.
        final int exitCode = process.waitFor();
        try {
            return new DefaultScriptOutcome(exitCode, output, errors.get());
        } catch (ExecutionException e) {
            // A failure while reading standard error comes out of get as an ExecutionException and
            // is rethrown as an IOException with the same cause.
            throw new IOException(e.getCause());
        }
    }

    private static List<String> readLines(final InputStream stream) {
        // Decodes the stream as UTF-8 and closes it when done. I/O errors are turned into
        // unchecked exceptions, so the method can be used inside the supplyAsync lambda.
        try (InputStreamReader reader = new InputStreamReader(stream, Charsets.UTF_8)) {
            return CharStreams.readLines(reader);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
