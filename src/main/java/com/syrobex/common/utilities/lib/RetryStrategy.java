package com.syrobex.common.utilities.lib;

/**
 * How a connection job retries a failed connection; it is handed on with the job's parameters.
 */
public interface RetryStrategy {
}
