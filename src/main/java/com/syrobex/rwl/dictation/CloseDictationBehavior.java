package com.syrobex.rwl.dictation;

/**
 * This determines how closing of a dictation session is handled: the draft is either SAVEd, DISCARDed or the user
 * is PROMPTed.
 */
public enum CloseDictationBehavior {
    /**
     * Value chosen when a dictation session closes; SAVE keeps the draft, DISCARD drops it and
     * PROMPT leaves the choice to the user.
     */
    SAVE,
    DISCARD,
    PROMPT
}
