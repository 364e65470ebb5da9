/*
 * Base for a thumbnail-strip study panel. Subclasses build the view, refresh it and place the two
 * filter buttons. The base class wires the navigator model to the panel: changes to the displayed
 * studies or the selected viewing-area study trigger refresh, and the ShowRelevantStudiesOnly
 * property and the Relevant/All toggle actions mirror each other in both directions. It also
 * builds per-study pin checkboxes and mouse handlers that write highlight and selection back to
 * the model and the StudyActions. It provides colour, font, date and scale helpers that subclasses
 * use when laying out entries.
 */
package MelvaVo;

import javax.swing.plaf.metal.MetalLookAndFeel;
import GuiUtilities.LookAndFeel.Theme.ThemeUtils;
import GuiUtilities.Util.ActionGroup;

import com.google.common.collect.Maps;
import com.syrobex.lib.guiutilities.RollOverUtilities;
import com.syrobex.lib.guiutilities.resolutionmanager.ResolutionManager;
import com.syrobex.lib.guiutilities.resolutionmanager.ScaleFactor;
import com.syrobex.viewer.thumbnails.navigator.ThumbnailNavigatorModel;
import com.syrobex.viewer.thumbnails.navigator.ThumbnailNavigatorStudyModel;
import com.syrobex.worklist.integration.OrderId;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.ColorUIResource;

public abstract class ThumbnailStudyPanelBase {
    private final static Color BLACK_COLOR = Color.BLACK;
    private final static String ALL_LABEL = "All";
    private final static String RELEVANT_LABEL = "Relevant";
    private static final String SHOW_ALL_TOOLTIP = "Show all studies (relevant and nonrelevant).";
    private static final String SHOW_RELEVANT_TOOLTIP = "Show relevant studies only.";

    private final ThumbnailNavigatorModel navigatorModel;
    private final Viewer viewer;
    private final ImageStackTooltipBuilder displayOptions;
    private final StudyActions studySelectionModel;
    private final Map entries = Maps.newHashMap();
    private SessionStudy selectedStudy;
    /**
     * Both listeners are kept in fields, so the panel holds a reference to each one it registers
     * for its whole lifetime.
     */
    private final PropertyChangeListener displayedStudiesListener;
    private final PropertyChangeListener relevanceListener;
    private final Action relevantAction;
    private final Action allAction;

    public ThumbnailStudyPanelBase(final ThumbnailNavigatorModel navigatorModel, final Viewer viewer,
                               final ImageStackTooltipBuilder displayOptions, final StudyActions studySelectionModel) {
        this.navigatorModel = navigatorModel;
        this.viewer = viewer;
        this.displayOptions = displayOptions;
        this.studySelectionModel = studySelectionModel;
        this.displayedStudiesListener = createStudyChangeListener();
        // One listener serves both properties, because either change needs the same full refresh.
        getNavigatorModel().addWeakPropertyChangeListener(ThumbnailNavigatorModel.DisplayedStudyModels,
                                                          displayedStudiesListener);
        getNavigatorModel().addWeakPropertyChangeListener(ThumbnailNavigatorModel.SelectedViewingAreaStudy,
                                                          displayedStudiesListener);

        relevanceListener = createRelevanceListener();
        getNavigatorModel().addWeakPropertyChangeListener(ThumbnailNavigatorModel.ShowRelevantStudiesOnly,
                                                          relevanceListener);
        OsxAwareAction relevantFilterListener = createRelevantFilterListener();
        // The property must already hold a Boolean; a null value fails here when it is unboxed.
        boolean relevanceInitiallyEnabled = (Boolean) getNavigatorModel().getProperty(ThumbnailNavigatorModel.ShowRelevantStudiesOnly);
        relevantAction = createToggleAction(ThumbnailStudyPanelBase.RELEVANT_LABEL, SHOW_RELEVANT_TOOLTIP,
                                            relevanceInitiallyEnabled, relevantFilterListener);
        // The All action starts in the opposite state to Relevant, so exactly one of the two
        // starts selected.
        allAction = createToggleAction(ThumbnailStudyPanelBase.ALL_LABEL, SHOW_ALL_TOOLTIP, !relevanceInitiallyEnabled, relevantFilterListener);
        // The two actions are placed in one ActionGroup so they act as a pair of filter choices.
        ActionGroup allRelevantGroup = new ActionGroup();
        allRelevantGroup.add(relevantAction);
        allRelevantGroup.add(allAction);
    }

    /**
     * Every toggle action uses its label as the name and a shared listener; only the label,
     * tooltip and initial selection differ.
     */
    private Action createToggleAction(String name, String tip, boolean initialState, OsxAwareAction action) {
        return ActionBuilder.createAction(
                name, "", name, tip, null, null,
                null, null, initialState, action);
    }

    private OsxAwareAction createRelevantFilterListener() {
        return new OsxAwareAction() {

            @Override
            public void executeAction(final ActionEvent e) {
                // The property becomes true only when the triggering command is RELEVANT_LABEL;
                // the All button writes false. The model change then reaches relevanceListener.
                getNavigatorModel().setProperty(ThumbnailNavigatorModel.ShowRelevantStudiesOnly,
                                                (Object)(e.getActionCommand() == RELEVANT_LABEL));
            }
        };
    }

    public abstract JComponent createView();

    public abstract void refresh();

    public abstract void layoutButtons(JPanel panel, JToggleButton relevantButton, JToggleButton allButton);

    private PropertyChangeListener createStudyChangeListener() {
        return new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent evt) {
                // A null new value, for example a cleared viewing-area study, does not refresh the
                // panel.
                if(evt.getNewValue() != null) {
                    ThumbnailStudyPanelBase.this.refresh();
                }
            }
        };
    }

    private PropertyChangeListener createRelevanceListener() {
        return new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent evt) {
                // Marks the action matching the new value as selected, so the buttons follow
                // changes made to the property elsewhere.
                if(evt.getNewValue().equals(Boolean.TRUE)) {
                    getRelevantAction(ThumbnailStudyPanelBase.this).putValue(Action.SELECTED_KEY, Boolean.TRUE);
                }
                else {
                    getAllAction(ThumbnailStudyPanelBase.this).putValue(Action.SELECTED_KEY, Boolean.TRUE);
                }
            }
        };
    }

    public JToggleButton createToggleButton(final Action a) {
        final JToggleButton toggleButton = new JToggleButton(a);
        // The border is reapplied on every state change, including rollover and press, so the
        // outline always tracks selection.
        toggleButton.addChangeListener(
                new ChangeListener() {
                    @Override
                    public void stateChanged(final ChangeEvent evt) {
                      applyButtonBorder(ThumbnailStudyPanelBase.this, toggleButton);
                    }
                }
        );
        toggleButton.setHorizontalTextPosition(SwingConstants.CENTER);
        toggleButton.setRequestFocusEnabled(false);
        RollOverUtilities.enableRollOverEffect(toggleButton);
        // Sets the border once up front, because no change event has fired yet.
        updateButtonBorder(toggleButton);
        ResolutionManager.setFontAndIconSize(toggleButton, getScaleFactor());
        return toggleButton;
    }

    private void updateButtonBorder(final AbstractButton button) {
        if(button.isSelected()) {
            // Selected buttons get a 1px line plus 1/5 padding, giving 2/6 insets in total. This
            // equals the unselected empty border, so the button does not change size when toggled.
            button.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.darkGray),
                                                                BorderFactory.createEmptyBorder(1, 5, 1, 5)));
        }
        else {
            button.setBorder(BorderFactory.createEmptyBorder(2, 6, 2, 6));
        }
    }

    public JPanel createButtonPanel() {
        JPanel panel = new JPanel();

        // Each call makes new buttons bound to the same two actions, so every panel created this
        // way stays in step.
        JToggleButton rel = createToggleButton(relevantAction);
        JToggleButton all = createToggleButton(allAction);
        layoutButtons(panel, rel, all);
        return panel;
    }

    public ThumbnailNavigatorModel getNavigatorModel() {
        return navigatorModel;
    }

    public Viewer getContext() {
        return viewer;
    }

    public ImageStackTooltipBuilder getDisplayOptions() {
        return displayOptions;
    }

    public Map getEntries() {
        return entries;
    }

    public void setSelectedStudy(final SessionStudy selectedStudy) {
        this.selectedStudy = selectedStudy;
    }

    public SessionStudy getSelectedStudy() {
        return selectedStudy;
    }

    public OrderId createOrderId(final SessionStudy study) {
        return new SimpleOrderId(study);
    }

    public static String formatDate(final int dateFormatStyle, final Date date) {
        // A null date yields a single space instead of empty text. The style is a DateFormat
        // constant such as DateFormat.SHORT.
        return (date == null) ? " " : DateFormat.getDateInstance(dateFormatStyle).format(date);
    }

    public JComponent createStudyComponent(final ThumbnailNavigatorStudyModel studyModel) {
        return createStudyComponentWithIcon(studyModel, null);
    }

    public JComponent createStudyComponentWithIcon(final ThumbnailNavigatorStudyModel studyModel, final ImageIcon icon) {
        final JCheckBox pinBox = new JCheckBox();
        // Any pinned state other than NOT_PINNED shows as ticked. Toggling then stores either
        // HARD_PINNED or NOT_PINNED.
        pinBox.setSelected(studyModel.getPinnedState() != ThumbnailNavigatorStudyModel.PinnedStates.NOT_PINNED);

        pinBox.setToolTipText("Pin study to the thumbnail strip");
        pinBox.setBorder(null);
        pinBox.setOpaque(false);
        pinBox.addActionListener(
                new ActionListener() {
                    @Override
                    public void actionPerformed(final ActionEvent e) {
                        studyModel.setProperty(ThumbnailNavigatorStudyModel.Pinned, 
                                pinBox.isSelected() ? ThumbnailNavigatorStudyModel.PinnedStates.HARD_PINNED :
                                ThumbnailNavigatorStudyModel.PinnedStates.NOT_PINNED);
                        // Pinning a study also selects it, while unpinning leaves the selection
                        // alone.
                        if (pinBox.isSelected()) {
                            getStudySelection(ThumbnailStudyPanelBase.this).select(studyModel.getStudy());
                        }
                    }
                });

        // The checkbox is scaled by the viewer's resolution factor; a factor that doubles sizes
        // turns 13x13 into 26x26.
        Dimension prefSize = pinBox.getPreferredSize();
        prefSize.height = getScaleFactor().scale(prefSize.height);
        prefSize.width = getScaleFactor().scale(prefSize.width);
        pinBox.setPreferredSize(prefSize);
        final JPanel box = new JPanel(new BorderLayout());
        box.setOpaque(false);
        box.setBorder(null);
        box.add(pinBox, BorderLayout.WEST);
        // With no icon the component holds only the checkbox.
        if (icon != null) {
            final JLabel label = new JLabel(icon);
            label.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 0));
            box.add(label, BorderLayout.CENTER);
        }

        return box;
    }

    public MouseListener createStudyMouseListener(final JPanel panel, final ThumbnailNavigatorStudyModel studyModel) {
        return new MouseAdapter() {
            private final JPanel panelRef = panel;
            // Colours are captured when the listener is created. Hover is brighter than the panel
            // background if the panel is opaque, otherwise dark gray, and pressed is brighter
            // still.
            private Color background = panelRef.getBackground();
            private Color hoverColor = panelRef.isOpaque() ? background.brighter() : Color.DARK_GRAY;
            private Color pressedColor = hoverColor.brighter();
            private SessionStudy study = studyModel.getStudy();

            @Override
            public void mouseReleased(final MouseEvent evt) {
                if(evt.getButton() == MouseEvent.BUTTON1) {
                    // A left-button press highlights the study in the model and the release clears
                    // it to null, so the highlight lasts only while the button is held.
                    getNavigatorModel().setProperty(ThumbnailNavigatorModel.HighlightStudy, null);
                    panelRef.setBackground(hoverColor);
                }
            }

            @Override
            public void mousePressed(final MouseEvent evt) {
                if(evt.getButton() == MouseEvent.BUTTON1) {
                    getNavigatorModel().setProperty(ThumbnailNavigatorModel.HighlightStudy, study);
                    panelRef.setBackground(pressedColor);
                }
            }

            @Override
            public void mouseClicked(final MouseEvent evt) {
                if(evt.getButton() == MouseEvent.BUTTON1) {
                    // Ctrl and Shift are passed through so StudyActions can extend or toggle the
                    // selection.
                    getStudySelection(ThumbnailStudyPanelBase.this).applySelection(study, evt.isControlDown(), evt.isShiftDown());
                }
            }

            @Override
            public void mouseEntered(final MouseEvent evt) {
                // The panel is made opaque on entry so the hover background actually paints.
                panelRef.setOpaque(true);
                panelRef.setBackground(hoverColor);
            }

            @Override
            public void mouseExited(final MouseEvent evt) {
                panelRef.setBackground(background);
                // Expanded studies stay opaque after the pointer leaves; the others become
                // transparent again.
                if(!studyModel.isExpanded()) {
                    panelRef.setOpaque(false);
                }
            }
        };
    }

    public String getStudyTitle(final SessionStudy study) {
        return PatientIdFormatter.getTabIcon(getContext(), new SimpleOrderId(study));
    }

    public Color getDescriptionColor(final boolean isBrief, final boolean isCurrentStudy) {
        // Brief mode uses one theme colour. Otherwise the current study gets the theme colour, and
        // every other study gets it darkened twice.
        if (isBrief) {
            return ThemeUtils.getThemeColor("Thumbnails.StudyDescription.Foreground", Color.DARK_GRAY);
        }
        else {
            Color fgColor = ThemeUtils.getThemeColor("Thumbnails.StudyDescription.Current.Foreground", Color.LIGHT_GRAY);
            return isCurrentStudy ? fgColor : fgColor.darker().darker();
        }
    }

    public Color getStudyColor(final SessionStudy study) {
        SimpleOrderId oid = new SimpleOrderId(study);
        // The colour comes from ColorRules for this viewer, keyed by the study's order id, and is
        // converted to a plain colour.
        return toPlainColor(ColorRules.forContext(getContext()).getColor(oid));
    }

    public Color getSelectionColor() {
        return toPlainColor(ThemeUtils.getThemeColor("Thumbnails.Navigator.Selection", Color.ORANGE));
    }

    /**
     * Converts a UI resource color into a plain color.
     */
    public Color toPlainColor(final Color color) {
        // Swing look-and-feel updates replace colours that are UIResource instances. Copying the
        // RGB into a plain Color keeps the value once it is set on a component.
        return color instanceof ColorUIResource ? new Color(color.getRGB()) : color;
    }

    public boolean isRelevant(final SessionStudy study) {
        SimpleOrderId oid = new SimpleOrderId(study);
        // A study counts as relevant when ColorRules reports its order id as pending.
        return ColorRules.forContext(getContext()).isPending(oid);
    }

    public StudyActions getStudySelectionModel() {
        return studySelectionModel;
    }

    public static Color getDefaultColor() {
        return BLACK_COLOR;
    }

    public ScaleFactor getScaleFactor() {
        // The scale factor is looked up from the viewer on each call rather than cached.
        return ResolutionManager.getScaleFactor(viewer);
    }

    public Font getLabelFont() {
        Font font = MetalLookAndFeel.getControlTextFont();
        // The look-and-feel control font is used with its size scaled for the viewer's resolution.
        return font.deriveFont(getScaleFactor().scaleFontSize(font.getSize()));
    }

    /**
     * Returns the widest preferred width of the bold date label among the displayed studies.
     */
    public int getDateWidth() {
        // The label is bold to match how dates are drawn, so the width fits the widest date.
        JLabel label = new JLabel();
        label.setFont(getLabelFont().deriveFont(Font.BOLD));
        int dateFormatStyle = getNavigatorModel().getDateFormatStyle();
        // "00/00/00" sets a minimum width, even when no studies are displayed.
        label.setText("00/00/00");
        int width = label.getPreferredSize().width;
        for (Iterator modelIt = getNavigatorModel().getDisplayedStudyModels().iterator(); modelIt.hasNext();) {
            ThumbnailNavigatorStudyModel model = (ThumbnailNavigatorStudyModel)modelIt.next();
            label.setText(formatDate(dateFormatStyle, model.getStudy().getStudyDate()));
            // For example, with the sample at 48px and one date rendering at 60px, the result is
            // 60.
            width = Math.max(width, (label.getPreferredSize()).width);
        }
        return width;
    }

    /**
     * Static accessors let the inner listeners reach private state of the enclosing panel.
     */
    public static Action getRelevantAction(ThumbnailStudyPanelBase panel) {
        return panel.relevantAction;
    }

    public static Action getAllAction(ThumbnailStudyPanelBase panel) {
        return panel.allAction;
    }

    public static void applyButtonBorder(ThumbnailStudyPanelBase panel, AbstractButton button) {
        panel.updateButtonBorder(button);
    }

    public static StudyActions getStudySelection(ThumbnailStudyPanelBase panel) {
        return panel.studySelectionModel;
    }
}
