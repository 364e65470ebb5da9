/*
 * Implements preference nodes over any flat key/value store, where each stored key is a full path
 * made of a node path and an escaped key name. A node object is just a path plus a shared
 * KeyValueProvider, so nodes hold no data of their own and a child node exists as soon as its path
 * is named. Typed getters and putters convert values to and from strings. Byte arrays pass through
 * the Base64 text form that java.util.prefs uses, borrowed through throwaway AbstractPreferences
 * subclasses. Child names and key lists are rebuilt on each call by parsing every key the provider
 * returns.
 */
package com.syrobex.lib.preferences;

import DataStructures.CollectionUtilities;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.prefs.AbstractPreferences;
import java.util.prefs.BackingStoreException;

public class GenericKeyValuePreferenceNode {
    
    /**
     * Adapts a plain Map to the provider, with writes landing in the map directly. Reads cast each
     * value to String, so a map holding non-String values fails with ClassCastException on read.
     */
    public static PreferenceNodeInterface buildPreferenceNodeInterface(final Map map) {
        return new GenericPreferenceNodeImpl(new KeyValueProvider() {

            public String get(String key) {
                return (String) map.get(key);
            }

            public Collection getAllKeys() {
                return map.keySet();
            }

            public void put(String key, String value) {
                map.put(key, value);            
            }

            public void remove(String key) {
                map.remove(key);
            } 
        }, "/");
    }

    public static PreferenceNodeInterface buildPreferenceNodeInterface(KeyValueProvider keyValueProvider) {
        return new GenericPreferenceNodeImpl(keyValueProvider, "/");
    }

    
    /**
     * Passes the bytes through AbstractPreferences.putByteArray, which encodes them and hands the
     * text to putSpi, where the subclass captures it. The key name is irrelevant because putSpi
     * and getSpi never look at it.
     */
    static /*package*/ String encodeByteArray(byte[] value) {
        if (value == null) {
            return null;
        }
        // Null parent and empty name make this a root node, which the AbstractPreferences
        // constructor accepts; only putSpi and getSpi take part in the conversion.
        var mock = new AbstractPreferences(null,"") {
            
            public String mEncoded = null;
            
            public AbstractPreferences childSpi(String name) {
                return null;
            }

            public String[] childrenNamesSpi() throws BackingStoreException {
                return null;
            }

            public void flushSpi() throws BackingStoreException {
            }

            public String getSpi(String key) {
                return mEncoded;
            }

            public String[] keysSpi() throws BackingStoreException {
                return null;
            }

            public void putSpi(String key, String value) {
                mEncoded = value;
            }

            public void removeNodeSpi() throws BackingStoreException {
            }

            public void removeSpi(String key) {
            }

            public void syncSpi() throws BackingStoreException {
            }
        };
        mock.putByteArray("whatever", value);
        return mock.mEncoded;
    }

    /**
     * Loads the text as the stored value and lets getByteArray decode it through getSpi. Text that
     * is not valid encoding returns the empty default array rather than null, while null input
     * returns null.
     */
    static /*package*/ byte[] decodeByteArray(String encoded) {
        if (encoded == null) {
            return  null;
        }
        
        var mock = new AbstractPreferences(null,"") {
            
            public String mEncoded = null;
            
            public AbstractPreferences childSpi(String name) {
                return null;
            }

            public String[] childrenNamesSpi() throws BackingStoreException {
                return null;
            }

            public void flushSpi() throws BackingStoreException {
            }

            public String getSpi(String key) {
                return mEncoded;
            }

            public String[] keysSpi() throws BackingStoreException {
                return null;
            }

            public void putSpi(String key, String value) {
                mEncoded = value;
            }

            public void removeNodeSpi() throws BackingStoreException {
            }

            public void removeSpi(String key) {
            }

            public void syncSpi() throws BackingStoreException {
            }
        };
        // Set before the read so that getSpi hands back the caller's string for any key.
        mock.mEncoded = encoded;
        return mock.getByteArray("whatever", new byte[0]);
    }

    /**
     * Flat store addressed by full key-path strings. getAllKeys must return every stored path,
     * since child names and key listings are rebuilt from it.
     */
    public interface KeyValueProvider {

        public String get(String key);

        public Collection getAllKeys();

        public void put(String key, String value);

        public void remove(String key);

    }

    /**
     * Holds no values itself: every instance built on the same provider sees the same data, and
     * creating one for a path performs no writes.
     */
    public static class GenericPreferenceNodeImpl implements PreferenceNodeInterface {

        private final KeyValueProvider mProvider;
        private final String mPath;

        GenericPreferenceNodeImpl(KeyValueProvider keyValueProvider, String path) {
            mPath = path;
            mProvider = keyValueProvider;
        }

        /**
         * Escapes the key before joining, so a '/' inside a key name is stored as \s and is not
         * read as a node boundary.
         */
        private String getKeyPath(String keyName) {
            KeyPath keyPath = new KeyPath(mPath, keyName);
            return keyPath.getKeyPath();
        }

        private KeyPathParser buildPathParser() {
            return new KeyPathParser(mProvider.getAllKeys());
        }

        private PreferenceNodeInterface buildPreferenceNodeInterface(String path) {
            return new GenericPreferenceNodeImpl(mProvider, path);
        }

        public String absolutePath() {
            return mPath;
        }

        /**
         * Rescans all provider keys on every call, so the cost grows with the whole store rather
         * than with this node.
         */
        public String[] childrenNames() {
            KeyPathParser parser = buildPathParser();
            List names;
            names = CollectionUtilities.collect(Arrays.asList(parser.nodePaths(mPath)),
                    KeyPathParserUtils.EXTRACT_NODE);
            return (String[]) names.toArray(new String[names.size()]);
        }

        /**
         * Removes this node's keys one at a time through the provider with no grouping; if a
         * removal throws, the remaining keys stay in place.
         */
        public void clear() {
            String[] keys = keys();
            for (int i=0; i<keys.length; i++) {
                remove(keys[i]);
            }        
        }

        /**
         * A missing key and a provider that returns null look the same, both giving defaultValue,
         * which may itself be null.
         */
        public String get(String key, String defaultValue) {
            String value = mProvider.get(getKeyPath(key));
            if (value == null) {
                value = defaultValue;
            }
            return value;
        }

        /**
         * Accepts only "true" or "false" in any letter case; stored text such as "yes" or "1"
         * returns defaultValue.
         */
        public boolean getBoolean(String key, boolean defaultValue) {
            String value = get(key, null);
            boolean result = defaultValue;
            if (value != null) {
                if ("true".equalsIgnoreCase(value)) {
                    result = true;
                } else if ("false".equalsIgnoreCase(value)) {
                    result = false;
                }
            }
            return result;
        }

        /**
         * A missing key gives defaultValue, but a stored value that fails to decode gives an empty
         * array instead.
         */
        public byte[] getByteArray(String key, byte[] defaultValue) {
            String value = get(key, null);
            if (value == null) {
                return defaultValue;
            } else {
                return GenericKeyValuePreferenceNode.decodeByteArray(value);
            }
        }
        
        /**
         * Unparsable text such as "abc" raises NumberFormatException, which is caught so the
         * default is returned.
         */
        public double getDouble(String key, double defaultValue) {
            double result = defaultValue;
            try {
                String value = get(key, null);
                if (value != null) {
                    result = Double.parseDouble(value);
                }
            } catch (NumberFormatException e) {
                //result stays default value 
            } 
            return result;
        }

        public float getFloat(String key, float defaultValue) {
            float result = defaultValue;
            try {
                String value = get(key, null);
                if (value != null) {
                    result = Float.parseFloat(value);
                }
            } catch (NumberFormatException e) {
                //result stays default value 
            } 
            return result;
        }

        /**
         * Text such as "1.5", or "3000000000" which exceeds the int range, fails Integer.parseInt
         * and returns defaultValue.
         */
        public int getInt(String key, int defaultValue) {
            int result = defaultValue;
            try {
                String value = get(key, null);
                if (value != null) {
                    result = Integer.parseInt(value);
                }
            } catch (NumberFormatException e) {
                //result stays default value 
            } 
            return result;
        }

        public long getLong(String key, long defaultValue) {
            long result = defaultValue;
            try {
                String value = get(key, null);
                if (value != null) {
                    result = Long.parseLong(value);
                }
            } catch (NumberFormatException e) {
                //result stays default value 
            } 
            return result;
        }
        
        public String[] keys() {
            KeyPathParser parser = buildPathParser();
            KeyPath[] keyPaths = parser.keyPaths(mPath);
            return convertToArray(keyPaths);
        }

        private String[] convertToArray(KeyPath[] keyPaths) {
            List names = CollectionUtilities.collect(Arrays.asList(keyPaths),
                    KeyPathParserUtils.EXTRACT_KEY);
            return (String[]) names.toArray(new String[names.size()]);
        }

        /**
         * Rejects "//" anywhere and a trailing "/" on anything but "/" itself. A leading "/" marks
         * an absolute path, which is used as is; any other name is joined onto this node's path,
         * so from "/a" the name "b" resolves under "/a".
         */
        public PreferenceNodeInterface preferenceNodeInterface(String pathName) {
            if (pathName.indexOf("//") != -1) {
                throw new IllegalArgumentException("\"" + pathName + "\" contains \"//\".");
            }
            if (!pathName.equals("/") && pathName.endsWith("/")) {
                throw new IllegalArgumentException("\"" + pathName + "\" ends with \"/\".");
            }
            if (pathName.startsWith("/")) {
                return buildPreferenceNodeInterface(pathName);
            }
            return buildPreferenceNodeInterface(KeyPathParserUtils
                    .appendNameToPath(mPath, pathName));
        }

        /**
         * A null key or value throws. The write is skipped when value equals oldValue, comparing
         * only the two arguments and never the stored value, so putInt("n", 5, 5) writes nothing
         * whatever the store holds. A null oldValue always leads to a write.
         */
        public void put(String key, String value, String oldValue) {
            if (key == null || value == null) {
                throw new NullPointerException();
            }
            if (!value.equals(oldValue)) {
                mProvider.put(getKeyPath(key), value);
            }
        }

        /**
         * oldValue is converted to text and is never null, so the write happens only when the two
         * booleans differ.
         */
        public void putBoolean(String key, boolean value, boolean oldValue) {
            put(key, String.valueOf(value), String.valueOf(oldValue));
        }

        public void putBoolean(String key, boolean value) {
            put(key, String.valueOf(value), null);
        }
        

        /**
         * A null value encodes to null and makes put throw NullPointerException. Arrays with equal
         * contents encode alike, so the write is skipped.
         */
        public void putByteArray(String key, byte[] value, byte[] oldValue) {
            put(key, GenericKeyValuePreferenceNode.encodeByteArray(value), GenericKeyValuePreferenceNode.encodeByteArray(oldValue));
        }

        public void putDouble(String key, double value, double oldValue) {
            put(key, Double.toString(value), Double.toString(oldValue));
        }

        public void putDouble(String key, double value) {
            put(key, Double.toString(value), null);
        }

        public void putFloat(String key, float value, float oldValue) {
            put(key, Float.toString(value), Float.toString(oldValue));
        }

        public void putFloat(String key, float value) {
            put(key, Float.toString(value), null);
        }

        public void putInt(String key, int value, int oldValue) {
            put(key, Integer.toString(value), Integer.toString(oldValue));
        }

        public void putInt(String key, int value) {
            put(key, Integer.toString(value), null);
        }

        public void putLong(String key, long value, long oldValue) {
            put(key, Long.toString(value), Long.toString(oldValue));
        }

        public void putLong(String key, long value) {
            put(key, Long.toString(value), null);
        }

        public void remove(String key) {
            mProvider.remove(getKeyPath(key));
        }

        /**
         * Delegates to the trivial committer, so the runnable runs at once and the writes it makes
         * are not grouped.
         */
        public void runAtomicCommit(java.lang.Runnable runnable) {
            AtomicCommitter.TRIVIAL_COMMITER.runAtomicCommit(runnable);
        }
    }
        
    
}
