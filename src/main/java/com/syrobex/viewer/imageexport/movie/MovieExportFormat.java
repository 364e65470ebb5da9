package com.syrobex.viewer.imageexport.movie;

/**
 * The file formats a series is exported in as a movie; the file extension is the lower-case name.
 */
public enum MovieExportFormat
{
    /**
     * A new constant's lower-case name becomes its file extension, so name it after the extension.
     */
    AVI
}
