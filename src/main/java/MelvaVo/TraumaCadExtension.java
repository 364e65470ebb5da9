/*
 * Supplies the TraumaCad details to the generic external web viewer launch: display name, icon
 * file, URI path and query parameters. A fixed newcase=1 parameter comes from getExtraParameters.
 * At launch, customizeUri adds userid from the viewer context's username and studyuid from the
 * series' study.
 */
package MelvaVo;

import HttpUtilities.UriBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** TraumaCad launcher component. */
public class TraumaCadExtension extends ExternalWebViewerAction {

    private static final String ICON_NAME = "traumacad-27.png";

    private static final String APP_NAME = "TraumaCad";
    private static final String URI_PATH = "/traumacadserver/Main/index_flash.aspx";

    private static final String NEWCASE_PARAM  = "newcase";
    private static final String STUDY_UID_PARAM = "studyuid";
    private static final String USER_ID_PARAM = "userid";

    /** These extra parameters force TraumaCad to load a new case */
    private static final List EXTRA_PARAMETERS;

    static {
        // Built once in the static initializer and shared by every instance of this action.
        EXTRA_PARAMETERS = new ArrayList();
        
        // The parameter is an anonymous object exposing getName and getValue, holding the name
        // "newcase" and the value "1".
        Object    newCase = new Object () {
            private final String name;
            private final String value;
            {
                name = NEWCASE_PARAM;
                value = "1";
            }

            public String getName()  { return name;  }
            public String getValue() { return value; }
        };
        EXTRA_PARAMETERS.add (newCase);
    }
    
    /** Instantiates this object with a reference to the launching TraumaCadLauncher and a reference
     * to the Viewer.
     */
    public TraumaCadExtension(TraumaCadLauncher master, Viewer viewer) {
        super(master, viewer);
    }

    @Override
    public String getName() {
        return APP_NAME;
    }

    @Override
    public String getIconName() {
        return ICON_NAME;
    }

    @Override
    public List getExtraParameters() {
        // Returns a read-only view, so callers cannot add to or remove from the shared static
        // list.
        return Collections.unmodifiableList(EXTRA_PARAMETERS);
    }

    @Override
    public void customizeUri(ImageSeries context, UriBuilder builder) {
        // Both values are read at launch time from the current viewer and series, so they follow
        // whatever user and study are active then.
        builder.addParameter(USER_ID_PARAM, getViewer().getContext().getUsername());
        builder.addParameter(STUDY_UID_PARAM, context.getDataset().getStudy().getStudyUid());
    }

    @Override
    public String getUriPath() {
        return URI_PATH;
    }
}
