/*
 * Builds the image state for a series while the viewer is connecting. It turns the on-disk image
 * ids into mammography image keys and presentation states, installs them as the loader's state
 * store, announces the load and selects every image that has a state. Each key carries a modality,
 * a cine or default display mode and, for MG or XRAY series, a mammography view. Dataset and image
 * requests are refused in this state by throwing.
 */
package MelvaVo;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.syrobex.datamodels.dicom.mammography.MammographyView;
import com.syrobex.lib.dicomtools.ImageDicomValueAccessor;
import com.syrobex.lib.dicomtools.Modality;
import com.syrobex.lib.dicomtools.SeriesSplittingPolicy;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.ImagingDicomUtils;
import com.syrobex.lib.imaging.series.PersistentImageId;
import com.syrobex.lib.imaging.series.SeriesHeader;
import com.syrobex.lib.waveletclient.imagesource.SeriesImageSource;
import com.syrobex.tools.lib.concurrent.BoundedExecutor;

public class ConnectingSeriesLoader extends AbstractSeriesLoader {
    private static final String CONNECTING_NAME = "Connecting";

    public ConnectingSeriesLoader(StateMachine stateController, ProtocolCallback protocol, EventThreadInvoker eventThreadInvoker,
                                  SessionSeries seriesType, SeriesSplittingPolicy splittingPolicy,
                                  ToolListener toolListener, ConnectionParamsProvider connectionParamsProvider, BoundedExecutor executor) {
        // Passes an empty list as the third argument to the base loader; every other argument is
        // handed through unchanged.
        super(stateController, protocol, ImmutableList.of(), eventThreadInvoker, seriesType, splittingPolicy, toolListener, connectionParamsProvider, executor);
    }

    @Override
    public void loadSeries(final SeriesHeader loaded, final ImmutableMap diskMap, final ImmutableMap imageMap, final SeriesImageSource imageSource) {
        // The key list has one entry per disk image in the set's order, with EMPTY placeholders,
        // while the state map keeps only images whose id the header resolves, so the two can
        // differ in size.
        final ImmutableList<MammographyImageKey> imageKeys = createImageInfoList(loaded, diskMap.keySet(), imageMap);
        final ImmutableMap stateMap = createImageInfoMap(loaded, diskMap.keySet(), imageMap);

        final ImageStateStore states = getStateStoreFactory().createStateStore(imageKeys, loaded, diskMap, imageMap, stateMap, imageSource, false);

        // The store is installed before listeners hear of the load, so a listener reading it sees
        // the new store; selecting every key that has a state comes last.
        setStateStore(states);
        getLoadListener().seriesLoaded();
        states.setSelectedKeys(stateMap.keySet());
    }

    @Override
    public String getStateName() {
        return CONNECTING_NAME;
    }


    @Override
    public void rejectDatasetRequest(final ImmutableSet set) {
        // Any dataset or image request in this state is treated as a caller error.
        throw new IllegalStateException("Unexpected request while connecting...");
    }

    @Override
    public void rejectImageRequest(final ImageKey imageKey, final int i) {
        throw new IllegalStateException("Unexpected request while connecting...");
    }


    private static ImmutableList<MammographyImageKey> createImageInfoList(final SeriesHeader seriesHeader, final ImmutableSet<PersistentImageId> diskImages, final ImmutableMap imageMap) {
        final ImmutableList.Builder<MammographyImageKey> imageInfoList = ImmutableList.builder();
        for (final PersistentImageId persistentImageId : diskImages) {
            final ImageId imageId = seriesHeader.findImageId(persistentImageId);
            // An id the header cannot resolve still takes a slot, filled with
            // MammographyImageKey.EMPTY, which keeps positions aligned with the disk id set.
            if (imageId == null) {
                imageInfoList.add(MammographyImageKey.EMPTY);
            }
            else {
                final ImageDicomValueAccessor metadata = seriesHeader.getValueAccessor(imageId);
                final ImageKey imageKey = ImageKey.fromPersistentImageId(persistentImageId);
                // The header list is looked up by the resolved ImageId, not by the persistent id,
                // and is null when imageMap has no entry for it.
                imageInfoList.add(createImageInfo(imageKey, seriesHeader, (ImmutableList) imageMap.get(imageId), metadata));
            }
        }

        return imageInfoList.build();
    }


    public static MammographyImageKey createImageInfo(final ImageKey imageKey, final SeriesHeader seriesHeader, final ImmutableList headers, final ImageDicomValueAccessor metadata) {
        MammographyImageKey.Builder builder = new MammographyImageKey.Builder(imageKey);
        builder.setModality(readModality(metadata));
        builder.setDisplayMode(resolveDisplayType(metadata));
        builder.setMammographyView(findMammographyView(seriesHeader, headers));
        return builder.build();
    }


    private static Modality readModality(final ImageDicomValueAccessor metadata) {
        // Reads the element as a string with null as the default and maps it through
        // Modality.getInstance, so how an absent value maps depends on that method.
        final String rawModality = metadata.getElementValueString(0x0051, null);  // TODO: [Refactor] Magic number !!!
        return Modality.getInstance(rawModality);
    }


    private static ImageDisplayMode resolveDisplayType(final ImageDicomValueAccessor metadata) {
        if (ImagingDicomUtils.isCine(metadata)) {
            return ImageDisplayMode.CINE_LOOP;
        }
        else {
            return ImageDisplayMode.DEFAULT;
        }
    }


    private static MammographyView findMammographyView(final SeriesHeader info, final ImmutableList headers) {
        final Modality seriesModality = Modality.getInstance(info.getSeriesModality());
        final NameFormatter modalityGroup = ModalityRegistry.forModality(seriesModality);
        // Only series whose modality falls in the MG or XRAY name group get a view; for any other
        // group the key's view is null.
        if (!ImmutableSet.of(NameFormatter.MG, NameFormatter.XRAY).contains(modalityGroup)) {
            return null;
        }

        final ViewContext seriesInfo = new ViewContext(info, headers);
        return MammographyUtil.getMammographyView(seriesInfo);
    }


    private static ImmutableMap createImageInfoMap(final SeriesHeader seriesHeader, final ImmutableSet<PersistentImageId> diskImages, final ImmutableMap imageMap) {
        final ImmutableMap.Builder imageInfoMap = ImmutableMap.builder();
        for (final PersistentImageId persistentImageId : diskImages) {
            final ImageId imageId = seriesHeader.findImageId(persistentImageId);

            if (imageId == null) {
                // Unresolved ids get no presentation state and so are never selected by
                // loadSeries.
                continue;
            }

            final ImmutableList headers = (ImmutableList) imageMap.get(imageId);
            imageInfoMap.put(ImageKey.fromPersistentImageId(persistentImageId), createPresentationState(headers));
        }

        return imageInfoMap.build();
    }


    @Override
    public ImmutableMap getExtraData() {
        // The connecting state contributes no extra data.
        return ImmutableMap.of();
    }
}
