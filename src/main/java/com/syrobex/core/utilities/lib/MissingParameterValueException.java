/*
 * Checked exception thrown by NamedParamsStringSubstitutor.substitute() when the parameters given
 * values differ from the expected set; its message lists both sets.
 */
package com.syrobex.core.utilities.lib;

public class MissingParameterValueException extends Exception {

    private static final long serialVersionUID = 8258138757992675145L;

    public MissingParameterValueException() {
        super();
    }

    public MissingParameterValueException(String message, Throwable cause) {
        super(message, cause);
    }

    public MissingParameterValueException(String message) {
        super(message);
    }

    public MissingParameterValueException(Throwable cause) {
        super(cause);
    }

}
