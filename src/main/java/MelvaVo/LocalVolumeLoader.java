/*
 * Loads a volume on this machine. Loading is always allowed, and the loading parameters name
 * localhost and the session id of the volume location.
 */
package MelvaVo;

import com.syrobex.volumerendering.lib.client.ConnectionParameters;
import com.syrobex.volumerendering.service.protocol.VolumeLoadingParameters;

public class LocalVolumeLoader extends VolumeLoadingStrategyBase {
    private boolean firstLoad = true;

    public LocalVolumeLoader(String remoteMode, ConnectionParameters connectionParameters, FoviaSourceDataset imageSourceInstance) {
        super(remoteMode, connectionParameters, imageSourceInstance);
    }

    @Override
    public boolean canBeLoaded() {
        return true;
    }

    @Override
    public ViewTransformState createVolume() {
        SeriesQualityVisitor builder = SeriesQualityVisitor.createFor(sourceInstance.getSourceSeries(), sourceInstance.getSourceImageIds(), firstLoad);
        // The first builder that has lossy stats clears firstLoad and sets the source's reload
        // pending when the data is lossy; later calls skip that step. Without lossy stats the
        // result is null.
        if (builder.hasLossyStats()) {
            if (firstLoad) {
                firstLoad = false;
                sourceInstance.setReloadPending(builder.isLossy());
            }
            builder.getAdjustedRatio();
            return builder.getQualityStats();
        }
        return null;
    }

    @Override
    public VolumeLoadingParameters getVolumeLoadingParameters() {
        return buildLoadingParameters("localhost", getVolumeLoadOperationKey().getVolumeLocation().getSessionId(), 1.0);
    }

}
