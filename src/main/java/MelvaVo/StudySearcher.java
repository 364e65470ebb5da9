/*
 * Looks up DICOM studies and series through a DicomStorageDao, and offers static helpers that
 * resolve a SeriesInstanceUID into its series and its study. The instance search methods pass a
 * Match to the DAO. The static helpers build a single-term equality match on the series UID,
 * create a fresh searcher for each call and take the first result. findStudy merges the series
 * found with its study into one wrapped composite model.
 */
package MelvaVo;

import DataModels.SearchFramework.Clause;
import DataModels.SearchFramework.Match;
import DataModels.SearchFramework.Operator;
import DataModels.SearchFramework.Term;

import com.syrobex.core.db.lib.DatabaseException;
import com.syrobex.datamodels.CompositeDataModel;
import com.syrobex.datamodels.DataModel;
import com.syrobex.datamodels.WrappedDataModel;
import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.tools.lib.concurrent.Cancellable;

import java.io.File;
import java.util.List;

public class StudySearcher
    implements Cancellable
{
    /**
     * Each instance owns its own DAO.
     */
    private DicomStorageDao searcher;

    public StudySearcher()
    {
        searcher = new DicomStorageDao();
    }

    public List search(Match match, int maxResults)
        throws DatabaseException
    {
        // -1 means no limit and becomes Integer.MAX_VALUE, while 0 and other negatives throw; so
        // -5 fails and 10 passes through as 10.
        if (maxResults <= 0 && maxResults != -1)
        {
            throw new IllegalArgumentException("Max results must be > 0");
        }

        return searcher.findStudies(match, ((-1 == maxResults) ? Integer.MAX_VALUE : maxResults));
    }

    public List search(Match match)
        throws DatabaseException
    {
        // Finds series rather than studies, with no result limit.
        return searcher.findSeries(match);
    }

    public File findFile(String seriesUid)
    {
        try
        {
            return (searcher.getSeriesPath(seriesUid));
        }
        catch (DatabaseException e)
        {
            // A database error reads as not found, so callers can't tell the two apart.
            return null;
        }
    }

    /**
     * Does nothing, so cancelling leaves any running search to finish.
     */
    @Override
    public void cancel()
    {

    }

    public static boolean seriesExists(String seriesInstanceUid)
        throws Exception
    {
        return (null != findSeries(seriesInstanceUid));
    }

    private static Match buildSeriesMatch(String seriesInstanceUid)
    {
        Term seriesUidTerm = new Term(DicomAttribute.SeriesInstanceUID.getName(), Operator.EQUALS,
                                      seriesInstanceUid);
        Clause clause = new Clause();
        clause.addTerm(seriesUidTerm);

        Match match = new Match();
        match.addClause(clause);
        return match;
    }

    public static DataModel findStudy(String seriesInstanceUid)
        throws Exception
    {
        DataModel series = findSeries(seriesInstanceUid);
        if (series == null)
        {
            return null;
        }

        return combineWithStudy(series);
    }

    private static DataModel findSeries(String seriesInstanceUid)
        throws Exception
    {
        Match match = buildSeriesMatch(seriesInstanceUid);
        StudySearcher searcher = new StudySearcher();
        List results = searcher.search(match);
        // Only the first match is used, in whatever order the DAO returns them.
        if (results.size() > 0)
        {
            return ((DataModel) results.get(0));
        }
        return null;
    }

    private static DataModel combineWithStudy(DataModel series)
        throws Exception
    {
        String seriesInstanceUid = (String) series.getProperty(DicomAttribute.SeriesInstanceUID);
        Match match = buildSeriesMatch(seriesInstanceUid);
        StudySearcher searcher = new StudySearcher();
        // Runs the same series-UID match against studies, limited to one result.
        List results = searcher.search(match, 1);
        // No study, or more than one, throws rather than returning null.
        if (results.size() != 1)
        {
            throw new IllegalStateException("Expected to find exactly one study but found: "
                    + results.size());
        }
        return new WrappedDataModel(new CompositeDataModel(series,
                                                                                                                   (DataModel) results.get(0)));
    }
}
