package com.syrobex.core.filesystem.lib;

/**
 * Base of the errors of the filesystem layer: configuring, creating and mounting filesystems.
 */
public class FilesystemException extends Exception {

    private static final long serialVersionUID = 6201452338411975370L;

    public FilesystemException() {
        super();
    }

    public FilesystemException(String message, Throwable cause) {
        super(message, cause);
    }

    public FilesystemException(String message) {
        super(message);
    }

    public FilesystemException(Throwable cause) {
        // With only a cause, the message becomes the cause's toString, as with Exception.
        super(cause);
    }
}
