/*
 * Adds three query parameters to a URI for an image series: a fixed module name, the inherited
 * studyAccession field, and the accession number from the series header.
 */
package MelvaVo;

import HttpUtilities.UriBuilder;

public class QiVueUriBuilder extends ModelExtension {
    public QiVueUriBuilder(UserSession modelNode, Viewer viewerContext) {
        super(modelNode, viewerContext);
    }

    @Override
    public void appendParameters(ImageSeries imageContext, UriBuilder uriBuilder) {
        uriBuilder.addParameter("module", "qiVue");
        uriBuilder.addParameter("username", this.studyAccession);
        uriBuilder.addParameter("accession", imageContext.getDataset().getSeriesHeader().getStudyAccessionNumber());
    }
}
