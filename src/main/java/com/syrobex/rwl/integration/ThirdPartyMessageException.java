/*
 * Checked failure for an order that cannot be resolved, as thrown by getOrder with the reason in
 * its message.
 */
package com.syrobex.rwl.integration;

import com.syrobex.rwl.dictation.DictationSystemFactoryDictationSystemException;

public class ThirdPartyMessageException extends DictationSystemFactoryDictationSystemException {
    public ThirdPartyMessageException(final String message, final Throwable cause) {
        super(message, cause);
    }
    
    public ThirdPartyMessageException(final String message) {
        super(message);
    }
}
