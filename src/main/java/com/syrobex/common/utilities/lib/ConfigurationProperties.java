package com.syrobex.common.utilities.lib;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A configuration file of "key = value" lines, such as postgresql.conf, that keeps its other lines
 * and comments as they are when a value is changed.
 */
public class ConfigurationProperties {

    /**
     * Commented-out lines never match, because the key must start the line. The value ends at the
     * first "#", even inside quotes. For example, "shared_buffers = 128MB  # x" gives value
     * "128MB".
     */
    private static final Pattern PROPERTY = Pattern.compile("^\\s*([A-Za-z0-9_.-]+)\\s*=\\s*(.*?)\\s*(#.*)?$");

    /**
     * Makes the properties of the lines of a file.
     */
    public static class ConfigurationPropertiesFactory {

        @Inject
        public ConfigurationPropertiesFactory() {
        }

        public ConfigurationProperties newProperties(final List<String> lines) {
            return new ConfigurationProperties(lines);
        }
    }

    private final List<String> mLines;

    ConfigurationProperties(final List<String> lines) {
        // The lines are copied, so edits never reach the caller's list.
        mLines = new ArrayList<>(lines);
    }

    /**
     * The value of the last line setting the key, or null.
     */
    public String getProperty(final String key) {
        String value = null;
        for (final String line : mLines) {
            final Matcher matcher = PROPERTY.matcher(line);
            if (matcher.matches() && matcher.group(1).equals(key)) {
                // Later lines override earlier ones. Any quotes stay in the value.
                value = matcher.group(2);
            }
        }
        return value;
    }

    /**
     * Replaces the lines setting the key, or adds one.
     */
    public void setProperty(final String key, final String value) {
        boolean found = false;
        for (int index = 0; index < mLines.size(); index++) {
            final Matcher matcher = PROPERTY.matcher(mLines.get(index));
            if (matcher.matches() && matcher.group(1).equals(key)) {
                // Every matching line is rewritten, and its trailing comment is dropped. Quoting
                // the value is the caller's job.
                mLines.set(index, key + " = " + value);
                found = true;
            }
        }
        if (!found) {
            // A new key goes after the last line.
            mLines.add(key + " = " + value);
        }
    }

    public List<String> getLines() {
        // This is the live list, so changes made through it change these properties.
        return mLines;
    }
}
