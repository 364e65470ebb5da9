package com.syrobex.core.scheduling.lib;

/**
 * Marker interface for durable jobs.
 */
public interface DurableJob {}
