/*
 * Base for volume loading strategies, keyed by a source instance UID together with the connection
 * parameters. Subclasses supply createVolume, and the base caches its result. Cancellation sets a
 * flag and forwards to any load operation registered under the key. The base also decides whether
 * a reload is needed and assembles VolumeLoadingParameters from the source's reslice range.
 */
package MelvaVo;

import com.syrobex.volumerendering.lib.client.ConnectionParameters;
import com.syrobex.volumerendering.lib.client.VolumeLoadOperation;
import com.syrobex.volumerendering.lib.client.VolumeLoadOperationKey;
import com.syrobex.volumerendering.lib.client.VolumeLoadingStrategy;
import com.syrobex.volumerendering.service.protocol.VolumeLoadingParameters;

public abstract class VolumeLoadingStrategyBase implements VolumeLoadingStrategy {
    public static String VERSION_STRING = "MelvaVo version " + ProductInfo.getDisplayVersion();

    public final FoviaSourceDataset sourceInstance;
    private final VolumeLoadOperationKey operationKey;

    private final String protocolName;
    private final String sessionId;

    /**
     * Volatile, so a cancel from one thread is seen by isCancelled on another.
     */
    private volatile boolean cancelled = false;

    public ViewTransformState cachedVolume = null;

    public VolumeLoadingStrategyBase(String protocolName, ConnectionParameters connectionParams,
            FoviaSourceDataset sourceInstance) {
        this.protocolName = protocolName;
        this.sessionId = connectionParams.getSessionId();
        this.sourceInstance = sourceInstance;
        this.operationKey = new VolumeLoadOperationKey(sourceInstance.getInstanceUid(), connectionParams);
    }

    @Override
    public VolumeLoadOperationKey getVolumeLoadOperationKey() {
        return operationKey;
    }

    @Override
    public void cancel() {
        cancelled = true;

        // The flag is set regardless, but the cancel is forwarded only when an operation is
        // currently registered under this key.
        VolumeLoadOperation operationObject = VolumeLoadOperation.get(operationKey);
        if (null != operationObject) {
            operationObject.cancel();
        }
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    public ViewTransformState getOrLoadVolume() {
        // Lazy creation; a null result from createVolume leaves the cache empty, so the next call
        // tries again.
        if (cachedVolume == null) {
            cachedVolume = createVolume();
        }

        return cachedVolume;
    }

    public abstract ViewTransformState createVolume();

    @Override
    public boolean needsVolumeReload() {
        // Rebuilds the cached volume on every call, replacing whatever getOrLoadVolume had stored.
        cachedVolume = createVolume();

        ViewTransformState loadedVolume = sourceInstance.getLoadingStrategy();
        // A reload is needed if either state is missing or the pan Y values differ; for example,
        // 0.0 against 2.5 returns true, and equal values with both states present return false.
        return (cachedVolume == null) || (loadedVolume == null) || (cachedVolume.getPanY() != loadedVolume.getPanY());
    }

    public final VolumeLoadingParameters buildLoadingParameters(String referenceInstanceUid, String referenceTransformUid,
            double sharpeningFactor) {
        ReslicePlan sourceRange = sourceInstance.getSourceRange();
        // The first and last SOP UIDs and the reference UID come from the source range;
        // VERSION_STRING and the session id identify the client, and the final argument is passed
        // as null.
        return new VolumeLoadingParameters(referenceInstanceUid, referenceTransformUid, sourceRange.getReferenceUid(),
                sourceRange.getFirstSopUid(), sourceRange.getLastSopUid(), sourceInstance.getPixelValueShift(),
                sharpeningFactor, sourceInstance.getDicomVolumeBounds(), VERSION_STRING, protocolName, sessionId, null);
    }
}
