package com.syrobex.viewer.layout.protocol.mammography.serialize;

import MelvaVo.GridSize;
import MelvaVo.InternalMammographyViewDefinition;
import MelvaVo.SimpleMammographyStepDefinition;
import MelvaVo.StepOptionsProvider;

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

    // The grid is flattened to rows and columns, and options go from a set to a list.
    public SimpleMammographyStepDefinitionTransferObject1(SimpleMammographyStepDefinition sourceStep)
    {
        GridSize gridSize = sourceStep.getGridSize();
        mGridSizeRows = gridSize.getRows();
        mGridSizeColumns = gridSize.getColumns();
        mOptions = new ArrayList<Object>(SimpleMammographyStepDefinition.getOptions((StepOptionsProvider) sourceStep));

        List<InternalMammographyViewDefinition> mammographyViewDefinitions =
                SimpleMammographyStepDefinition.getViewDefinitions(sourceStep);
        mMammographyViewDefinitions = new ArrayList<Object>(mammographyViewDefinitions);
    }

    public SimpleMammographyStepDefinition readResolve()
    {
        GridSize gridSize = new GridSize(mGridSizeRows, mGridSizeColumns);
        // Options are rebuilt as a HashSet, so duplicates collapse and order is lost.
        return new SimpleMammographyStepDefinition(gridSize, mMammographyViewDefinitions, new HashSet<Object>(mOptions));
    }

    private int mGridSizeRows;
    private int mGridSizeColumns;
    private List mOptions;
    private List mMammographyViewDefinitions;
}
