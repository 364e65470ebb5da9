/*
 * Builds two search factories that run DICOM find queries against a given server, one for studies
 * and one for series. Each create call opens a new FindClient with the server's host, port and AE
 * title plus the workstation's PACS AE title. It wraps that client in a CancellableCallable whose
 * call runs the query and whose cancel stops that client.
 */
package MelvaVo;

import DataModels.SearchFramework.Match;
import DataModels.SearchFramework.SearchFactory;

import ZentaLia.Client.FindClient;

import com.syrobex.datamodels.dicom.DicomConnectionParameters;
import com.syrobex.tools.lib.concurrent.CancellableCallable;

public class SearchFactories {

    public static SearchFactory studySearchFactory(final DicomServerInfo server) {
        return new FindClientSearchFactory(server) {
            @Override
            public CancellableCallable create(final Match match, final int resultLimit) {
                // A fresh client per create call, so cancelling one search does not touch another.
                final FindClient findClient = new FindClient(new DicomConnectionParameters(
                        parent.getHostname(),
                        parent.getPort(),
                        parent.getAeTitle(),
                        WorkstationConfig.getInstance().getPacsAeTitle()));
                return new CancellableCallable() {
                    private final FindClient findClient_ = findClient;
                    private final Match searchMatch = match;
                    private final int resultLimit_ = resultLimit;

                    @Override
                    public Object call() throws Exception {
                        // The result limit is passed through to the study query.
                        return findClient_.findStudies(searchMatch, resultLimit_);
                    }

                    @Override
                    public void cancel() {
                        findClient_.cancel();
                    }
                };
            }
        };
    }

    public static SearchFactory seriesSearchFactory(final DicomServerInfo server) {
        return new FindClientSearchFactory(server) {

            @Override
            public CancellableCallable create(final Match match, final int resultLimit) {
                // The result limit is not used for series searches.
                final FindClient findClient = new FindClient(new DicomConnectionParameters(
                        parent.getHostname(),
                        parent.getPort(),
                        parent.getAeTitle(),
                        WorkstationConfig.getInstance().getPacsAeTitle()));
                return new CancellableCallable() {
                    private final FindClient findClient_ = findClient;
                    private final Match searchMatch = match;

                    @Override
                    public Object call() throws Exception {
                        return findClient_.findSeries(searchMatch);
                    }

                    @Override
                    public void cancel() {
                        findClient_.cancel();
                    }
                };
            }
        };
    }
}
