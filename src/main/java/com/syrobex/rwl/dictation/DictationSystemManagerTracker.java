/*
 * Lets callers register listeners that are told when the current dictation system changes.
 */
package com.syrobex.rwl.dictation;

public interface DictationSystemManagerTracker
{
   void addDictationSystemManagerListener(DictationSystemManagerListener listener);
}
