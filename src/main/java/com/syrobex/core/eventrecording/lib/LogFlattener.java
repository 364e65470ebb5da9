/*
 * Turns YAML-style log documents into one output line per event. The command line selects files,
 * or stdin when none are given; files are ordered by their first logged time and read as one
 * concatenated stream. Each line is matched by its prefix and fills an EventBuilder until the
 * end-of-document marker makes it write the flattened event. FileInfo supplies each file's first
 * parsed time and last modified time so that whole files outside the requested window are not
 * streamed. EventBuilder holds filter settings fixed at construction and per-event fields that
 * reset() clears after every written or skipped event.
 */
package com.syrobex.core.eventrecording.lib;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.google.common.io.LineReader;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.SequenceInputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.UUID;
import java.util.regex.Matcher;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;

/**
 * The purpose of this script is to flatten and denormalize application log files
 * in order to make them greppable.
 */
public final class LogFlattener {


  /**
   * Field headers end in ": " because the value follows on the same line. Section headers below
   * end in ":" alone because their content is on the following lines; throwableInitialized
   * requires the line to equal THROWABLE exactly.
   */
  private static final String FIELD_VALUE_SEPARATOR = ": ";
  private static final String TIME = "time" + FIELD_VALUE_SEPARATOR;
  private static final String LOG_ENTRY_ID = "logEntryId" + FIELD_VALUE_SEPARATOR;
  private static final String EXECUTION_CONTEXT_ID = "executionContextId" + FIELD_VALUE_SEPARATOR;
  private static final String TRACEABLE_ENTITY_ID = "traceableEntityId" + FIELD_VALUE_SEPARATOR;
  private static final String TAGS = "tags" + FIELD_VALUE_SEPARATOR;
  private static final String SECTION_VALUE_SEPARATOR = ":";
  private static final String VALUES = "value" + SECTION_VALUE_SEPARATOR;
  private static final String THROWABLE = "throwable" + SECTION_VALUE_SEPARATOR;
  private static final String STACK_TRACE = "stackTrace" + SECTION_VALUE_SEPARATOR;
  private static final String CAUSE = "cause" + SECTION_VALUE_SEPARATOR;
  /**
   * Prefixes placed before each optional identifier on the output line, each with a leading space
   * so it is separated from the previous field.
   */
  private static final String PREFIX_EXECUTION_CONTEXT = " thread-";
  private static final String PREFIX_TRACEABLE_ENTITY = " tid-";
  private static final String PREFIX_LOG_ENTRY = " lid-";
  /**
   * Tags are matched with contains, so tags text holding either string anywhere causes appendTags
   * to show it.
   */
  private static final String WARN_TAG = NarrativeType.warn.toString();
  private static final String ERROR_TAG = NarrativeType.error.toString();

  /**
   * Long option names, also used as the keys for hasOption, getOptionValue and getOptionValues.
   */
  private static final String OPTION_ALL_TAGS = "all-tags";
  private static final String OPTION_LOG_ENTRY_ID = "log-entry-id";
  private static final String OPTION_EXECUTION_CONTEXT = "execution-context";
  private static final String OPTION_TRACEABLE_ENTITY = "traceable-entity";
  private static final String OPTION_CLEAN_VALUES = "clean-values";
  private static final String OPTION_START_TIME = "start-time";
  private static final String OPTION_END_TIME = "end-time";
  private static final String OPTION_KEEP_LOG_IDS = "keep-log-id";
  private static final String OPTION_SKIP_LOG_IDS = "skip-log-id";

  private static final String CMD_LINE_SYNTAX = "logFlattener [-h] [-a] [-l] [-x] [-t] [-c] "
                                                + "[-s <start date time>] [-e <end date time>] "
                                                + "[-k <uuids or file>] [-p <uuids or file>] [yaml log file] ...";
  private static final String HELP_HEADER = "Reads from one or more atlas log files in YAML format (gzipped or not) "
                                            + "and outputs to stdout all log events, each on its own line. "
                                            + "If no files are provided then the script reads from stdin.";
  private static final String HELP_FOOTER = "Important note: in order to speed up file scans, this application does not "
                                            + "use an official YAML parser and therefore some heuristics might lead to incomplete or "
                                            + "mangled log events. Refer back to the official log files that contain the original data "
                                            + "if you suspect erroneous processing.";

  /**
   * Shared option set, built once at class load and handed to LogDocumentHelper.parse by
   * tryExecute.
   */
  private static final Options OPTIONS = new Options();
  static {
    OPTIONS.addOption(LogDocumentHelper.OPTION_HELP);
    OPTIONS.addOption("a", OPTION_ALL_TAGS, false, "Display all log event tags, not only 'warn' and 'error'.");
    OPTIONS.addOption("l", OPTION_LOG_ENTRY_ID, false, "Display the log entry ID which by default is suppressed.");
    OPTIONS.addOption("x", OPTION_EXECUTION_CONTEXT, false,
        "Display the full execution context ID which by default is"
        + " truncated to the last 4 characters.");
    OPTIONS.addOption("t", OPTION_TRACEABLE_ENTITY, false,
        "Display the traceable entity ID if present, which by default"
            + " is truncated to the last 4 characters.");
    OPTIONS.addOption(
        "c",
        OPTION_CLEAN_VALUES,
        false,
        "Clean the narrative arguments by replacing the characters '\\\\', '\\n', "
            + "'\\\"', and '\\ ' with a blank. "
            + "This operation significantly affects the performance of the script.");
    OPTIONS.addOption("s", OPTION_START_TIME, true,
        "Outputs events that are more recent than the provided date (format YYYY[-MM[-DD[ HH[:MM[:SS]]]]]). "
                + "Since there is no native call to determine the file creation date, this option will read the first "
                + "time of all files to know if a file is of interest or not. This operation can impact performance when a "
                + "large number of compressed files are to be flattened.");
    OPTIONS.addOption("e", OPTION_END_TIME, true,
        "Outputs events that are older than the provided date (format YYYY[-MM[-DD[ HH[:MM[:SS]]]]]). As an "
                + "optimization this option will use the last modified file time to determine if a file is of interest "
                + "or not. Use script 'resetAtlasLogTimes' if you suspect that a log file is filtered out due to an "
                + "improper modification time.");
    // -k and -p take an argument each time they are given; getOptionValues returns them all and
    // extractLogEntries merges them into one set per option.
    OPTIONS.addOption(
        "k",
        OPTION_KEEP_LOG_IDS,
        true,
        "Outputs only those events associated with the provided log entry ID. "
            + "The argument is a comma-separated list of UUIDs or a file containing a UUID per line "
            + "with optional comments specified with character '#'. "
            + "Keeping a log entry ID has precedence over skipping it. "
            + "This argument can be repeated.");
    OPTIONS.addOption(
        "p",
        OPTION_SKIP_LOG_IDS,
        true,
        "Outputs only those events not associated with the provided log entry ID. "
            + "The argument is a comma-separated list of UUIDs or a file containing a UUID per line "
            + "with optional comments specified with character '#'. "
            + "Keeping a log entry ID has precedence over skipping it. "
            + "This argument can be repeated.");
  }

  /**
   * Keeps the start and stop times of each log file thus allowing some log
   * files to be ignored. The end time is retrieved from the last modified
   * time of the file.
   */
  private static final class FileInfo implements Comparable<FileInfo> {
    /**
     * Pattern of the "time: " values in the log, including the zone. EventBuilder.timeStored does
     * not parse these values; it cuts the zone suffix off the text instead.
     */
    private static final SimpleDateFormat DT_FORMATTER =
        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS ZZZ");
    private final File mFile;
    private final Optional<Date> mFirstEvent;
    private final Date mLastEvent;

    /**
     * Opens the file at construction to find its first time, so every file argument is read once
     * before any output, even if the time window later excludes it.
     */
    private FileInfo(final File file, final PrintStream error) {
      mFile = Preconditions.checkNotNull(file);
      mFirstEvent = extractFirstTime(file, error);
      mLastEvent = new Date(mFile.lastModified());
    }

    /**
     * A read or parse failure is reported on error and becomes an absent first time, so the file
     * stays listed; an absent first time never excludes a file by end time.
     */
    private static Optional<Date> extractFirstTime(final File file, final PrintStream error) {
      try {
        return tryExtractFirstTime(file, error);
      } catch (final IOException | ParseException e) {
        error.println("Unable to find the first time entry for file '" + file.getAbsolutePath()
            + "': " + e.getMessage());
        return Optional.absent();
      }
    }

    private static Optional<Date> tryExtractFirstTime(final File file, final PrintStream error)
        throws IOException, ParseException {
      // Declared outside the try so that, after the stream closes, it holds either the first
      // "time: " line or null when the file ended without one.
      String line = null;
      try (final InputStream input = LogDocumentHelper.newFileInputStream(file)) {
        final LineReader reader = new LineReader(new InputStreamReader(input));
        while (((line = reader.readLine()) != null) && !line.startsWith(TIME)) {
          // find the first line starting with "time: "
        }
      }
      if (line == null) {
        error.println("Unable to find a line starting with " + '\'' + TIME + '\'' + " in file "
            + '\'' + file.getAbsolutePath() + '\'');
        return Optional.absent();
      }
      // Parses the text after "time: "; a value not matching DT_FORMATTER raises ParseException,
      // which extractFirstTime handles.
      return Optional.of(DT_FORMATTER.parse(line.substring(TIME.length())));
    }

    /** {@inheritDoc} */
    @Override
    public int compareTo(final FileInfo o) {
      // Orders files by first event time (files without one first), then by last modified time,
      // then by absolute path, so the TreeSet in getFiles yields chronological order. Equal files
      // compare as 0, so the same file passed twice is kept once.
      if (o == null) {
        return 1;
      } else if (equals(o)) {
        return 0;
      }
      final int firstEventComparison = compare(mFirstEvent, o.mFirstEvent);
      if (firstEventComparison != 0) {
        return firstEventComparison;
      }
      final int lastEventComparison = mLastEvent.compareTo(o.mLastEvent);
      if (lastEventComparison != 0) {
        return lastEventComparison;
      }
      return mFile.getAbsolutePath().compareTo(o.mFile.getAbsolutePath());
    }

    /**
     * Absent sorts before present; two absent values compare equal, which leaves the decision to
     * the later keys in compareTo.
     */
    private static int compare(final Optional<Date> a, final Optional<Date> b) {
      if (a.isPresent()) {
        return b.isPresent() ? a.get().compareTo(b.get()) : 1;
      } else {
        return b.isPresent() ? -1 : 0;
      }
    }

    @Override
    public int hashCode() {
      // Uses only the file, matching equals, which also compares only mFile.
      return 31 + mFile.hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
      if (this == obj) {
        return true;
      }
      if (obj == null) {
        return false;
      }
      if (getClass() != obj.getClass()) {
        return false;
      }
      return mFile.equals(((FileInfo) obj).mFile);
    }
  }

  /**
   * Keeps the state of the log file that needs to be written at the end of each
   * document.
   */
  private static final class EventBuilder {

    /**
     * Number of trailing characters cut from each time line: a space plus the five-character
     * numeric offset that the ZZZ pattern produces. This leaves mTime as yyyy-MM-dd HH:mm:ss.SSS.
     */
    private static final int TIME_ZONE_SUFFIX_LENGTH = 6;
    /**
     * Format of the normalized -s and -e values, shared by formatTime, validateDate and
     * newInputStream.
     */
    private static final SimpleDateFormat ARG_DT_FORMAT =
        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static final char LOG_ID_SEPARATOR = ',';
    /**
     * A warning is printed above this many file arguments, since the first time of every file is
     * read up front.
     */
    private static final int WARN_ON_FILE_COUNT = 1000;
    private final CommandLine mCli;
    private final Optional<String> mStartTime;
    private final Optional<String> mEndTime;
    /**
     * UUID strings in canonical UUID.toString form, from -k and -p, compared as text with each
     * event's logEntryId value.
     */
    private final Set<String> mWhiteListedLogEntries;
    private final Set<String> mBlackListedLogEntries;
    private final SortedSet<FileInfo> mFiles;
    /**
     * Argument values indexed by argument number; slot 0 stays null, so numbers 1 to 49 fit.
     */
    private final String[] mValues;
    /**
     * The fields from here down hold one event at a time and are cleared by reset after every
     * written or skipped event.
     */
    private String mTime;
    private String mTags;
    private StringBuilder mNarrative;
    private int mCurrentArgument;
    private String mCurrentArgumentText;
    private String mLogEntryId;
    private String mExecutionContextId;
    private String mTraceableEntityId;
    private StringBuilder mThrowable;

    private EventBuilder(final CommandLine cli, final PrintStream error) {
      mCli = Preconditions.checkNotNull(cli);
      mStartTime = formatTime(mCli.getOptionValue(OPTION_START_TIME), error);
      mEndTime = formatTime(mCli.getOptionValue(OPTION_END_TIME), error);
      mWhiteListedLogEntries = extractLogEntries(mCli.getOptionValues(OPTION_KEEP_LOG_IDS), error);
      mBlackListedLogEntries = extractLogEntries(mCli.getOptionValues(OPTION_SKIP_LOG_IDS), error);
      mFiles = getFiles(cli, error);
      mValues = new String[50]; // argument 0 is not used
      // Initializes the per-event fields, including the expected argument prefix "  1: ".
      reset();
    }

    private static Set<String> extractLogEntries(final String[] entryList, final PrintStream error) {
      // Null when the option was absent, which yields an empty set; for -k an empty set means no
      // whitelist is applied.
      if (entryList == null) {
        return Sets.newTreeSet();
      }
      final Set<String> entries = Sets.newTreeSet();
      for (final String entry : entryList) {
        entries.addAll(extractLogEntries(entry, error));
      }
      return entries;
    }

    private static Set<String> extractLogEntries(final String fileOrUuids, final PrintStream error) {
      final Set<String> entries = Sets.newTreeSet();
      // Each comma-separated part must parse as a UUID. When one fails, the whole argument, commas
      // included, is retried as a file name, and UUIDs already collected from it are dropped. For
      // example, "<uuid>,ids.txt" is looked up as a single file with that full name.
      for (String fileOrUuid : Splitter.on(LOG_ID_SEPARATOR).split(fileOrUuids)) {
        try {
          // Round-tripping through UUID puts every entry into the canonical form of UUID.toString.
          entries.add(UUID.fromString(fileOrUuid).toString());
        } catch (final IllegalArgumentException e) {
          return extractLogEntries(new File(fileOrUuids), error);
        }
      }
      return entries;
    }

    private static Set<String> extractLogEntries(final File file, final PrintStream error) {
      if (!file.exists()) {
        error.println("File " + '\'' + file.getAbsolutePath()
            + "' does not exist and it cannot be recognized as a valid comma-separated UUID list. See help for more details");
        LogDocumentHelper.exit(1);
      }
      final Set<UUID> uuids;
      try {
        uuids = LogDocumentHelper.loadUuidsFromFile(file, Optional.of(error));
      } catch (final IOException e) {
        error.println("File " + '\'' + file.getAbsolutePath() + "' could not be properly parsed: "
            + e.getMessage());
        LogDocumentHelper.exit(1);
        // Java's definite-assignment rule needs every path past the catch either to assign uuids
        // or to leave the method; the throw covers the path after the exit call.
        throw new IllegalStateException("unreachable");
      }
      final Set<String> entries = Sets.newTreeSet();
      for (final UUID uuid : uuids) {
        entries.add(uuid.toString());
      }
      return entries;
    }

    private static SortedSet<FileInfo> getFiles(final CommandLine cli, final PrintStream error) {
      final SortedSet<FileInfo> existingFiles = Sets.newTreeSet();
      final String[] filenames = cli.getArgs();
      if (filenames == null) {
        return Sets.newTreeSet();
      } else if (filenames.length > WARN_ON_FILE_COUNT) {
        error
            .println("Warning: "
                + filenames.length
                + " files were passed on the command line. It might take a long time to scan them all.");
      }
      for (final String filename : filenames) {
        final File file = new File(filename);
        // A missing file or a directory throws IllegalArgumentException. execute does not catch
        // it, so it propagates out of main instead of being reported through the error stream.
        if (!file.exists()) {
          throw new IllegalArgumentException("File " + '\'' + file.getAbsolutePath()
              + "' not found (argument was " + '\'' + filename + "')");
        } else if (file.isDirectory()) {
          throw new IllegalArgumentException("Directory " + '\'' + file.getAbsolutePath()
              + "' not supported (argument was " + '\'' + filename + "')");
        }
        // Reads the file's first time here, before any output is produced.
        existingFiles.add(new FileInfo(file, error));
      }
      return existingFiles;
    }

    /**
     * Clears every per-event field. writeEvent returns immediately while mTime is null, so a reset
     * is how a skipped event is kept from being written.
     */
    private void reset() {
      mTime = null;
      mTags = null;
      mNarrative = null;
      mCurrentArgument = 0;
      incrementArgument(); // 1-based arguments.
      for (int i = 0; i < mValues.length; i++) {
        mValues[i] = null;
      }
      mLogEntryId = null;
      mExecutionContextId = null;
      mTraceableEntityId = null;
      mThrowable = null;
    }

    private void incrementArgument() {
      mCurrentArgument++;
      // Builds the exact prefix of the next argument line, for example "  3: " for argument 3;
      // consumeValues stops at the first line that lacks it.
      mCurrentArgumentText = "  " + mCurrentArgument + ": ";
    }

    private InputStream newInputStream(final InputStream fallbackInput) throws IOException,
        ParseException {
      // With no file arguments, the caller's stream is read without any file-level time filtering;
      // the -s and -e event filters still apply.
      if (mFiles.isEmpty()) {
        return fallbackInput;
      }
      // The stored values end with ".000". DateFormat.parse(String) parses from the start and
      // ignores trailing text, so they parse here as they are.
      final Date startTime = mStartTime.isPresent() ? ARG_DT_FORMAT.parse(mStartTime.get()) : null;
      final Date endTime = mEndTime.isPresent() ? ARG_DT_FORMAT.parse(mEndTime.get()) : null;
      final List<InputStream> filestreams = Lists.newArrayList();
      // mFiles iterates in FileInfo order, so the concatenated stream presents files by first
      // event time; if every file is excluded, the sequence is empty and nothing is written.
      for (final FileInfo file : mFiles) {
        if (isOutsideOfTimeWindow(startTime, endTime, file)) {
          continue;
        }
        filestreams.add(LogDocumentHelper.newFileInputStream(file.mFile));
      }
      return new SequenceInputStream(Collections.enumeration(filestreams));
    }

    private static boolean isOutsideOfTimeWindow(final Date startTime, final Date endTime,
        final FileInfo file) {
      // A file last modified before the start bound cannot hold a later event, and a file whose
      // first event follows the end bound cannot hold an earlier one. Without a first time, only
      // the start test applies.
      if ((startTime != null) && file.mLastEvent.before(startTime)) {
        return true;
      } else if ((endTime != null) && file.mFirstEvent.isPresent()
                 && file.mFirstEvent.get().after(endTime)) {
        return true;
      }
      return false;
    }

    private static Optional<String> formatTime(final String text, final PrintStream error) {
      if (Strings.isNullOrEmpty(text)) {
        return Optional.absent();
      }
      // Cases fall through, so each one adds the next missing field. A 7-character yyyy-MM value
      // gains "-01", " 00", ":00" and ":00", reaching the 19 characters of yyyy-MM-dd HH:mm:ss; a
      // 13-character value gains only the two ":00" parts.
      String date = text;
      switch (text.length()) {
        case 4: // yyyy
          date += "-01";
        case 7: // yyyy-MM
          date += "-01";
        case 10: // yyyy-MM-dd
          date += " 00";
        case 13: // yyyy-MM-dd HH
          date += ":00";
        case 16: // yyyy-MM-dd HH:mm
          date += ":00";
          break;
        case 19: // yyyy-MM-dd HH:mm:ss
          break;
        default:
          // Thrown from the EventBuilder constructor and not caught by execute.
          throw new IllegalArgumentException("Date " + '\'' + text
              + "' is not in the required format");
      }
      return validateDate(text, error, date);
    }

    private static Optional<String> validateDate(final String text, final PrintStream error,
        final String date) {
      try {
        // A padded value that fails to parse is reported and becomes absent, so that bound is not
        // applied and the run continues.
        ARG_DT_FORMAT.parse(date); // just for validation
      } catch (final ParseException e) {
        error.println("Unable to parse date. Original argument was " + '\'' + text
            + "' and padding it to YYYY-MM-DD HH:mm:ss produced " + '\'' + date
            + "': " + e.getMessage());
        return Optional.absent();
      }
      // Adding ".000" gives the same 23-character shape as mTime, so consumeOldEvent and
      // isTooRecent can compare times as plain strings of fixed-width, zero-padded fields in the
      // same order.
      return Optional.of(date + ".000");
    }

    private boolean timeStored(final String line) {
      if (line.startsWith(TIME)) {
        // Keeps yyyy-MM-dd HH:mm:ss.SSS by cutting "time: " from the front and the zone suffix
        // from the end; this is the form compared with the -s and -e bounds.
        mTime = line.substring(TIME.length(), (line.length() - TIME_ZONE_SUFFIX_LENGTH));
        return true;
      }
      return false;
    }

    private boolean tagsStored(final String line) {
      if (line.startsWith(TAGS)) {
        mTags = line.substring(TAGS.length());
        return true;
      }
      return false;
    }

    private boolean narrativeStored(final String line) {
      // Tries the names in EventClass.EVENT_CLASS_NAMES order and takes the first prefix that
      // matches; the rest of the line starts the narrative.
      for (String eventClass : EventClass.EVENT_CLASS_NAMES) {
        if (line.startsWith(eventClass)) {
          mNarrative = new StringBuilder(line.substring(eventClass.length()));
          return true;
        }
      }
      return false;
    }

    private String consumeNarrative(final LineReader reader) throws IOException {
      String line = reader.readLine();
      // Continuation lines start with two spaces or are blank. Blank lines are skipped; the others
      // are trimmed and joined with one space. The first other line is returned unconsumed, so
      // consumeInput dispatches it next.
      while ((line != null) && (line.startsWith("  ") || (line.length() <= 0))) {
        if (line.length() > 0) {
          mNarrative.append(' ').append(line.trim());
        }
        line = reader.readLine();
      }
      return line;
    }

    private boolean logEntryIdStored(final String line) {
      if (line.startsWith(LOG_ENTRY_ID)) {
        mLogEntryId = line.substring(LOG_ENTRY_ID.length(), line.length());
        return true;
      }
      return false;
    }

    private boolean executionContextStored(final String line) {
      if (line.startsWith(EXECUTION_CONTEXT_ID)) {
        mExecutionContextId = line.substring(EXECUTION_CONTEXT_ID.length(), line.length());
        return true;
      }
      return false;
    }

    private boolean traceableEntityStored(final String line) {
      if (line.startsWith(TRACEABLE_ENTITY_ID)) {
        mTraceableEntityId = line.substring(TRACEABLE_ENTITY_ID.length(), line.length());
        return true;
      }
      return false;
    }

    /**
     * A "value:" header restarts numbering, so the following lines are matched from "  1: ".
     */
    private boolean valuesInitialized(final String line) {
      if (line.startsWith(VALUES)) {
        mCurrentArgument = 0;
        incrementArgument(); // 1-based arguments
        return true;
      }
      return false;
    }

    private boolean throwableInitialized(final String line) {
      if (line.equals(THROWABLE)) {
        // Output starts as "throwable: [ " and consumeThrowable closes it with "]".
        mThrowable = new StringBuilder(line).append(" [ ");
        return true;
      }
      return false;
    }

    private void writeEvent(final BufferedWriter writer) throws IOException {
      // Writes nothing unless a time line was stored for this document. mNarrative, mTags and
      // mExecutionContextId are dereferenced without null checks, so they must be set whenever
      // mTime is.
      if (mTime == null) {
        return;
      }
      final StringBuilder event = new StringBuilder(mTime);
      appendExecutionContext(event);
      appendTags(event);
      appendLogEntry(event);
      appendTraceableEntity(event);
      writer.write(event.toString());
      writer.write(' ');
      writer.write(LogDocumentHelper.interpolateNarrative(mNarrative.toString(), mValues));
      writeThrowable(writer);
      writer.newLine();
      // Flushing per event makes each line appear as soon as its document ends.
      writer.flush();
      reset();
    }

    private void writeThrowable(final BufferedWriter writer) throws IOException {
      if (mThrowable != null) {
        writer.write(' ');
        writer.write(mThrowable.toString());
      }
    }

    private void appendTraceableEntity(final StringBuilder event) {
      // Omitted when absent or when the log holds the literal text "null"; otherwise shortened to
      // its last 4 characters unless -t is given.
      if ((mTraceableEntityId != null) && !"null".equals(mTraceableEntityId)) {
        if (mCli.hasOption(OPTION_TRACEABLE_ENTITY)) {
          event.append(PREFIX_TRACEABLE_ENTITY).append(mTraceableEntityId);
        } else {
          event.append(PREFIX_TRACEABLE_ENTITY).append(
              mTraceableEntityId.substring(mTraceableEntityId.length() - 4));
        }
      }
    }

    private void appendLogEntry(final StringBuilder event) {
      // Appended only with -l; a document with no logEntryId line yields "lid-null".
      if (mCli.hasOption(OPTION_LOG_ENTRY_ID)) {
        event.append(PREFIX_LOG_ENTRY).append(mLogEntryId);
      }
    }

    private void appendTags(final StringBuilder event) {
      // Tags are shown with -a or when they contain the warn or error tag text; otherwise the tag
      // field is left out, but the event is still written.
      if (mCli.hasOption(OPTION_ALL_TAGS) || mTags.contains(WARN_TAG)
          || mTags.contains(ERROR_TAG)) {
        event.append(' ').append(mTags);
      }
    }

    private void appendExecutionContext(final StringBuilder event) {
      // Uses the full id with -x, otherwise only its last 4 characters, as in " thread-" followed
      // by those characters.
      if (mCli.hasOption(OPTION_EXECUTION_CONTEXT)) {
        event.append(PREFIX_EXECUTION_CONTEXT).append(mExecutionContextId);
      } else {
        event.append(PREFIX_EXECUTION_CONTEXT).append(
            mExecutionContextId.substring(mExecutionContextId.length() - 4));
      }
    }

    private void writeUnsupportedEvent(final BufferedWriter writer) throws IOException {
      // Written for a line that no handler recognizes; it falls back to "[time unknown]" when no
      // time has been stored yet.
      writer.write(mTime == null ? "[time unknown]" : mTime);
      writer
          .write(" Unable to parse log events around this entry. Please verify the source log for more information\n");
      writer.flush();
    }

    private String consumeThrowable(final LineReader reader) throws IOException {
      // Appends lines up to the "stackTrace:" line, skips stack-trace lines up to "cause:", then
      // appends "caused by " and recurses for the nested throwable. Reaching the document end at
      // any stage closes the bracket and returns that line. For example, message lines m1 and m2
      // with one cause give "throwable: [ m1 caused by m2 ]".
      String line = reader.readLine();
      if (LogDocumentHelper.isEndOfDocument(line)) {
        mThrowable.append("]");
        return line;
      }
      while (!endsWith(line, STACK_TRACE)) {
        mThrowable.append(line.trim()).append(' ');
        line = reader.readLine();
      }
      if (LogDocumentHelper.isEndOfDocument(line)) {
        mThrowable.append("]");
        return line;
      }
      while (!endsWith(line, CAUSE)) {
        line = reader.readLine();
      }
      if (LogDocumentHelper.isEndOfDocument(line)) {
        mThrowable.append("]");
        return line;
      }
      mThrowable.append("caused by ");
      return consumeThrowable(reader);
    }

    private static boolean endsWith(final String line, final String text) {
      // The end of the document counts as a match, so every scan loop in consumeThrowable stops at
      // the document boundary even if the expected header never appears.
      return LogDocumentHelper.isEndOfDocument(line) || line.endsWith(text);
    }

    private String consumeValues(final LineReader reader) throws IOException {
      String line = reader.readLine();
      // Reads numbered argument lines while each one carries the next expected prefix. The text
      // after the first comma and its following space becomes the value, prefixed with "[". For
      // example, "  2: T, abc" stores "[abc" in mValues[2].
      while ((line != null) && line.startsWith(mCurrentArgumentText)) {
        final StringBuilder argument =
            new StringBuilder("[").append(line.substring(line.indexOf(',') + 2)); // skip ", "
        line = reader.readLine();
        // Continuation lines are indented by five spaces or are blank. Blank lines are dropped,
        // and the others are trimmed and joined with a space.
        while ((line != null) && (line.startsWith("     ") || (line.length() <= 0))) {
          if (line.length() > 0) {
            argument.append(' ').append(line.trim());
          }
          line = reader.readLine();
        }
        final String value;
        if (mCli.hasOption(LogFlattener.OPTION_CLEAN_VALUES)) {
          value = LogDocumentHelper.cleanEscapedSequences(argument.toString());
        } else {
          value = argument.toString();
        }
        // quoteReplacement escapes backslashes and dollar signs, so the stored value is the
        // replacement-safe form rather than the raw text.
        mValues[mCurrentArgument] = Matcher.quoteReplacement(value);
        incrementArgument();
      }
      return line;
    }

    private boolean isTooRecent() {
      // False when no time is stored or there is no end bound; otherwise it compares the
      // fixed-width timestamps as strings.
      return ((mTime == null) || !mEndTime.isPresent() ? false : mTime.compareTo(mEndTime.get()) > 0);
    }

    private String consumeOldEvent(final LineReader reader) throws IOException {
      // Events older than the start bound are dropped by resetting and skipping to the document
      // end; otherwise only the next line is read. mTime is set here because consumeInput calls
      // this right after timeStored.
      return (!mStartTime.isPresent() || (mStartTime.get().compareTo(mTime) <= 0) ? reader
          .readLine() : resetAndSkipToNextDocument(reader));
    }

    private String consumeBlacklistedEvent(final LineReader reader) throws IOException {
      // With a whitelist, only listed ids are kept and the blacklist is ignored; without one,
      // blacklisted ids are skipped. Skipping resets first, so the stored time is discarded and
      // writeEvent at the boundary writes nothing.
      if (mLogEntryId == null) {
        return reader.readLine();
      }
      if (mWhiteListedLogEntries.isEmpty()) {
        if (mBlackListedLogEntries.contains(mLogEntryId)) {
          return resetAndSkipToNextDocument(reader);
        }
        return reader.readLine();
      }
      if (mWhiteListedLogEntries.contains(mLogEntryId)) {
        return reader.readLine();
      }
      return resetAndSkipToNextDocument(reader);
    }

    private String resetAndSkipToNextDocument(final LineReader reader) throws IOException {
      // Returns the boundary line itself, so consumeInput sees it and calls writeEvent, which
      // finds no time after the reset.
      reset();
      String line = reader.readLine();
      while (!LogDocumentHelper.isEndOfDocument(line)) {
        line = reader.readLine();
      }
      return line;
    }
  }

  private LogFlattener() {
  }

  static void execute(final InputStream in, final PrintStream out, final PrintStream error,
      final String[] args) {
    // Failures from reading, time parsing or option parsing are printed on error and passed to
    // LogDocumentHelper.exit(1); IllegalArgumentException from bad file or date arguments is not
    // caught here.
    try {
      tryExecute(in, out, error, args);
    } catch (IOException | ParseException | org.apache.commons.cli.ParseException e) {
      error.println("Script failed with the following error: " + e.getMessage());
      LogDocumentHelper.exit(1);
    }
  }

  private static void tryExecute(final InputStream in, final PrintStream out,
      final PrintStream error, final String[] args) throws org.apache.commons.cli.ParseException,
      IOException, ParseException {
    final CommandLine cli =
        LogDocumentHelper.parse(args, OPTIONS, CMD_LINE_SYNTAX, HELP_HEADER, HELP_FOOTER, error);
    // Building the EventBuilder validates dates, loads UUID lists and reads each file's first time
    // before any input stream is opened.
    final EventBuilder builder = new EventBuilder(cli, error);
    // Resources close in reverse order; closing the BufferedWriter also closes its
    // OutputStreamWriter and, with it, the out stream.
    try (
        final InputStream input = builder.newInputStream(in);
        final BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out),
                512);
        final BufferedReader bufferedInput = new BufferedReader(new InputStreamReader(input),
                512);
    ) {
      final LineReader reader = new LineReader(bufferedInput);
      consumeInput(builder, writer, reader);
    }
  }

  private static void consumeInput(final EventBuilder builder, final BufferedWriter writer,
      final LineReader reader) throws IOException {
    // Each handler returns the next line it has not consumed, so every line read is classified by
    // the dispatch below before another is read.
    String line = reader.readLine();
    while (line != null) {
      if (LogDocumentHelper.isEndOfDocument(line)) {
        builder.writeEvent(writer);
        line = reader.readLine();
        continue;
      }
      if (builder.timeStored(line)) {
        line = builder.consumeOldEvent(reader);
        // Files are ordered by first time, so the first event past the end bound stops all
        // reading; later documents, including those in later files, are never examined.
        if (builder.isTooRecent()) {
          // Clearing mTime keeps the writeEvent after the loop from writing this too-recent event.
          builder.reset();
          break;
        }
      } else if (builder.tagsStored(line)) {
        line = reader.readLine();
      } else if (builder.logEntryIdStored(line)) {
        line = builder.consumeBlacklistedEvent(reader);
      } else if (builder.executionContextStored(line)) {
        line = reader.readLine();
      } else if (builder.traceableEntityStored(line)) {
        line = reader.readLine();
      } else if (builder.narrativeStored(line)) {
        line = builder.consumeNarrative(reader);
      } else if (builder.valuesInitialized(line)) {
        line = builder.consumeValues(reader);
      } else if (builder.throwableInitialized(line)) {
        line = builder.consumeThrowable(reader);
      } else {
        // An unrecognized line abandons the whole current document: a notice is written, the
        // fields are reset, and lines are skipped up to the next boundary.
        builder.writeUnsupportedEvent(writer);
        builder.reset();
        do {
          line = reader.readLine();
        } while (!LogDocumentHelper.isEndOfDocument(line));
      }
    }
    // Writes the last event when the input ends without a trailing document boundary.
    builder.writeEvent(writer);
  }

  /**
   * Flattens the YAML logging structure into a single line per event thus making
   * the log file greppable.
   * 
   * <p>
   * Input will be read from the arguments, if any. If no argument is passed via the
   * command line, then the script will read from the standard input.
   */
  public static void main(final String[] args) {
    // Uses the standard streams; the non-option arguments name the input files.
    execute(System.in, System.out, System.err, args);
  }
}
