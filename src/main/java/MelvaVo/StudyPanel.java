/*
 * Builds the Swing panels for one session study: an info strip with a drag handle and optional
 * warning and load buttons, a header with a minimize button, title and drag handle, and an
 * optional details panel of patient fields. The constructor creates the labels and buttons,
 * registers a StudyEvent listener on the viewer context, and then builds the panels. When a
 * StudyEvent names one of this study's series, the label texts are rewritten in place. Each
 * patient field is bolded when it differs from the viewer's selected study, so mismatched priors
 * stand out. Colors depend on the current flag and on ColorRules' pending state. Owners call
 * removeStudyListener when they discard the panel.
 */
package MelvaVo;

import DateUtilities.DateUtilities;

import GuiUtilities.Event.EventListener;
import GuiUtilities.Icon.ScaledImageIcon;
import GuiUtilities.Layouts.GridBagBuilder;
import GuiUtilities.LookAndFeel.Theme.ThemeUtils;
import GuiUtilities.Util.DragHandle;
import GuiUtilities.Util.GuiUtilities;

import StringUtilities.StringCheck;

import com.google.common.base.Supplier;
import com.syrobex.lib.dicomtools.DicomTagFormatterUtilities;
import com.syrobex.lib.guiutilities.resolutionmanager.ResolutionManager;
import com.syrobex.lib.guiutilities.resolutionmanager.ScaleFactor;
import com.syrobex.lib.guiutilities.tab.CloseTabButton;
import com.syrobex.lib.imaging.series.SeriesHeader;
import com.syrobex.worklist.integration.RelevantPriorManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Date;
import java.util.EventObject;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.MetalLookAndFeel;

import org.apache.commons.lang.StringUtils;

/**
 * Builds the panels that display a study's information.
 */
public class StudyPanel {

    /**
     * Widths in unscaled pixels, passed through scale() before use. The details panel uses
     * panelWidth when it shows labels, and otherwise no less than minPanelWidth.
     */
    private static final int panelWidth = 200;
    private static final int minPanelWidth = 100;

    /**
     * Spacing and icon size in unscaled pixels. Each one goes through scale() or scaleSize()
     * except the padding inside the minimize button's border and the header's FlowLayout gaps.
     */
    private static final int gap = 3;
    private static final int padding = 2;
    private static final int iconSize = 14;

    /**
     * Appended to the accession line as " - VIEWED" once every series is viewed.
     */
    private static final String viewedText = "VIEWED";
    
    /**
     * Loaded once per class and shared by all panels. Each minimize button rescales them inside
     * its own updateUI.
     */
    private static ImageIcon closeRolloverIcon = new ImageIcon(CloseTabButton.class.getResource("/GuiUtilities/Icons/tabCloseButtonHighlighted.png"));
    private static ImageIcon closePressedIcon = new ImageIcon(CloseTabButton.class.getResource("/GuiUtilities/Icons/tabCloseButtonPressed.png"));

    private final SessionStudy study;
    private final Viewer viewer;
    /**
     * Marks this panel as the viewer's current study. It selects borders, the foreground theme
     * key, the drag-handle shading and which details label is shown.
     */
    private final boolean current;
    private final RelevantPriorManager priorManager;
    private final Supplier contentSupplier;
    private final ScaleFactor scaleFactor;
    /**
     * Read once in the constructor. Every later refresh formats dates with this same instance.
     */
    private DateTextFormatter dateFormatter;
    private final EventListener studyListener;
    /**
     * When false, no details panel is built and refresh rewrites only the title.
     */
    private final boolean showDetails;

    /**
     * Created once and rewritten in place by updateLabels, so the panels keep the same label
     * objects across refreshes.
     */
    private final JLabel titleLabel;
    private final JLabel nameLabel;
    private final JLabel dobLabel;
    private final JLabel pidLabel;
    private final JLabel accLabel;
    private final JLabel orgLabel;
    private final AbstractButton minimizeButton;
    /**
     * Null when the first series has no header or its patient ID equals the prior manager's
     * current patient ID. Non-null means the study carries a different patient ID, and the button
     * sits in the info panel.
     */
    private final AbstractButton warningButton;
    /**
     * Shown in the header only when warningButton is null.
     */
    private final String warningIconName;

    /**
     * Filled by initPanels. detailsPanel stays null when showDetails is false.
     */
    private JPanel infoPanel = null;
    private JPanel headerPanel = null;
    private JPanel detailsPanel = null;
    private JPanel infoDragHandle = null;
    private JPanel headerDragHandle = null;


    /**
     * The order matters. Buttons and warningIconName must exist before initPanels adds them to
     * panels. The minimize button's updateUI runs during JButton construction and reads
     * scaleFactor, current and viewer, so those fields are assigned first.
     */
    public StudyPanel(SessionStudy study, Viewer viewer, boolean current,
                      boolean showDetails, final StudyActionHandler actionHandler,
                      RelevantPriorManager priorManager, MouseListener listener,
                      Supplier contentSupplier, ScaleFactor scaleFactor) {
        this.study = study;
        this.viewer = viewer;
        this.current = current;
        this.showDetails = showDetails;
        this.priorManager = priorManager;
        this.contentSupplier = contentSupplier;
        this.scaleFactor = scaleFactor;
        dateFormatter = viewer.getDisplaySettings().getDateFormatter();
        titleLabel = new JLabel();
        nameLabel = new JLabel();
        dobLabel = new JLabel();
        pidLabel = new JLabel();
        accLabel = new JLabel();
        orgLabel = new JLabel();
        minimizeButton = createMinimizeButton(this.study, actionHandler);
        warningButton = createWarningButton();
        warningIconName = PatientIdFormatter.getTabIcon(this.viewer, new SimpleOrderId(this.study));
        studyListener = createStudyListener();
        // The viewer context holds this listener, and through it this panel, until
        // removeStudyListener is called.
        this.viewer.getContext().addListener(StudyEvent.class, studyListener);
        initPanels();
        
        // One mouse listener is shared by all three panels. The details panel gets it only if it
        // was built.
        headerPanel.addMouseListener(listener);
        infoPanel.addMouseListener(listener);
        if (detailsPanel != null) {
            detailsPanel.addMouseListener(listener);
        }
    }

    public JComponent getDetailsPanel() {
        return detailsPanel;
    }

    public JComponent getHeaderPanel() {
        return headerPanel;
    }

    public JComponent getInfoPanel() {
        return infoPanel;
    }
    
    public JComponent getInfoDragHandle() {
        return infoDragHandle;
    }

    public JComponent getHeaderDragHandle() {
        return headerDragHandle;
    }

    /**
     * Removes the listener added in the constructor. Without this call the context keeps
     * refreshing a panel that is no longer displayed.
     */
    public void removeStudyListener() {
        viewer.getContext().removeListener(StudyEvent.class, studyListener);
    }

    /**
     * Casts every event to StudyEvent and compares its source string with each series UID of this
     * study. The first match triggers a single refresh and ends the loop. No match does nothing.
     */
    private EventListener createStudyListener() {
        return new EventListener() {
            @Override
            public void eventReceived(EventObject object) {
                final StudyEvent in = (StudyEvent) object;
                for (SessionSeries series : (List<SessionSeries>) studyOf(StudyPanel.this).getSeries()) {
                    if (series.getSeriesUid().equals(in.getSourceString())) {
                        refresh();
                        return;
                    }
                }
            }
        };
    }

    /**
     * Rewrites label text and fonts only. Panel sizes, borders, the highlight strip and the
     * warning tooltip keep the values they were built with.
     */
    public void refresh() {
        updateLabels();
    }

    /**
     * applyBackground ignores a null panel, so a missing details panel is fine.
     */
    public void updateBackground(boolean isSelected) {
        applyBackground(headerPanel, isSelected);
        applyBackground(infoPanel, isSelected);
        applyBackground(detailsPanel, isSelected);
    }

    /**
     * The tooltip text is built once here, from the selection state at construction time. Later
     * refreshes do not update it.
     */
    private AbstractButton createWarningButton() {
        SeriesHeader header = study.firstSeries().getSeriesHeader();
        if (header == null || isCurrentPatient(header.getPatientId(), priorManager)) {
            return null;
        }
        JButton warnBtn = new JButton();
        warnBtn.setIcon(IconLoader.getIconSized("user_warning.png", scale(iconSize), scale(iconSize)));
        warnBtn.setToolTipText(buildTooltipText());
        warnBtn.setBorder(BorderFactory.createEmptyBorder());
        warnBtn.setContentAreaFilled(false);
        return warnBtn;
    }

    /**
     * Joins the same bolded fragments the details labels use, with br tags between them, inside
     * one html block so the tags render.
     */
    private String buildTooltipText() {
        StringBuffer bufTooltip = new StringBuffer();
        bufTooltip.append("<html>");
        bufTooltip.append(getPatientLine());
        bufTooltip.append("<br>");
        bufTooltip.append("DOB: " + getDobText());
        bufTooltip.append("<br>");
        bufTooltip.append("PID: " + getPatientIdText());
        bufTooltip.append("<br>");
        bufTooltip.append("ORG: " + getOrganizationText());
        bufTooltip.append("</html>");
        return bufTooltip.toString();
    }


    /**
     * Icons, border and fill are set inside updateUI, so a look-and-feel change recolors them with
     * the current foreground and rescales them. updateUI also runs from JButton's constructor.
     */
    private AbstractButton createMinimizeButton(final SessionStudy study,
                                                final StudyActionHandler handler) {
        JButton minimizeBtn = new JButton() {
            @Override
            public void updateUI() {
                super.updateUI();
                setIcon(GuiUtilities.getColoredImageIcon(
                        IconLoader.getIconSized("panelCloseButtonDimmed.png",
                                scaleSize(StudyPanel.this, iconSize), scaleSize(StudyPanel.this, iconSize)),
                        foregroundOf(StudyPanel.this)));
                setRolloverIcon(
                        new ScaledImageIcon(StudyPanel.getCloseRolloverIcon(), scaleSize(StudyPanel.this, iconSize),
                                scaleSize(StudyPanel.this, iconSize)));
                setPressedIcon(
                        new ScaledImageIcon(StudyPanel.getClosePressedIcon(), scaleSize(StudyPanel.this, iconSize),
                                scaleSize(StudyPanel.this, iconSize)));
                setBorder(BorderFactory.createEmptyBorder(padding, 0, 0, 0));
                setContentAreaFilled(false);
            }
        };
        minimizeBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Hands the study captured at creation to the caller's handler. The panel itself
                // does nothing more on click.
                handler.onStudyAction(study);
            }
        });
        minimizeBtn.setToolTipText("Minimize study");
        return minimizeBtn;
    }

    /**
     * Follows the minimize button's updateUI pattern. A click goes through loadStudyFor to the
     * viewer's hanging protocol controller.
     */
    private JComponent createLoadButton(final SessionStudy study) {
        JButton loadButton = new JButton() {
            @Override
            public void updateUI() {
                super.updateUI();
                setIcon(GuiUtilities.getColoredImageIcon(
                        IconLoader.getIconSized("load_study.png",
                                scaleSize(StudyPanel.this, iconSize), scaleSize(StudyPanel.this, iconSize)),
                        foregroundOf(StudyPanel.this)));
                setBorder(BorderFactory.createEmptyBorder());
                setContentAreaFilled(false);
            }
        };
        loadButton.setToolTipText(GuiUtilities.getToolTip("Load Study", study.getDescription()));
        loadButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                loadStudyFor(StudyPanel.this, study);
            }
        });
        return loadButton;
    }

    private void loadStudy(SessionStudy study) {
        viewer.getHangingProtocolController().loadStudy(study);
    }

    /**
     * The title is the formatted study date, or a single space when the date is null, then three
     * spaces, the patient name from the study listener, " - " and the description. The details
     * name line reads the first series header instead. The bold font is derived again on each
     * call, and then ResolutionManager resizes it for the scale factor.
     */
    private void updateLabels() {
        // Example: handling enabled and every series viewed with accession "A1" gives "ACC: <b>A1
        // - VIEWED</b>".
        String viewedString = isViewed() ? " - " + viewedText : "";
        String patientName = DicomTagFormatterUtilities.formatPatientName(study.getListener().getPatientName());
        String context = patientName + " - " + study.getDescription();
        Date date = study.getStudyDate();
        titleLabel.setText(((date == null) ? " " : dateFormatter.formatDate(date)) + "   " + context);
        titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD));
        applyFontSize(titleLabel);

        if (showDetails) {
            setLabelHtml(nameLabel, getPatientLine());
            applyFontSize(nameLabel);
            setLabelHtml(dobLabel, "DOB: " + getDobText());
            applyFontSize(dobLabel);
            setLabelHtml(pidLabel, "PID: " + getPatientIdText());
            applyFontSize(pidLabel);
            // The accession is bolded whenever it is non-empty, unlike the other fields, which are
            // compared against the selected study.
            setLabelHtml(accLabel, "ACC: " + boldHtml(study.getAccessionNumber() + viewedString));
            applyFontSize(accLabel);
            setLabelHtml(orgLabel, "ORG: " + getOrganizationText());
            applyFontSize(orgLabel);
        }
    }

    private void applyFontSize(final JComponent component) {
        ResolutionManager.setFontSize(component, scaleFactor);
    }

    /**
     * Null or empty input gives "", so empty fields never produce bare <b></b> tags.
     */
    private static String boldHtml(String baseString) {
        if (StringUtils.isEmpty(baseString)) {
            return "";
        }
        StringBuilder endString = new StringBuilder();
        endString.append("<b>");
        endString.append(baseString);
        endString.append("</b>");
        return endString.toString();
    }

    /**
     * Example: name N, age 40Y, sex F gives "N (40Y F)". Age alone gives "N (40Y)", and neither
     * gives just "N". Each part may carry bold tags from its getter, and the sex part already
     * starts with the space formatSex adds.
     */
    private String getPatientLine() {
        String nameText = getPatientNameText();
        String ageText = getPatientAge();
        String sexText = getPatientSexText();

        StringBuilder nameLabel = new StringBuilder(nameText);
        boolean hasAge = !StringUtils.isEmpty(ageText);
        boolean hasSex = !StringUtils.isEmpty(sexText);
        if (hasAge || hasSex) {
            nameLabel.append(" (");

            if (hasAge) {
                nameLabel.append(ageText);
            }
            if (hasSex) {
                if (hasAge) {
                    nameLabel.append(" ");
                }
                nameLabel.append(sexText);
            }
            nameLabel.append(")");
        }
        return nameLabel.toString();
    }

    /**
     * Bold rule shared with the other field getters: the value is bolded when this is the selected
     * study, when nothing is selected, or when it differs from the selected study's value. A prior
     * that matches the selected study shows plain text.
     */
    private String getPatientNameText() {
        String patientName = formatPatientName(study);
        SessionStudy selectedStudy = getSelectedStudy();
        if (study == selectedStudy || selectedStudy == null ||
            !patientName.equals(formatPatientName(selectedStudy))) {
            return boldHtml(patientName);
        }
        return patientName;
    }

    private String getPatientAge() {
        String age = computeAge(study);
        SessionStudy selectedStudy = getSelectedStudy();
        if (study == selectedStudy || selectedStudy == null ||
            !age.equals(computeAge(selectedStudy))) {
            return boldHtml(age);
        }
        return age;
    }

    private String getPatientSexText() {
        String sex = getSexText(study);
        SessionStudy selectedStudy = getSelectedStudy();
        if (study == selectedStudy || selectedStudy == null ||
            !sex.equals(getSexText(selectedStudy))) {
            return boldHtml(sex);
        }
        return sex;
    }

    /**
     * Reads the first series' header without a null check.
     */
    private static String formatPatientName(SessionStudy study) {
        return DicomTagFormatterUtilities
                .formatPatientName(study.firstSeries().getSeriesHeader().getPatientName());
    }

    /**
     * Returns "" when the birth date does not parse to a Date or the study date is null. Otherwise
     * it returns DateUtilities' DICOM age between the two dates.
     */
    private static String computeAge(SessionStudy study) {
        Date dob = DateUtilities.getDate(study.firstSeries().getSeriesHeader().getPatientBirthDate());
        if (dob == null) {
            return "";
        }
        Date date = study.getStudyDate();
        return ((date == null) ? "" : DateUtilities.getDicomAge(dob, date));
    }


    private static String getSexText(SessionStudy study) {
        return formatSex(study.firstSeries().getSeriesHeader());
    }


    private String getDobText() {
        String dob = formatDob(study, dateFormatter);
        SessionStudy selectedStudy = getSelectedStudy();
        if (study == selectedStudy || selectedStudy == null ||
            !dob.equals(formatDob(selectedStudy, dateFormatter))) {
            return boldHtml(dob);
        }
        return dob;
    }

    /**
     * Returns "" when the birth date is missing or does not parse. Otherwise it uses the viewer's
     * date formatter, the same one the title uses.
     */
    private static String formatDob(SessionStudy study,
                                    DateTextFormatter dateFormatter) {
        Date dob = DateUtilities.getDate(study.firstSeries().getSeriesHeader().getPatientBirthDate());
        return (dob == null) ? "" : dateFormatter.formatDate(dob);
    }


    private String getPatientIdText() {
        String patientId = formatPatientId(study, priorManager);
        SessionStudy selectedStudy = getSelectedStudy();
        if (study == selectedStudy || selectedStudy == null ||
            !patientId.equals(formatPatientId(selectedStudy, priorManager))) {
            return boldHtml(patientId);
        }
        return patientId;
    }

    /**
     * Example: ID "P1" with confidence 87.6 for a non-current patient gives "P1  - Conf. level:
     * 88%". For the current patient the result is "P1 " with a trailing space.
     */
    private static String formatPatientId(SessionStudy study, RelevantPriorManager priorManager) {
        String patId = study.firstSeries().getSeriesHeader().getPatientId();
        return patId + " " + formatConfidence(patId, priorManager);
    }

    private String getOrganizationText() {
        String organization = getInstitutionName(study);
        SessionStudy selectedStudy = getSelectedStudy();
        if (study == selectedStudy || selectedStudy == null ||
            !organization.equals(getInstitutionName(selectedStudy))) {
            return boldHtml(organization);
        }
        return organization;
    }

    private static String getInstitutionName(SessionStudy study) {
        return study.firstSeries().getSeriesHeader().getSeriesInstitutionName();
    }

    private static void setLabelHtml(final JLabel jLabel,
                                     final String text) {
        jLabel.setText("<html>" + text + "</html>");
    }

    /**
     * Returns "" for the current patient, or when the candidate manager has no level for this ID.
     */
    private static String formatConfidence(String patId, RelevantPriorManager priorManager) {
        if (isCurrentPatient(patId, priorManager)) {
            return "";
        }
        Double confLevel = priorManager.getCandidatePatientIdManager().getPatientConfidenceLevel(patId);
        if (confLevel == null) {
            return "";
        }
        // %.0f rounds to a whole number, and %% prints a literal percent sign.
        return String.format(" - Conf. level: %.0f%%", confLevel);
    }

    /**
     * Calls equals on patientId, so a null ID throws here.
     */
    private static boolean isCurrentPatient(String patientId, RelevantPriorManager priorManager) {
        return patientId.equals(priorManager.getCandidatePatientIdManager().getCurrentPatientId());
    }

    /**
     * Null header or a blank sex gives "". Otherwise the sex is returned with a leading space.
     */
    private static String formatSex(final SeriesHeader header) {
        if (header == null)
            return "";

        return (StringCheck.isStringBlank(header.getPatientSex())) ? "" : " " + header.getPatientSex();
    }

    /**
     * Returns false when the viewer model's handling is disabled. Otherwise it returns true only
     * when no series is unviewed, so an empty series list counts as viewed.
     */
    private boolean isViewed() {
        if (!viewer.getModel().isHandlingEnabled()) {
            return false;
        }
        for (SessionSeries series : (List<SessionSeries>) study.getSeries()) {
            if (!series.isViewed()) {
                return false;
            }
        }
        return true;
    }

    public SessionStudy getStudy() {
        return study;
    }

    /**
     * refresh runs first so the labels have text and fonts before any panel measures them. The
     * header must exist before the details panel, whose empty-state width copies the header's
     * preferred width. The text color is set last for all six labels.
     */
    private void initPanels() {
        refresh();
        infoPanel = createInfoPanel();

        headerPanel = createHeaderPanel();

        detailsPanel = showDetails
                ? createDetailsPanel(headerPanel.getPreferredSize().width)
                : null;
        setTextColor(getForegroundColor());
    }

    /**
     * The tooltip is anchored at the header's left inset, at a depth of info height plus header
     * height measured from the header's top. The point goes to screen coordinates and back into
     * the event component's coordinates. Example: info 40 and header 20 high put the tooltip 60
     * pixels below the header's top edge.
     */
    private JPanel createHeaderPanel() {
        JPanel result = new ToolTipPanel(contentSupplier) {
            @Override
            public Point getToolTipLocation(MouseEvent event) {
            JComponent component = StudyPanel.this.getHeaderPanel();
            int y = StudyPanel.this.getInfoPanel().getSize().height + component.getSize().height;
            Insets insets = component.getInsets();
            Point location = new Point(insets.left, y);
            SwingUtilities.convertPointToScreen(location, component);
            SwingUtilities.convertPointFromScreen(location, event.getComponent());
            return location;
            }
            };
        result.setLayout(new BorderLayout(gap, 0));
        applyBackground(result,false);

        JPanel leftIcons = new JPanel(new FlowLayout(FlowLayout.LEFT, gap, padding));
        leftIcons.setOpaque(false);

        JPanel content = new JPanel(new GridBagLayout());
        // A zero minimum size lets BorderLayout shrink the center below the title's natural width.
        content.setMinimumSize(new Dimension());
        content.setOpaque(false);

        result.add(leftIcons, BorderLayout.WEST);
        result.add(content, BorderLayout.CENTER);

        if (minimizeButton != null)
            leftIcons.add(minimizeButton);
        
        // When a warning button exists it sits in the info panel, and this header icon is skipped.
        if ((warningIconName != null) && (warningButton == null)) {
            int width = scale(iconSize);
            int height = scale(iconSize);
            leftIcons.add(new JLabel(IconLoader.getIconSized(warningIconName, width, height), SwingConstants.CENTER));
        }
        GridBagBuilder gb = new GridBagBuilder();

        titleLabel.setAlignmentY(Component.TOP_ALIGNMENT);

        // The title keeps its natural size in column 0. The drag handle in column 1 has weight 1.0
        // and fill BOTH, so it absorbs all extra width.
        content.add(titleLabel,
                gb.setLocation(0, 0).setAnchor(GridBagConstraints.WEST).setFill(GridBagConstraints.NONE, 0.0, 0.0)
                        .setInsets(1, gap, 1, gap).getConstraints());

        headerDragHandle = createDragHandlePanel(result);
        headerDragHandle.setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));

        content.add(headerDragHandle,
                gb.setLocation(1, 0).setAnchor(GridBagConstraints.WEST).setFill(GridBagConstraints.BOTH, 1.0, 1.0)
                        .setInsets(1, gap, 1, gap).getConstraints());

        // Highlight Panel
        JPanel highlightPanel = new JPanel();
        // A 4-pixel strip colored with the ColorRules color when the study is pending and not
        // current. Otherwise it is transparent.
        if (isHighlighted() && !current) {
            highlightPanel.setBackground(getHighlightColor());
        } else {
            highlightPanel.setOpaque(false);
        }
        highlightPanel.setPreferredSize(new Dimension(0, 4));
        int rowIndex = (minimizeButton != null) ?
                       3 : 2;
        result.add(highlightPanel,  BorderLayout.SOUTH);

        // The top, left and right edges are bordered. The current details panel draws the bottom
        // and right edges.
        if (current) {
            result.setBorder(BorderFactory.createMatteBorder(1, 1, 0, 1, getBorderColor()));
        }
        return result;
    }

    /**
     * Pending studies use the ColorRules color when current and the theme background when not.
     * Other studies use a fresh JPanel's default look-and-feel background. Selection then passes
     * the color through adjustColorForBackground.
     */
    private void applyBackground(JPanel panel, boolean isSelected) {
        if (panel == null) {
            return;
        }
        final Color color;
        if (isHighlighted()) {
            color = current ? getHighlightColor() : getBackgroundColor();
        } else {
            JPanel templatePanel = new JPanel();
            color = templatePanel.getBackground();
        }
        if (isSelected) {
            panel.setBackground(adjustColorForBackground(color));
        } else {
            panel.setBackground(color);
        }
    }

    /**
     * Labels are added only for the current study or when a warning button exists. The current
     * study shows accession and other studies show organization. Otherwise the panel stays empty
     * at max(headerWidth, scaled 100) wide. Example: scale 1 and header width 80 give 100.
     */
    private JPanel createDetailsPanel(final int headerWidth) {
        JPanel result = new ToolTipPanel(contentSupplier) {
            @Override
            public Point getToolTipLocation(MouseEvent event) {
            JComponent component = StudyPanel.this.getHeaderPanel();
            int y = StudyPanel.this.getInfoPanel().getSize().height + component.getSize().height;
            Insets insets = component.getInsets();
            Point location = new Point(insets.left, y);
            SwingUtilities.convertPointToScreen(location, component);
            SwingUtilities.convertPointFromScreen(location, event.getComponent());
            return location;
            }
            };
        result.setLayout(new BoxLayout(result, BoxLayout.Y_AXIS));

        if (current || !hasNoWarning()) {
            result.add(nameLabel);
            result.add(dobLabel);
            result.add(pidLabel);
            if (current) {
                result.add(accLabel);
            } else {
                result.add(orgLabel);
            }
            // The height is read after the labels are added, so it reflects their preferred
            // heights.
            result.setPreferredSize(new Dimension(scale(panelWidth), (int) result.getPreferredSize().getHeight()));
        } else {
            result.setPreferredSize(new Dimension(Math.max(headerWidth, scale(minPanelWidth)), (int) result.getPreferredSize().getHeight()));
        }

        // Glue keeps the labels at the top when the panel is taller than its content.
        result.add(Box.createVerticalGlue());
        applyBackground(result, false);

        // This local padding is a Border and hides the static int field of the same name.
        Border padding = BorderFactory.createEmptyBorder(0, scale(gap), 0, scale(gap));
        if (current) {
            result.setBorder(BorderFactory.createCompoundBorder(
                    BorderFactory.createMatteBorder(0, 0, 1, 1, getBorderColor()), padding));
        } else {
            result.setBorder(padding);
        }
        return result;
    }

    private void setTextColor(Color foregroundColor) {
        titleLabel.setForeground(foregroundColor);
        nameLabel.setForeground(foregroundColor);
        dobLabel.setForeground(foregroundColor);
        pidLabel.setForeground(foregroundColor);
        accLabel.setForeground(foregroundColor);
        orgLabel.setForeground(foregroundColor);
    }

    /**
     * Each paint clears opacity, shrinks the bump area by the 2-pixel offset on every side and by
     * the insets, and draws bumps over the container's background. The current study gets a darker
     * inner bevel. Example: a 50×20 handle with no insets paints a 46×16 area at (2,2).
     */
    private JPanel createDragHandlePanel(final JComponent contentComponent) {
        return new JPanel() {
            private static final int offset = 2;

            @Override
            public void paintComponent(Graphics g) {
                setOpaque(false);
                super.paintComponent(g);
                Color bg = contentComponent.getBackground();
                Dimension size = getSize();
                size.setSize(size.width - 2 * offset, size.height - 2 * offset);
                int offsetX = offset;
                int offsetY = offset;
                Insets insets = getInsets();
                if (insets != null) {
                    size.setSize(size.width - insets.left - insets.right, size.height - insets.top - insets.bottom);
                    offsetX += insets.left;
                    offsetY += insets.top;
                }
                Color outerBevel = MetalLookAndFeel.getControlHighlight().brighter().brighter();
                Color innerBevel = MetalLookAndFeel.getControlDarkShadow().brighter();
                if (current) {
                    innerBevel = MetalLookAndFeel.getControlDarkShadow();
                }

                DragHandle icon = new DragHandle(10, 10, outerBevel, innerBevel, bg);

                icon.setBumpArea(size);
                icon.paintIcon(this, g, offsetX, offsetY);
            }
        };
    }

    /**
     * StudyInfoPanel.add inserts struts and rescales icons, so children stack in this order:
     * warning, drag handle, and in viewer frames the load button.
     */
    private JPanel createInfoPanel() {
        JPanel result = new StudyInfoPanel(this, contentSupplier);
        result.setLayout(new BoxLayout(result, BoxLayout.Y_AXIS));
        if (warningButton != null) {
            result.add(warningButton);
        }
        infoDragHandle = createDragHandlePanel(result);
        result.add(infoDragHandle);

        if (viewer.getFrameType() == FrameType.VIEWER) {
            // In viewer frames the panel is registered with the viewer for this study before the
            // load button is added.
            viewer.addComponent(result, study);
            result.add(createLoadButton(study));
        }

        result.setOpaque(true);
        applyBackground(result, false);

        // The current study gets a full box border. Others get only a right border that separates
        // them from their header.
        Border padding = BorderFactory.createEmptyBorder(scale(gap), scale(2), scale(gap), scale(2));
        if (current) {
            result.setBorder(BorderFactory.createCompoundBorder(
                    BorderFactory.createMatteBorder(1, 1, 1, 1, getBorderColor()), padding));
        } else {
            result.setBorder(BorderFactory.createCompoundBorder(BorderFactory
                    .createMatteBorder(0, 0, 0, 1, getBorderColor()), padding));
        }
        return result;
    }

    /**
     * May be null, in which case every field is bolded.
     */
    private SessionStudy getSelectedStudy() {
        return viewer.getCurrentStudy();
    }

    private boolean hasNoWarning() {
        return warningButton == null;
    }

    /**
     * Uses the current or non-current theme key, falling back to white.
     */
    private Color getForegroundColor() {
        return toPlainColor(ThemeUtils.getThemeColor(current ? 
                                                     "Thumbnails.StudyDescription.Current.Foreground" :
                                                     "Thumbnails.StudyDescription.Foreground", Color.WHITE));
    }

    private Color getBackgroundColor() {
        return toPlainColor(ThemeUtils.getThemeColor("Thumbnails.StudyDescription.Background", Color.DARK_GRAY));
    }

    private Color getHighlightColor() {
        return toPlainColor(ColorRules.forContext(viewer).getColor(new SimpleOrderId(study)));
    }

    private boolean isHighlighted() {
        return ColorRules.forContext(viewer).isPending(new SimpleOrderId(study));
    }

    /**
     * Swing look-and-feel installs replace colors that are UIResources. Converting to a plain
     * Color keeps these colors through updateUI.
     */
    private Color toPlainColor(Color color) {
        return (color instanceof ColorUIResource) ? new Color(color.getRGB()) : color;
    }

    private Color getBorderColor() {
        return current ? 
               Color.DARK_GRAY : 
               Color.BLACK;
    }

    /**
     * Pure black, compared by RGB and alpha, cannot be brightened, so it maps to a doubly darkened
     * dark gray. Every other color gets brighter().
     */
    private Color adjustColorForBackground(Color bgColor) {
        return bgColor.equals(Color.black) ?
               Color.DARK_GRAY.darker().darker() :
               bgColor.brighter();
    }

    private int scale(int size) {
        return scaleFactor.scale(size);
    }
    
    /**
     * These static accessors give the anonymous button classes and StudyInfoPanel access to
     * private state and scaling.
     */
    public static SessionStudy studyOf(StudyPanel panel) {
        return panel.study;
    }
    
    public static int scaleSize(StudyPanel panel, int size) {
        return panel.scale(size);
    }
    
    public static Color foregroundOf(StudyPanel panel) {
        return panel.getForegroundColor();
    }
    
    public static ImageIcon getCloseRolloverIcon() {
        return closeRolloverIcon;
    }
    
    public static ImageIcon getClosePressedIcon() {
        return closePressedIcon;
    }
    
    public static void loadStudyFor(StudyPanel panel, SessionStudy study) {
        panel.loadStudy(study);
    }
    
    public static boolean isCurrentOf(StudyPanel panel) {
        return panel.current;
    }
}
