package com.syrobex.rwl.integration.multimethodreporting.external.communication;

import java.io.Serializable;

/**
 * IvAction expects a response to an expected action in the system. This interface represents a void return type for those actions but
 * still extends Serializable, since return values from all IvActions need to be serializable.
 * 
 * 
 */
public interface Void extends Serializable
{
}
