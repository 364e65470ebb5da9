package com.syrobex.core.eventrecording.lib;

import com.google.common.base.Charsets;
import com.google.common.base.Optional;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.common.io.Files;
import com.google.protobuf.Message;
import com.google.protobuf.TextFormat;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;

/**
 * A set of static methods for easier manipulation of log documents.
 */
public final class LogDocumentHelper {
    private static final String METHOD_NEW_BUILDER = "newBuilder";
    private static final String ABSTRACT_COLLECTION_TEXT_SEPARATOR = ", ";
    private static final char ABSTRACT_COLLECTION_INITIAL_CHAR = '[';
    private static final char ABSTRACT_COLLECTION_FINAL_CHAR = ']';
    private static final String EMPTY_ABSTRACT_COLLECTION_TEXT =
            String.valueOf(ABSTRACT_COLLECTION_INITIAL_CHAR) + ABSTRACT_COLLECTION_FINAL_CHAR;
    private static final int DECOMPRESSION_BUFFER_SIZE = 1024;
    private static final String EXTENSION_GZ = ".gz";

    /**
     * Matches the two-character sequences \\, \n, \" and backslash-space as written in the text,
     * not the characters they stand for.
     */
    private static final Pattern ESCAPED_SEQUENCES = Pattern.compile("\\\\\\\\|\\\\n|\\\\\"|\\\\ ");
    private static final Pattern NARRATIVE_ARGUMENT = Pattern.compile("\\{(\\d+)\\}");
    private static final String ARGUMENT_ABSENT = "[arg not found]";
    private static final String CLASS_NAME_PREFIX = "class ";
    private static final String ESCAPE_SEQUENCE_REPLACEMENT = " ";
    private static final char COMMENT_SEPARATOR = '#';

    static final Option OPTION_HELP = new Option("h", "help", false, "Prints this help.");

    private LogDocumentHelper() {
        // prevent instantiation
    }

    /**
     * Inspect the types of a document. Nested maps are inspected recursively.
     * 
     * @param document
     *            the document to inspect
     * @return a map that contains the field name and the type of each item. For a list, the value is the list of the
     *         types of its items.
     */
    public static Map<String, Object> inspectTypes(Map<String, Object> document) {
        // The entries are widened to Object keys so the same recursive walk also serves nested
        // maps with non-String keys.
        Set<Map.Entry<Object, Object>> entrySet = cast(document.entrySet());
        Map<String, Object> types = Maps.newHashMap();
        return inspectTypes(entrySet, types);
    }

    private static Map<String, Object> inspectTypes(Set<Map.Entry<Object, Object>> entries,
            Map<String, Object> types) {
        for (Map.Entry<?, Object> entry : entries) {
            String field = entry.getKey().toString();
            Object value = entry.getValue();
            if (value instanceof List) {
                types.putAll(handleList(field, cast(value)));
            } else if (value instanceof Map) {
                Map<Object, Object> nested = cast(value);
                types.putAll(handleMap(field, nested));
            } else if (value == null) {
                types.put(field, "null");
            } else {
                types.put(field, value.getClass().getName());
            }
        }
        return types;
    }

    private static Map<String, Object> handleMap(String field, Map<Object, Object> map) {
        Map<String, Object> types = Maps.newHashMap();
        if (map.isEmpty()) {
            types.put(field, Map.class.getName());
        } else {
            Map<String, Object> innerTypes = Maps.newHashMap();
            types.put(field, inspectTypes(map.entrySet(), innerTypes));
        }
        return types;
    }

    private static Map<String, Object> handleList(String field, List<Object> list) {
        Map<String, Object> types = Maps.newHashMap();
        if (list.isEmpty()) {
            types.put(field, List.class.getName());
        } else {
            List<String> listTypes = Lists.newArrayList();
            for (Object object : list) {
                // A null list item throws NullPointerException here, unlike a null field value,
                // which is recorded as "null".
                listTypes.add(object.getClass().getName());
            }
            types.put(field, listTypes);
        }
        return types;
    }

    /**
     * Generates a sanitized class name derived from the passed name. For instance, if <code>name</code> is
     * <code>class com.example.HelloWorldFactory</code>, then this method will return
     * <code>com.example.HelloWorldFactory</code>.
     * 
     * @param className
     *            name to sanitize
     * @return sanitized name
     */
    public static String sanitizeClassName(String className) {
        return dropClassPrefix(className);
    }

    private static String dropClassPrefix(String className) {
        if (className.startsWith(CLASS_NAME_PREFIX)) {
            return className.substring(CLASS_NAME_PREFIX.length());
        } else {
            return className;
        }
    }

    /**
     * Creates a protobuf parser that is lenient. New parsers are strict by default: they throw a parse exception if the
     * provided text contains unknown fields or extensions.
     * 
     * @param optionalErr
     *            the error stream, absent implies that the warning messages are not printed
     * @return a lenient protobuf parser
     */
    public static TextFormat.Parser newLenientStringifiedProtobufParser(Optional<PrintStream> optionalErr) {
        // The builder's private allowUnknownFields field is set by reflection; if it cannot be
        // found or set, the message is printed and a strict parser is returned instead.
        TextFormat.Parser.Builder builder = TextFormat.Parser.newBuilder();
        Field allowUnknown;
        try {
            allowUnknown = builder.getClass().getDeclaredField("allowUnknownFields");
        } catch (Exception e) {
            if (optionalErr.isPresent()) {
                optionalErr.get().println("Unable to create a lenient protobuf parser: " + e.getMessage());
            }
            return builder.build();
        }
        allowUnknown.setAccessible(true);
        try {
            allowUnknown.set(builder, Boolean.TRUE);
        } catch (Exception e) {
            if (optionalErr.isPresent()) {
                optionalErr.get().println("Unable to set the lenient option in the protobuf parser: " + e.getMessage());
            }
            return builder.build();
        }
        return builder.build();
    }

    /**
     * Interpolates a narrative with values.
     * 
     * @param narrativeSource
     *            the narrative to interpolate, e.g. "The value is {0}"
     * @param values
     *            the actual values to be interpolated
     * @return the narrative with the values interpolated
     */
    public static String interpolateNarrative(String narrativeSource, String[] values) {
        Matcher matcher = NARRATIVE_ARGUMENT.matcher(narrativeSource);
        StringBuffer narrative = new StringBuffer();
        while (matcher.find()) {
            // A number too large for an int makes parseInt throw NumberFormatException.
            int index = Integer.parseInt(matcher.group(1));
            if (index < values.length) {
                String value = values[index];
                // Values are quoted so that $ and \ in them are copied literally instead of being
                // read as group references.
                matcher.appendReplacement(narrative,
                        value == null ? ARGUMENT_ABSENT : Matcher.quoteReplacement(value));
            } else {
                // An index past the end of values, or a null value, is replaced by "[arg not
                // found]", e.g. "a {2}" with one value gives "a [arg not found]".
                matcher.appendReplacement(narrative, ARGUMENT_ABSENT);
            }
        }
        matcher.appendTail(narrative);
        return narrative.toString();
    }

    /**
     * Replace escaped sequences such as <code>\n</code>, <code>\\</code> and <code>\"</code> by a space ' ' character.
     * 
     * @param argument
     *            the argument to clean
     * @return the cleaned argument
     */
    public static String cleanEscapedSequences(String argument) {
        if (argument == null) {
            return null;
        } else {
            return ESCAPED_SEQUENCES.matcher(argument).replaceAll(ESCAPE_SEQUENCE_REPLACEMENT);
        }
    }

    /**
     * Returns <code>true</code> if the line is the end of a document (<code>---</code> or <code>null</code>),
     * <code>false</code> otherwise.
     * 
     * @param line
     *            the line to test
     * @return whether the line contains the end of a document or not
     */
    public static boolean isEndOfDocument(String line) {
        return line == null || line.equals("---");
    }

    /**
     * Creates an input stream for the log file.
     * 
     * <p>
     * It handles gzipped file transparently.
     * </p>
     * 
     * @param file
     *            to open
     * @return a new input stream to read <code>file</code>
     * @throws IOException
     *             if the file do not exist, is a directory rather than a regular file, or for some other reason cannot
     *             be opened for reading
     */
    public static InputStream newFileInputStream(File file) throws IOException {
        if (endsWithGz(file)) {
            // The .gz check looks only at the file name, not the contents.
            return new GZIPInputStream(new FileInputStream(file), DECOMPRESSION_BUFFER_SIZE);
        } else {
            return new FileInputStream(file);
        }
    }

    private static boolean endsWithGz(File file) {
        return file.getName().endsWith(EXTENSION_GZ);
    }

    /**
     * Transforms a String abstract collection into a list of string. An abstract collection is a collection that
     * extends <code>java.util.AbstractCollection</code>.
     * 
     * @param abstractCollection
     *            the abstract collection to transform
     * @return a list of string contained within the collection
     */
    public static Iterable<String> stringifiedAbstractCollectionToList(String abstractCollection) {
        // Null and empty input both give an empty list; text not wrapped in [ and ] is returned as
        // a single element.
        if (Strings.isNullOrEmpty(abstractCollection)) {
            return Lists.newArrayList();
        } else if (abstractCollection.charAt(0) != ABSTRACT_COLLECTION_INITIAL_CHAR) {
            // not a collection, then one element list of the string
            return Lists.newArrayList(abstractCollection);
        } else if (abstractCollection.charAt(abstractCollection.length() - 1) != ABSTRACT_COLLECTION_FINAL_CHAR) {
            // not a collection, then one element list of the string
            return Lists.newArrayList(abstractCollection);
        } else if (EMPTY_ABSTRACT_COLLECTION_TEXT.equals(abstractCollection)) {
            return Lists.newArrayList();
        } else {
            String elements = abstractCollection.substring(1, abstractCollection.length() - 1);
            // Splitting is on ", " exactly, so an element that itself contains ", " is split
            // apart; "[a, b]" gives a and b.
            return Splitter.on(ABSTRACT_COLLECTION_TEXT_SEPARATOR).split(elements);
        }
    }

    /**
     * Parses a string that represents a protobuf.
     * 
     * @param <B>
     *            the type of protobuf to create
     * @param parser
     *            the parser to use
     * @param messageType
     *            the class name of the Protobuf to parse
     * @param message
     *            the Protobuf stringified in a human-readable form
     * @param optionalErr
     *            the stream to dump error messages to
     * @return the protobuf contained in the string
     */
    @SuppressWarnings("unchecked")
    public static <B extends Message.Builder> B parseStringifiedMessage(TextFormat.Parser parser, String messageType,
            String message, Optional<PrintStream> optionalErr) {
        B builder;
        try {
            // messageType must name a class with a static no-argument newBuilder(); any reflection
            // failure is printed and null returned.
            builder = (B) cast(Class.forName(messageType).getMethod(METHOD_NEW_BUILDER).invoke(null));
        } catch (Exception e) {
            if (optionalErr.isPresent()) {
                optionalErr.get().println("Unable to create new message of type '" + messageType + "': " + e.getMessage());
            }
            return null;
        }
        // An empty message returns the fresh builder without parsing.
        if (Strings.isNullOrEmpty(message)) {
            return builder;
        }
        try {
            parser.merge(message, builder);
        } catch (TextFormat.ParseException e) {
            if (optionalErr.isPresent()) {
                optionalErr.get().println(
                        "Unable to merge content in message of type '" + messageType + "': " + e.getMessage());
            }
            // A parse failure returns null rather than a partly merged builder.
            return null;
        }
        return builder;
    }

    /**
     * Extract the UUIDs from a file.
     * 
     * @param file
     *            the file that contains the UUIDs, each UUID is on its own line, optionally followed by a
     *            <code>#</code> comment
     * @param optionalErr
     *            the stream to dump the error messages to
     * @return the set of UUIDs, empty if the file does not exist
     * @throws IOException
     *             if an error occurs while reading the UUID file
     */
    public static Set<UUID> loadUuidsFromFile(File file, Optional<PrintStream> optionalErr) throws IOException {
        if (!file.exists()) {
            // A TreeSet keeps the UUIDs sorted and drops duplicates; a missing file gives an empty
            // set, not an error.
            return Sets.newTreeSet();
        } else {
            List<String> lines = Files.readLines(file, Charsets.UTF_8);
            Set<UUID> logIds = Sets.newTreeSet();
            for (String line : lines) {
                UUID uuid = extractUuidWithComments(line.trim(), optionalErr);
                if (uuid != null) {
                    logIds.add(uuid);
                }
            }
            return logIds;
        }
    }

    private static UUID extractUuidWithComments(String line, Optional<PrintStream> optionalErr) {
        if (line.isEmpty()) {
            return null;
        } else {
            // Text before the first '#' is the UUID, e.g. "uuid # note" gives "uuid"; a line
            // starting with '#' is skipped as empty.
            String uuid = Splitter.on(COMMENT_SEPARATOR).trimResults().split(line).iterator().next();
            if (uuid == null || uuid.isEmpty()) {
                return null;
            } else {
                try {
                    return UUID.fromString(uuid);
                } catch (IllegalArgumentException e) {
                    // An unparseable line is reported and skipped, so one bad line does not fail
                    // the whole file.
                    if (optionalErr.isPresent()) {
                        optionalErr.get().println("Unable to parse '" + uuid + "' as a UUID: " + e.getMessage());
                    }
                    return null;
                }
            }
        }
    }

    /**
     * Parses the command-line and display help and exit if <code>-h, --help</code> is present. Otherwise, it retuns the
     * parsing result.
     * 
     * @param args
     *            the command-line to parse
     * @param options
     *            the option of the command to parse
     * @param syntax
     *            the syntax of the command
     * @param header
     *            the header to show below syntax and above options
     * @param footer
     *            the footer to show below options
     * @param error
     *            the error stream for the help
     * @return the values of the options present on the command line
     * @throws ParseException
     *             if the options parsing throw an exception
     */
    public static CommandLine parse(String[] args, Options options, String syntax, String header, String footer,
            PrintStream error) throws ParseException {
        CommandLine cli = new PosixParser().parse(options, args);
        // The help option is detected only if the caller added OPTION_HELP to options; printing
        // help ends the process with code 1.
        if (cli.hasOption(OPTION_HELP.getLongOpt())) {
            PrintWriter writer = new PrintWriter(error);
            // Help text is wrapped at 100 columns.
            new HelpFormatter().printHelp(writer, 100, syntax, header, options,
                    HelpFormatter.DEFAULT_LEFT_PAD, HelpFormatter.DEFAULT_DESC_PAD, footer);
            writer.flush();
            exit(1);
        }
        return cli;
    }

    /**
     * Calls <code>System.exit</code>.
     * 
     * @param exitCode
     *            the exit code to give to the operating system
     */
    public static void exit(int exitCode) {
        System.exit(exitCode);
    }

    @SuppressWarnings("unchecked")
    private static <T> T cast(Object value) {
        return (T) value;
    }
}
