/*
 * Converts an InternalMammographyView to a storable form and back, carrying the modifiers set as a
 * list and restoring it as a new HashSet.
 */
package com.syrobex.viewer.layout.protocol.mammography.serialize;

import com.syrobex.viewer.layout.protocol.mammography.InternalMammographyView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/*
 * WARNING DO NOT UPDATE WITHOUT BUMPING SERIALIZATION VERSION!!!
 */
public class InternalMammographyViewTransferObject1
{
    public InternalMammographyViewTransferObject1()
    {
        super();
    }

    public InternalMammographyViewTransferObject1(InternalMammographyView mammographyView)
    {
        mLaterality = mammographyView.getLaterality();
        mView = mammographyView.getView();
        // new ArrayList throws NullPointerException if the view has null modifiers; list order
        // follows the set's iteration order.
        mModifiers = new ArrayList<String>(mammographyView.getModifiers());
    }

    public InternalMammographyView readResolve()
    {
        return new InternalMammographyView(mLaterality, mView, new HashSet<String>(mModifiers));
    }

    private String mLaterality;
    private String mView;
    private List mModifiers;
}
