/*
 * Builds a Swing panel for exporting or printing the current image of the selected series view. It
 * holds folder and file name fields, format options from a FormatSelectorPanel, viewport and
 * entire-series checkboxes, a size mode combo and a size slider. The constructor creates each
 * control, lays them out and then loads a FileSourceSpec; getSettings reads the controls back into
 * a new FileSourceSpec. The slider stores a logarithmic encoding of the pixel count. Changes to
 * the slider, the viewport checkbox or the combo refresh the dimension labels and tell the
 * PanelHost which of its controls to enable. In From DICOM mode the size comes from the image
 * parameters and the slider is disabled.
 */
package MelvaVo;

import GuiUtilities.Layouts.GridBagBuilder;
import GuiUtilities.Util.ConstrainedTextField;
import GuiUtilities.Util.EnhancedJFileChooser;
import GuiUtilities.Util.EnhancedJSlider;

import StringUtilities.StringCheck;

import Viewer.Gui.ViewingArea.ImageView;

import com.syrobex.lib.rendering.ImageParameters;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ExportPanel {

    private static final int MAX_CHANNEL_VALUE = 255;
    /**
     * Slider units per doubling of the pixel count: 100 units equal one power of two.
     */
    private static final double SLIDER_SCALE = 100.0;
    /**
     * Pixel count at slider value 0. Slider value v maps to BASE_PIXEL_COUNT * 2^(v/100).
     */
    private static final int BASE_PIXEL_COUNT = 300000;

    /**
     * Fixes the slider maximum at round(log2(16000000/300000)*100) = round(log2(53.33)*100) =
     * round(573.7) = 574.
     */
    private static final int MAX_PIXEL_COUNT = 16000000;
    /**
     * Used when the loaded settings carry no positive pixel count. It encodes as
     * round(log2(500000/300000)*100) = round(73.7) = 74.
     */
    private static final int DEFAULT_PIXEL_COUNT = 500000;

    /**
     * Converts pixel dimensions to inches for the print-size label, e.g. 1200 px becomes 4.000
     * inches.
     */
    private static final int DPI = 300;
    private static final String RESOLUTION_TEXT = "Resolution: " + DPI + "px/inch";

    private final ToolContext viewer;
    private final ImageView imageView;
    /**
     * Root container returned by getComponent; buildLayout places everything in its CENTER.
     */
    private final JComponent panel = new JPanel(new BorderLayout());
    private final JLabel dimensionLabel;
    private final JLabel printSizeLabel = new JLabel();
    private final PanelHost listener;
    private final JSlider sizeSlider;
    private final JComboBox sizeModeCombo;
    private final JLabel folderLabel;
    private final JTextField fileNameField;
    private final JCheckBox captureViewportBox;
    private final JCheckBox entireSeriesBox;
    private final FormatSelectorPanel extraOptions;
    /**
     * When false, updateLabels never sets printSizeLabel, so that label stays empty.
     */
    private final boolean printMode;

    public ExportPanel(ToolContext viewer, FormatSelectorPanel extraOptions, PanelHost listener, FileSourceSpec settings, boolean printMode) {
        this(viewer, extraOptions, listener, settings, printMode, true);
    }

    public ExportPanel(ToolContext viewer, FormatSelectorPanel extraOptions, PanelHost listener, FileSourceSpec settings, boolean printMode,
            boolean showEntireSeries) {
        this.viewer = viewer;
        this.extraOptions = extraOptions;
        this.printMode = printMode;
        // The view is resolved once here. Every later size, scale and file title calculation uses
        // this same view for the panel's lifetime.
        this.imageView = this.viewer.getImageLayout().getSelectedSeriesView().getCurrentView();
        this.listener = listener;
        this.dimensionLabel = new JLabel();
        this.sizeSlider = this.createSizeSlider();
        this.sizeModeCombo = this.createSizeModeCombo();
        this.captureViewportBox = this.createCaptureViewportBox();
        this.entireSeriesBox = this.createEntireSeriesBox(showEntireSeries);
        this.folderLabel = this.createFolderLabel();

        this.fileNameField = this.createFileNameField();
        // buildLayout adds the controls created above, so they must exist first. applySettings
        // runs last so the listeners it triggers work on a fully built panel.
        buildLayout();
        this.applySettings(settings);
    }

    public void setControlsEnabled(boolean enabled) {
        ComponentUtilities.setEnabledRecursive(this.panel, enabled);
        // Re-applies the slider rule after the recursive enable. This keeps the slider disabled in
        // From DICOM mode even when everything else is enabled.
        this.sizeSlider.setEnabled(enabled && !this.isFromDicom());
    }

    public FileSourceSpec getSettings() {
        // The count is decoded from the slider, so it is rounded to a slider step. For example,
        // 500000 is stored as slider value 74 and comes back as (int)(300000 * 2^0.74), which is
        // about 501040.
        int pixelCount = this.sliderValueToPixelCount();
        return new FileSourceSpec(this.captureViewportBox.isSelected(), this.isFromDicom(), pixelCount, this.getScale(),
                this.fileNameField.getText(), new File(this.folderLabel.getText()), this.entireSeriesBox.isSelected(),
                this.extraOptions.getSelectedFormat());
    }

    public Component getComponent() {
        return this.panel;
    }

    private void applySettings(FileSourceSpec settings) {
        this.entireSeriesBox.setSelected(settings.isFlipped());

        // A null directory keeps the user.home default set by createFolderLabel.
        if (settings.getDirectory() != null) {
            this.folderLabel.setText(settings.getDirectory().getAbsolutePath());
        }

        // A blank label keeps the title derived from the image view in createFileNameField.
        if (!StringCheck.isStringBlank(settings.getLabel())) {
            this.fileNameField.setText(settings.getLabel());
        }
        this.captureViewportBox.setSelected(settings.isCaptureViewport());
        this.entireSeriesBox.setSelected(settings.isFlipped());
        this.extraOptions.setSelectedFormat(settings.getType());

        this.setPixelCount(settings.getNumberOfPixels());
        // Selecting a combo item fires the combo's action listener. That listener sets the
        // slider's enabled state, notifies the host and fills the labels from the values applied
        // above.
        this.selectSizeMode(settings.isUseNativeSize());
    }

    private void selectSizeMode(boolean fromDicom) {
        if (fromDicom) {
            this.sizeModeCombo.setSelectedItem(SizeMode.FROM_DICOM);
        } else {
            this.sizeModeCombo.setSelectedItem(SizeMode.CUSTOM);
        }
    }

    private JTextField createFileNameField() {
        String initialText = ComponentUtilities.getSafeFileTitle(this.imageView);
        // The pattern is a character class of \ / : * ? " < > |. The initial text is a file title
        // derived from the image view.
        JTextField jTextField = new ConstrainedTextField(initialText, "[\\\\/:\\*\\?\\\"<>\\|]", 250);
        jTextField.setColumns(21);
        return jTextField;
    }

    private void setPixelCount(int pixelCount) {
        // Zero or negative counts fall back to DEFAULT_PIXEL_COUNT. Counts below BASE_PIXEL_COUNT
        // encode to negative values, below the slider minimum of 0.
        if (pixelCount > 0) {
            this.sizeSlider.setValue(this.pixelCountToSliderValue(pixelCount));
        } else {
            this.sizeSlider.setValue(this.pixelCountToSliderValue(DEFAULT_PIXEL_COUNT));
        }
    }

    private JLabel createFolderLabel() {
        JLabel label = new JLabel(System.getProperty("user.home"));
        label.setFocusable(false);
        return label;
    }

    private JComboBox createSizeModeCombo() {
        final JComboBox combo = new JComboBox(SizeMode.values());
        combo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                boolean fromDicom = combo.getSelectedItem() == SizeMode.FROM_DICOM;
                // From DICOM moves the slider to the image's aspect-corrected pixel count, e.g.
                // 512x512 gives 262144. Switching back to Custom then starts from that size.
                if (fromDicom) {
                    Dimension size = ComponentUtilities.getAspectCorrectedSize(ExportPanel.this.imageView.getRenderContext().getImageParameters());
                    ExportPanel.this.setPixelCount(size.width * size.height);
                }
                ExportPanel.this.sizeSlider.setEnabled(!fromDicom);
                // The host is notified before the labels are refreshed; both read the combo's new
                // selection.
                notifyListener();
                updateLabels();
            }
        });
        return combo;
    }

    private JCheckBox createEntireSeriesBox(boolean showEntireSeries) {
        JCheckBox box = new JCheckBox("Entire series");
        // Hiding the box only affects display. applySettings still sets it and getSettings still
        // reads its state.
        box.setVisible(showEntireSeries);
        return box;
    }

    private JCheckBox createCaptureViewportBox() {
        JCheckBox box = new JCheckBox("Capture viewport");
        box.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                // The viewport flag changes the aspect ratio returned by getScale, so the
                // dimension labels must be recomputed.
                updateLabels();
                notifyListener();
            }

        });
        return box;
    }

    private void notifyListener() {
        // Passes the viewport flag and the size mode so the host can enable or disable its own
        // controls to match.
        this.listener.setControlsEnabled(this.captureViewportBox.isSelected(), this.isFromDicom());
    }

    private JComponent createCheckBoxPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());
        GridBagBuilder constraints = new GridBagBuilder().setAnchor(GridBagConstraints.WEST).setFill(GridBagConstraints.NONE, 0.1, 0.0);
        int x = 0;
        panel.add(this.captureViewportBox,
                constraints.setLocation(x++, 0).setInsets(2, 2, 2, 2).getConstraints());
        panel.add(this.entireSeriesBox, constraints.setLocation(x++, 0).setInsets(2, 2, 2, 2)
                .setFill(GridBagConstraints.NONE, 0.1, 0.0).getConstraints());
        return panel;
    }

    private Action createBrowseAction() {
        return new AbstractAction("Browse...") {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The chooser opens at the current folder text. Cancelling returns null and leaves
                // the folder unchanged.
                File file = EnhancedJFileChooser.chooseDirectory(SwingUtilities.windowForComponent(ExportPanel.this.panel),
                        ExportPanel.this.folderLabel.getText());
                if (file != null) {
                    ExportPanel.this.folderLabel.setText(file.getAbsolutePath());
                }
            }
        };
    }

    private JComponent createFolderPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());

        JButton button = new JButton(this.createBrowseAction());
        GridBagBuilder constraints = new GridBagBuilder();
        int x = 0;

        panel.add(new JLabel("Folder : "), constraints.setLocation(x++, 0).setInsets(2, 2, 2, 2)
                .setAnchor(GridBagConstraints.WEST).setFill(GridBagConstraints.NONE, 0.0, 0.0).getConstraints());

        panel.add(this.folderLabel, constraints.setLocation(x++, 0).setInsets(2, 2, 2, 2)
                .setAnchor(GridBagConstraints.CENTER).setFill(GridBagConstraints.HORIZONTAL, 0.0, 1.0).getConstraints());

        panel.add(button, constraints.setLocation(x++, 0).setInsets(2, 2, 2, 2)
                .setFill(GridBagConstraints.NONE, 0.0, 0.0).getConstraints());
        x = 0;

        // Second row: the file name field takes the remaining width beside its label.
        panel.add(new JLabel("File : "), constraints.setLocation(x++, 1).setInsets(2, 2, 2, 2)
                .setAnchor(GridBagConstraints.WEST).setFill(GridBagConstraints.WEST, 0.0, 0.0).getConstraints());

        panel.add(this.fileNameField, constraints.setLocation(x++, 1).setInsets(2, 2, 2, 2)
                .setAnchor(GridBagConstraints.CENTER).setFill(GridBagConstraints.HORIZONTAL, 2.0, 1.0).getConstraints());
        return panel;
    }

    private JSlider createSizeSlider() {
        // The range 0..574 covers pixel counts from BASE_PIXEL_COUNT up to about MAX_PIXEL_COUNT.
        JSlider slider = new EnhancedJSlider(0, this.pixelCountToSliderValue(MAX_PIXEL_COUNT));
        slider.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                updateLabels();
                notifyListener();
            }

        });
        return slider;
    }

    private JPanel createDimensionsPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());
        GridBagBuilder constraints = new GridBagBuilder();
        int x = 0;
        panel.add(new JLabel("Image Dimensions : "), constraints.setLocation(x++, 0).setAnchor(GridBagConstraints.WEST)
                .setFill(GridBagConstraints.WEST, 0.0, 0.0).setInsets(2, 2, 2, 2)
                .getConstraints());
        panel.add(this.sizeModeCombo, constraints.setLocation(x++, 0).setAnchor(GridBagConstraints.CENTER).setFill(GridBagConstraints.HORIZONTAL, 1.0, 1.0)
                .setInsets(2, 2, 2, 2).getConstraints());
        return panel;
    }

    private void buildLayout() {
        JPanel panel1 = new JPanel(new GridBagLayout());
        GridBagBuilder constraints = new GridBagBuilder().setAnchor(GridBagConstraints.WEST);
        int y = 0;
        panel1.add(this.createFolderPanel(), constraints.setLocation(0, y++).setInsets(2, 2, 2, 2)
                .setFill(GridBagConstraints.NONE, 0.1, 0.0).getConstraints());
        panel1.add(this.extraOptions.createPanel(), constraints.setLocation(0, y++).setInsets(2, 2, 2, 2)
                .setFill(GridBagConstraints.NONE, 1.0, 0.0).getConstraints());
        panel1.add(this.createCheckBoxPanel(), constraints.setLocation(0, y++).setInsets(2, 2, 2, 2)
                .setFill(GridBagConstraints.NONE, 1.0, 0.0).getConstraints());
        panel1.add(this.createDimensionsPanel(), constraints.setLocation(0, y++).setInsets(2, 2, 2, 2)
                .setFill(GridBagConstraints.NONE, 1.0, 0.0).getConstraints());
        panel1.add(this.createSizePanel(), constraints.setLocation(0, y++).setInsets(2, 2, 2, 2)
                .setAnchor(GridBagConstraints.CENTER).setFill(GridBagConstraints.HORIZONTAL, 0.0, 0.0).getConstraints());
        panel1.add(this.listener.getPanel(), constraints.setLocation(0, y++).setInsets(2, 2, 2, 2)
                .setAnchor(GridBagConstraints.CENTER).setFill(GridBagConstraints.BOTH, 1.0, 1.0).getConstraints());
        this.panel.add(panel1, BorderLayout.CENTER);
    }

    private JPanel createSizePanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagBuilder constraints = new GridBagBuilder();
        int y = 0;

        // The slider spans both columns. The dimension and print-size labels sit right-aligned in
        // column 1 on the rows below it.
        panel.add(this.sizeSlider, constraints.setLocation(0, y++).setAnchor(GridBagConstraints.CENTER).setFill(GridBagConstraints.HORIZONTAL, 1.0, 0.0)
                .setSize(2, 1).setInsets(2, 2, 2, 2).getConstraints());

        panel.add(this.dimensionLabel, constraints.setLocation(1, y++).setAnchor(GridBagConstraints.EAST).setFill(GridBagConstraints.NONE, 0.0, 0.0)
                .setSize(1, 1).setInsets(2, 2, 2, 2).getConstraints());

        panel.add(this.printSizeLabel,
                constraints.setLocation(1, y++).setAnchor(GridBagConstraints.EAST).setFill(GridBagConstraints.NONE, 0.0, 0.0)
                        .setInsets(2, 2, 2, 2).getConstraints());

        return panel;
    }

    private double getScale() {
        boolean captureViewport = this.captureViewportBox.isSelected();
        // The aspect ratio depends on whether the whole viewport or only the image is captured.
        return ComponentUtilities.getAspectRatio(this.imageView, captureViewport);
    }

    private Dimension getDimensions() {
        // From DICOM uses the image's aspect-corrected native size. Custom spreads the slider's
        // pixel count over the aspect ratio from getScale.
        if (this.isFromDicom()) {
            ImageParameters params = imageView.getRenderContext().getImageParameters();
            return ComponentUtilities.getAspectCorrectedSize(params);
        } else {
            double scale = this.getScale();
            int pixelCount = this.sliderValueToPixelCount();
            return ComponentUtilities.getDimensionsForArea(scale, pixelCount);
        }
    }

    private boolean isFromDicom() {
        return this.sizeModeCombo.getSelectedItem() == SizeMode.FROM_DICOM;
    }

    private void updateLabels() {
        Dimension dimensions = this.getDimensions();
        // For example, 1200x900 gives "1200px X 900px " and, in print mode, a print size of 4.000"
        // X 3.000".
        this.dimensionLabel.setText(dimensions.width + "px" + " X " + dimensions.height + "px ");

        if (this.printMode) {
            double printWidth = dimensions.width / (double) DPI;
            double printHeight = dimensions.height / (double) DPI;
            String printSize = String.format("Print Size:  %.3f\" X %.3f\" ", printWidth, printHeight);

            this.printSizeLabel.setText("<html>" + printSize + "<br>" + RESOLUTION_TEXT + "</html>");
        }
    }

    // The slider works on a base-2 logarithmic scale of the pixel count.
    private int pixelCountToSliderValue(int pixelCount) {
        // For example, 600000 px gives a = 2, log2(2) = 1, and 1 * 100 = 100. Counts below 300000
        // give negative results.
        double a = pixelCount / (double) BASE_PIXEL_COUNT;
        double b = ExportPanel.logBase(/* base = */2, a) * SLIDER_SCALE;
        return (int) Math.round(b);
    }

    private int sliderValueToPixelCount() {
        double a = this.sizeSlider.getValue() / SLIDER_SCALE;
        // Inverse of pixelCountToSliderValue: slider 100 gives 2^1 * 300000 = 600000. The cast
        // truncates any fraction.
        double b = Math.pow(/* base = */2, a) * BASE_PIXEL_COUNT;
        return (int) b;
    }

    static private double logBase(double base /* 2 */, double value) {
        // Change of base: log_base(value) = ln(value) / ln(base).
        return Math.log(value) / Math.log(base);
    }

}
