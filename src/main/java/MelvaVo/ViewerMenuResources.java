/*
 * Menu labels for viewing or adding selected studies and series, plus small icons shared by those
 * menus.
 */
package MelvaVo;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class ViewerMenuResources
{

    public static final String STUDY_MENU_LABEL = "Study menu";
    public static final String SERIES_MENU_LABEL = "Series menu";

    public static final String VIEW_STUDIES_LABEL = "View selected studies";

    public static final String VIEW_STUDIES_NEW_WINDOW_LABEL = "View selected studies in new window";

    public static final String ADD_STUDIES_LABEL = "Add selected studies";

    public static final String VIEW_SERIES_LABEL = "View selected series";

    public static final String VIEW_SERIES_NEW_WINDOW_LABEL = "View selected series in new window";

    public static final String ADD_SERIES_LABEL = "Add selected series";

    /**
     * These icons load and scale to 16 by 16 during class initialization, so the first access to
     * this class triggers the three loads.
     */
    public static final Icon nullIcon = PatientSearchIconLoader.loadScaledIcon("null.png", 16, 16);
    public static final ImageIcon patientIcon = PatientSearchIconLoader.loadScaledIcon("patient.gif", 16, 16);
    public static final ImageIcon viewIcon = PatientSearchIconLoader.loadScaledIcon("view.png", 16, 16);

}
