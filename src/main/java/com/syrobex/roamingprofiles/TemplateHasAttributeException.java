package com.syrobex.roamingprofiles;

import com.syrobex.lib.serialization.exception.ServiceException;

/**
 * Thrown when a template operation is refused because the template carries an attribute.
 */
public class TemplateHasAttributeException extends ServiceException {
    public TemplateHasAttributeException(String message) {
        super(message);
    }
}
