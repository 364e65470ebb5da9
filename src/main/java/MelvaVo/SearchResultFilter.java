package MelvaVo;

import DataModels.SearchFramework.Match;

import java.util.Collection;

public abstract class SearchResultFilter extends SearchResultBase
{
    public SearchResultFilter(final Match match)
    {
        super(match);
        // getMatchingWeight() is overridable and is called during construction, before subclass
        // fields are initialised.
        setMatchingWeight(getMatchingWeight());
    }

    @Override
    public String getLabel()
    {
        return "";
    }

    @Override
    public boolean matches(final ViewContext viewContext, final Collection imageSummaries, final SeriesInfo seriesInfo)
    {
        // matchesDataset() runs only when the criteria's modality matches the view context.
        if (!DicomContrastUtilities.isModality(this.getCriteria(), viewContext)) {
            return false;
        }
        return this.matchesDataset(true, viewContext);
    }

    public abstract NameFormatter getCriteria();

    public boolean isSearchable()
    {
        return true;
    }
}
