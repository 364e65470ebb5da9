/*
 * Builds a preferences pane where the user picks a local data directory, sees disk usage for it,
 * turns long-term caching on or off, sets high and low disk watermarks, and watches or restarts
 * the local DICOM service. buildContents loads settings from ApplicationHub, creates every
 * control, then chooses the initial directory and passes it to applyDataDirectory.
 * applyDataDirectory refreshes the disk figures and calls updateControlStates, which enables or
 * disables the dependent controls. Edits stay in this pane's fields and controls until
 * applyChanges writes them to ApplicationHub, saves them and updates TempDirectoryManager. While
 * the pane is in a displayed hierarchy, a Swing timer starts a DICOM status query every five
 * seconds, and statusWorker allows only one query at a time.
 */
package MelvaVo;

import FileUtilities.FileOperations;
import FileUtilities.PropertiesFile.MissingPropertiesException;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;
import GuiUtilities.LookAndFeel.Theme.SyrobexTheme;
import GuiUtilities.Util.EnhancedJFileChooser;
import GuiUtilities.Util.GuiUtilities;
import GuiUtilities.Worker.Worker;
import GuiUtilities.Worker.WorkerController;
import GuiUtilities.Worker.WorkerControllerUtilities;

import HtmlUtilities.HtmlUtilities;

import StringUtilities.StringCheck;
import StringUtilities.UiString;


import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.tools.lib.SystemUtilities;
import com.syrobex.tools.lib.concurrent.CallAdapter;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.tools.lib.concurrent.CancellableCallable;
import com.syrobex.tools.lib.concurrent.CancellationException;
import com.syrobex.tools.lib.concurrent.Invoker;
import com.syrobex.tools.lib.concurrent.TaskController;
import com.syrobex.viewer.dicomscp.DicomScpServerStatus;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.IOException;
import java.net.ProtocolException;
import java.text.MessageFormat;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;

/**
 * The "Local Storage" preference pane. Lets users configure the data directory used for local caching, the disk
 * watermarks and the local DICOM service.
 *
 */
@SuppressWarnings( "serial" )
public class LocalStoragePreferencePane extends ConfigPanel {

    /**
     * Horizontal gap in pixels used by every BorderLayout panel built here: data directory,
     * restore defaults, watermark and rebuild rows.
     */
    private static final int HORIZONTAL_GAP = 10;
    /** Vertical padding for buttons. */
    private static final int VERTICAL_GAP = 10;

    /** Label showing warnings about the current data directory configuration. */
    private JLabel warningLabel;

    /**
     * Its listener ignores events whose source is any other component, then resets the data
     * directory through restoreDefaultDirectory.
     */
    private JButton restoreDefaultsButton;

    /** Label to show what is the current value of the data directory path. */
    private JLabel dataDirLabel;

    /**
     * Opens the directory chooser; updateControlStates enables it from canChangeDataDirectory
     * alone, without looking at editable.
     */
    private JButton browseButton;

    /**
     * Starts disabled; the status query's success handler enables it only when the service reports
     * no rebuild in progress.
     */
    private JButton rebuildDatabaseButton;
    /**
     * Shows the rebuild status string returned by the service; it is cleared when that status is
     * null or when a status query fails.
     */
    private JLabel rebuildStatusLabel;
    /** Progress bar showing the available disk space compared to the total capacity. */
    private JProgressBar diskUsageBar;
    /** Total space on the disk where the data directory is located. It is used to compute display values. */
    private long totalDiskSpace;
    /**
     * Its selection gates the watermark controls, and its item listener runs updateControlStates
     * again on each change.
     */
    private JCheckBox longTermCachingCheckBox;

    /**
     * Fraction from 0.0 to 1.0 of the total disk space. It is read from ApplicationHub at build
     * time, set to slider value / 100 by the high slider's listener, and saved by applyChanges.
     */
    private double highWatermark;
    private JLabel highWatermarkLabel;
    /**
     * Shows highWatermark converted to a byte size of the current disk through formatSize.
     */
    private JLabel highWatermarkValueLabel;
    /**
     * Slider from 0 to 100 percent; its listener pushes the low slider down so that low never
     * exceeds high.
     */
    private JSlider highWatermarkSlider;

    /**
     * Same role as highWatermark for the low slider. The two slider listeners keep it at most
     * equal to highWatermark.
     */
    private double lowWatermark;
    private JLabel lowWatermarkLabel;
    private JLabel lowWatermarkValueLabel;
    private JSlider lowWatermarkSlider;

    /**
     * Handle of the last reload task submitted by scheduleCacheCleanup, kept so that a later
     * submission can cancel it.
     */
    private TaskController refreshTask;
    /**
     * Text contains the configured DICOM port, formatted at build time and again after each
     * successful status query.
     */
    private JLabel dicomStatusLabel;
    /**
     * Shows the service state as text plus a coloured icon, set by updateDicomStatus and its
     * worker handlers.
     */
    private JLabel dicomStatusValueLabel;
    /**
     * Disabled until a status query succeeds; a failed query disables it again.
     */
    private JButton restartDicomButton;
    /**
     * When false, the long-term caching checkbox and the watermark controls stay disabled and a
     * read-only warning is shown; the browse button is not affected.
     */
    private boolean editable;
    /**
     * Non-null while a status query is running, so updateDicomStatus returns early and timer ticks
     * do not stack queries. The success and exception handlers set it back to null.
     */
    private WorkerController statusWorker;

    /**
     * @param pni
     *            the preference node interface
     * @param editable
     *            whether the settings on this pane can be changed
     */
    public LocalStoragePreferencePane( final PreferenceNodeInterface pni, final boolean editable ) {
        // The localized pane title and the preference node go to ConfigPanel.
        super( Messages.getMessage( "LocalStoragePreferencePane.PreferencesPane.Title" ), pni );
        this.editable = editable;
    }

    /**
     * Returns the same value as isAuthorized, meaning whether the data directory config file
     * exists. When true, the caching checkbox is disabled and the chooser rejects paths under the
     * temp directory.
     */
    private boolean hasAdminRights() {
        return isAuthorized();
    }

    /**
     * True exactly when DataDirConfig.configFileExists() is true. When false, the DICOM status is
     * shown as not installed without any query, and restore defaults switches to the temp
     * directory.
     */
    private boolean isAuthorized() {
        return DataDirConfig.configFileExists();
    }

    /**
     * Returns true if WebViewer is currently authorized to change the data directory. The only case where this
     * is not possible is when WebViewer has admin rights but cannot write the data directory configuration
     * file.
     */
    private boolean canChangeDataDirectory() {
        // With no config file this is true. With a config file it depends only on
        // ApplicationHub.canWriteDataDirectory().
        return !isAuthorized() || ApplicationHub.getInstance().canWriteDataDirectory();
    }

    /**
     * {@inheritDoc}
     *
     * Presents the UI components of this preference pane.
     */
    @Override
    public void buildContents() {
        try {
            // Loaded first so that the directory, caching flag and watermark getters used below
            // read the file's values. A load failure is only logged, and building continues with
            // whatever ApplicationHub already holds.
            ApplicationHub.getInstance().loadLocalSettings();
        } catch ( final IOException e ) {
            Log.exception( "Unable to load DataDirConfig file", e );
        } catch ( final MissingPropertiesException e ) {
            Log.exception( "Missing properties in DataDirConfig file", e );
        }

        addSection( Messages.getMessage( "LocalStoragePreferencePane.DiskManagement.Separator.Label" ) );

        // Created empty; updateWarning fills it once the first directory is applied at the end of
        // this method.
        warningLabel = new JLabel();
        addHorizontalRow( new Component[] { warningLabel } );
        addComponent( Box.createVerticalStrut( 2 ) );

        // Every control that applyDataDirectory and updateControlStates touch must exist before
        // applyDataDirectory runs at the end. These controls are the label, browse button, usage
        // bar, checkbox, sliders and value labels.
        buildDataDirPanel();
        addComponent( Box.createVerticalStrut( 5 ) );
        buildDiskUsageBar();
        addComponent( Box.createVerticalStrut( 5 ) );

        buildLongTermCachingCheckBox();
        // The watermark value labels are formatted here while totalDiskSpace is still zero;
        // applyDataDirectory formats them again with the real disk size.
        buildWatermarkControls();

        addComponent( Box.createVerticalStrut( 25 ) );

        buildRestoreDefaultsPanel();

        addComponent( Box.createVerticalStrut( 5 ) );
        buildDicomServicePanel();
        buildRebuildDatabasePanel();

        addVerticalGlue();

        // If the default temp directory is configured, long term caching is always disabled.
        final String initialDir = getInitialDataDirectory();
        if ( getDefaultDirectory().equals( initialDir ) ) {
            setLongTermCachingSelected( false );
        } else {
            // Outside the temp directory, the box starts checked only when the pane is editable
            // and either the config file exists or ApplicationHub has caching enabled. Example:
            // editable, no config file and caching off gives an unchecked box.
            setLongTermCachingSelected( editable
                    && ( hasAdminRights() || ApplicationHub.getInstance().isLongTermCachingEnabled() ) );
        }

        // Runs last so that disk size, usage bar, watermark labels, warning and enabled states all
        // reflect the starting directory. It also clears the checkbox again if the path text
        // begins with the temp path.
        applyDataDirectory( initialDir );
    }

    private void buildDicomServicePanel() {
        // The port is substituted into the localized pattern now; each successful status query
        // formats it again.
        dicomStatusLabel = new JLabel( MessageFormat.format( Messages
                .getMessage( "LocalStoragePreferencePane.DicomServiceStatus.Label" ), WorkstationConfig.getInstance()
                .getDicomScpPort() ) );
        // A dash with a green icon is shown until the first query answers.
        dicomStatusValueLabel = new JLabel( "-" );
        dicomStatusValueLabel.setIcon( DicomServiceRestartWorker.GREEN_ICON );
        restartDicomButton = new JButton( Messages.getMessage( "LocalStoragePreferencePane.RestartDicomService.Button.Label" ),
                IconLoader.getScaledIcon( "restart.png", 20, 20 ) );
        // Stays disabled until a status query succeeds.
        restartDicomButton.setEnabled( false );

        addSection( Messages.getMessage( "LocalStoragePreferencePane.DicomService.Separator.Label" ) );
        addComponent( Box.createVerticalStrut( 5 ) );

        addPair( dicomStatusLabel, dicomStatusValueLabel );
        addComponent( Box.createVerticalStrut( 5 ) );
        addComponent( restartDicomButton );

        // Queries at once instead of waiting five seconds for the first timer tick.
        updateDicomStatus();

        final ActionListener restartListener = new ActionListener() {
            @Override
            public void actionPerformed( final ActionEvent e ) {
                // Disabled right away so that a second click cannot start another restart; the
                // restart worker receives this button and the status label.
                getRestartButton().setEnabled( false );

                final Window source = SwingUtilities.getWindowAncestor( getRestartButton() );
                // The controller cannot be cancelled and uses the pane's window as owner, with a
                // connect icon and a restarting message.
                final WorkerController restartWorkerController = WorkerControllerUtilities
                        .createUncancellableController( new DicomServiceRestartWorker( getDicomStatusValueLabel(),
                                getRestartButton() ), source, IconLoader.getIcon( "network-connect.png" ), Messages
                                        .getMessage( "LocalStoragePreferencePane.RestartingDicomService.Dialog.Message" ) );
                restartWorkerController.start();
            }
        };
        restartDicomButton.addActionListener( restartListener );
        // Polling follows the pane's presence in a displayed hierarchy: the timer starts when an
        // ancestor is added and stops when it is removed.
        addAncestorListener( new PeriodicDicomRefresher() );
    }

    private void updateDicomStatus() {
        // Without the config file, the label shows not installed with a black icon, and no worker
        // is started.
        if ( !isAuthorized() ) {
            dicomStatusValueLabel.setText( DicomServiceRestartWorker.NOT_INSTALLED_STATUS_MESSAGE );
            dicomStatusValueLabel.setIcon( DicomServiceRestartWorker.BLACK_ICON );
            return;
        }

        // A query is already in flight; this call is dropped rather than queued.
        if ( statusWorker != null ) {
            return;
        }

        final Worker worker = new Worker()
        {

            @Override
            public Object call() throws Exception {
                // The returned object reaches handleSuccess, which casts it to SystemStatus.
                return DicomScpClient.getServerStatus();
            }

            @Override
            public void handleCancel() {

            }

            @Override
            public void handleSuccess( final Object result ) {
                // Running, a green icon and an enabled restart button are set first; the ERROR
                // check below may then overwrite the text and icon while the button stays enabled.
                getDicomStatusValueLabel().setText( DicomServiceRestartWorker.RUNNING_STATUS_MESSAGE );
                getDicomStatusValueLabel().setIcon( DicomServiceRestartWorker.GREEN_ICON );
                getRestartButton().setEnabled( true );

                final SystemStatus systemStatus = (SystemStatus) result;
                final String rebuildStatus = systemStatus.getRebuildStatus();
                final DicomScpServerStatus serverStatus = systemStatus.getScpStatus();
                // A null rebuild status means no rebuild is running, so the button is enabled and
                // the label cleared. Any other value disables the button and is shown as the label
                // text.
                if ( rebuildStatus == null ) {
                    getRebuildButton().setEnabled( true );
                    getRebuildStatusLabel().setText( "" );
                } else {
                    getRebuildButton().setEnabled( false );
                    getRebuildStatusLabel().setText( rebuildStatus );
                }

                // The service answered but reported ERROR, so the label shows the failure message
                // with the configured port and a red icon.
                if ( serverStatus == DicomScpServerStatus.ERROR ) {
                    getDicomStatusValueLabel().setText(
                            MessageFormat.format( Messages
                                    .getMessage( "LocalStoragePreferencePane.DicomScpFailedToStartServer.Status.Message" ),
                                    WorkstationConfig.getInstance().getDicomScpPort() ) );
                    getDicomStatusValueLabel().setIcon( DicomServiceRestartWorker.RED_ICON );
                }

                // Reformatted on every successful query, so the label follows the port WorkstationConfig
                // reports at that moment.
                getDicomStatusLabel().setText(
                        MessageFormat.format( Messages
                                .getMessage( "LocalStoragePreferencePane.DicomServiceStatus.Label" ), WorkstationConfig
                                        .getInstance().getDicomScpPort() ) );
                // Cleared so that the next timer tick can start a new query.
                statusWorker = null;
            }

            @Override
            public void handleException( final Exception e ) {
                // A ProtocolException is shown as unknown with a black icon; any other exception
                // is shown as stopped with a red icon. Both cases disable restart and rebuild.
                if ( e instanceof ProtocolException ) {
                    getDicomStatusValueLabel().setText( DicomServiceRestartWorker.UNKNOWN_STATUS_MESSAGE );
                    getDicomStatusValueLabel().setIcon( DicomServiceRestartWorker.BLACK_ICON );
                } else {
                    getDicomStatusValueLabel().setText( DicomServiceRestartWorker.STOPPED_STATUS_MESSAGE );
                    getDicomStatusValueLabel().setIcon( DicomServiceRestartWorker.RED_ICON );
                }

                getRestartButton().setEnabled( false );
                getRebuildButton().setEnabled( false );
                getRebuildStatusLabel().setText( "" );
                statusWorker = null;
            }
        };

        // Assigned before start so that a call to updateDicomStatus made while this query runs
        // sees it set.
        statusWorker = new WorkerController( worker );
        statusWorker.start();
    }

    /**
     * {@inheritDoc}
     *
     * Applies the data directory selected for WebViewer and saves that in an application preference.
     */
    @Override
    public void applyChanges() {
        // The label text, not the saved setting, is what gets saved.
        String dataDir = dataDirLabel.getText();
        // The temp directory is stored as an empty string; on the next load
        // getInitialDataDirectory treats a blank value as the temp directory.
        if ( getDefaultDirectory().equals( dataDir ) ) {
            dataDir = "";
        }
        final boolean useLongTermCaching = longTermCachingCheckBox.isSelected();

        // Set settings in ApplicationHub and write them to file
        final ApplicationHub appHub = ApplicationHub.getInstance();
        // All four values are set on ApplicationHub before one save writes them together.
        appHub.setDataDirectory( dataDir );
        appHub.setLongTermCachingEnabled( useLongTermCaching );
        appHub.setDiskHighWatermarkFraction( highWatermark );
        appHub.setDiskLowWatermarkFraction( lowWatermark );
        try {
            appHub.saveLocalSettings();

            // The DICOM service reloads its config only after a successful save and only when
            // connected. A save failure is logged and skips the reload, but TempDirectoryManager below
            // is still updated.
            if ( DicomScpListener.getInstance().isConnected() ) {
                scheduleCacheCleanup();
            }
        } catch ( final IOException e ) {
            // A save failure is only logged; the user sees no dialog.
            Log.exception( "Unable to save DataDirConfig file", e );
        }

        // Set settings in TempDirectoryManager
        final TempDirectoryManager appPaths = TempDirectoryManager.getInstance();
        // The old base directory is captured before the change. The comparison below then uses
        // what TempDirectoryManager resolves the new value to, not dataDir itself, which may be
        // empty.
        final File currentDataDir = appPaths.getBaseDirectory();
        appPaths.setBaseDirectory( dataDir );

        // Reload the paths asynchronously if the data directory changed.
        if ( !currentDataDir.equals( appPaths.getBaseDirectory() ) ) {
            final Runnable clearTempDirTask = new Runnable() {
                @Override
                public void run() {
                    // Calls destroyTempDirectory(false) on the already switched
                    // TempDirectoryManager, off the event thread.
                    appPaths.destroyTempDirectory( false );
                }
            };
            // The reload runs on a shared background thread.
            CallableUtilities.getDefaultThreadCache().execute( clearTempDirTask );
        }
    }

    /**
     * Despite the name, the submitted task asks the DICOM service to reload its configuration. A
     * task cancelled before it runs throws CancellationException and never contacts the service.
     */
    private void scheduleCacheCleanup() {
        final CancellableCallable cleanupTask = new CancellableCallable()
        {
            // Volatile because cancel may be called from a different thread than the one running
            // call.
            public volatile boolean cancelled;

            @Override
            public Object call() throws Exception {
                if ( cancelled ) {
                    throw new CancellationException();
                }
                DicomScpClient.reloadConfig();
                return null;
            }

            @Override
            public void cancel() {
                cancelled = true;
            }
        };

        // A pending reload from an earlier save is cancelled, so the newest one does the work. A
        // task already past its cancelled check still finishes.
        if ( refreshTask != null ) {
            refreshTask.cancel();
        }
        // The result is handed to a CallAdapter through the event-thread invoker.
        refreshTask = CallableUtilities.execute( cleanupTask, new CallAdapter(), Invoker.EVENT_THREAD_INVOKER );
    }

    private void restoreDefaultDirectory() {
        // Without the config file, a reset only points back to the temp directory and clears
        // caching; no directory is created and no dialog is shown.
        if ( !isAuthorized() ) {
            applyDataDirectory( getDefaultDirectory() );
            setLongTermCachingSelected( false );
            updateControlStates();
            return;
        }

        // The config file exists but its directory cannot be written, so a warning is shown and
        // the current directory is kept.
        if ( !canChangeDataDirectory() ) {
            MultiMonitorOptionDialog.showMessageDialog( SwingUtilities.getRoot( this ), Messages
                    .getMessage( "LocalStoragePreferencePane.RestoreDefaultsError.Reason1.Dialog.Message" ),
                    Messages.getMessage( "LocalStoragePreferencePane.RestoreDefaultsError.Dialog.Title" ),
                    JOptionPane.WARNING_MESSAGE );
            return;
        }

        // The default location is the system drive followed by a fixed folder name, for example
        // "C:" plus the separator plus that name on Windows.
        final String systemDrive = SystemUtilities.getSystemDrive();
        final File defaultDir = new File( systemDrive + File.separator + "ExampleVendor" );
        // A blank drive gives an error dialog that names the path the code would have used, which
        // then starts with the separator alone.
        if ( StringCheck.isStringBlank( systemDrive ) ) {
            MultiMonitorOptionDialog.showMessageDialog( SwingUtilities.getRoot( this ),
                    MessageFormat.format( Messages.getMessage( "LocalStoragePreferencePane.RestoreDefaultsError.Reason2.Dialog.Message" ),
                            defaultDir.getAbsolutePath() ), Messages
                            .getMessage( "LocalStoragePreferencePane.RestoreDefaultsError.Dialog.Title" ),
                    JOptionPane.ERROR_MESSAGE );
            return;
        }

        // The directory is created when it is missing or not writable; an existing but unwritable
        // directory also goes through createDirectory. Only after createDirectory succeeds is full
        // access granted.
        if ( !defaultDir.exists() || !FileOperations.canWriteDirectoryOSSpecific( defaultDir ) ) {
            if ( !FileOperations.createDirectory( defaultDir ) ) {
                MultiMonitorOptionDialog
                        .showMessageDialog(
                                SwingUtilities.getRoot( this ),
                                MessageFormat.format( Messages
                                        .getMessage( "LocalStoragePreferencePane.RestoreDefaultsError.Reason2.Dialog.Message" ), defaultDir
                                        .getAbsolutePath() ),
                                Messages.getMessage( "LocalStoragePreferencePane.RestoreDefaultsError.Dialog.Title" ),
                                JOptionPane.ERROR_MESSAGE );
                return;
            }

            SystemUtilities.grantFullAccess( defaultDir );
        }

        // The checkbox is left as it is here, except that applyDataDirectory clears it for paths
        // under the temp directory.
        applyDataDirectory( defaultDir.getAbsolutePath() );
    }

    /**
     * Every change to the checkbox goes through here. setSelected fires the item listener, which
     * calls back into this method when the state changed, so updateControlStates can run twice for
     * one change.
     */
    private void setLongTermCachingSelected( final boolean isSelected ) {
        longTermCachingCheckBox.setSelected( isSelected );
        updateControlStates();
    }


    /**
     * Central routine for any directory change: label, caching reset under the temp directory,
     * total disk size, usage bar, watermark byte labels and enabled states. totalDiskSpace must be
     * set before updateDiskUsageBar and formatSize run, because both multiply by it.
     */
    private void applyDataDirectory( final String currentDirPath ) {
        dataDirLabel.setText( currentDirPath );

        // If using the default location, then long term caching has to be disabled
        if ( isUnderTempDirectory( currentDirPath ) ) {
            setLongTermCachingSelected( false );
        }

        // Example: on a 500 GB disk, a high watermark of 0.9 is shown as about 450 GB once the
        // labels below are formatted again.
        totalDiskSpace = SystemUtilities.getTotalDiskSpace( currentDirPath );

        updateDiskUsageBar( currentDirPath );

        highWatermarkValueLabel.setText( formatSize( highWatermark ) );
        lowWatermarkValueLabel.setText( formatSize( lowWatermark ) );

        updateControlStates();
    }

    /**
     * Enables depending controls based on the current state of the data directory.
     */
    private void updateControlStates() {
        // States follow the directory shown in the label, which may differ from the saved one
        // until applyChanges runs.
        final String currentDataDir = dataDirLabel.getText();
        final boolean isUnderTempDir = isUnderTempDirectory( currentDataDir );

        updateWarning( isUnderTempDir );

        final boolean isLongTermCachingSelected = longTermCachingCheckBox.isSelected();
        final boolean canWriteDataDir = canChangeDataDirectory();
        // The checkbox is enabled only when the pane is editable, the directory can be changed, no
        // config file exists and the directory is not under the temp path. With a config file
        // present it stays disabled.
        final boolean enableLongTermCaching = editable && canChangeDataDirectory()
                                                        && !hasAdminRights()
                                                        && !isUnderTempDir;
        // The temp path is not checked here because applyDataDirectory already clears the checkbox
        // for such paths, and that clearing disables these controls.
        final boolean enableWatermarkControls = editable && canChangeDataDirectory()
                                                         && isLongTermCachingSelected;

        browseButton.setEnabled( canWriteDataDir );

        longTermCachingCheckBox.setEnabled( enableLongTermCaching );

        highWatermarkSlider.setEnabled( enableWatermarkControls );
        lowWatermarkSlider.setEnabled( enableWatermarkControls );

        // Tick labels, byte labels and name labels take the same enabled state as the sliders.
        setWatermarkControlsEnabled( enableWatermarkControls );
    }

    /**
     * Updates the warning message on this preference pane based on the current state of the data directory.
     *
     * @param isUnderTemp
     *            true if the current data directory is under the default temporary directory
     */
    private void updateWarning( final boolean isUnderTemp ) {

        // Precedence: a non-editable pane warns first, then a temp-directory location that could
        // be changed, then a directory that cannot be changed. No match leaves msg null, and no
        // warning is shown.
        String warningMsg = null;
        if ( !editable ) {
            warningMsg = Messages.getMessage( "LocalStoragePreferencePane.LongTermDiskCachingIssue1.Warning.Message" );
        } else if ( canChangeDataDirectory() && isUnderTemp ) {
            warningMsg = MessageFormat.format( Messages
                    .getMessage( "LocalStoragePreferencePane.LongTermDiskCachingIssue2.Warning.Message" ),
                    getDefaultDirectory() );
        } else if ( !canChangeDataDirectory() ) {
            warningMsg = Messages.getMessage( "LocalStoragePreferencePane.LongTermDiskCachingIssue3.Warning.Message" );
        }

        // Update the warning visuals
        if ( warningMsg == null ) {
            warningLabel.setText( "" );
            warningLabel.setIcon( null );
            // An empty border replaces the titled warning border so that no frame remains.
            warningLabel.setBorder( new EmptyBorder( 0, 0, 0, 0 ) );
        } else {
            // Wrapping the message in HTML tags lets the JLabel render it as HTML and wrap long
            // text.
            warningLabel.setText( HtmlUtilities.addHtmlAndBodyTags( warningMsg ) );
            warningLabel.setIcon( IconLoader.getIcon( "warning.png" ) );
            applyWarningBorder();
            warningLabel.setIconTextGap( 30 );
            warningLabel.setVerticalTextPosition( SwingConstants.TOP );
        }
    }

    /**
     * Reapplies the titled border after a look-and-feel change, because the theme colours are read
     * only when the border is built.
     */
    @Override
    public void updateUI() {
        super.updateUI();
        applyWarningBorder();
    }

    private void applyWarningBorder() {
        // updateUI is first called from the JComponent constructor, before warningLabel exists,
        // hence the null check.
        if ( warningLabel != null ) {
            warningLabel.setBorder( new CompoundBorder( GuiUtilities.getTitledBorder( Messages
                    .getMessage( "LocalStoragePreferencePane.UpdateWarning.Border.Title" ),
                    SyrobexTheme.getGroupBorderHighlightColor(), SyrobexTheme.getGroupBorderShadowColor(),
                    5 ), new EmptyBorder( 5, 5, 5, 5 ) ) );
        }
    }

    private void buildRestoreDefaultsPanel() {
        // The button text is padded with the same localized string on both sides.
        restoreDefaultsButton = new JButton( Messages
                .getMessage( "LocalStoragePreferencePane.RestoreDefault.Button.LabelPadding" )
                + Messages.getMessage( "LocalStoragePreferencePane.RestoreDefaults.Button.Label" )
                + Messages.getMessage( "LocalStoragePreferencePane.RestoreDefault.Button.LabelPadding" ) );

        // defines the action for restoreDefaultsButton
        final ActionListener restoreListener = new ActionListener() {
            @Override
            public void actionPerformed( final ActionEvent event ) {
                if ( event.getSource() != getRestoreDefaultsButton() ) {
                    return;
                }
                onRestoreDefaultsClicked();
            }
        };

        // The button Listener
        restoreDefaultsButton.addActionListener( restoreListener );

        // Adds it to the panel

        final JPanel pane = new JPanel( new BorderLayout( HORIZONTAL_GAP, VERTICAL_GAP ) );
        pane.add( restoreDefaultsButton, BorderLayout.WEST );

        // An empty label keeps the button aligned with the labeled rows above.
        addLabeledRowAligned( "", pane, 1 );

    }

    private void buildLongTermCachingCheckBox() {
        final ItemListener listener = new ItemListener() {
            @Override
            public void itemStateChanged( final ItemEvent event ) {
                // SELECTED enables caching and DESELECTED disables it, both through
                // setLongTermCachingSelected.
                setLongTermCaching( event.getStateChange() == ItemEvent.SELECTED );
            }
        };

        longTermCachingCheckBox = new JCheckBox( Messages
                .getMessage( "LocalStoragePreferencePane.UseLongTermCaching.Checkbox.Label" ) );
        longTermCachingCheckBox.addItemListener( listener );
        addComponent( longTermCachingCheckBox );
    }

    private void buildDataDirPanel() {
        dataDirLabel = new JLabel();
        // Display only; the path changes through browse or restore defaults, not through typing.
        dataDirLabel.setFocusable( false );
        browseButton = new JButton( Messages.getMessage( "LocalStoragePreferencePane.AddDataDirectory.Browse.Button.Label" ) );
        browseButton.addActionListener( createDirectoryChooserListener() );

        final JPanel panel = new JPanel( new BorderLayout( HORIZONTAL_GAP, VERTICAL_GAP ) );
        panel.add( dataDirLabel, BorderLayout.CENTER );
        panel.add( browseButton, BorderLayout.EAST );

        addLabeledRowAligned( Messages.getMessage( "LocalStoragePreferencePane.AddDataDirectory.Panel.Label" ), panel,
                1 );
    }

    private ActionListener createDirectoryChooserListener() {
        // The chooser offers only writable directories. When the config file exists, it also
        // rejects any path whose text begins with the temp path.
        final FileFilter canWrite = new FileFilter()
        {
            @Override
            public boolean accept( final File file ) {
                // Only accept writable directories. Also exclude the default temp dir if we have admin rights.
                if ( checkAdminRights() && isTempDirectoryPath( file.getAbsolutePath() ) ) {
                    return false;
                }
                return FileOperations.canWriteDirectoryOSSpecific( file );
            }

            @Override
            public String getDescription() {
                // The description changes with the same config-file check, so it matches the
                // filter's behaviour.
                if ( checkAdminRights() ) {
                    return Messages.getMessage( "LocalStoragePreferencePane.AddDataDirectory.Action1.Description" );
                }
                return Messages.getMessage( "LocalStoragePreferencePane.AddDataDirectory.Action2.Description" );
            }
        };

        final ActionListener listener = new ActionListener() {
            @Override
            public void actionPerformed( final ActionEvent event ) {
                // The chooser opens at the directory currently shown; a null result on cancel
                // leaves everything unchanged.
                final File selectedDir = EnhancedJFileChooser.chooseDirectory( SwingUtilities
                        .getWindowAncestor( LocalStoragePreferencePane.this ), getDataDirLabel().getText(),
                        canWrite );
                if ( selectedDir != null ) {
                    applyChosenDirectory( selectedDir.getAbsolutePath() );
                }
            }
        };
        return listener;
    }

    /**
     * The saved directory if it is non-blank and valid per TempDirectoryManager, otherwise the temp
     * directory.
     */
    private String getInitialDataDirectory() {
        String dataDirLocation = ApplicationHub.getInstance().getDataDirectory();
        // A blank saved value, such as the empty string applyChanges writes for the temp
        // directory, fails this check and falls through to the temp directory.
        if ( !StringCheck.isStringBlank( dataDirLocation )
                && TempDirectoryManager.isUsableDirectory( new File( dataDirLocation ) ) ) {
        } else {
            dataDirLocation = getDefaultDirectory();
        }
        return dataDirLocation;
    }

    private void setWatermarkControlsEnabled( final boolean enabled ) {
        setSliderLabelsEnabled( highWatermarkSlider, enabled );
        setSliderLabelsEnabled( lowWatermarkSlider, enabled );
        highWatermarkValueLabel.setEnabled( enabled );
        lowWatermarkValueLabel.setEnabled( enabled );
        highWatermarkLabel.setEnabled( enabled );
        lowWatermarkLabel.setEnabled( enabled );
    }

    @SuppressWarnings("unchecked")
    private void setSliderLabelsEnabled( final JSlider slider, final boolean enabled ) {
        // The table is the Hashtable built in createWatermarkSlider; a null or empty table changes
        // nothing.
        final Dictionary<Integer, JLabel> labels = slider.getLabelTable();
        if ( labels != null && labels.size() > 0 ) {
            final Enumeration<JLabel> labelEnum = labels.elements();
            while ( labelEnum.hasMoreElements() ) {
                labelEnum.nextElement().setEnabled( enabled );
            }
        }
    }

    private void buildWatermarkControls() {
        highWatermark = ApplicationHub.getInstance().getDiskHighWatermarkFraction();
        lowWatermark = ApplicationHub.getInstance().getDiskLowWatermarkFraction();

        highWatermarkValueLabel = createWatermarkValueLabel( highWatermark );
        lowWatermarkValueLabel = createWatermarkValueLabel( lowWatermark );
        highWatermarkSlider = createWatermarkSlider( highWatermark );
        lowWatermarkSlider = createWatermarkSlider( lowWatermark );
        highWatermarkLabel = new JLabel( Messages.getMessage( "LocalStoragePreferencePane.WatermarkControl.HighWatermark.Label" ) );
        lowWatermarkLabel = new JLabel( Messages.getMessage( "LocalStoragePreferencePane.WatermarkControl.LowWatermark.Label" ) );

        // Each panel receives its own slider and the other one, so each listener can push the
        // other slider; only the high panel passes true.
        addPair( highWatermarkLabel, buildWatermarkPanel( highWatermarkSlider, lowWatermarkSlider, highWatermarkValueLabel, true ) );
        addPair( lowWatermarkLabel, buildWatermarkPanel( lowWatermarkSlider, highWatermarkSlider, lowWatermarkValueLabel, false ) );
    }

    private JPanel buildWatermarkPanel( final JSlider slider, final JSlider otherWatermarkSlider,
                                        final JLabel watermarkValueLabel, final boolean isHighWatermark ) {
        final JPanel panel = new JPanel( new BorderLayout( HORIZONTAL_GAP, VERTICAL_GAP ) );
        panel.add( slider, BorderLayout.CENTER );
        panel.add( watermarkValueLabel, BorderLayout.WEST );

        slider.addChangeListener( new ChangeListener() {
            @Override
            public void stateChanged( final ChangeEvent event ) {
                // Make sure low < high watermark
                final int sliderValue = slider.getValue();
                final int otherValue = otherWatermarkSlider.getValue();
                // For the high slider, a value below low drags low down to it. For the low slider,
                // a value at or above high drags high up. Example: high at 80 and low moved to 85
                // sets high to 85. High's listener then sees 85 < 85 as false, so the chain stops.
                if ( isHighWatermark == ( sliderValue < otherValue ) ) {
                    otherWatermarkSlider.setValue( sliderValue );
                }

                // Example: slider value 85 becomes the fraction 0.85.
                final double newWatermark = sliderValue / 100.0;
                if ( isHighWatermark ) {
                    highWatermark = newWatermark;
                } else {
                    lowWatermark = newWatermark;
                }
                watermarkValueLabel.setText( formatSize( newWatermark ) );
            }
        } );

        return panel;
    }

    private JLabel createWatermarkValueLabel( final double value ) {
        // A fixed 60 by 25 size keeps the slider from shifting when the byte text changes length.
        final Dimension size = new Dimension( 60, 25 );
        final JLabel label = new JLabel( formatSize( value ) );
        label.setPreferredSize( size );
        label.setMaximumSize( size );
        return label;
    }

    @SuppressWarnings("unchecked")
    private JSlider createWatermarkSlider( final double initValue ) {
        // Build up labels dictionary
        final Dictionary<Integer, JLabel> labels = new Hashtable<Integer, JLabel>();
        // Adds labels at 0, 25, 50, 75 and 100, each shown with a percent sign.
        for ( int i = 0; i < 5; ++i ) {
            labels.put( new Integer( i * 25 ), new JLabel( MessageFormat.format( "{0}%", i * 25 ) ) );
        }

        // The fraction is truncated to a whole percent, for example 0.857 becomes 85.
        final JSlider slider = new JSlider( 0, 100, (int) ( 100 * initValue ) );
        slider.putClientProperty( "JSlider.isFilled", Boolean.TRUE ); //$NON-NLS-1$
        slider.setPaintTicks( true );
        slider.setPaintTrack( true );
        slider.setPaintLabels( true );
        // Major ticks at 0 and 100 only, and minor ticks every 25, matching the label positions.
        slider.setMajorTickSpacing( 100 );
        slider.setMinorTickSpacing( 25 );
        slider.setLabelTable( labels );

        return slider;
    }

    private String formatSize( final double percent ) {
        // percent is a fraction, not 0 to 100: 0.25 on a 1,000,000,000-byte disk passes
        // 250,000,000 bytes to UiString.
        final double sizeInBytes = percent * totalDiskSpace;
        return UiString.getByteLength( sizeInBytes );
    }

    private void buildDiskUsageBar() {
        diskUsageBar = new JProgressBar( 0, 100 );
        diskUsageBar.setStringPainted( true );
        addLabeledComponent( Messages.getMessage( "LocalStoragePreferencePane.DiskUsage.ProgressBar.Label" ),
                diskUsageBar );
    }

    private void updateDiskUsageBar( final String dataDirPath ) {
        // Returns early while the bar has not been built yet.
        if ( diskUsageBar == null ) {
            return;
        }

        final double diskUsage = SystemUtilities.getDiskUsageFraction( dataDirPath );
        // The text is rounded but the bar is truncated: a usage of 0.456 shows 46% in the text and
        // sets the bar to 45.
        final long roundedPercent = Math.round( 100 * diskUsage );
        diskUsageBar.setValue( (int) ( 100 * diskUsage ) );
        // Text reads used / total ( percent ), where formatSize(1) gives the full disk size.
        diskUsageBar.setString( MessageFormat.format( "{0} / {1} ( {2}% )", formatSize( diskUsage ), //$NON-NLS-1$
                formatSize( 1 ), Long.valueOf( roundedPercent ) ) );
    }

    private boolean isUnderTempDirectory( final String path ) {
        // A plain string prefix test against the canonical temp path. Any path whose text begins
        // with it counts, and the path passed in is not canonicalized here.
        return path.startsWith( getDefaultDirectory() );
    }

    /**
     * Canonical path when it can be resolved, otherwise the absolute path.
     */
    private static String getDefaultDirectory() {
        final File tempDir = FileOperations.getSystemTempDir();
        try {
            return tempDir.getCanonicalPath();
        } catch ( final IOException e ) {
            // Try to fall back on the absolute path.
            return tempDir.getAbsolutePath();
        }
    }

    private void buildRebuildDatabasePanel() {
        rebuildDatabaseButton = new JButton( Messages.getMessage( "LocalStoragePreferencePane.RebuildLocalDatabase.Button.Label" ),
                IconLoader.getScaledIcon( "restart.png", 20, 20 ) );
        rebuildStatusLabel = new JLabel();
        // Stays disabled until a status query reports no rebuild in progress.
        rebuildDatabaseButton.setEnabled( false );
        rebuildDatabaseButton.addActionListener( createRebuildListener() );


        addSection( Messages.getMessage( "LocalStoragePreferencePane.LocalDatabase.Separator.Label" ) );
        final JPanel rebuildPanel = new JPanel( new BorderLayout( HORIZONTAL_GAP, VERTICAL_GAP ) );
        rebuildPanel.add( rebuildDatabaseButton, BorderLayout.WEST );
        rebuildPanel.add( rebuildStatusLabel, BorderLayout.CENTER );

        addComponent( rebuildPanel );
    }

    private ActionListener createRebuildListener() {
        return new ActionListener() {
            @Override
            public void actionPerformed( final ActionEvent e ) {
                // Disabled immediately; only a later status query can enable it again.
                getRebuildButton().setEnabled( false );
                rebuildLocalDatabase();
            }
        };
    }

    private void rebuildLocalDatabase() {
        // Without a connection nothing is started, and the button stays disabled until the next
        // status poll.
        if ( !DicomScpListener.getInstance().isConnected() ) {
            return;
        }

        final Worker worker = createCacheRebuildWorker();
        final WorkerController controller = new WorkerController( worker );
        controller.start();
    }

    /**
     * Only asks the service to rebuild; the pane learns about progress from the rebuild status
     * that later status queries return.
     */
    private Worker createCacheRebuildWorker() {
        return new Worker()
        {
            @Override
            public Object call() throws Exception {
                DicomScpClient.rebuildDatabase();
                return null;
            }

            @Override
            public void handleCancel() {

            }

            @Override
            public void handleSuccess( final Object result ) {

            }

            @Override
            public void handleException( final Exception exception ) {

            }
        };
    }

    /**
     * Quick access to the button for rebuilding the local database.
     *
     * @return the rebuild database button
     */
    private JButton getRebuildButton() {
        return rebuildDatabaseButton;
    }

    /**
     * Access the local database rebuild status label.
     *
     * @return the status label displaying database rebuild status
     */
    private JLabel getRebuildStatusLabel() {
        return rebuildStatusLabel;
    }

    /**
     * Access the DICOM status label.
     *
     * @return the label displaying DICOM server status text
     */
    private JLabel getDicomStatusLabel() {
        return dicomStatusLabel;
    }

    /**
     * Quick access to the button for restarting the DICOM service.
     *
     * @return the button that restarts the DICOM service
     */
    private JButton getRestartButton() {
        return restartDicomButton;
    }

    /**
     * Retrieves the label used to show the DICOM service status.
     *
     * @return status label
     */
    private JLabel getDicomStatusValueLabel() {
        return dicomStatusValueLabel;
    }

    /**
     * Called on each timer tick, and subject to the same in-flight guard as any other status
     * update.
     */
    private void triggerDicomStatusUpdate() {
        updateDicomStatus();
    }

    private JButton getRestoreDefaultsButton() {
        return restoreDefaultsButton;
    }

    /**
     * Defines what happens when the restore defaults is clicked.
     */
    private void onRestoreDefaultsClicked() {
        restoreDefaultDirectory();
    }

    private void setLongTermCaching( final boolean enable ) {
        setLongTermCachingSelected( enable );
    }

    private boolean checkAdminRights() {
        return hasAdminRights();
    }

    private boolean isTempDirectoryPath( final String filePath ) {
        return isUnderTempDirectory( filePath );
    }

    private JLabel getDataDirLabel() {
        return dataDirLabel;
    }

    private void applyChosenDirectory( final String absolutePath ) {
        applyDataDirectory( absolutePath );
    }

    /**
     * Ties the five-second status polling to the pane's presence in a displayed component
     * hierarchy.
     */
    private class PeriodicDicomRefresher implements AncestorListener, ActionListener {
        /**
         * Null until the first ancestorAdded; replaced each time the pane is added again.
         */
        private Timer timer;

        @Override
        public void ancestorAdded( final AncestorEvent event ) {
            startTimer();
        }

        private void stopTimer() {
            if ( timer != null ) {
                timer.stop();
            }
        }

        private void startTimer() {
            // Any earlier timer is stopped first, so repeated ancestorAdded events do not leave
            // two timers running.
            stopTimer();
            // A javax.swing.Timer fires on the event dispatch thread every 5000 ms, with this
            // object as its listener.
            timer = new Timer( 5000, this );
            timer.start();
        }

        @Override
        public void ancestorMoved( final AncestorEvent event ) {

        }

        @Override
        public void ancestorRemoved( final AncestorEvent event ) {
            // Stops polling once the pane leaves the displayed hierarchy.
            stopTimer();
        }

        @Override
        public void actionPerformed( final ActionEvent e ) {
            triggerDicomStatusUpdate();
        }

    }
}
