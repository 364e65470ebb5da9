package MelvaVo;

import FileUtilities.DirectoryLock;

import com.garberex.dicom.DicomException;
import com.syrobex.lib.imaging.series.SeriesHeader;
import com.syrobex.lib.j2cprotocol.J2cProtocolException;

import java.io.IOException;

/**
 * DICOM series reader whose datasets follow a load tracker. Each dataset it creates is enabled or
 * disabled according to the boolean outcome that the tracker reports on completion.
 */
public class SeriesLoader extends DicomSeriesReader {
    private DicomLoadTracker loader;

    public SeriesLoader(SeriesHeader seriesHeader, DicomLoadTracker loader, SeriesMatcherFactory matcherFactory) throws IOException, DicomException, J2cProtocolException {
        super(seriesHeader, matcherFactory);
        this.loader = loader;
    }

    @Override
    public synchronized ImageSeries createDataset(DirectoryLock directoryLock, int index) {
        final DicomSeriesDataSource dataset = new DicomSeriesDataSource(directoryLock, index, this);
        // Each call registers a listener of its own, so the tracker keeps a reference to every
        // dataset created here. The dataset variable is final so that the anonymous listener can
        // capture it.
        this.loader.addCompletionListener(new LoadCompletionListener() {
            @Override
            public void onCompleted(boolean result) {
                ((ImageSeries) dataset).setEnabled(result);
            }
        });
        return dataset;
    }
}
