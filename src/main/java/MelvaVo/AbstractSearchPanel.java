package MelvaVo;

import GuiUtilities.Util.QueryPanel;

import java.util.List;

/**
 * A search form of the patient search: the query panel whose search also names the data sources
 * to search.
 */
public abstract class AbstractSearchPanel extends QueryPanel
{
    /**
     * @return the data sources (SeriesLocators) the user chose to search
     */
    public abstract List getDataSources();
}
