/*
 * Treats a lookup command as a series instance UID and passes the query source's matches to
 * sortByPriority.
 */
package MelvaVo;

import java.util.List;

public class SeriesSearch extends AbstractSeriesSorter {

    public SeriesSearch(QueryContext source, List imageSeries) {
		super(source, imageSeries);
	}

	@Override
	public List lookupByName(String command) {
        return sortByPriority(source.findBySeriesInstanceUID(command), items, "series", command);
    }
}
