/*
 * Modal dialog for choosing image export settings for display or print output, each on its own tab
 * with its own format selector and layout preview. The first selected tab follows the model's
 * output type, and a change listener keeps outputType in step with the selected tab. Export
 * validates the active tab's settings, writes them to the matching side of the ExportModel and
 * marks the dialog confirmed. Cancel closes it unconfirmed, and callers read wasConfirmed once the
 * modal dialog returns.
 */
package MelvaVo;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;
import GuiUtilities.Util.EnhancedDialog;
import GuiUtilities.Util.GuiUtilities;

import StringUtilities.StringCheck;

import com.syrobex.lib.imaging.ImageId;
import com.syrobex.viewer.imageexport.ImageExportFormat;
import com.syrobex.viewer.imageexport.ImageExportOutputType;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Iterator;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ExportImagesDialog extends EnhancedDialog {
    private final ToolContext parent;
    private final ExportModel exportModel;
    /**
     * Starts false and becomes true only after ok passes validation.
     */
    private boolean confirmed;
    private final JTabbedPane tabs;
    private final ExportPanel displayPanel;
    private final ExportPanel printPanel;
    private JButton exportButton;
    private JButton cancelButton;
    /**
     * Tracks the active tab; ok uses it to pick which panel's settings to validate and save.
     */
    private ImageExportOutputType outputType;

    public ExportImagesDialog(ToolContext parent, ExportModel exportModel) {
        super(parent, "Export Images", true);
        this.parent = parent;
        this.exportModel = exportModel;
        this.displayPanel = new ExportPanel(parent, new FormatSelectorPanel(ImageExportFormat.class), new LayoutPreviewPanel(parent), exportModel.getDisplaySettings(), false);
        this.printPanel = new ExportPanel(parent, new FormatSelectorPanel(ImageExportFormat.class), new LayoutPreviewPanel(parent), exportModel.getPrintSettings(), true);
        this.outputType = exportModel.getOutputType();
        this.tabs = this.createTabs();
        // The display tab is selected when the tabs are built, so only picking the print tab
        // changes the selection and fires the listener, which sets the same value.
        if (this.outputType == ImageExportOutputType.DISPLAY) {
            this.tabs.setSelectedComponent(this.displayPanel.getComponent());
        } else {
            this.tabs.setSelectedComponent(this.printPanel.getComponent());
        }

        JPanel content = new JPanel(new BorderLayout());
        content.setBorder(new EmptyBorder(8, 8, 8, 8));
        this.buildButtons(content);
        // Pressing Enter in the dialog triggers Export.
        this.getRootPane().setDefaultButton(this.exportButton);
        this.setContentPane(content);
        content.add("Center", this.tabs);
        this.setResizable(true);
        this.confirmed = false;
        // The later call wins, so the dialog ends up fixed-size at its packed dimensions.
        this.setResizable(false);
        this.pack();
        GuiUtilities.centerWindowOnParent(this.parent, this);
    }

    private JTabbedPane createTabs() {
        JTabbedPane tabs = new JTabbedPane();
        tabs.addTab(ImageExportOutputType.DISPLAY.getLabel(), this.displayPanel.getComponent());
        tabs.addTab(ImageExportOutputType.PRINT.getLabel(), this.printPanel.getComponent());
        tabs.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                if (getTabs(ExportImagesDialog.this).getSelectedComponent() == getDisplayPanel(ExportImagesDialog.this).getComponent()) {
                    setOutputType(ExportImagesDialog.this, ImageExportOutputType.DISPLAY);
                } else {
                    setOutputType(ExportImagesDialog.this, ImageExportOutputType.PRINT);
                }

            }
        });
        
        return tabs;
    }

    private void buildButtons(JPanel content) {
        // Box(0) lays out along the x axis, and the leading glue pushes both buttons to the right.
        Box buttons = new Box(0);
        buttons.setBorder(new EmptyBorder(8, 8, 0, 0));
        ActionListener okListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                ExportImagesDialog.this.ok();
            }
        };
        ActionListener cancelListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                ExportImagesDialog.this.cancel();
            }
        };
        this.exportButton = new JButton("Export");
        this.exportButton.addActionListener(okListener);
        this.cancelButton = new JButton("Cancel");
        this.cancelButton.addActionListener(cancelListener);
        buttons.add(Box.createGlue());
        buttons.add(this.exportButton);
        buttons.add(Box.createRigidArea(new Dimension(5, 5)));
        buttons.add(this.cancelButton);
        content.add("South", buttons);
    }

    @Override
    public void ok() {
        // Only the active tab's settings are validated and saved; edits on the other tab are not
        // written to the model.
        FileSourceSpec settings = this.outputType == ImageExportOutputType.DISPLAY ? this.displayPanel.getSettings() : this.printPanel.getSettings();
        // On failure the dialog stays open with confirmed unchanged, so the user can correct the
        // input.
        if (!validateExport(this.parent, settings)) {
            return;
        }

        if (this.outputType == ImageExportOutputType.DISPLAY) {
            this.exportModel.setDisplaySettings(settings);
        } else {
            this.exportModel.setPrintSettings(settings);
        }
        this.confirmed = true;
        this.dispose();
    }

    @Override
    public void cancel() {
        this.confirmed = false;
        this.dispose();
    }

    public boolean wasConfirmed() {
        return this.confirmed;
    }

    /**
     * Returns true only when the directory exists and is a directory, the label is not blank, and
     * either every image is ready or the user chooses to continue. Each failure shows a message
     * before returning false. The message about the path is shown only when parent is non-null.
     */
    public static boolean validateExport(ToolContext parent, FileSourceSpec settings) {
        File path = settings.getDirectory();
        if (path.exists() && path.isDirectory()) {
            if (StringCheck.isStringBlank(settings.getLabel())) {
                MultiMonitorOptionDialog.showMessageDialog(parent, "The file name is blank. Please enter a filename.", "Blank Filename", 0);
                return false;
            } else if (!allImagesReady(parent.getImageLayout().getSelectedSeriesView().getSeries()) && 1 == MultiMonitorOptionDialog.showConfirmDialog(parent, "The selected images are not yet at the requested quality.\n\n Do you want to continue?", "Export Images", 0)) {
                return false;
            } else {
                return true;
            }
        } else {
            if (parent != null) {
                MultiMonitorOptionDialog.showMessageDialog(parent, "Export path " + (!path.exists() ? "does not exist." : " is not a valid directory.") + " Please select a location.", "Invalid Location", 0);
            }

            return false;
        }
    }

    /**
     * Loads each image's data in turn and returns false at the first one the series does not
     * report as viewed. An empty series, or one where every image is viewed, returns true. Each
     * image is loaded before it is checked, so even a failing call triggers loads up to that
     * image.
     */
    private static boolean allImagesReady(ImageSeries source) {
        Iterator it = source.getImageIds().iterator();

        ImageId id;
        do {
            if (!it.hasNext()) {
                return true;
            }

            id = (ImageId)it.next();
            source.getImageData(id).load();
        } while(source.isImageViewed(id));

        return false;
    }

    /**
     * These static accessors let the anonymous tab listener reach private state of the outer
     * dialog.
     */
    public static JTabbedPane getTabs(ExportImagesDialog target) {
        return target.tabs;
    }

    public static ExportPanel getDisplayPanel(ExportImagesDialog target) {
        return target.displayPanel;
    }

    /**
     * Returns the value assigned, which the listener ignores.
     */
    public static ImageExportOutputType setOutputType(ExportImagesDialog dialog, ImageExportOutputType outputType) {
        return dialog.outputType = outputType;
    }
}
