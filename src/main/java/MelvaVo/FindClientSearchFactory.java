/*
 * Base for search factories that keep the server they query in a public field for subclasses to
 * read.
 */
package MelvaVo;

import DataModels.SearchFramework.SearchFactory;

public abstract class FindClientSearchFactory implements SearchFactory {
    public DicomServerInfo parent;

    public FindClientSearchFactory(final DicomServerInfo parent) {
        this.parent = parent;
    }
}
