/*
 * Preferences panel for one modality's layout protocol: it shows the default series and image grid
 * sizes, display and overlay properties, study options, linked-mode flags and, for the US group,
 * cine autoplay choices. buildContents creates the controls from layoutConfig, its first series
 * view (layoutItem) and settings, and applyChanges writes them back, so buildContents must run
 * first. Grid sizes go through the IntIndexMap methods: mode 0 is the series grid and any other
 * mode is the image grid, and storeSecond and storeThird rebuild the grid buttons. Which sections
 * exist depends on the MenuContext flags isLayoutEnabled and isDisplayEnabled.
 */
package MelvaVo;

import Viewer.Layout.Grid;

import com.google.common.collect.Lists;
import com.syrobex.lib.preferences.PreferenceNodeInterface;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class ModalityLayoutPane extends ConfigPanel implements IntIndexMap, ActionListener {
  /**
   * Bounds and step for the compression ratio spinner; they are doubles so the spinner model holds
   * Double values, which applyChanges casts back.
   */
  private static final double MIN_SPINNER_VALUE = 1.0;
  private static final double MAX_SPINNER_VALUE = 200.0;
  private static final double SPINNER_STEP = 1.0;

  private ViewerSettings settings;
  private LayoutProtocol layoutConfig;
  private SeriesViewDescription layoutItem;

  private GridSize seriesGrid;
  private JButton seriesGridButton;
  private JLabel seriesLabel;

  private GridSize imageGrid;
  private JButton imageGridButton;
  private JLabel imageLabel;
  private JCheckBox compactImageViewCheckBox;

  private DisplayPropertiesPanel displayProperties;

  private JLabel compressionRatioLabel;
  private JLabel compressionRatioValueLabel;
  private JSpinner compressionRatioSpinner;

  private OverlayPanel overlayPanel;
  private JCheckBox reportViewerCheckBox;
  private JCheckBox autoLinkedStackingCheckBox;
  /**
   * Decides only whether the compression ratio controls are enabled in setAllEnabled, independent
   * of the flag passed there.
   */
  private boolean guiEnabled;
  private MenuContext modeOptions;

  private JRadioButton noneCineRadio;
  private JRadioButton firstCineRadio;
  private JRadioButton allCineRadio;

  private JRadioButton noneCinePriorRadio;
  private JRadioButton firstCinePriorRadio;
  private JRadioButton allCinePriorRadio;
  private ButtonGroup  cineGroup;
  private ButtonGroup  priorCineGroup;

  // linked mode controls
  private JCheckBox stackCheckBox;
  private JCheckBox zoomCheckBox;
  private JCheckBox panCheckBox;
  private JCheckBox windowLevelCheckBox;
  private JCheckBox invertCheckBox;

  public ModalityLayoutPane(String title, PreferenceNodeInterface modalityNode, LayoutProtocol config,
      boolean guiEnabled, ViewerSettings settings, MenuContext filter) {
    super(title, modalityNode);
    this.guiEnabled = guiEnabled;
    this.settings = settings;
    this.layoutConfig = config;
    // Only the first series view of the protocol is edited; applyChanges also points every grid
    // entry at index 0.
    layoutItem = layoutConfig.getSeriesView(0);
    modeOptions = filter;
  }

  @Override
  public void buildContents() {
    addLayoutControls();
    // Display-related controls are created only here, so applyChanges and setAllEnabled touch them
    // only under the same isDisplayEnabled check.
    if (modeOptions.isDisplayEnabled()) {
      addDisplayControls();
      addOverlayControls();
      addStudyOptions();
      addLinkedModeControls();
      addAutoplayControls();
    }
    addVerticalGlue();
  }

  private void addLayoutControls() {
    // Initialize series grid size length and default
    GridSize gridSize = layoutConfig.getGrid().getSize();
    // storeSecond and storeThird create the grid buttons lazily, so they must run before the
    // buttons get their cursor and listener; the buttons exist even when the layout section is
    // hidden.
    storeSecond(gridSize.getRows(), gridSize.getColumns());
    seriesGridButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
    seriesGridButton.addActionListener(this);

    seriesLabel = new JLabel(PreferencesMessages.getMessage("ModalityUserInterfacePane.SeriesLayout.Label"));

    storeThird(layoutItem.getRows(), layoutItem.getColumns());
    imageGridButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
    imageGridButton.addActionListener(this);

    imageLabel = new JLabel(PreferencesMessages.getMessage("ModalityUserInterfacePane.ImageLayout.Label"));

    compactImageViewCheckBox =
        new JCheckBox(PreferencesMessages.getMessage("ModalityUserInterfacePane.CompactImageViewLayout.Checkbox.Label"));
    compactImageViewCheckBox.setSelected(layoutItem.isCompactLayout());

    // Without layout enabled, the labels, buttons and compact checkbox are built but never added,
    // and applyChanges leaves the grid sizes alone.
    if (modeOptions.isLayoutEnabled()) {
      addSection(PreferencesMessages.getMessage("ModalityUserInterfacePane.DefaultGridLayout.Separator.Label"));

      JPanel seriesLabelAndButton = new JPanel();
      seriesLabelAndButton.setLayout(new BorderLayout());
      JPanel imageLabelAndButton = new JPanel();
      imageLabelAndButton.setLayout(new BorderLayout());
      // The series label and button sit in the left-hand panel of the row and the image label and
      // button in the right-hand one, with a 20 pixel strut between them.
      imageLabelAndButton.add(BorderLayout.NORTH, seriesLabel);
      imageLabelAndButton.add(BorderLayout.CENTER, seriesGridButton);

      seriesLabelAndButton.add(BorderLayout.NORTH, imageLabel);
      seriesLabelAndButton.add(BorderLayout.CENTER, imageGridButton);

      Box seriesAndImageLabelsAndButtons = Box.createHorizontalBox();
      seriesAndImageLabelsAndButtons.add(imageLabelAndButton);

      seriesAndImageLabelsAndButtons.add(Box.createHorizontalStrut(20));
      seriesAndImageLabelsAndButtons.add(seriesLabelAndButton);

      addHorizontalRow(seriesAndImageLabelsAndButtons);

      // Leading glue pushes the compact-layout checkbox to the right edge of its row.
      Box cv = Box.createHorizontalBox();
      cv.add(Box.createHorizontalGlue());
      cv.add(compactImageViewCheckBox);
      addHorizontalRow(cv);
    }
  }


  private void addDisplayControls() {
    displayProperties = new DisplayPropertiesPanel();
    displayProperties.loadSettings(layoutItem);
    addSection(PreferencesMessages.getMessage("ModalityUserInterfacePane.DisplayProperties.Separator.Label"));
    addPair(displayProperties.getColourMapLabel(), displayProperties.getColourMapCombo());
    addPair(displayProperties.getInterpolationLabel(), displayProperties.getInterpolationCombo());
    addPair(displayProperties.getCursorLocationLabel(), displayProperties.getCursorLocationCombo());
    JPanel compressionPanel = new JPanel(new BorderLayout());
    // Starts at settings.getScale(); SpinnerNumberModel rejects an initial value outside 1 to 200
    // with IllegalArgumentException.
    SpinnerNumberModel model =
        new SpinnerNumberModel(settings.getScale(), MIN_SPINNER_VALUE, MAX_SPINNER_VALUE, SPINNER_STEP);
    compressionRatioSpinner = new JSpinner(model);
    compressionRatioLabel =
        new JLabel(PreferencesMessages.getMessage("ModalityUserInterfacePane.ImageCompressionRation.Label"));
    compressionPanel.add(BorderLayout.CENTER, compressionRatioSpinner);
    // Fixed ratio suffix shown to the right of the spinner, so the row reads as the chosen value
    // against 1.
    compressionRatioValueLabel = new JLabel("      " + ':' + "     1");
    compressionPanel.add(BorderLayout.EAST, compressionRatioValueLabel);
    addPair(compressionRatioLabel, compressionPanel);
    addSection(PreferencesMessages.getMessage("ModalityUserInterfacePane.OverlayProperties.Separator.Label"));
    addComponent(displayProperties.getTextOverlayCheck());
    addComponent(displayProperties.getOrientationCheck());
  }

  private void addOverlayControls() {
    overlayPanel = new OverlayPanel(layoutConfig, true);

    addPair(overlayPanel.getTitleComponent(), overlayPanel.getControlComponent());
    overlayPanel.initialize();
  }

  private void addStudyOptions() {
    addSection(PreferencesMessages.getMessage("ModalityUserInterfacePane.StudyOptions.Separator.Label"));
    reportViewerCheckBox =
        new JCheckBox(PreferencesMessages.getMessage("ModalityUserInterfacePane.ShowReportViewer.Checkbox.Label"));
    autoLinkedStackingCheckBox =
        new JCheckBox(PreferencesMessages.getMessage("ModalityUserInterfacePane.EnableAutoLinkedStacking.Checkbox.Label"));
    addHorizontalRow(reportViewerCheckBox, autoLinkedStackingCheckBox);
    // Study options are read from the protocol: the auto linked stacking box mirrors the
    // protocol's show-3D-cursor flag, and applyChanges writes it back there.
    reportViewerCheckBox.setSelected(layoutConfig.isShowReport());
    autoLinkedStackingCheckBox.setSelected(layoutConfig.isShow3DCursor());


  }

  private void addLinkedModeControls() {
    // Each checkbox starts from one settings flag: stack from movable, zoom from selectable, pan
    // from editable, window level from transparent and invert from hidden; saveLinkedModeFlags
    // writes them back the same way.
    stackCheckBox = new JCheckBox(PreferencesMessages.getMessage("ModalityUserInterfacePane.Stack.Checkbox.Label"),settings.isMovable());
    zoomCheckBox = new JCheckBox(PreferencesMessages.getMessage("ModalityUserInterfacePane.Zoom.Checkbox.Label"),settings.isSelectable());
    panCheckBox = new JCheckBox(PreferencesMessages.getMessage("ModalityUserInterfacePane.Pan.Checkbox.Label"),settings.isEditable());
    windowLevelCheckBox =
        new JCheckBox(PreferencesMessages.getMessage("ModalityUserInterfacePane.WindowLevel.Checkbox.Label"),settings.isTransparent());
    invertCheckBox = new JCheckBox(PreferencesMessages.getMessage("ModalityUserInterfacePane.Invert.Checkbox.Label"),settings.isHidden());

    List<JCheckBox> linkedBoxes = Lists.newArrayList(stackCheckBox, zoomCheckBox, panCheckBox, windowLevelCheckBox, invertCheckBox);
    NameFormatter settingsGroup = settings.getDisplayOptions();
    // For a known group, stack is hidden when the group's first modality is projection
    // radiography, and invert is shown only for MG. Removed boxes are never displayed, yet
    // saveLinkedModeFlags still writes their unchanged starting values back.
    if (settingsGroup != NameFormatter.UNKNOWN) {
      // Needs at least one modality in the group, since next() on an empty iterator throws
      // NoSuchElementException.
      boolean isProjectionRadiography = settingsGroup.getModalities().iterator().next().isProjectionRadiography();
      if (isProjectionRadiography) {
        linkedBoxes.remove(stackCheckBox);
      }
      if (settingsGroup != NameFormatter.MG) {
        linkedBoxes.remove(invertCheckBox);
      }
    }
    addSection(PreferencesMessages.getMessage("ModalityUserInterfacePane.LinkedMode.Separator.Label"));
    addComponents(linkedBoxes);
  }

  @Override
  public void setAllEnabled(boolean flag) {
    super.setAllEnabled(flag);
    // overlayPanel and the compression controls exist only when display is enabled; after
    // everything is enabled, the compression controls follow the constructor's guiEnabled, not
    // flag.
    if (flag && modeOptions.isDisplayEnabled()) {
      overlayPanel.refresh();
      compressionRatioSpinner.setEnabled(guiEnabled);
      compressionRatioLabel.setEnabled(guiEnabled);
      compressionRatioValueLabel.setEnabled(guiEnabled);
    }
  }

  @Override
  public void applyChanges() {
    // Taken from the first grid entry match before any change and copied onto every grid entry
    // below. Each entry is also pointed at series view 0 and marked as not second-study and
    // optional.
    String name = layoutConfig.getGridEntryMatch(0).getName();
    if (modeOptions.isLayoutEnabled()) {
      layoutConfig.setGridSize(seriesGrid);
      layoutItem.setGridSize(imageGrid);
      layoutItem.setCompactLayout(compactImageViewCheckBox.isSelected());
    }
    if (modeOptions.isDisplayEnabled()) {
      for (ViewerItem x : layoutConfig.getGridEntries()) {
        x.setSeriesMatchName(name);
        x.setSeriesViewDescriptionIndex(0);
        x.setSecondStudy(false);
        x.setOptional(true);
      }
      displayProperties.saveSettings(layoutItem);
      // The model was built from double arguments, so its value is a Double.
      settings.setScale((Double) compressionRatioSpinner.getValue());
      layoutConfig.setShowReport(reportViewerCheckBox.isSelected());
      layoutConfig.setShow3DCursor(autoLinkedStackingCheckBox.isSelected());
      saveLinkedModeFlags();
      overlayPanel.save();
      // The autoplay radios exist only when display is enabled. This returns early unless the
      // group is US_GROUP.
      saveAutoplayModes();
    }
  }

  private void saveLinkedModeFlags() {
    // Save linked mode settings.
    settings.setMovable(stackCheckBox.isSelected());
    settings.setSelectable(zoomCheckBox.isSelected());
    settings.setEditable(panCheckBox.isSelected());
    settings.setTransparent(windowLevelCheckBox.isSelected());
    settings.setHidden(invertCheckBox.isSelected());
  }

  private void saveAutoplayModes() {
    NameFormatter settingsGroup = settings.getDisplayOptions();
    if (settingsGroup != NameFormatter.US) {
      return;
    }
    // Checked from All down to None; the radios share one ButtonGroup, so only one is selected,
    // and the choice is stored as the text All, First or None.
    if (allCineRadio.isSelected()) {
      settings.setTitle("All");
    } else if (firstCineRadio.isSelected()) {
      settings.setTitle("First");
    } else if (noneCineRadio.isSelected()) {
      settings.setTitle("None");
    }

    // Same mapping for prior-study clips, stored through setColor.
    if (allCinePriorRadio.isSelected()) {
      settings.setColor("All");
    } else if (firstCinePriorRadio.isSelected()) {
      settings.setColor("First");
    } else if (noneCinePriorRadio.isSelected()) {
      settings.setColor("None");
    }
  }


  @Override
  public int lookupFirst(int displayMode) {
    // Mode 0 matches the series grid button, which opens LayoutDialog with 0; any other value,
    // such as the 1 used for the image button, reads the image grid.
    if (displayMode == 0) {
      return seriesGrid.getRows();
    }
    return imageGrid.getRows();
  }

  @Override
  public int lookupSecond(int displayMode) {
    // Column counterpart of lookupFirst with the same mode split.
    if (displayMode == 0) {
      return seriesGrid.getColumns();
    }
    return imageGrid.getColumns();
  }

  @Override
  public void storeSecond(int nrows, int ncols) {
    // Replaces the series size and refreshes the button text and icon from a Grid built on it; the
    // text sits centred below the icon.
    seriesGrid = new GridSize(nrows, ncols);
    Grid grid = new Grid(seriesGrid);
    if (seriesGridButton == null) {
      seriesGridButton = new JButton();
    }
    seriesGridButton.setText(grid.toString());
    seriesGridButton.setVerticalTextPosition(SwingConstants.BOTTOM);
    seriesGridButton.setHorizontalTextPosition(SwingConstants.CENTER);
    seriesGridButton.setIcon(GridIconFactory.blackOnWhiteIcon(grid));
  }

  @Override
  public void storeThird(int nrows, int ncols) {
    // Image-grid twin of storeSecond, which also creates its button on the first call.
    imageGrid = new GridSize(nrows, ncols);
    Grid grid = new Grid(imageGrid);
    if (imageGridButton == null) {
      imageGridButton = new JButton();
    }
    imageGridButton.setText(grid.toString());
    imageGridButton.setVerticalTextPosition(SwingConstants.BOTTOM);
    imageGridButton.setHorizontalTextPosition(SwingConstants.CENTER);
    imageGridButton.setIcon(GridIconFactory.blackOnWhiteIcon(grid));
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    Frame frame;
    if (e.getSource() == seriesGridButton) {
      // The dialog is parented to the enclosing Frame; getAncestorOfClass returns null when the
      // pane is not inside one.
      frame = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, this);
      new LayoutDialog(frame, 0, this);
    } else if (e.getSource() == imageGridButton) {
      frame = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, this);
      new LayoutDialog(frame, 1, this);
    }
  }

  /**
   * Only the US group gets these controls, which is why saveAutoplayModes returns early for other
   * groups; for any other group the radio fields stay null.
   */
  private void addAutoplayControls() {
    NameFormatter settingsGroup = settings.getDisplayOptions();
    if (settingsGroup != NameFormatter.US) {
      return;
    }
    addSection(PreferencesMessages.getMessage("ModalityUserInterfacePane.AutoplayCineClips.Separator.Label"));
    JPanel radios = new JPanel(new FlowLayout());
    JPanel priorRadios = new JPanel(new FlowLayout());

    // These initial selections are replaced below by the stored values.
    noneCineRadio = new JRadioButton("None", true);
    firstCineRadio = new JRadioButton("First", false);
    allCineRadio = new JRadioButton("All", false);

    noneCinePriorRadio = new JRadioButton("None", true);
    firstCinePriorRadio = new JRadioButton("First", false);
    allCinePriorRadio = new JRadioButton("All", false);

    radios.add(noneCineRadio);
    radios.add(firstCineRadio);
    radios.add(allCineRadio);

    priorRadios.add(noneCinePriorRadio);
    priorRadios.add(firstCinePriorRadio);
    priorRadios.add(allCinePriorRadio);

    cineGroup = new ButtonGroup();
    cineGroup.add(noneCineRadio);
    cineGroup.add(firstCineRadio);
    cineGroup.add(allCineRadio);

    priorCineGroup = new ButtonGroup();
    priorCineGroup.add(noneCinePriorRadio);
    priorCineGroup.add(firstCinePriorRadio);
    priorCineGroup.add(allCinePriorRadio);

    // Current clips are read from settings.getName() and prior clips from settings.getLabel().
    String autoplay = settings.getName();
    if ("None".equals(autoplay)) {
      cineGroup.setSelected(noneCineRadio.getModel(), true);
    } else if ("First".equals(autoplay)) {
      cineGroup.setSelected(firstCineRadio.getModel(), true);
    } else {
      // default to All
      cineGroup.setSelected(allCineRadio.getModel(), true);
    }
    String priorAutoPlay = settings.getLabel();
    if ("None".equals(priorAutoPlay)) {
      priorCineGroup.setSelected(noneCinePriorRadio.getModel(), true);
    } else if ("First".equals(priorAutoPlay)) {
      priorCineGroup.setSelected(firstCinePriorRadio.getModel(), true);
    } else {
      // default to All
      priorCineGroup.setSelected(allCinePriorRadio.getModel(), true);
    }
    // The current-clip radios go under the first heading and the prior-clip radios under a second
    // section.
    addComponent(radios);

    addSection(PreferencesMessages.getMessage("ModalityUserInterfacePane.AutoplayPriorCineClips.Separator.Label"));
    addComponent(priorRadios);
  }
}
