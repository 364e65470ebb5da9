/*
 * Stores a MammographyViewSet as its grid size split into row and column counts, its options and
 * its view keys, and rebuilds the set from them in readResolve.
 */
package com.syrobex.viewer.layout.protocol.mammography.serialize;

import MelvaVo.GridSize;
import MelvaVo.MammographyViewKey;
import MelvaVo.MammographyViewSet;
import MelvaVo.AbstractViewSet;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/*
 * WARNING DO NOT UPDATE WITHOUT BUMPING SERIALIZATION VERSION!!!
 */
@SuppressWarnings( { "rawtypes" })
public class SimpleMammographyStepDefinitionTransferObject1
{
    public SimpleMammographyStepDefinitionTransferObject1()
    {
        super();
    }

    public SimpleMammographyStepDefinitionTransferObject1(MammographyViewSet sourceStep)
    {
        // Example: a 2-row by 4-column grid is stored as 2 and 4 and rebuilt as new GridSize(2,
        // 4).
        GridSize gridSize = sourceStep.getCriteria();
        mGridSizeRows = gridSize.getRows();
        mGridSizeColumns = gridSize.getColumns();
        mOptions = new ArrayList<Object>(MammographyViewSet.getOptions((AbstractViewSet) sourceStep));

        List<MammographyViewKey> mammographyViewDefinitions =
                MammographyViewSet.viewDescriptorsOf(sourceStep);
        mMammographyViewDefinitions = new ArrayList<Object>(mammographyViewDefinitions);
    }

    public MammographyViewSet readResolve()
    {
        GridSize gridSize = new GridSize(mGridSizeRows, mGridSizeColumns);
        // Options return as a HashSet, so their stored order is not kept and duplicates collapse;
        // the view-key list is passed back in its stored order.
        return new MammographyViewSet(gridSize, mMammographyViewDefinitions, new HashSet<Object>(mOptions));
    }

    private int mGridSizeRows;
    private int mGridSizeColumns;
    private List mOptions;
    private List mMammographyViewDefinitions;
}
