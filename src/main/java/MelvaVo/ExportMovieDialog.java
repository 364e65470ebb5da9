/*
 * Modal dialog that gathers movie export format settings and a frame rate, and shows the resulting
 * movie duration as frame count divided by fps. The playback model's listener switches the centre
 * between two modes. One shows the format selector above a frame-rate panel; the other shows the
 * playback panel with the export controls disabled. For cine series the rate can come from the
 * DICOM header (fromDicom) instead of the spinner, and getFrameRate follows that choice. ok
 * validates and saves the settings, and callers read isConfirmed after the dialog is disposed.
 */
package MelvaVo;

import GuiUtilities.Layouts.GridBagBuilder;
import GuiUtilities.Util.EnhancedDialog;
import GuiUtilities.Util.GuiUtilities;

import Viewer.Gui.ViewingArea.ImageView;

import com.syrobex.lib.imaging.series.SeriesHeaderUtils;
import com.syrobex.viewer.imageexport.movie.MovieExportFormat;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.DecimalFormat;
import java.text.ParseException;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Window for selecting export application and file type.
 */
public class ExportMovieDialog extends EnhancedDialog
{
    private final static DecimalFormat FRAME_RATE_FORMAT = new DecimalFormat("###.00");

    private final ToolContext viewer;
    private final ExportModel exportSettings;
    /**
     * Refilled by updateOptionsPanel each time the playback listener reports a change.
     */
    private final JPanel optionsPanel = new JPanel(); // Can contain export spec fields or playback fields.
    private final ExportPanel formatSelector;
    private final PlaybackModel playbackModel;
    private final JSpinner frameRateSpinner;
    private final JLabel cineFrameRateLabel = new JLabel();
    private final JLabel durationLabel = new JLabel();
    private final JComboBox sourceCombo;
    private final JPanel cineRatePanel = new JPanel(new BorderLayout());
    /**
     * Set only by ok and cancel; callers check it after the modal dialog returns.
     */
    private boolean confirmed;
    /**
     * Mirrors the combo selection; it stays false for non-cine series, where the combo is never
     * shown, so the spinner rate is used.
     */
    private boolean fromDicom;
    private JButton exportButton;
    private JButton cancelButton;

    public ExportMovieDialog(ToolContext viewer, ExportModel exportSettings)
    {
        super(viewer, "Export Movie", true);

        this.viewer = viewer;
        this.exportSettings = exportSettings;
        // The listener uses exportButton, which addButtons creates later in this constructor,
        // before syncFromSettings runs.
        playbackModel = new PlaybackModel(createPlaybackListener(), this.viewer.getContext().getDefaultFrameRate());
        frameRateSpinner = createFrameRateSpinner(1.0, 200.0);
        sourceCombo = createSourceCombo();
        formatSelector = new ExportPanel(viewer, new FormatSelectorPanel(MovieExportFormat.class), PanelHost.EMPTY,
                exportSettings.getMovieSettings(), false, false);

        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(new EmptyBorder(8, 8, 8, 8));
        panel.add(BorderLayout.CENTER, optionsPanel);
        addButtons(panel);

        // Makes Enter trigger the Export button and therefore ok.
        getRootPane().setDefaultButton(exportButton);
        setContentPane(panel);
        syncFromSettings();
        confirmed = false;
        setPreferredSize(new Dimension(500, 400));
        pack();
        GuiUtilities.centerWindowOnParent(viewer, this);
    }

    @Override
    public void ok()
    {
        final FileSourceSpec movieSpec = formatSelector.getSettings();
        // A failed validation returns while the dialog stays open and unconfirmed.
        if (!ExportImagesDialog.validateExport(viewer, movieSpec))
        {
            return;
        }
        exportSettings.saveMovieSettings(movieSpec);
        // A DICOM-sourced rate comes from the series header, so only a custom spinner rate is
        // stored as the scale.
        if (!fromDicom)
        {
            exportSettings.setScale(getFrameRate());
        }
        confirmed = true;
        dispose();
    }

    @Override
    public void cancel()
    {
        confirmed = false;
        dispose();
    }

    public boolean isConfirmed()
    {
        return confirmed;
    }

    public double getFrameRate()
    {
        // Reads the cine rate fresh from the current view's header rather than caching it.
        if (fromDicom)
        {
            return getCineFrameRate();
        }
        return ((Number) frameRateSpinner.getValue()).doubleValue();
    }

    private void syncFromSettings()
    {
        if (isCineSeries())
        {
            // setSelectedItem makes the combo fire its action event, whose listener sets fromDicom
            // and refills the cine rate section.
            sourceCombo.setSelectedItem(FrameRateSource.FROM_DICOM);
        }
        updateDuration(getFrameRate());
        playbackModel.setSource(exportSettings.getMovieExportApplicationPath());
    }

    private JSpinner createFrameRateSpinner(double defaultRate, double maxRate)
    {
        // Range 1 to maxRate in whole steps; the 1.0 minimum keeps the duration division away from
        // zero.
        final SpinnerNumberModel model = new SpinnerNumberModel(defaultRate, 1.0, maxRate, 1.0);
        final JSpinner spinner = new JSpinner(model);
        final JFormattedTextField field = ((JSpinner.DefaultEditor) spinner.getEditor()).getTextField();
        final Color defaultColor = field.getForeground();
        field.setColumns(5);
        field.addKeyListener(digitsOnlyKeyListener());
        // Re-validates on every edit, before the spinner commits, so the colour and duration
        // follow the text as it is typed.
        field.getDocument().addDocumentListener(new DocumentListener()
        {
            @Override
            public void removeUpdate(DocumentEvent e)
            {
                updateFieldColor(field, defaultColor);
            }

            @Override
            public void insertUpdate(DocumentEvent e)
            {
                updateFieldColor(field, defaultColor);
            }

            @Override
            public void changedUpdate(DocumentEvent e)
            {
                updateFieldColor(field, defaultColor);
            }
        });
        // Fires when the spinner commits a value, keeping the duration in step with arrows and
        // committed text.
        spinner.addChangeListener(new ChangeListener()
        {
            @Override
            public void stateChanged(ChangeEvent e)
            {
                updateDuration(((Number) spinner.getValue()).doubleValue());
            }
        });
        return spinner;
    }

    public static KeyListener digitsOnlyKeyListener()
    {
        return new KeyAdapter()
        {
            @Override
            public void keyTyped(KeyEvent evt)
            {
                // Consumes any typed character that is neither a digit nor '.', so letters, signs
                // and commas never reach the field.
                if (!Character.isDigit(evt.getKeyChar()))
                {
                    if (!(evt.getKeyChar() == '.')) // allows floating point numbers.
                    {
                        evt.consume();
                        return;
                    }
                }
            }
        };
    }

    private void updateFieldColor(JFormattedTextField field, Color defaultColor)
    {
        Object o = null;
        boolean valid = true;
        try
        {
            // Parses with the field's own formatter; a ParseException turns the text red and
            // leaves the duration unchanged.
            o = field.getFormatter().stringToValue(field.getText());
        } catch (ParseException ex)
        {
            valid = false;
        }
        field.setForeground(valid ? defaultColor : Color.RED);
        if (valid)
        {
            updateDuration(((Double) o).doubleValue());
        }
    }

    /**
     * Example: 120 frames at 24 fps gives 5, shown as "5.00" by the ###.00 pattern.
     */
    private void updateDuration(double fps)
    {
        durationLabel.setText(FRAME_RATE_FORMAT.format(ComponentUtilities.getNumberOfFrames(viewer) / fps));
    }

    private void updateOptionsPanel(boolean optionsMode)
    {
        // Components are removed and re-added, so revalidate and repaint are needed for the panel
        // to show the new layout.
        optionsPanel.removeAll();
        if (optionsMode)
        {
            optionsPanel.setLayout(new GridBagLayout());
            final GridBagBuilder builder = new GridBagBuilder().setAnchor(GridBagConstraints.WEST)
                    .setInsets(2, 2, 2, 2);
            // The format selector takes row 0 and grows both ways; the rate panel sits below in
            // row 1 and grows only horizontally.
            optionsPanel.add(formatSelector.getComponent(),
                    builder.setLocation(0, 0).setAnchor(GridBagConstraints.CENTER).setFill(GridBagConstraints.BOTH, 1.0, 1.0)
                            .getConstraints());
            // createRatePanel builds a new panel on each switch into options mode and moves the
            // shared combo, spinner and labels into it.
            optionsPanel.add(createRatePanel(), builder.setLocation(0, 1).setFill(GridBagConstraints.NONE, 1.0, 0.0)
                    .getConstraints());
        }
        else
        {
            optionsPanel.setLayout(new BorderLayout());
            optionsPanel.add(playbackModel.getPanel(), BorderLayout.CENTER);
        }
        optionsPanel.revalidate();
        optionsPanel.repaint();
    }

    private JComboBox createSourceCombo()
    {
        final JComboBox combo = new JComboBox(FrameRateSource.values());
        combo.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                // Compares by identity, which holds because the combo items are the enum constants
                // themselves.
                fromDicom = combo.getSelectedItem() == FrameRateSource.FROM_DICOM;
                updateCineRateSection();
            }
        });
        return combo;
    }

    /**
     * Shows either the header rate label or the spinner in one slot, then recomputes the duration
     * with the rate now in effect.
     */
    private void updateCineRateSection()
    {
        cineRatePanel.removeAll();
        if (fromDicom)
        {
            cineRatePanel.add(cineFrameRateLabel, BorderLayout.CENTER);
        }
        else
        {
            cineRatePanel.add(frameRateSpinner, BorderLayout.CENTER);
        }
        cineRatePanel.revalidate();
        updateDuration(getFrameRate());
    }

    private JPanel createRatePanel()
    {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagBuilder builder = new GridBagBuilder().setInsets(2, 2, 2, 2);
        // Column counter: for cine series the combo takes column 1, the rate slot column 2 and
        // "fps" column 3; otherwise the spinner takes 1 and "fps" 2.
        int column = 1;
        panel.add(new JLabel("Frame Rate: "),
                builder.setLocation(0, 0).setAnchor(GridBagConstraints.WEST).setFill(GridBagConstraints.WEST, 0.0, 0.0)
                        .getConstraints());
        if (isCineSeries())
        {
            panel.add(sourceCombo,
                    builder.setLocation(column++, 0).setAnchor(GridBagConstraints.CENTER).setFill(GridBagConstraints.HORIZONTAL, 1.0, 1.0)
                            .getConstraints());
            // Filled before the panel is added, so the slot already holds the label or spinner
            // that matches fromDicom.
            updateCineRateSection();
            panel.add(cineRatePanel,
                    builder.setLocation(column++, 0).setAnchor(GridBagConstraints.CENTER).setFill(GridBagConstraints.NONE, 1.0, 1.0)
                            .getConstraints());
            cineFrameRateLabel.setText(FRAME_RATE_FORMAT.format(getCineFrameRate()));
        }
        else
        {
            panel.add(frameRateSpinner,
                    builder.setLocation(column++, 0).setAnchor(GridBagConstraints.CENTER).setFill(GridBagConstraints.NONE, 1.0, 1.0)
                            .getConstraints());
            // Resets the spinner to the stored scale each time the panel is rebuilt.
            frameRateSpinner.setValue(exportSettings.getScale());
        }
        panel.add(new JLabel("fps"),
                builder.setLocation(column, 0).setAnchor(GridBagConstraints.CENTER).setFill(GridBagConstraints.NONE, 0.0, 1.0)
                        .getConstraints());
        panel.add(new JLabel("Duration: "),
                builder.setLocation(0, 1).setAnchor(GridBagConstraints.WEST).setFill(GridBagConstraints.WEST, 0.0, 0.0)
                        .getConstraints());
        panel.add(durationLabel,
                builder.setLocation(1, 1).setAnchor(GridBagConstraints.CENTER).setFill(GridBagConstraints.NONE, 0.0, 0.0)
                        .getConstraints());
        panel.add(new JLabel("Seconds"),
                builder.setLocation(2, 1).setAnchor(GridBagConstraints.CENTER).setFill(GridBagConstraints.NONE, 0.0, 1.0)
                        .getConstraints());
        return panel;
    }

    private ExportPreferenceListener createPlaybackListener()
    {
        return new ExportPreferenceListener()
        {
            @Override
            public void onChanged(boolean saveState)
            {
                // saveState true stores the playback rate as the scale, shows the options view and
                // enables export, the format controls and the cine rate panel; false shows the
                // playback panel and disables them all.
                if (saveState)
                {
                    exportSettings.setScale(playbackModel.getRate());
                }
                updateOptionsPanel(saveState);
                exportButton.setEnabled(saveState);
                formatSelector.setControlsEnabled(saveState);
                ComponentUtilities.setEnabledRecursive(cineRatePanel, saveState);
            }
        };
    }

    private void addButtons(JPanel panel)
    {
        final Box buttonBox = new Box(BoxLayout.X_AXIS);
        buttonBox.setBorder(new EmptyBorder(8, 8, 0, 0));
        final ActionListener okListener = new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                ok();
            }
        };
        final ActionListener cancelListener = new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                cancel();
            }
        };
        exportButton = new JButton("Export");
        exportButton.addActionListener(okListener);
        cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(cancelListener);
        // The leading glue pushes both buttons to the right edge, with a 5-pixel gap between them.
        buttonBox.add(Box.createGlue());
        buttonBox.add(exportButton);
        buttonBox.add(Box.createRigidArea(new Dimension(5, 5)));
        buttonBox.add(cancelButton);
        panel.add(BorderLayout.SOUTH, buttonBox);
    }

    /**
     * Looks at the current view of the selected series, so the result depends on the selection
     * when the dialog is built or synced.
     */
    private boolean isCineSeries()
    {
        final ImageView imageView = viewer.getImageLayout().getSelectedSeriesView().getCurrentView();
        return SeriesHeaderUtils.isCine(imageView.getDataset().getSeriesHeader(), imageView.getDataset().getSeriesImageId());
    }

    private double getCineFrameRate()
    {
        final ImageView imageView = viewer.getImageLayout().getSelectedSeriesView().getCurrentView();
        // Passes 30.0 as the default rate to the header lookup.
        return SeriesHeaderUtils.getCineFrameRate(imageView.getDataset().getSeriesHeader(), imageView.getDataset().getSeriesImageId(), 30.0);
    }
}
