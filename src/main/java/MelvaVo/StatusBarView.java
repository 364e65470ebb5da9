/*
 * Builds the application's status bar as one Swing panel. A progress bar sits on the west. A
 * center panel shows the version or status label, or any component a caller installs. An east box
 * holds a toolbar host panel, the pixel-value readout, three mouse-button icon labels and an
 * error-state button. The constructor builds the layout and then registers a resolution updater
 * that rescales fonts and icons. bind first copies each current model property into its widget,
 * then registers one listener per property. Each listener forwards the event's new value to the
 * same setter bind used, so initial values and later changes follow one path.
 */
package MelvaVo;

import GuiUtilities.Util.GuiUtilities;

import Viewer.Gui.Statusbar.MainFrameStatusModel;

import com.syrobex.lib.guiutilities.resolutionmanager.ResolutionManager;
import com.syrobex.lib.guiutilities.resolutionmanager.ResolutionManagerComponentUpdater;
import com.syrobex.lib.guiutilities.resolutionmanager.ScaleFactor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * View for the whole status bar.
 */
public class StatusBarView
{   
    /**
     * Base edge length for the error and mouse icons, which is multiplied by the panel's current
     * scale factor before use.
     */
    private static final int ICON_SIZE = 16;
    /**
     * Fixed text used only to measure the readout width in sizePixelValueLabel. It is never shown.
     */
    private static final String sampleText = "( 1234, 5678 ) = -8912.09";

    private final JPanel mainPanel;
    private JPanel centerPanel;
    private JLabel versionLabel;
    private JLabel pixelValueLabel;
    private JLabel leftMouseLabel;
    private JLabel middleMouseLabel;
    private JLabel rightMouseLabel;
    private JButton errorButton;
    private Box statusBox;
    private JProgressBar progressBar;
    /**
     * These listeners are created by field initializers, before the constructor body runs, and are
     * kept in final fields so each lives as long as the view. bind registers these same instances
     * through addWeakPropertyChangeListener.
     */
    private final PropertyChangeListener errorListener = createErrorListener();
    private final PropertyChangeListener leftMouseIconListener = createLeftMouseIconListener();
    private final PropertyChangeListener middleMouseIconListener = createMiddleMouseIconListener();
    private final PropertyChangeListener rightMouseIconListener = createRightMouseIconListener();
    private final PropertyChangeListener statusMessageListener = createStatusMessageListener();
    private final PropertyChangeListener pixelValueListener = createPixelValueListener();
    private final PropertyChangeListener indeterminateListener = createIndeterminateListener();
    private final PropertyChangeListener progressTextListener = createProgressTextListener();
    private final PropertyChangeListener progressValueListener = createProgressValueListener();
    private final PropertyChangeListener progressToolTipListener = createProgressToolTipListener();
    /**
     * Receives the empty tool panel built in createStatusBox through setComponent.
     */
    private final ImageListPanel toolbarHost;

    public StatusBarView(ImageListPanel imageListPanel)
    {
        toolbarHost = imageListPanel;
        // Gaps of 3 pixels separate the west, center and east regions.
        mainPanel = new JPanel( new BorderLayout( 3, 3 ) );

        // The layout must be built first, because the updater's applyScale reads the progress bar,
        // labels and button that buildLayout creates.
        buildLayout();
        installResolutionManager();
    }

    private void buildLayout()
    {
        mainPanel.setBorder(BorderFactory.createEmptyBorder( 3, 0 , 0, 0 ) );

        // The string constraints "East", "Center" and "West" are BorderLayout region names.
        progressBar = createProgressBar();
        createCenterPanel();
        createStatusBox();
        mainPanel.add( "East", statusBox );
        mainPanel.add( "Center", centerPanel );
        mainPanel.add( "West", progressBar );
    }

    private void installResolutionManager()
    {
        // The updater id is the StatusBarView class object, so every instance reports the same id.
        ResolutionManager.manage( mainPanel, new ResolutionManagerComponentUpdater()
        {
            @Override
            public void updateComponent(JComponent component, ScaleFactor scaleFactor)
            {
                applyScale( scaleFactor );
                mainPanel.repaint();
            }

            @Override
            public Object getUpdaterId()
            {
                return StatusBarView.class;
            }
        } );
    }

    /**
     * After the pixel label's font changes, its preferred size is recomputed so the readout width
     * tracks the new font size.
     */
    private void applyScale(ScaleFactor scaleFactor)
    {
        ResolutionManager.setFontAndIconSize( progressBar, scaleFactor );
        ResolutionManager.setFontAndIconSize( versionLabel, scaleFactor );
        ResolutionManager.setFontAndIconSize( pixelValueLabel, scaleFactor );
        sizePixelValueLabel();
        ResolutionManager.setFontAndIconSize(errorButton, scaleFactor);

        ResolutionManager.setFontAndIconSize(leftMouseLabel, scaleFactor);
        ResolutionManager.setFontAndIconSize(middleMouseLabel, scaleFactor);
        ResolutionManager.setFontAndIconSize(rightMouseLabel, scaleFactor);
    }

    /**
     * Measures the sample text in the label's current font, so the readout width depends only on
     * the font and not on the value currently shown. This replaces the fixed 165-pixel width set
     * in createStatusBox.
     */
    private void sizePixelValueLabel()
    {
        JLabel dummyLabel = new JLabel( sampleText );
        dummyLabel.setFont( pixelValueLabel.getFont() );
        pixelValueLabel.setPreferredSize(dummyLabel.getPreferredSize());
    }

    /**
     * The field is assigned here, before setProgressText, because that setter reads progressBar.
     * Without the assignment, the call would dereference null.
     */
    private JProgressBar createProgressBar()
    {
        progressBar = new JProgressBar(0, 100);
        setProgressText( "" );
        progressBar.setBorder( BorderFactory.createLoweredBevelBorder() );

        progressBar.setStringPainted( true );
        progressBar.setToolTipText( "" );
        return progressBar;
    }

    /**
     * versionLabel is created here but not added to the panel. It first appears when
     * setStatusMessage installs it through setCenterComponent.
     */
    private void createCenterPanel()
    {
        centerPanel = new JPanel();
        centerPanel.setLayout( new BorderLayout( 0, 0 ) );
        centerPanel.setBorder( BorderFactory.createLoweredBevelBorder() );

        // The localized pattern is filled with the product name and display version through
        // MessageFormat placeholders.
        String statusMessage = Messages.localize( "MainFrameStatusBarView.ApplicationVersion.Label" );
        String statusLabel = MessageFormat.format( statusMessage, ProductInfo.getProductName(), ProductInfo.getDisplayVersion() );
        versionLabel = new JLabel( statusLabel );
        versionLabel.setBorder( BorderFactory.createEmptyBorder( 0, 5, 0, 5 ) );
    }

    private void createStatusBox()
    {
        // Children are laid out left to right: tool panel, pixel readout, mouse icons, then the
        // error button. A 3-pixel strut follows each one.
        statusBox = new Box( BoxLayout.X_AXIS );

        JPanel errorButtonPanel = new JPanel();
        errorButtonPanel.setBorder(BorderFactory.createLoweredBevelBorder());
        // The initial icon uses the unscaled ICON_SIZE. Later icons from updateErrorIcon are
        // scaled to the panel's factor.
        errorButton = new JButton( IconLoader.getScaledIcon( "greencircle.gif", ICON_SIZE, ICON_SIZE ) );
        String title = Messages.localize( "MainFrameStatusBarView.ErrorMessages.Tooltip" );
        String message =  Messages.localize( "MainFrameStatusBarView.NoErrors.Tooltip" );
        errorButton.setToolTipText( GuiUtilities.getToolTip( title, message ) );
        errorButton.setBorder( BorderFactory.createEmptyBorder() );
        errorButton.setFocusable( false );
        errorButtonPanel.add( errorButton );

        JPanel pixelValuePanel = new JPanel( new BorderLayout() );

        pixelValuePanel.setBorder( BorderFactory.createLoweredBevelBorder() );
        pixelValueLabel = new JLabel();
        // Height 0 sets only a width hint. sizePixelValueLabel later replaces both dimensions.
        pixelValueLabel.setPreferredSize(new Dimension( 165, 0 ) );
        pixelValuePanel.add(pixelValueLabel);

        // The grid has one row and three labels added.
        JPanel mouseButtonPanel = new JPanel( new GridLayout( 1, 5 ) );
        mouseButtonPanel.setBorder( BorderFactory.createLoweredBevelBorder() );

        leftMouseLabel = new JLabel();
        String tooltip = Messages.localize("MainFrameStatusBarView.LeftMouseButton.Tooltip" );
        leftMouseLabel.setToolTipText(tooltip);
        middleMouseLabel = new JLabel();
        tooltip = Messages.localize("MainFrameStatusBarView.MiddleMouseButton.Tooltip" );
        middleMouseLabel.setToolTipText(tooltip);
        rightMouseLabel = new JLabel();
        tooltip = Messages.localize("MainFrameStatusBarView.RightMouseButton.Tooltip" );
        rightMouseLabel.setToolTipText(tooltip);

        mouseButtonPanel.add(leftMouseLabel);
        mouseButtonPanel.add(middleMouseLabel);
        mouseButtonPanel.add(rightMouseLabel);

        JPanel toolBox = new JPanel( new BorderLayout() );
        toolBox.setBorder( BorderFactory.createLoweredBevelBorder() );
        toolbarHost.setComponent( toolBox );

        statusBox.add( toolBox );
        statusBox.add( Box.createHorizontalStrut( 3 ) );
        statusBox.add( pixelValuePanel );
        statusBox.add( Box.createHorizontalStrut( 3 ) );
        statusBox.add( mouseButtonPanel );
        statusBox.add( Box.createHorizontalStrut( 3 ) );
        statusBox.add(errorButtonPanel);
        statusBox.add( Box.createHorizontalStrut( 3 ) );
    }

    /**
     * Copies every current model value into the widgets before registering listeners, so the bar
     * is correct even if no property ever changes afterwards. The casts fail with
     * ClassCastException if a property holds another type. IndeterminateProgress and ProgressValue
     * must be non-null, because their setters unbox them. Error must be non-null, because
     * updateErrorIcon switches on it.
     */
    public void bind( MainFrameStatusModel model )
    {
        updateErrorIcon( (MainFrameStatusModel.ErrorType) model.getProperty( MainFrameStatusModel.Error ) );
        setLeftMouseIcon( (Icon) model.getProperty( MainFrameStatusModel.LeftMouseIcon ) );
        setMiddleMouseIcon( (Icon) model.getProperty( MainFrameStatusModel.MiddleMouseIcon ) );
        setRightMouseIcon( (Icon) model.getProperty( MainFrameStatusModel.RightMouseIcon ) );
        setPixelValue( (String) model.getProperty( MainFrameStatusModel.PixelValue ) );
        setIndeterminate( (Boolean) model.getProperty( MainFrameStatusModel.IndeterminateProgress ) );
        setProgressText((String) model.getProperty( MainFrameStatusModel.ProgressText ) );
        setProgressValue((Integer) model.getProperty( MainFrameStatusModel.ProgressValue ) );
        setProgressToolTip( (String) model.getProperty( MainFrameStatusModel.ProgressToolTipText ) );
        setStatusMessage( (String) model.getProperty( MainFrameStatusModel.StatusMessage ) );

        model.addWeakPropertyChangeListener( MainFrameStatusModel.Error, errorListener );
        model.addWeakPropertyChangeListener( MainFrameStatusModel.LeftMouseIcon, leftMouseIconListener );
        model.addWeakPropertyChangeListener( MainFrameStatusModel.MiddleMouseIcon, middleMouseIconListener );
        model.addWeakPropertyChangeListener( MainFrameStatusModel.RightMouseIcon, rightMouseIconListener );
        model.addWeakPropertyChangeListener( MainFrameStatusModel.PixelValue, pixelValueListener);
        model.addWeakPropertyChangeListener( MainFrameStatusModel.IndeterminateProgress, indeterminateListener );
        model.addWeakPropertyChangeListener( MainFrameStatusModel.ProgressValue, progressValueListener );
        model.addWeakPropertyChangeListener( MainFrameStatusModel.ProgressText, progressTextListener );
        model.addWeakPropertyChangeListener( MainFrameStatusModel.ProgressToolTipText, progressToolTipListener );
        model.addWeakPropertyChangeListener( MainFrameStatusModel.StatusMessage, statusMessageListener );
    }

    public JComponent getComponent()
    {
        return mainPanel;
    }

    /**
     * Replaces whatever the center panel held, including the version label, with the given
     * component.
     */
    public void setCenterComponent(JComponent component )
    {
        centerPanel.removeAll();
        centerPanel.add(component);
    }

    public void addErrorListener(ActionListener listener)
    {
        errorButton.addActionListener(listener);
    }

    /**
     * The icon size is recomputed from the scale factor on each call. CLEARED_ERRORS and
     * READ_ERRORS share the black icon and differ only in tooltip text. Any other value leaves the
     * icon and tooltip unchanged.
     */
    private void updateErrorIcon(MainFrameStatusModel.ErrorType type)
    {
        int iconSize = ResolutionManager.getScaleFactor(mainPanel).scale(ICON_SIZE);
        String title = Messages.localize( "MainFrameStatusBarView.ErrorMessages.Tooltip" );
        String message;
        switch (type)
        {
            case NO_ERRORS:
                errorButton.setIcon( IconLoader.getScaledIcon( "greencircle.gif", iconSize, iconSize ) );
                message = Messages.localize("MainFrameStatusBarView.NoErrors.Tooltip" );
                errorButton.setToolTipText( GuiUtilities.getToolTip( title, message ) );
                break;
            case CLEARED_ERRORS:
                errorButton.setIcon( IconLoader.getScaledIcon( "blackcircle.gif", iconSize, iconSize ) );
                message = Messages.localize("MainFrameStatusBarView.ErrorsOccurredViewedAndCleared.Tooltip" );
                errorButton.setToolTipText( GuiUtilities.getToolTip( title, message ) );
                break;
            case UNREAD_ERRORS:
                errorButton.setIcon( IconLoader.getScaledIcon( "redcircle.gif", iconSize, iconSize ) );
                message = Messages.localize("MainFrameStatusBarView.NewErrors.Tooltip" );
                errorButton.setToolTipText( GuiUtilities.getToolTip( title, message ) );
                break;
            case READ_ERRORS:
                errorButton.setIcon( IconLoader.getScaledIcon( "blackcircle.gif", iconSize, iconSize ) );
                message = Messages.localize("MainFrameStatusBarView.ErrorsOccurredAndViewed.Tooltip" );
                errorButton.setToolTipText( GuiUtilities.getToolTip( title, message ) );
                break;
            default:
                break;
        }
    }

    /**
     * Every icon from the model is resized to ICON_SIZE times the panel's current scale factor
     * before display.
     */
    private Icon scaleIcon( Icon icon )
    {
        return GuiUtilities.scaleIcon( icon, ResolutionManager.getScaleFactor(mainPanel).scale( ICON_SIZE ) );
    }

    private void setLeftMouseIcon(Icon icon)
    {
        leftMouseLabel.setIcon(scaleIcon(icon));
    }

    private void setMiddleMouseIcon(Icon icon)
    {
        middleMouseLabel.setIcon( scaleIcon(icon) );
    }

    private void setRightMouseIcon(Icon icon)
    {
        rightMouseLabel.setIcon( scaleIcon(icon) );
    }

    /**
     * Overwrites the version text set in createCenterPanel and reinstalls the label in the center,
     * which removes any component added with setCenterComponent.
     */
    private void setStatusMessage(String statusMessage)
    {
        versionLabel.setText( statusMessage );
        setCenterComponent( versionLabel );
    }

    private void setPixelValue(String pixelValue)
    {
        pixelValueLabel.setText( pixelValue );
    }

    /**
     * The Boolean is unboxed here, so a null value throws NullPointerException.
     */
    private void setIndeterminate(Boolean indeterminate)
    {
        progressBar.setIndeterminate( indeterminate );
    }

    private void setProgressText(String progressText)
    {
        progressBar.setString( progressText );
    }

    /**
     * The Integer is unboxed when passed to setValue, so a null value throws NullPointerException.
     * The bar's range is 0 to 100, as set in createProgressBar.
     */
    private void setProgressValue(Integer progressValue)
    {
        progressBar.setValue( progressValue );
    }

    private void setProgressToolTip( String progressToolTipText )
    {
        progressBar.setToolTipText( progressToolTipText );
    }
    
    /**
     * Each listener factory below has the same shape: it casts the event's new value to the
     * property's type and passes it to the matching setter.
     */
    private PropertyChangeListener createErrorListener()
    {
        return new PropertyChangeListener()
        {
            @Override
            public void propertyChange(PropertyChangeEvent event)
            {
                updateErrorIcon( (MainFrameStatusModel.ErrorType) event.getNewValue() );
            }
        }; 
    }

    private PropertyChangeListener createLeftMouseIconListener()
    {
        return new PropertyChangeListener()
        {
            @Override
            public void propertyChange(PropertyChangeEvent event)
            {
                setLeftMouseIcon((Icon)event.getNewValue());
            }
        };
    }

    private PropertyChangeListener createMiddleMouseIconListener()
    {
        return new PropertyChangeListener()
        {
            @Override
            public void propertyChange(PropertyChangeEvent event)
            {
                setMiddleMouseIcon((Icon)event.getNewValue());
            }
        };
    }

    private PropertyChangeListener createRightMouseIconListener()
    {
        return new PropertyChangeListener()
        {
            @Override
            public void propertyChange(PropertyChangeEvent event)
            {
                setRightMouseIcon((Icon)event.getNewValue());
            }
        };
    }

    /**
     * Each new status message also makes the version label the center component again.
     */
    private PropertyChangeListener createStatusMessageListener()
    {
        return new PropertyChangeListener()
        {
            @Override
            public void propertyChange(PropertyChangeEvent event)
            {
                setStatusMessage((String)event.getNewValue());
            }
        };
    }

    private PropertyChangeListener createPixelValueListener()
    {
        return new PropertyChangeListener()
        {
            @Override
            public void propertyChange(PropertyChangeEvent event)
            {
                setPixelValue((String)event.getNewValue());
            }
        };
    }

    private PropertyChangeListener createIndeterminateListener()
    {
        return new PropertyChangeListener()
        {
            @Override
            public void propertyChange(PropertyChangeEvent event)
            {
                setIndeterminate((Boolean) event.getNewValue());
            }
        };
    }

    private PropertyChangeListener createProgressTextListener()
    {
        return new PropertyChangeListener()
        {
            @Override
            public void propertyChange(PropertyChangeEvent event)
            {
                setProgressText( (String) event.getNewValue() );
            }
        };
    }

    private PropertyChangeListener createProgressValueListener()
    {
        return new PropertyChangeListener()
        {
            @Override
            public void propertyChange(PropertyChangeEvent event)
            {
                setProgressValue((Integer) event.getNewValue());
            }
        };
    }

    /**
     * Forwards tooltip changes for the progress bar. Any value, including null, is passed straight
     * to setToolTipText.
     */
    private PropertyChangeListener createProgressToolTipListener()
    {
        return new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent event)
            {
                setProgressToolTip( (String) event.getNewValue() );
            }
        };
    }
}
