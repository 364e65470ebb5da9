/*
 * Empty marker interface that bounds the parameter type ConnectionContextFactory accepts.
 */
package com.syrobex.core.db.lib;

public interface ConnectionContextParameterCollection {}
