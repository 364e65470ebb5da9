/*
 * Lets users edit PowerScribe360 preferences through the inherited bidirectional RadWhere editor,
 * which gets its display name from the POWERSCRIBE360 dictation system label and its product name
 * from a fixed string.
 */
package com.syrobex.rwl.integration.radwhere.bidirectional.powerscribe360;

import com.syrobex.rwl.dictation.DictationSystemFactoryDictationSystemEnum;
import com.syrobex.rwl.dictation.DictationSystemPreferences;
import com.syrobex.rwl.integration.radwhere.bidirectional.BiDirectionalRadWherePreferenceEditor;

/**
 * Reuses the bidirectional RadWhere editor and changes only the displayed names.
 */
public class Powerscribe360PreferenceEditor extends BiDirectionalRadWherePreferenceEditor {
    public Powerscribe360PreferenceEditor(DictationSystemPreferences preferences) {
        // This class declares no fields, so any preference state it works with lives in the
        // superclass.
        super(preferences);
    }

    @Override
    public String getName() {
        return DictationSystemFactoryDictationSystemEnum.POWERSCRIBE360.getLabel();
    }

    @Override
    public String getProductName() {
        return "PowerScribe360";
    }
}
