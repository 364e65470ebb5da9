/*
 * Collects folder locations, properties names and versioned resource names in insertion order,
 * then build() reads all of them at once into a Bundle that answers later queries from fixed
 * collections without touching the disk or class path again. Folder order matters twice: the
 * folders are tried in that order when a properties file is looked up, and the first one becomes
 * the bundle's base. Read failures surface from build() as unchecked exceptions rather than as
 * partial bundles.
 */
package com.syrobex.common.utilities.lib;

import com.google.common.base.Charsets;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.io.Resources;
import com.google.inject.Inject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds a ResourceBundle from what was added so far; the builder may go on and build again.
 * <p/>
 * A properties file is looked up by its name under each folder location in turn, then as a file
 * of its own (absolute, or under the working directory), then on the class path. A versioned text
 * resource is a class path folder holding one file a version, named by the version: the scripts of
 * schemas/messaging/message_bus are schemas/messaging/message_bus/1.0.sql and so on. The base
 * location under which the bundle's folders lie is the first folder location, or the working
 * directory without one.
 */
public class ResourceBundleBuilderImpl implements ResourceBundleBuilder {

    /**
     * Matches whole file names such as "1.0.sql" (groups "1", "0", ".sql") or "2.10" with no
     * extension; "v1.0.sql" or "README" fail matches() and are ignored.
     */
    private static final Pattern VERSION_FILE = Pattern.compile("(\\d+)\\.(\\d+)(\\..*)?");

    /**
     * Lists keep duplicates and order; build() removes duplicates, and the first entry is the
     * bundle's base.
     */
    private final List<String> mFolders = Lists.newArrayList();
    private final List<String> mProperties = Lists.newArrayList();
    private final List<String> mVersionedTextResources = Lists.newArrayList();

    @Inject
    public ResourceBundleBuilderImpl() {
    }

    @Override
    public ResourceBundleBuilder addFolderLocation(final String folder) {
        mFolders.add(folder);
        return this;
    }

    @Override
    public ResourceBundleBuilder addUnversionedProperties(final String name) {
        mProperties.add(name);
        return this;
    }

    @Override
    public ResourceBundleBuilder addVersionedTextResource(final String name) {
        mVersionedTextResources.add(name);
        return this;
    }

    @Override
    public ResourceBundle build() {
        // Only existing directories reach getFolders(), but findFile and the base still use every
        // added folder, checked or not.
        final ImmutableSet.Builder<String> folders = ImmutableSet.builder();
        for (final String folder : mFolders) {
            if (new File(folder).isDirectory()) {
                folders.add(folder);
            }
        }
        final ImmutableMap.Builder<String, Properties> properties = ImmutableMap.builder();
        // ImmutableSet.copyOf drops repeated names, because ImmutableMap.Builder.build() throws
        // IllegalArgumentException on duplicate keys.
        for (final String name : ImmutableSet.copyOf(mProperties)) {
            final Properties loaded = loadProperties(name);
            // A properties file found nowhere is left out, so getProperties returns null for it
            // and getPropertiesSet omits it.
            if (loaded != null) {
                properties.put(name, loaded);
            }
        }
        final ImmutableMap.Builder<String, Map<ResourceVersion, String>> texts = ImmutableMap.builder();
        for (final String name : ImmutableSet.copyOf(mVersionedTextResources)) {
            // Every added name gets an entry, even an empty map, so the bundle can tell
            // added-but-empty from never added.
            texts.put(name, loadVersions(name));
        }
        // Example: no folders gives the absolute working directory; folders "conf", "/etc/app"
        // give base "conf".
        final File base = mFolders.isEmpty() ? new File("").getAbsoluteFile() : new File(mFolders.get(0));
        return new Bundle(base, folders.build(), properties.build(), texts.build());
    }

    private Properties loadProperties(final String name) {
        try {
            // File system locations win over the class path.
            final File file = findFile(name);
            if (file != null) {
                try (InputStream in = new FileInputStream(file)) {
                    return load(in);
                }
            }
            final URL resource = getClass().getClassLoader().getResource(name);
            if (resource != null) {
                try (InputStream in = resource.openStream()) {
                    return load(in);
                }
            }
            return null;
        } catch (IOException e) {
            // Any read failure aborts build() instead of leaving the properties out.
            throw new UncheckedIOException("Unable to read the properties " + name, e);
        }
    }

    private File findFile(final String name) {
        final List<File> candidates = Lists.newArrayList();
        // For "app.properties" with folders "/etc/a" and "conf" the candidates are
        // /etc/a/app.properties, conf/app.properties, then app.properties under the working
        // directory; an absolute name is only tried as itself.
        if (!new File(name).isAbsolute()) {
            for (final String folder : mFolders) {
                candidates.add(new File(folder, name));
            }
        }
        candidates.add(new File(name));
        for (final File candidate : candidates) {
            // isFile() skips directories and missing paths alike, so the first existing regular
            // file wins.
            if (candidate.isFile()) {
                return candidate;
            }
        }
        return null;
    }

    private static Properties load(final InputStream in) throws IOException {
        final Properties properties = new Properties();
        properties.load(in);
        return properties;
    }

    private Map<ResourceVersion, String> loadVersions(final String name) {
        // TreeMap orders by ResourceVersion, so 1.9 comes before 1.10; a second file with the same
        // version, such as "1.0.txt" after "1.0.sql", replaces the first.
        final Map<ResourceVersion, String> versions = new TreeMap<>();
        try {
            // One URL for each class path root holding the folder, for instance a build directory
            // and a jar.
            final Enumeration<URL> folders = getClass().getClassLoader().getResources(name);
            while (folders.hasMoreElements()) {
                for (final String file : listFolder(folders.nextElement(), name)) {
                    final Matcher matcher = VERSION_FILE.matcher(file);
                    if (matcher.matches()) {
                        final URL text = getClass().getClassLoader().getResource(name + "/" + file);
                        // "1.10.sql" becomes version 1.10; the whole file is read as UTF-8.
                        versions.put(new ResourceVersion(Integer.parseInt(matcher.group(1)),
                                Integer.parseInt(matcher.group(2))), Resources.toString(text, Charsets.UTF_8));
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            // Failures are rethrown unchecked, so build() fails as a whole.
            throw new IllegalStateException("Unable to read the versioned resource " + name, e);
        }
        return versions;
    }

    /**
     * The names of the files in a class path folder, in a folder of the file system or in a jar.
     */
    private static List<String> listFolder(final URL folder, final String name) throws IOException, URISyntaxException {
        final List<String> files = Lists.newArrayList();
        // A jar URL points into one jar, but the connection yields all of its entries, so they are
        // filtered by prefix below.
        if ("jar".equals(folder.getProtocol())) {
            final String prefix = name + "/";
            final Enumeration<JarEntry> entries = ((JarURLConnection) folder.openConnection()).getJarFile().entries();
            while (entries.hasMoreElements()) {
                final String entry = entries.nextElement().getName();
                // Keeps direct children only: with prefix "schemas/x/", "schemas/x/1.0.sql" gives
                // "1.0.sql" while "schemas/x/old/1.0.sql" is skipped; the folder's own entry gives
                // an empty name, which VERSION_FILE rejects.
                if (entry.startsWith(prefix) && entry.indexOf('/', prefix.length()) < 0) {
                    files.add(entry.substring(prefix.length()));
                }
            }
        } else {
            // Any other protocol is treated as a file system folder; list() returns null when it
            // is not a readable directory, giving no files.
            final String[] names = new File(folder.toURI()).list();
            if (names != null) {
                files.addAll(Lists.newArrayList(names));
            }
        }
        return files;
    }

    /**
     * Holds what build() read; later changes to the builder do not reach it.
     */
    private static final class Bundle implements ResourceBundle {

        private final File mBase;
        private final Set<String> mFolders;
        private final Map<String, Properties> mProperties;
        private final Map<String, Map<ResourceVersion, String>> mVersionedTextResources;

        private Bundle(final File base, final Set<String> folders, final Map<String, Properties> properties,
                final Map<String, Map<ResourceVersion, String>> versionedTextResources) {
            mBase = base;
            mFolders = folders;
            mProperties = properties;
            mVersionedTextResources = versionedTextResources;
        }

        @Override
        public File getFolder(final String name) {
            final File folder = new File(name);
            // With base /srv/app, "logs" gives /srv/app/logs and "/var/log" is returned as is;
            // existence is not checked.
            return folder.isAbsolute() ? folder : new File(mBase, name);
        }

        @Override
        public Set<String> getFolders() {
            return mFolders;
        }

        @Override
        public Properties getProperties(final String name) {
            return mProperties.get(name);
        }

        @Override
        public Set<String> getPropertiesSet() {
            return mProperties.keySet();
        }

        @Override
        public Map<ResourceVersion, String> getVersionedTextResource(final String name) {
            final Map<ResourceVersion, String> versions = mVersionedTextResources.get(name);
            // Unknown names throw, while added names with no version files return an empty map.
            if (versions == null) {
                throw new IllegalArgumentException("The versioned resource " + name + " was not added to the bundle");
            }
            return versions;
        }
    }
}
