package MelvaVo;

import DataStructures.CollectionUtilities;

import GuiUtilities.Icon.ScaledImageIcon;
import GuiUtilities.Util.MinimalJMenuAdaptor;
import GuiUtilities.Util.MinimalMenuInterface;
import GuiUtilities.Util.WrappingMenu;

import StringUtilities.StringCheck;

import com.syrobex.lib.dicomtools.DicomTagFormatterUtilities;
import com.syrobex.lib.rendering.util.RenderingUtils;
import com.syrobex.tools.lib.PredicateUtils;
import com.syrobex.worklist.integration.CandidatePatientIdManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.UIManager;

import org.apache.commons.collections.Predicate;
import org.apache.commons.collections.Transformer;
import org.apache.commons.lang.WordUtils;

/**
 * Creates a list of patient names which behave like the thumbnail list
 * component.
 */
public class PatientMenuBuilder extends DatasetMenuBuilder {

    /**
     * Extra pixels added to the preferred width of a study entry that shows confidence text, so
     * the right-aligned label has room.
     */
    private static final int TITLE_WIDTH = 55;

    /**
     * True when no callback was given. In that case each study becomes a submenu listing its
     * series; otherwise each study is one selectable item that hands the study to the callback.
     */
    private final boolean noSubmenus;

    /**
     * When true, affinity checks are skipped and no study entry is disabled or given an affinity
     * listener.
     */
    private boolean viewportLocked = false;

    /**
     * True while addMenuItemsWithViewportLock is populating with an explicit lock value.
     */
    private boolean explicitViewportLock = false;

    private final SeriesSelectionListener seriesCallback;

    private PatientMenuBuilder(SeriesSelectionListener callback, Predicate seriesPredicate) {
        super(seriesPredicate);
        noSubmenus = callback == null;
        seriesCallback = callback;
    }

    /**
     * Creates a builder instance for the default behavior populating the PATIENT menu in the
     * viewer.
     */
    public static PatientMenuBuilder newDefault() {
        // A null callback selects the series-submenu layout.
        return new PatientMenuBuilder(null, PredicateUtils.TRUE);
    }

    /**
     * Creates a builder instance that filters the populated series data based on the specified
     * predicate.
     */
    public static PatientMenuBuilder newFiltered(Predicate seriesPredicate) {
        return new PatientMenuBuilder(null, seriesPredicate);
    }

    /**
     * Creates a new patient menu that accepts a custom callback to implement the behavior when a
     * series is selected.
     *
     * @param callback the custom callback to be invoked when any series menu item is selected.
     */
    public static PatientMenuBuilder newWithCallback(SeriesSelectionListener callback) {
        // A non-null callback selects the one-item-per-study layout.
        return new PatientMenuBuilder(callback, PredicateUtils.TRUE);
    }


    /**
     * Builds a PATIENT menu suitable for display in a viewer's menu bar.
     *
     * @param v the associated viewer.
     * @return a populated PATIENT menu.
     */
    @Override
    public JMenu createMenu(final Viewer v) {
        return new BuilderMenu(
                v, this, Messages.localize("PatientMenuBuilder.Patient.Menu.Label"), 80);
    }

    /**
     * Adds menu items to the supplied menu interface.
     *
     * @param v the associated viewer.
     * @param view the menu interface to populate.
     */
    @Override
    public void populateMenu(final Viewer v, final MinimalMenuInterface view) {

        List<SeriesSetPatient> patients = v.getModel().getPatients();
        List<SessionStudy> studies = v.getModel().getStudies();
        // Only studies that pass the prior filter are grouped, so patients whose studies are all
        // filtered out are dropped below.
        studies = RelevantPriorUtil.filterByPriorStudy(studies, v.getLoadManager().getRelevantPriorManager());
        // Unless an explicit lock value was given, recomputed on every populate, as the inverse of
        // the controller's locking flag.
        if (!this.explicitViewportLock) {
            this.viewportLocked =
                    !(ViewportAffinityPlugin.getAffinity(v).isViewportLockingEnabled());
        }
        List<ImageSeries> series = v.getModel().getSeriesList();

        // The placeholder is shown only when the patient list itself is empty.
        if (patients.isEmpty()) {
            JMenuItem noPatient = new JMenuItem(
                    Messages.localize("PatientMenuBuilder.NoSeriesLoaded.MenuItem.Label"));
            view.add(noPatient);
            return;
        }

        // Maps each patient id to its studies and each study UID to its series. A study with no
        // series in the data model gets no entry in studySeries.
        Map<String, List<SessionStudy>> patientStudies =
                CollectionUtilities.groupRelated(studies, RelevantPriorUtil.patientIdTransformer(v));
        final Map<String, List<SessionSeries>> studySeries =
                CollectionUtilities.groupRelated(series, seriesUidTransformer);

        List<SeriesSetPatient> patientList = new ArrayList<>();

        // Patients left without studies are skipped. If every patient is skipped, the menu is left
        // with no entries at all, not even the placeholder.
        for (SeriesSetPatient p : patients) {
            if (patientStudies.get(p.getPatientId()) == null) {
                continue;
            }

            patientList.add(p);
        }

        addPatientMenus(v, seriesCallback, view, patientList, patientStudies, studySeries);
    }

    /**
     * Add menu items without regard to the global Viewport locking state.
     * @param v current viewer.
     * @param view to populate
     * @param viewportLocked ditto.
     */
    public void addMenuItemsWithViewportLock(
            final Viewer v,
            final MinimalMenuInterface view,
            final boolean viewportLocked) {

        this.viewportLocked = viewportLocked;
        this.explicitViewportLock = true;
        try {
            populateMenu(v, view);
        } finally {
            this.explicitViewportLock = false;
        }

    }

    /**
     * Builds and populates the patient section of the menu.
     *
     * @param v the associated viewer.
     * @param callback the custom callback to be invoked when any series menu item is selected,
     *            null to use the default show behavior.
     * @param view the menu interface to populate.
     * @param patients the list of patients to include in the menu.
     * @param patientStudies the collection of studies available.
     * @param studySeries the collection of series by study ID.
     */
    private void addPatientMenus(
            final Viewer v,
            final SeriesSelectionListener callback,
            final MinimalMenuInterface view,
            final List<SeriesSetPatient> patients,
            final Map<String, List<SessionStudy>> patientStudies,
            final Map<String, List<SessionSeries>> studySeries) {

        // Sorts in place and requires SeriesSetPatient to be Comparable. The list is built fresh in
        // populateMenu, so the data model's list keeps its order.
        Collections.sort(patients);

        // With exactly one patient, studies go straight into the view with no patient-level
        // submenu.
        if (patients.size() == 1) {
            SeriesSetPatient p = patients.get(0);
            List<SessionStudy> studies = patientStudies.get(p.getPatientId());
            addSeriesMenus(v, callback, view, p.getPatientId(), studies, studySeries);
            return;
        }

        for (SeriesSetPatient p : patients) {
            String patientName = DicomTagFormatterUtilities.formatPatientName(p.getPatientName());
            WrappingMenu patientMenu = new WrappingMenu(patientName);
            patientMenu.setIcon(IconLoader.getIcon("patient.png"));
            addSeriesMenus(
                    v,
                    callback,
                    new MinimalJMenuAdaptor(patientMenu),
                    p.getPatientId(),
                    patientStudies.get(p.getPatientId()),
                    studySeries);
            view.add(patientMenu);
        }
    }

    /**
     * Returns "" for the current patient or when no confidence is known; the blank string later
     * selects the plain entry type. Otherwise the value has no decimals, e.g. 87.6 gives "88%".
     */
    private static String getConfidenceText(
            final String patientId,
            final Viewer v) {

        CandidatePatientIdManager candidateManager =
                v.getLoadManager().getRelevantPriorManager().getCandidatePatientIdManager();
        String currentPatientId = candidateManager.getCurrentPatientId();

        if (patientId.equals(currentPatientId)) {
            return "";
        }

        Double confidence = candidateManager.getPatientConfidenceLevel(patientId);

        if (confidence == null) {
            return "";
        }

        DecimalFormat format = new DecimalFormat("###");

        return format.format(confidence) + "%";
    }

    /**
     * Adds all series menus or menu items for the specified list of studies.
     *
     * @param v the associated viewer.
     * @param callback the custom callback to be invoked when any series menu item is selected,
     *            null to use the default show behavior.
     * @param view the menu interface to populate.
     * @param patientId ID of the patient the studies belong to.
     * @param studies list of studies to include.
     * @param studySeries map of study UID Strings to series lists.
     */
    private void addSeriesMenus(
            final Viewer v,
            final SeriesSelectionListener callback,
            final MinimalMenuInterface view,
            final String patientId,
            final List<SessionStudy> studies,
            final Map<String, List<SessionSeries>> studySeries) {

        DateTextFormatter df = v.getDisplaySettings().getDateFormatter();
        List<SessionStudy> studyList = CollectionUtilities.<SessionStudy>sort(studies);

        for (SessionStudy study : studyList) {
            addSeriesEntry(v, callback, view, patientId, studySeries, study, df);
        }
    }

    private void addSeriesEntry(
            final Viewer v,
            final SeriesSelectionListener callback,
            final MinimalMenuInterface view,
            final String patientId,
            final Map<String, List<SessionSeries>> studySeries,
            final SessionStudy study,
            final DateTextFormatter df) {

        String menuTitle = buildSeriesLabel(v, df, study);

        ImageIcon icon = getSeriesIcon(v, study);
        ImageSeries activeSeries = v.getSelectedFilmBox().getSeries();

        // In this layout every study must have a series list in studySeries. A study without one
        // throws instead of showing an empty submenu.
        if (noSubmenus) {

            List<SessionSeries> series = studySeries.get(study.getStudyUid());

            if (series == null) {
                throw new IllegalStateException("associated series list is null!");
            }

            List<SessionSeries> sortedseries = CollectionUtilities.<SessionSeries>sort(series);

            // Confidence is looked up for the study's own patient, taken from study.getListener().
            JMenu studyMenu = createStudyMenu(
                    v, sortedseries, menuTitle, getConfidenceText(study.getListener().getPatientId(), v), icon);

            // A blocked entry starts disabled. The listener stored as a client property keeps it
            // reachable from the menu and re-enables it when the primary affinity changes.
            if (isAffinityBlocked(v, activeSeries, study.getStudyUid())) {

                studyMenu.setEnabled(false);
                if (!this.viewportLocked) {

                    ViewportAffinityMenuListener listener = new ViewportAffinityMenuListener(studyMenu);
                    studyMenu.putClientProperty("ViewportAffinityListener", listener);
                    ViewportAffinityController controller = ViewportAffinityPlugin.getAffinity(v);
                    controller.addViewportAffinityListener(listener);
                }
            }

            view.add(studyMenu);

        } else {


            ActionMenuItem studyItem = createStudyItem(
                    callback, study, menuTitle, getConfidenceText(study.getListener().getPatientId(), v), icon);

            if (isAffinityBlocked(v, activeSeries, study.getStudyUid())) {
                studyItem.setEnabled(false);
                if (!this.viewportLocked) {
                    ViewportAffinityMenuListener listener = new ViewportAffinityMenuListener(studyItem);
                    studyItem.putClientProperty("ViewportAffinityListener", listener);
                    ViewportAffinityController controller = ViewportAffinityPlugin.getAffinity(v);
                    controller.addViewportAffinityListener(listener);
                }
            }


            view.add(studyItem);
        }
    }

    /**
     * Returns true only when locking is not in effect and the controller rejects this study for
     * the active series.
     */
    private boolean isAffinityBlocked(final Viewer v, final ImageSeries series,
            final String studyUid) {

        ViewportAffinityController controller = ViewportAffinityPlugin.getAffinity(v);

        if (this.viewportLocked) {
            return false;
        }

        return controller.verifyViewportAffinity(studyUid, series, false) ? false : true;
    }

    private ImageIcon getSeriesIcon(
            final Viewer v,
            final SessionStudy study) {
        //
        // Determine which icons apply to the study.
        //
        boolean isOnActivePage = false;
        ViewingArea va = v.getImageLayout();

        if (va != null) {
            isOnActivePage = va.containsStudy(study);
        }

        // Taken from the viewer (the session's primary viewing frame) rather than the study, so it
        // is the same for every entry in the menu.
        final boolean isActiveStudy = v.getContext().getWorkflowRecord().getPrimaryFrame() == v;

        Color color = ColorRules.forContext(v).getColor(new SimpleOrderId(study));

        return new ScaledImageIcon(
                getColoredStatusIcon(isActiveStudy, isOnActivePage, study.isComplete(), color), 18);
    }

    /**
     * Returns a formatted String from the specified study properties to display as the series menu
     * title.
     *
     * @param v the associated viewer.
     * @param df the date formatter to use.
     * @param study the study to build the label from.
     */
    private static String buildSeriesLabel(
            final Viewer v,
            final DateTextFormatter df,
            final SessionStudy study) {

        final StringBuilder b = new StringBuilder();

        if (study.getStudyDate() != null) {
            b.append(df.formatShort(study.getStudyDate())).append(" : ");
        }

        String modalities = NameFormatter.joinNames(study.getModalities());

        if (modalities.length() > 0) {
            b.append(modalities).append(" : ");
        }

        b.append(WordUtils.capitalize(study.getDescription().toLowerCase()));

        return b.toString();
    }

    /**
     * Without confidence text this is a plain WrappingMenu. With it, the subclass paints the text
     * right-aligned, brightens the background and widens the preferred size by TITLE_WIDTH.
     */
    private JMenu createStudyMenu(
            final Viewer v,
            final List<SessionSeries> series,
            final String menuTitle,
            final String confidenceText,
            final Icon icon) {

        final JMenu studyMenu;

        if (StringCheck.isStringBlank(confidenceText)) {
            studyMenu = new WrappingMenu(menuTitle);
        } else {
            studyMenu = new WrappingMenu(menuTitle) {

                private final String label = confidenceText;

                private final int labelWidth = TITLE_WIDTH;

                @Override
                public void paint(final Graphics g) {
                    super.paint(g);
                    paintLabel(g, this, label);
                }

                @Override
                public Color getBackground() {
                    return brightenColor(super.getBackground());
                }

                @Override
                public Dimension getPreferredSize() {
                    return widenDimension(super.getPreferredSize(), labelWidth);
                }
            };
        }

        studyMenu.setIcon(icon);

        // Series items are added after the icon is set, onto the menu that is returned.
        addMenuItems(v, studyMenu, series);
        return studyMenu;
    }

    /**
     * Same split as createStudyMenu, but for single items.
     */
    private ActionMenuItem createStudyItem(
            final SeriesSelectionListener callback,
            final SessionStudy study,
            final String menuTitle,
            final String confidenceText,
            final ImageIcon icon) {

        ActionMenuItem studyItem;

        if (StringCheck.isStringBlank(confidenceText)) {

            studyItem = new ActionMenuItem(
                    "SELECT-THUMBNAIL-STUDY",
                    menuTitle,
                    icon,
                    0,
                    new ThumbnailStudySelectAction(callback, study));
        } else {

            studyItem = new TitledStudyMenuItem(
                confidenceText,
                TITLE_WIDTH,
                "SELECT-THUMBNAIL-STUDY",
                menuTitle,
                icon,
                0,
                new ThumbnailStudySelectAction(callback, study));
        }

        return studyItem;
    }

    /**
     * Keys each series by the UID of its study, so that studySeries can be read with
     * SessionStudy.getStudyUid().
     */
    private static final Transformer seriesUidTransformer = new Transformer() {

        @Override
        public Object transform(final Object seriesInstance) {
            return ((SessionSeries) seriesInstance).getStudy().getStudyUid();
        }
    };

    /**
     * Changes the given Dimension in place and returns that same object.
     */
    private static Dimension widen(final Dimension d, final int width) {
        d.width += width;
        return d;
    }

    /**
     * A null background stays null instead of throwing.
     */
    private static Color brighten(final Color original) {
        if (original == null) {
            return null;
        }

        return original.brighter();
    }

    /**
     * Standalone window showing four labelled WrappingMenus, to check label placement against
     * titles of different lengths.
     */
    public static void main(String[] args) {


        javax.swing.JFrame frame = new javax.swing.JFrame("Frame ");

        frame.setSize(400, 400);

        javax.swing.JMenuBar menuBar = new javax.swing.JMenuBar();
        javax.swing.JMenu menu = new javax.swing.JMenu("Menu");
        menuBar.add(menu);

        frame.setJMenuBar(menuBar);

        menu.add(new WrappingMenu("word word") {
            private final String label = "boo";

            private final int labelWidth = 50;

            @Override
            public void paint(final java.awt.Graphics g) {
                super.paint(g);
                paintLabel(g, this, label);
            }

            @Override
            public java.awt.Color getBackground() {
                return brightenColor(super.getBackground());
            }

            @Override
            public java.awt.Dimension getPreferredSize() {
                return widenDimension(super.getPreferredSize(), labelWidth);
            }
        });

        menu.add(new WrappingMenu("word word dfgf") {
            private final String label = "boo";

            private final int labelWidth = 50;

            @Override
            public void paint(final java.awt.Graphics g) {
                super.paint(g);
                paintLabel(g, this, label);
            }

            @Override
            public java.awt.Color getBackground() {
                return brightenColor(super.getBackground());
            }

            @Override
            public java.awt.Dimension getPreferredSize() {
                return widenDimension(super.getPreferredSize(), labelWidth);
            }
        });

        menu.add(new WrappingMenu("word") {
            private final String label = "bosso";

            private final int labelWidth = 50;

            @Override
            public void paint(final java.awt.Graphics g) {
                super.paint(g);
                paintLabel(g, this, label);
            }

            @Override
            public java.awt.Color getBackground() {
                return brightenColor(super.getBackground());
            }

            @Override
            public java.awt.Dimension getPreferredSize() {
                return widenDimension(super.getPreferredSize(), labelWidth);
            }
        });

        menu.add(new WrappingMenu("word word dfgdfgdf f") {
            private final String label = "boo";

            private final int labelWidth = 50;

            @Override
            public void paint(final java.awt.Graphics g) {
                super.paint(g);
                paintLabel(g, this, label);
            }

            @Override
            public java.awt.Color getBackground() {
                return brightenColor(super.getBackground());
            }

            @Override
            public java.awt.Dimension getPreferredSize() {
                return widenDimension(super.getPreferredSize(), labelWidth);
            }
        });

        frame.setVisible(true);
    }

    /**
     * Shared with TitledStudyMenuItem, so menus and items draw the label the same way.
     */
    public static void paintLabel(
            final Graphics g,
            final JMenuItem menuItem,
            final String tiled) {
        drawRightAlignedText(g, menuItem, tiled);
    }

    public static Color brightenColor(final Color original) {
        return brighten(original);
    }

    public static Dimension widenDimension(final Dimension d, final int width) {
        return widen(d, width);
    }

    /**
     * The look and feel must supply "Menu.arrowIcon"; a null icon throws on getIconWidth.
     */
    private static void drawRightAlignedText(
            final Graphics g,
            final JMenuItem menuItem,
            final String tiled) {

        final Insets insets = menuItem.getInsets();
        final Graphics2D graphics = (Graphics2D) g;
        RenderingUtils.setTextAntialiasing(graphics, true);

        final Icon icon = UIManager.getIcon("Menu.arrowIcon");
        int iconWidth = icon.getIconWidth();

        int stringWidth = graphics.getFontMetrics().stringWidth(tiled);

        // Leaves room for the submenu arrow and two icon-text gaps. For example, width 300, arrow
        // 8, gap 4, text 30 and right inset 2 give x = 300 - 8 - 8 - 30 - 2 = 252.
        final int x =
                menuItem.getWidth()
                        - iconWidth
                        - 2
                        * menuItem.getIconTextGap()
                        - stringWidth
                        - menuItem.getInsets().right;
        // Baseline is one font height below the top inset, minus one pixel; height 16 and top
        // inset 2 give y = 17.
        final int y =
                graphics.getFontMetrics().getHeight() + (insets.top - 1);

        graphics.drawString(tiled, x, y);
        // Sets antialiasing off rather than restoring the setting that was in place before.
        RenderingUtils.setTextAntialiasing(graphics, false);
    }
}
