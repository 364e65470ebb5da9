/*
 * Gives an external web viewer action its name, icon, URI path and query parameters. customizeUri
 * adds the study, series and image instance identifiers plus a fixed app value. The image instance
 * identifier is taken from the image currently shown in the viewer's selected image view, so the
 * opened page can point at that image.
 */
package MelvaVo;

import HttpUtilities.UriBuilder;

import com.syrobex.lib.imaging.ImageId;

/**
 * Action that opens the current image in ResolutionMD.
 */
public class ResolutionMdAction extends ExternalWebViewerAction {

    private static final String iconName = "resolutionMD.png";
    private static final String linkName = "ResolutionMD";

    private static final String viewKey = "view";
    private static final String studyUidKey = "studyUID";
    private static final String seriesUidKey = "seriesUID";
    private static final String sopInstanceUidKey = "sopInstanceUID";
    private static final String appKey = "app";
    private static final String clinicalReviewApp = "clinicalreview";
    private static final String acquirePath = "/acquire";

    public ResolutionMdAction(ResolutionLauncher extensionLauncher, Viewer viewerContext) {
        super(extensionLauncher, viewerContext);
    }

    @Override
    public String getName() {
        return linkName;
    }

    @Override
    public String getIconName() {
        return iconName;
    }

    @Override
    public void customizeUri(ImageSeries imageSeries, UriBuilder uriBuilder) {
        // The study and series ids come from imageSeries, while the instance id is read from the
        // viewer's selected image view and not from imageSeries.
        uriBuilder.addParameter(studyUidKey, imageSeries.getDataset().getStudy().getStudyUid());
        uriBuilder.addParameter(seriesUidKey, imageSeries.getDataset().getSeriesUid());
        uriBuilder.addParameter(sopInstanceUidKey, getSopInstanceUid());
        uriBuilder.addParameter(appKey, clinicalReviewApp);
    }

    private String getSopInstanceUid() {
        // Maps the selected view's current image id to its instance UID through that view's own
        // series header.
        ImageId sopInstanceUid = getViewer().getSelectedImageView().getCurrentImageId();
        return getViewer().getSelectedImageView().getDataset().getSeriesHeader().getImageSopInstanceUid(sopInstanceUid);
    }

    @Override
    public String getUriPath() {
        return acquirePath;
    }
}
