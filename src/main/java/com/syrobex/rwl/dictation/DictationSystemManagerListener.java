/*
 * Callback with the dictation system now in use after a change.
 */
package com.syrobex.rwl.dictation;

public interface DictationSystemManagerListener
{
   void dictationSystemChanged(DictationSystem newDictationSystem);
}
