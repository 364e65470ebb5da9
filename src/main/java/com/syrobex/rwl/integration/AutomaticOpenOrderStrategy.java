/*
 * Decides whether dictation or addendum panels open themselves automatically.
 */
package com.syrobex.rwl.integration;

public interface AutomaticOpenOrderStrategy {

    boolean shouldOpenDictation();

    boolean shouldOpenAddendum(boolean closed);
}
