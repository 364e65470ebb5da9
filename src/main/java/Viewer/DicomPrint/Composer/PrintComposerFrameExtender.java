/*
 * Adds the print composer's actions to a print composer frame's menus and toolbars, and keeps
 * their enabled state in step with the current printer configuration. The constructor stores the
 * frame and calls initActions, which takes the base class's menu, primary, secondary and tertiary
 * actions, creates the rest, and registers a listener on the composer model's
 * CurrentPrinterConfiguration property. addMenuItems and addToolbarItems place these actions by
 * menu category or toolbar location. All actions, and the Ctrl+P key listener bound in
 * onSessionChange, share one PrintComposerActionHandler. Static accessors expose the frame and
 * actions to a separate popup control.
 */
package Viewer.DicomPrint.Composer;

import GuiUtilities.DataModels.DataModelComponentFactory;
import GuiUtilities.Util.ActionGroup;
import GuiUtilities.Util.MenuType;
import GuiUtilities.Util.MinimalMenuInterface;

import MelvaVo.BaseActionGroup;
import MelvaVo.ActionBuilder;
import MelvaVo.ActionEventHandler;
import MelvaVo.IconLoader;
import MelvaVo.KeyboardShortcut;
import MelvaVo.KeyBindingRegistry;
import MelvaVo.MenuCategory;
import MelvaVo.PrintComposerActionHandler;
import MelvaVo.LinkedStackingToggleButton;
import MelvaVo.ToolbarComponent;
import MelvaVo.ToolBarItem;
import MelvaVo.ToolbarPanel;

import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.datamodels.dicom.print.PrinterConfiguration;
import com.syrobex.lib.guiutilities.toolbar.ActionDropDownButton;

import java.awt.Event;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

public class PrintComposerFrameExtender extends BaseActionGroup
{
	/**
	 * getMenuLabel returns the same text as PRINT_IMAGES_KEY as its own literal, so changing one
	 * does not change the other.
	 */
	public static final String PRINT_IMAGES_KEY				= "PRINT-IMAGES";
	public static final String REMOVE_SELECTED_TAB_KEY 		= "REMOVE-SELECTED-TAB";
	public static final String SHOW_SETTINGS_KEY 			= "SHOW-SETTINGS";
	public static final String SHOW_PRINTER_EDITOR_KEY 		= "SHOW-PRINTER-EDITOR";
	
	private final String removeSelectedFilmLabel = "Remove Selected Film";
	
	private PrintComposerFrame frame;
	/**
	 * The one handler instance that createActionHandler returns for every action built here, and
	 * that the Ctrl+P listener calls directly.
	 */
	private PrintComposerActionHandler shortcutHandler = new PrintComposerActionHandler();
	private KeyListener printShortcutListener = new KeyAdapter() {
		public void keyPressed(KeyEvent e)
		{
			// The modifiers must equal CTRL_MASK exactly: Ctrl+P gives 2 == 2 and prints, while
			// Ctrl+Shift+P gives 3 (CTRL plus SHIFT) and is ignored.
			if (e.getKeyCode() == KeyEvent.VK_P && e.getModifiers() == Event.CTRL_MASK){
				shortcutHandler.printImages(frame);
			}
		};
	};
	
	private Action printAction;
	private Action sendAction;
	private Action removeAllAction;
	private Action removeImageAction;
	private Action printerSettingsAction;
	private Action protocolSettingsAction;
	private Action removeSelectedAction;	
	private Action imageLayoutAction;
	private Action protocolAction;
	private Action filmSizeAction;
	private Action portraitAction;
	private Action landscapeAction;
	private ActionDropDownButton.PopupMenuProvider protocolMenuProvider;
	private ActionDropDownButton.PopupMenuProvider filmSizeMenuProvider;
	
	public PrintComposerFrameExtender(PrintComposerFrame frame)
	{
		super(frame.getContext());
		this.frame = frame;
		
		// initActions() runs only after frame is assigned, because createActions and the listener
		// setup dereference frame. Reordering these lines would throw a NullPointerException.
		initActions();
	}
	
	@Override
	public void initActions()
	{
		// The base class call must come first, because the four assignments below read the actions
		// it creates.
		super.initActions();
		// The base class's menu, primary, secondary and tertiary actions, under the composer's names.
		printAction = primaryMenuAction;
		sendAction = primaryAction;
		removeAllAction = secondaryAction;
		removeImageAction = tertiaryAction;
	
		createActions();
		
		this.addPrinterConfigurationListener();
	
		// This runs after createActions, because protocolSettingsAction is still null before that
		// and the frame would receive null.
		frame.setToggleAction(protocolSettingsAction);
	}

	private void addPrinterConfigurationListener()
	{
		// Each change to the current printer configuration re-runs updatePrinterDependentStates. A
		// listener is added on every initActions call, so calling it again adds a second listener.
		frame.getComposerState().getModel().addPropertyChangeListener(PrintComposerModel.CurrentPrinterConfiguration, new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent event)
			{
				updatePrinterDependentStates();
			}
		});
	}
	
	private void createActions()
	{
		removeSelectedAction = ActionBuilder.createAction(REMOVE_SELECTED_TAB_KEY, removeSelectedFilmLabel, getRemoveSelectedIcon(), createActionHandler());
		protocolSettingsAction = ActionBuilder.createAction(SHOW_SETTINGS_KEY, "Film Print Protocol Settings...", IconLoader.load("print-protocol-editor.png"), createActionHandler());
		printerSettingsAction = ActionBuilder.createDialogAction(SHOW_PRINTER_EDITOR_KEY, "Film Printer Settings...", IconLoader.load("choose-dicom-printer.png"), createActionHandler());
		
		// printAction is the superclass's menu action, so it must already exist when
		// super.initActions() returns. This line only attaches the Print shortcut's
		// keystroke to it; the keystroke itself is handled through onSessionChange.
		printAction.putValue(ActionBuilder.SHORTCUT_KEY, KeyboardShortcut.PRINT.getKeyStroke());
		
		imageLayoutAction = ActionBuilder.createAction("IMAGE-LAYOUT", "Select how to lay out images in the film", IconLoader.load("series-layout.png"), createActionHandler());
		
		protocolAction = ActionBuilder.createDropDownAction("Choose Protocol", IconLoader.load("choose-print-protocol.png"));
		// Each provider looks up its menu from the frame's composer state, which the frame reads
		// each time the provider is asked.
		protocolMenuProvider = new ActionDropDownButton.PopupMenuProvider() {
			@Override
			public JPopupMenu getPopupMenu()
			{
				return frame.getComposerState().getPrinterMenu();
			}
		};
		
		filmSizeAction = ActionBuilder.createDropDownAction("Choose Film Size", IconLoader.load("choose-film-size.png"));
		filmSizeMenuProvider = new ActionDropDownButton.PopupMenuProvider() {
			@Override
			public JPopupMenu getPopupMenu()
			{
				return frame.getComposerState().getProtocolMenu();
			}
		};
		
		createOrientationActions();
	}
	
	private JComponent createProtocolButton()
	{
		// The popup menu is fetched once, when the toolbar component is built, not each time the
		// button is pressed.
		return new ToolbarComponent(protocolAction, protocolMenuProvider.getPopupMenu(), getContext().getDisplaySettings());
	}
	
	private JComponent createFilmSizeButton()
	{
		return new ToolbarComponent(filmSizeAction, filmSizeMenuProvider.getPopupMenu(), getContext().getDisplaySettings());
	}
	
	private void createOrientationActions()
	{
		portraitAction = ActionBuilder.createAction("not used",  "Film Orientation Portrait", IconLoader.load("film-orientation-portrait.png"), createActionHandler());
		landscapeAction = ActionBuilder.createAction("not used", "Film Orientation Landscape", IconLoader.load("film-orientation-landscape.png"), createActionHandler());
		
		ActionGroup actionGroup = new ActionGroup();
		actionGroup.add(portraitAction);
		actionGroup.add(landscapeAction);
	}
	
	private void bindOrientationButtons(AbstractButton portraitButton, AbstractButton landscapeButton)
	{
		PrintComposerFrameState state = frame.getComposerState();
		
		DataModelComponentFactory builder = new DataModelComponentFactory();
		// Both buttons are bound to the same FilmOrientation attribute of the working protocol,
		// each with its own value string, so the pair covers the two orientations.
		builder.bindButton(portraitButton,  state.getWorkingProtocol(), DicomAttribute.FilmOrientation, "PORTRAIT");
		builder.bindButton(landscapeButton, state.getWorkingProtocol(), DicomAttribute.FilmOrientation, "LANDSCAPE");
	}				
	
	@Override
	public void onActivate(boolean isPACSConnected)
	{
		super.onActivate(isPACSConnected);
		
		// Remove Selected Film is enabled only while the PACS flag passed in is true. The
		// printer-dependent actions are then recomputed from the current configuration, so they do
		// not depend on a change event having fired.
		removeSelectedAction.setEnabled(isPACSConnected);
		
		this.updatePrinterDependentStates();

	}
	
	@Override
	public boolean addMenuItems(MenuType menuType, MinimalMenuInterface menu)
	{
		// FILE gets Print plus the two settings dialogs and a trailing separator, and EDIT gets
		// the three remove actions. Any other category adds nothing and returns false.
		if (menuType == MenuCategory.FILE){
			menu.add(createMenuItem(printAction));
			menu.add(createMenuItem(printerSettingsAction));
			menu.add(createMenuItem(protocolSettingsAction));
			menu.addSeparator();
			
			return true;
		}
		else if (menuType == MenuCategory.EDIT){
			menu.add(createMenuItem(removeAllAction));
			menu.add(createMenuItem(removeSelectedAction));
			menu.add(createMenuItem(removeImageAction));
			
			return true;
		}
		
		return false;
	}
	
	@Override
	public boolean addToolbarItems(ToolBarItem location, JToolBar toolbar)
	{
		// The PACS toolbar gets the send action, then a separator, then the three remove actions
		// and another separator. Only this location and LAYOUT return true.
		if (location == ToolBarItem.PACS){
			toolbar.add(createToolbarButton(sendAction));
			toolbar.addSeparator();
					
			toolbar.add(createToolbarButton(removeAllAction));
			toolbar.add(createToolbarButton(removeSelectedAction));
			toolbar.add(createToolbarButton(removeImageAction));
			toolbar.addSeparator();
			
			return true;
		}
		else if (location == ToolBarItem.LAYOUT){
			toolbar.add(createToolbarButton(imageLayoutAction));
			
			// Each call creates new toggle buttons and binds them to the model again, so building
			// the layout toolbar twice gives two independently bound pairs.
			LinkedStackingToggleButton portrait = this.createToggleButton(portraitAction);
			LinkedStackingToggleButton landscape = this.createToggleButton(landscapeAction);
			
			this.bindOrientationButtons(portrait, landscape);
			
			toolbar.add(portrait);
			toolbar.add(landscape);
			
			toolbar.add(createFilmSizeButton());
			toolbar.add(createProtocolButton());
			toolbar.add(createToggleButton(protocolSettingsAction));
			
			return true;
		}
		
		return false;
	}
	
	private void updatePrinterDependentStates()
	{
		// Each capability enables its own actions. For example, a configuration with orientation
		// settings but no image layout or film size settings enables Portrait and Landscape and
		// disables Image Layout and Choose Film Size. The protocol and settings actions are not
		// touched.
		PrinterConfiguration printerConfig =  frame.getComposerState().getPrinterConfiguration();
		
		boolean hasImageLayoutSettings = printerConfig.hasImageLayoutSettings();
		imageLayoutAction.setEnabled(hasImageLayoutSettings);
		
		boolean hasFilmOrientationSettings = printerConfig.hasFilmOrientationSettings();
		portraitAction.setEnabled(hasFilmOrientationSettings);
		landscapeAction.setEnabled(hasFilmOrientationSettings);
		
		boolean hasFilmImageSizeSettings = printerConfig.hasFilmImageSizeSettings();
		filmSizeAction.setEnabled(hasFilmImageSizeSettings);
	}
	
	@Override
	public ActionEventHandler createActionHandler()
	{
		// Returns the shared field instead of a new handler, so state in the handler is common to
		// all actions and the keyboard shortcut.
		return shortcutHandler;
	}
	
	/**
	 * This label, tooltip and icon describe the base class's secondary action, which initActions
	 * keeps as removeAllAction.
	 */
	@Override
	public String getSecondaryLabel()
	{
		return "REMOVE-ALL-KEY-IMAGES";
	}
	
	@Override
	public String getSecondaryTooltip()
	{
		return "Remove all Images";
	}
	
	public ImageIcon getRemoveSelectedIcon()
	{
		return IconLoader.load("del-film.png");
	}
	
	@Override
	public ImageIcon getSecondaryIcon()
	{
		return IconLoader.load("del-all-films.png");
	}
	
	/**
	 * This label, tooltip and icon describe the base class's primary action, which initActions
	 * keeps in sendAction.
	 */
	@Override
	public String getPrimaryLabel()
	{
		return "REMOVE-KEY-IMAGE";
	}
	
	@Override
	public String getPrimaryTooltip()
	{
		return "Remove Image";
	}
	
	@Override
	public ImageIcon getPrimaryIcon()
	{
		return IconLoader.load("del-image.png");
	}
	
	/**
	 * This label, tooltip and icon name describe the base class's menu action, which initActions
	 * keeps as printAction, so the FILE menu's print entry uses them.
	 */
	@Override
	public String getMenuLabel()
	{
		return "PRINT-IMAGES";
	}
	
	@Override
	public String getMenuTooltip()
	{
		return "Print Images to Film";
	}
	
	@Override
	public String getMenuIconName()
	{
		return "send-to-dicom-printer.png";
	}
	
	@Override
	public void onSessionChange(KeyBindingRegistry shortcuts)
	{
		// Each session change adds a Ctrl+P binding to the registry it is given, routed to
		// printShortcutListener. The modifier check in that listener still applies to events it
		// receives.
		shortcuts.addKeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_P, Event.CTRL_MASK), printShortcutListener);
	}
	
	public ToolbarPanel createPopupMenuControl()
	{
		// The control gets this extender and reads the frame and actions through the static
		// accessors below, since the fields are private.
		return new PrintComposerFrameExtenderPrintComposerPopupMenuControl(this);
	}
	
	// Accessors used by PrintComposerFrameExtenderPrintComposerPopupMenuControl
	
	public static PrintComposerFrame getFrame(PrintComposerFrameExtender extender)
	{
		return extender.frame;
	}
	
	/**
	 * Returns printAction, the base class's menu action that carries the Print shortcut's
	 * keystroke.
	 */
	public static Action getBaseAction(PrintComposerFrameExtender extender)
	{
		return extender.printAction;
	}
	
	public static Action getPrinterSettingsAction(PrintComposerFrameExtender extender)
	{
		return extender.printerSettingsAction;
	}
	
	public static Action getProtocolSettingsAction(PrintComposerFrameExtender extender)
	{
		return extender.protocolSettingsAction;
	}
	
	public static Action getImageLayoutAction(PrintComposerFrameExtender extender)
	{
		return extender.imageLayoutAction;
	}
	
	public static Action getPortraitAction(PrintComposerFrameExtender extender)
	{
		return extender.portraitAction;
	}
	
	public static Action getLandscapeAction(PrintComposerFrameExtender extender)
	{
		return extender.landscapeAction;
	}
	
	public static void bindOrientationButtons(PrintComposerFrameExtender extender, AbstractButton portraitButton, AbstractButton landscapeButton)
	{
		// Forwards to the private instance method, so buttons built by the popup control are bound
		// to the same FilmOrientation attribute as the toolbar's.
		extender.bindOrientationButtons(portraitButton, landscapeButton);
	}
	
	public static Action getRemoveAllAction(PrintComposerFrameExtender extender)
	{
		return extender.removeAllAction;
	}
	
	public static Action getRemoveSelectedAction(PrintComposerFrameExtender extender)
	{
		return extender.removeSelectedAction;
	}
	
	public static Action getSendToPrinterAction(PrintComposerFrameExtender extender)
	{
		return extender.removeImageAction;
	}
}
