/*
 * Lets an implementation react to a SpeechMikeButtonEvent through handle, which returns a boolean.
 */
package com.syrobex.rwl.integration.multimethodreporting;

import com.syrobex.rwl.integration.multimethodreporting.external.SpeechMikeButtonEvent;

public interface SpeechMikeButtonMapping {

    public boolean handle(SpeechMikeButtonEvent sme);
}
