/*
 * Callback, without arguments, for when image counts have been refreshed.
 */
package com.syrobex.rwl.util;

public interface ImageCountListener {
    void imageCountRefreshed();
}
