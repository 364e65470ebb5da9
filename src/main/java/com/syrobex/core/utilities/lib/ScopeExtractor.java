package com.syrobex.core.utilities.lib;

/**
 * Responsible for extracting scopes from a given object evaluated in a dynamic
 * multi-scope binding
 *
 * @param <T>
 */
public interface ScopeExtractor<T>
{

    /**
     * Extract the scope from the given object.
     * <p/>
     * It is up to the implementing class to determine how the object will
     * provide the scope.
     */
    String extractScope(T obj);

}
