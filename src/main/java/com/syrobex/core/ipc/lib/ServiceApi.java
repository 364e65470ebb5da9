package com.syrobex.core.ipc.lib;

/**
 * Marker interface for interfaces that define a service API.
 */
public interface ServiceApi {

}
