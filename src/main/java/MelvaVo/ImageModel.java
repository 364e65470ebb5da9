/*
 * Holds a name, a version and an entry list fixed at construction. A null list becomes an empty
 * list, so getEntries never returns null.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import java.util.Collections;
import java.util.List;

/**
 * Immutable name and version with a fixed entry list. ExternalWebViewerAction passes name and
 * version as URI parameters.
 */
public class ImageModel {
    private final String name;
    private final String version;
    private final List entries;
    
    public ImageModel(String name, String version, List entries) {
        this.name = name;
        this.version = version;
        this.entries = entries != null ? CollectionUtilities.finalList(entries) : Collections.emptyList();
    }
    
    public String getName() {
        return name;
    }
    
    public String getVersion() {
        return version;
    }
    
    public List getEntries() {
        return this.entries;
    }
    
    @Override
    public String toString() {
        // Shows only the class name, name and version, for example "ImageModel [Name=CT,
        // Version=2]".
        return String.format("%s [Name=%s, Version=%s]", this.getClass().getSimpleName(), getName(), getVersion());
    }
}
