package com.syrobex.core.eventrecording.lib;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;
import static com.google.common.base.Strings.emptyToNull;
import static com.google.common.collect.Maps.newTreeMap;
import static java.lang.Math.min;
import static java.lang.Thread.currentThread;

import com.google.common.io.LineReader;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.NoSuchElementException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

/**
 * A convenience class to merge multiple IMS log files, ordering their lines by time stamp. This could be used with
 * various text oriented log files if they start with a time stamp (specified in {@code
 * #TIME_FORMAT}).
 */
public final class LogLineMerger {

    /**
     * Only the length of this pattern is used, so every line must start with a 23-character time
     * stamp; lines shorter than that make the LogLine constructor throw.
     */
    private static final String TIME_FORMAT = "yyyy-mm-dd hh:mm:ss.sss";
    private static final int TIME_LENGTH = TIME_FORMAT.length();
    /**
     * Shared sentinel that each streamer queues after its last line; it is compared by identity,
     * so a real line with the same text never counts as an end marker.
     */
    private static final LogLine END_OF_LINES = new LogLine("no ID", "9999-99-99 99:99:99.999");
    private static final int MAX_SOURCE_CHAR_LENGTH = 8;
    /**
     * Bounds each per-file queue, so a reader thread blocks once it is this many lines ahead of
     * the merge.
     */
    private static final int QUEUE_BUFFER = 100;
    private static final Options OPTIONS = new Options();
    private static final String CMD_LINE_SYNTAX = "logLineMerger [-h] [flat log file] ...";
    private static final String HELP_HEADER =
            "Reads from one or more flat files with each line starting with a time stamp (format '" + TIME_FORMAT
                    + "') and outputs to stdout all lines from all sources sorted by that time stamp.";
    private static final String HELP_FOOTER = "Note that duplicate files will be skipped silently. Currently log lines "
            + "are tagged with the first " + MAX_SOURCE_CHAR_LENGTH + " characters of a file name which implies that "
            + "disambiguation must be considered when generating the files that this script will merge.";

    static {
        OPTIONS.addOption(LogDocumentHelper.OPTION_HELP);
    }

    /**
     * One input line split at TIME_LENGTH into its time stamp and the remainder, tagged with the
     * source id.
     */
    private static final class LogLine {
        private final String mStreamerId;
        private final String mTime;
        private final String mLine;

        private LogLine(final String streamerId, final String line) {
            mStreamerId = streamerId;
            // Time stamps are compared as plain strings, which orders them correctly only because
            // the fixed-width format puts the most significant fields first.
            mTime = line.substring(0, TIME_LENGTH);
            mLine = line.substring(TIME_LENGTH);
        }
    }

    /**
     * A streamer is a {@code Runnable} that consumes lines from a file and blocks until they can be consumed. Failures
     * are dumped to the specified {@code PrintStream}.
     */
    private static final class Streamer implements Runnable {

        private final File mFile;
        private final String mStreamerId;
        private final BlockingQueue<LogLine> mDocuments;
        private final PrintStream mError;

        private Streamer(final File file, final String streamerId, final PrintStream error) {
            mFile = checkNotNull(file);
            // An empty id is turned into null so that it fails the same check as a null id.
            mStreamerId = checkNotNull(emptyToNull(streamerId));
            mError = checkNotNull(error);
            mDocuments = new LinkedBlockingQueue<>(QUEUE_BUFFER);
        }

        @Override
        public void run() {
            try {
                tryRun();
            } catch (IOException e) {
                mError.println("Line consumption from file '" + mFile + "' failed: " + e.getMessage());
            } finally {
                try {
                    // Put in finally so the merge loop always gets an end marker, even after a
                    // read error; without it the Sorter would block forever in take().
                    mDocuments.put(END_OF_LINES);
                } catch (InterruptedException e) {
                    currentThread().interrupt();
                }
            }
        }

        private void tryRun() throws IOException {
            try (FileReader input = new FileReader(mFile)) {
                final LineReader reader = new LineReader(new BufferedReader(input, 512));
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.length() < TIME_LENGTH) {
                        mError.println("Skipping line without time stamp in file '" + mFile + "': " + line);
                        continue;
                    }
                    mDocuments.put(new LogLine(mStreamerId, line));
                }
            } catch (InterruptedException e) {
                // Interruption ends the reading early; run() still queues the end marker.
                currentThread().interrupt();
            }
        }

        /**
         * @return the queue of available lines from the associated file.
         */
        public BlockingQueue<LogLine> getQueue() {
            return mDocuments;
        }
    }

    /**
     * See {@link LogLineMerger}.
     */
    private static final class Sorter implements Iterable<File>, Iterator<File> {

        /**
         * All existing streamers.
         */
        private final Map<File, Streamer> mStreamers = newTreeMap();

        /**
         * All next available lines.
         */
        private final Map<File, LogLine> mNext;

        /**
         * The Streamer that will be yielded at the next {@link #next()} invocation.
         */
        private File mNextStreamer;

        private Sorter(final Map<File, Streamer> streamers) {
            mStreamers.putAll(streamers);
            mNext = newTreeMap();
            mNextStreamer = null;
        }

        @Override
        public Iterator<File> iterator() {
            return this;
        }

        /**
         * Consumes a line from each streamer queue as needed and returns true if there are any lines left. If the
         * consuming is interrupted, this method returns false. If lines are available, this method will make sure
         * {@code #next()} will return the correct File for which to request the next line.
         */
        @Override
        public boolean hasNext() {
            try {
                // Blocks until every file still present has a pending line, because the earliest
                // line can only be chosen once all candidates are known.
                consumeLineFromEachStreamer();
            } catch (InterruptedException e) {
                currentThread().interrupt();
                return false;
            }
            // Fails if hasNext() is called twice without nextLogLine() in between.
            checkState(mNextStreamer == null);
            mNextStreamer = findNextStreamer();
            return mNextStreamer != null;
        }

        private File findNextStreamer() {
            File nextStreamer = null;
            LogLine nextLine = END_OF_LINES;
            for (final Entry<File, LogLine> document : mNext.entrySet()) {
                final File streamer = document.getKey();
                final LogLine logLine = document.getValue();
                // A file whose pending item is the end marker is dropped from mStreamers so it is
                // never read again; its marker stays in mNext and is skipped on later passes.
                if (logLine == END_OF_LINES) {
                    // Remove when we reach the end of file
                    mStreamers.remove(streamer);
                } else if (nextStreamer == null || logLine.mTime.compareTo(nextLine.mTime) < 0) {
                    nextStreamer = streamer;
                    nextLine = logLine;
                }
            }
            return nextStreamer;
        }

        private void consumeLineFromEachStreamer() throws InterruptedException {
            for (final Entry<File, Streamer> streamer : mStreamers.entrySet()) {
                // Only files whose pending line was just consumed are read again, keeping exactly
                // one pending item per file.
                if (!mNext.containsKey(streamer.getKey())) {
                    final LogLine logLine = streamer.getValue().getQueue().take();
                    mNext.put(streamer.getKey(), logLine);
                }
            }
            checkState(mStreamers.size() <= mNext.size(), "At least one next per stream");
        }

        /**
         * @return the File associated to the next LogLine to yield.
         */
        @Override
        public File next() {
            if (mNextStreamer == null) {
                throw new NoSuchElementException("No streamer has been selected");
            }
            return mNextStreamer;
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException("remove");
        }

        /**
         * Returns the next LogLine from the specified streamer if and only if the streamer was the one reported by
         * {@link #next()}.
         */
        public LogLine nextLogLine(final File streamer) {
            checkState(streamer.equals(mNextStreamer), "This method can only be invoked as part of an iteration");
            // Removing the entry makes consumeLineFromEachStreamer fetch the next line for this
            // file on the following hasNext().
            final LogLine logLine = checkNotNull(mNext.remove(mNextStreamer));
            checkState(logLine != END_OF_LINES, "Reader should be available but instead we have reached the end of "
                    + "the stream");
            // Cleared so the following hasNext() may select again.
            mNextStreamer = null;
            return logLine;
        }
    }

    private LogLineMerger() {
        // Nothing to do
    }

    /**
     * Parses the given arguments and report to the given specified stream. Formatting exceptions will be reported to
     * the given error and the script will exit.
     */
    static void execute(final PrintStream out, final PrintStream error, final String[] args) {
        try {
            tryExecute(out, error, args);
        } catch (Exception e) {
            error.println("Script failed with the following error: " + e.getMessage());
            LogDocumentHelper.exit(1);
        }
    }

    private static void tryExecute(final PrintStream out, final PrintStream error, final String[] args)
            throws ParseException, IOException {
        LogDocumentHelper.parse(args, OPTIONS, CMD_LINE_SYNTAX, HELP_HEADER, HELP_FOOTER, error);
        final Map<File, Streamer> streamers = newTreeMap();
        final Map<File, Thread> consumers = newTreeMap();
        // Duplicate file paths get a single reader, so their lines appear once.
        for (final String filename : args) {
            final File file = new File(filename);
            if (!streamers.containsKey(file)) {
                final String streamerId = fileToStreamerId(file);
                final Streamer streamer = new Streamer(file, streamerId, error);
                streamers.put(file, streamer);
                final Thread consumer = new Thread(streamer);
                // One reader thread per distinct file, started before merging so every queue can
                // fill in parallel.
                consumer.start();
                consumers.put(file, consumer);
            }
        }
        final BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out), 512);
        final Sorter sorter = new Sorter(streamers);
        for (final File streamer : sorter) {
            final LogLine logLine = sorter.nextLogLine(streamer);
            writer.write(logLine.mTime);
            writer.write(' ');
            writer.write(logLine.mStreamerId);
            // The remainder keeps whatever followed the time stamp, so the output is stamp, a
            // space, the tag, then the rest of the original line.
            writer.write(logLine.mLine);
            writer.newLine();
            // Flushed after each line so merged output appears while the readers are still
            // running.
            writer.flush();
        }
        // All lines have been consumed by now, so each reader has already queued its end marker
        // and these joins only wait for the threads to finish.
        for (final Thread consumer : consumers.values()) {
            try {
                consumer.join();
            } catch (InterruptedException e) {
                currentThread().interrupt();
            }
        }
    }

    /**
     * @return a tag based on the first {@code MAX_SOURCE_CHAR_LENGTH} characters of the given file.
     */
    private static String fileToStreamerId(final File file) {
        // Example: "Server-Main.log" gives "[server-m]"; files that share their first eight
        // characters get the same tag.
        return '[' + file.getName().substring(0, min(MAX_SOURCE_CHAR_LENGTH, file.getName().length())).toLowerCase()
                + ']';
    }

    public static void main(final String[] args) {
        execute(System.out, System.err, args);
    }
}
