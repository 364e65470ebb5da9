package MelvaVo;

import java.util.List;

/**
 * An export request whose series have been found: it replaces the request in the export state
 * machine, with the found series as its items.
 */
public class SeriesDataLoaded extends ExportJob {

    public final boolean burn;

    /**
     * Only the request's source and validate flag carry over. The found series become the items,
     * and the last argument is null.
     */
    public SeriesDataLoaded(ExportJob request, boolean burn, List series) {
        super(request.source, series, request.validate, null);
        this.burn = burn;
    }
}
