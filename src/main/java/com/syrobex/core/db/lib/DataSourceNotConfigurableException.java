/*
 * A DatabaseException subtype that DataSourceFactory.newDataSource declares when it cannot build a
 * data source. Its four constructors pass the message and cause straight to the parent.
 */
package com.syrobex.core.db.lib;

public class DataSourceNotConfigurableException extends DatabaseException {

    private static final long serialVersionUID = -5487307228827295565L;

    public DataSourceNotConfigurableException() {
        super();
    }

    public DataSourceNotConfigurableException(String message, Throwable cause) {
        super(message, cause);
    }

    public DataSourceNotConfigurableException(String message) {
        super(message);
    }

    public DataSourceNotConfigurableException(Throwable cause) {
        super(cause);
    }

}
