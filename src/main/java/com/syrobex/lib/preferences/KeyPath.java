/*
 * Represents one preference key as a node path plus a key name, and converts between that pair and
 * the single string a flat store keeps. Key names are held unescaped. escape turns '/' into \s and
 * '\' into \\ when a full path is built, and unescape reverses this when a full path is parsed.
 * Equality and hashing cover both parts, so instances work as map or set keys.
 */
package com.syrobex.lib.preferences;

import com.syrobex.lib.logging.DebugManager;

public class KeyPath {
    /*
     * A preference key identified by its node path and its key name.
     */

    private final String mNodePath;

    private final String mKeyName;

    /**
     * Takes a full stored path. The key part produced by the split is unescaped, so the held key
     * name is the raw one. A null path throws NullPointerException from startsWith.
     */
    public KeyPath(String path) {
        if (!path.startsWith("/")) {
            throw new IllegalArgumentException(path + " should start with a \"/\"");
        }
        String[] parts = KeyPathParserUtils.splitIntoNodePathAndKey(path);
        mNodePath = parts[0];
        mKeyName = unescape(parts[1]);
    }

    /**
     * Expects the key name in raw, unescaped form; it is escaped only when getKeyPath builds the
     * stored string.
     */
    public KeyPath(String nodePath, String key) {
        if (nodePath == null || key == null) {
            throw new IllegalArgumentException(
                    "Null values are not allowed for either nodePath or key parameters.");
        }
        if (!nodePath.startsWith("/")) {
            throw new IllegalArgumentException(nodePath + " should start with a \"/\"");
        }
        mNodePath = nodePath;
        mKeyName = key;
    }

    public String getKey() {
        return mKeyName;
    }

    public String getNodePath() {
        return mNodePath;
    }

    /**
     * After escaping, the key contains no '/', so it stays a single segment of the joined path.
     */
    public String getKeyPath() {
        return KeyPathParserUtils.appendNameToPath(mNodePath, escape(mKeyName));
    }

    public String toString() {
        return "KeyPath: path = \"" + mNodePath + "\" key = \"" + mKeyName + "\"";
    }

    /**
     * Each element must start with "/"; the first one that does not throws
     * IllegalArgumentException, and no array is returned.
     */
    public static KeyPath[] convertToKeyPaths(String[] paths) {
        KeyPath[] result = new KeyPath[paths.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = new KeyPath(paths[i]);
        }
        return result;
    }

    /**
     * For example, "a\sb\\c" becomes "a/b\c". A backslash before any other character logs a
     * warning and both characters are dropped, so "a\xb" becomes "ab". A lone backslash at the end
     * is dropped without a warning.
     */
    public static String unescape(String string) {
        boolean escaped = false;
        StringBuffer buffer = new StringBuffer(string.length());
        for (int i = 0; i < string.length(); i++) {
            char ch = string.charAt(i);
            if (escaped) {
                /* The last character was a backslash */
                if (ch == '\\') {
                    buffer.append("\\");
                } else if (ch == 's') {
                    buffer.append("/");
                } else {
                    DebugManager
                            .getDefault()
                            .printWarning(
                                    "In Keypath.unescape() the string \"" + string
                                            + "\" was found to be invalid because it had a "
                                            + "backslash " + "with an invalid character "
                                            + "following it.");
                }
                escaped = false;
            } else {
                if (ch == '\\') {
                    /* Escape characters. */
                    escaped = true;
                } else {
                    buffer.append(ch);
                }
            }
        }
        return new String(buffer);
    }

    /**
     * For example, "a/b\c" becomes "a\sb\\c". Doubling every backslash keeps an original "\s" in a
     * name from being read back as '/'. The extra two characters only set the buffer's starting
     * size.
     */
    public static String escape(String string) {
        StringBuffer buffer = new StringBuffer(string.length() + 2);
        for (int i = 0; i < string.length(); i++) {
            char ch = string.charAt(i);
            if (ch == '/') {
                buffer.append("\\s");
            } else if (ch == '\\') {
                buffer.append("\\\\");
            } else {
                buffer.append(ch);
            }
        }
        return new String(buffer);
    }

    public int hashCode() {
        final int PRIME = 31;
        int result = 1;
        result = PRIME * result + ((mKeyName == null) ? 0 : mKeyName.hashCode());
        result = PRIME * result + ((mNodePath == null) ? 0 : mNodePath.hashCode());
        return result;
    }

    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        final KeyPath other = (KeyPath) obj;
        return mKeyName.equals(other.mKeyName) && mNodePath.equals(other.mNodePath);
    }
}
