/*
 * Checked exception with a message only, declared by VoxarProxy's native methods.
 */
package com.syrobex.integration.voxar;

public class VoxarProxyException extends Exception {
    public VoxarProxyException(String message) {
        super(message);
    }
}
