/*
 * Converts a MammographyViewKey into a storable pair of its InternalMammographyView and its label;
 * readResolve builds a new key from those two values.
 */
package com.syrobex.viewer.layout.protocol.mammography.serialize;

import MelvaVo.MammographyViewKey;

import com.syrobex.viewer.layout.protocol.mammography.InternalMammographyView;

/*
 * WARNING DO NOT UPDATE WITHOUT BUMPING SERIALIZATION VERSION!!!
 */
public class InternalMammographyViewDefinitionTransferObject1
{

    public InternalMammographyViewDefinitionTransferObject1()
    {
        super();
    }

    public InternalMammographyViewDefinitionTransferObject1(MammographyViewKey viewDefinition)
    {
        mMammographyView = viewDefinition.getView();
        // The key's label is stored under the chronology-tag field and passed back as the second
        // constructor argument.
        mChronologyTag = viewDefinition.getLabel();
    }

    public MammographyViewKey readResolve()
    {
        return new MammographyViewKey(mMammographyView, mChronologyTag);
    }

    private InternalMammographyView mMammographyView;
    private String mChronologyTag;
}
