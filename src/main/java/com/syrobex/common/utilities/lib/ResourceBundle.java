package com.syrobex.common.utilities.lib;

import java.io.File;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * The folders, properties files and versioned text resources that an application reads, built by
 * a ResourceBundleBuilder.
 */
public interface ResourceBundle {

    /**
     * The folder of the name under the bundle's base location.
     */
    File getFolder(String name);

    /**
     * The folder locations that were found.
     */
    Set<String> getFolders();

    /**
     * The properties loaded from the file of the name, or null when it was absent.
     */
    Properties getProperties(String name);

    /**
     * The names of the properties files that were found.
     */
    Set<String> getPropertiesSet();

    /**
     * The versions of the text resource of the name, such as the scripts of a schema, by version.
     */
    Map<ResourceVersion, String> getVersionedTextResource(String name);
}
