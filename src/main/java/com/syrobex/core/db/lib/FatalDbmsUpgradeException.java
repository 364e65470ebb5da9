/*
 * A DatabaseException subclass that adds no state. Its constructors forward a message, a cause,
 * both, or a message built with String.format.
 */
package com.syrobex.core.db.lib;

public class FatalDbmsUpgradeException
    extends DatabaseException {

    private static final long serialVersionUID = 5869427631398806411L;

    public FatalDbmsUpgradeException() {
    }

    public FatalDbmsUpgradeException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public FatalDbmsUpgradeException(String string) {
        super(string);
    }

    /**
     * A call with a single String argument picks the String constructor, so the text is not
     * formatted.
     */
    public FatalDbmsUpgradeException(String formatString, Object... args) {
        super(String.format(formatString, args));
    }

    public FatalDbmsUpgradeException(Throwable cause) {
        super(cause);
    }
}
