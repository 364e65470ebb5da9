package com.syrobex.tools.lib.concurrent;

/**
 * The outcome of one function, carried by a FunctionResultBundle with its context.
 */
public final class FunctionResult {
}
