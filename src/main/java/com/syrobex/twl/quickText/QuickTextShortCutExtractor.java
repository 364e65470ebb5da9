/*
 * Supplies the sortable shortcut text shown in the quick text table. It is the provider's shortcut
 * followed by " (+F3)"; for example, shortcut "abc" gives "abc (+F3)".
 */
package com.syrobex.twl.quickText;

import com.syrobex.datamodels.worklistcommon.mmr.MultiMethodQuickText;
import com.syrobex.lib.desktoputilities.quicktext.ShortcutQuickTextProvider;
import com.syrobex.lib.guiutilities.table.generic.ComparableExtractor;

public class QuickTextShortCutExtractor implements ComparableExtractor {
    private ShortcutQuickTextProvider mShortcutQuickTextProvider;

    public QuickTextShortCutExtractor(ShortcutQuickTextProvider shortcutQuickTextProvider) {
        mShortcutQuickTextProvider = shortcutQuickTextProvider;
    }

    public Comparable extractValue(MultiMethodQuickText quickText) {
        // A null shortcut yields "null (+F3)" through string concatenation. Sorting is on this
        // whole string, hint included.
        return mShortcutQuickTextProvider.getShortcut(quickText) + " (+F3)";
    }

    @Override
    public Comparable extractValue(Object item) {
        return this.extractValue((MultiMethodQuickText) item);
    }
}
