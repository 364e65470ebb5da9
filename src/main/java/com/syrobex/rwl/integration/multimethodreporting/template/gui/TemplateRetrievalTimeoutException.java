package com.syrobex.rwl.integration.multimethodreporting.template.gui;

/**
 * Exception that denotes a timeout while retrieving an RWL template.
 */
public class TemplateRetrievalTimeoutException extends Exception {
}
