/*
 * Creates MultiMethodQuickText objects for the QuickTextFactory interface: an empty text from the
 * builder defaults, or a builder pre-filled from an existing text.
 */
package com.syrobex.datamodels.worklistcommon.mmr;

/**
 *  MultiMethodQuickText factory
 *
 */
public class MultiMethodQuickTextFactory implements QuickTextFactory {

    public QuickTextBuilder createBuilder(MultiMethodQuickText inText) {
       return MultiMethodQuickTextBuilder.from(inText);
    }

    @Override
    public MultiMethodQuickText createEmptyQuickText() {
        // The result carries the MultiMethodQuickTextBuilder defaults, with a null id.
        return new MultiMethodQuickTextBuilder().build();
    }

    @Override
    public QuickTextBuilder createBuilder(QuickText inText) {
        // Casts before delegating, so any other QuickText implementation causes a
        // ClassCastException.
        return createBuilder((MultiMethodQuickText)inText);
    }

}
