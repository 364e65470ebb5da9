package MelvaVo;

import java.util.List;

/**
 * Interface for services that search by name.
 */
public interface NameLookup {
    /**
     * Returns the entries that match the given name.
     */
    List lookupByName( String name );
}
