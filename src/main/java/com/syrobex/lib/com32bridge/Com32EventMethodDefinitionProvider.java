package com.syrobex.lib.com32bridge;

/**
 * Object that implements this interface is responsible for providing
 * a method definition for a given COM class ID.  Must return a non-null value.
 *
 */
public interface Com32EventMethodDefinitionProvider
{
    /**
     * The result's CoClass IID becomes the key under which incoming events are routed.
     */
    ComClassMethodDefinition getComClassMethodDefinition();
}
