/*
 * Builds the print composer window: a row of film tabs that share one image layout panel, an
 * optional settings area above them for choosing printer and protocol, and an info bar in the
 * toolbar that shows the current printer and protocol. The frame's model is a
 * PrintComposerFrameState, reached through getComposerState, and most actions are passed to it:
 * paging, layout bounds, drop acceptance and protocol changes. filmTabs and topPanel are created
 * in createPredicateSupplier, so methods that use them need it to have run first. A PrintEvent
 * listener is registered in the constructor and removed in dispose.
 */
package Viewer.DicomPrint.Composer;

import MelvaVo.ViewingAreaDelegate;
import MelvaVo.AbstractViewerSession;
import GuiUtilities.DataModels.DataModelComponentFactory;
import GuiUtilities.Event.EventListener;

import MelvaVo.ViewerContext;
import MelvaVo.FrameType;
import MelvaVo.ViewDropListener;
import MelvaVo.DropFlavors;
import MelvaVo.PrintEvent;
import MelvaVo.FilmPanelFactory;
import MelvaVo.ViewerFrame;
import MelvaVo.FrameToolState;
import MelvaVo.IconLoader;
import MelvaVo.ImageLocation;
import MelvaVo.FilmBox;
import MelvaVo.ToolbarPanel;

import Viewer.Gui.ViewingArea.ImageView;

import com.syrobex.datamodels.dicom.print.PrintJob;
import com.syrobex.datamodels.dicom.print.PrintProtocol;
import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PrintComposerFrame extends ViewerFrame
{
	private final static Color BACKGROUND_COLOR = Color.DARK_GRAY;
	/**
	 * Kept in a field so that dispose can unregister the same instance that the constructor added.
	 */
	private final EventListener printEventListener;
	/**
	 * False while updateTabs adds or removes tabs, so the selection changes this causes do not
	 * move the composer's current page.
	 */
	private boolean tabChangeEnabled = true;
	private JTabbedPane filmTabs;
	private JComponent topPanel;
	/**
	 * Toggle whose selected state toggleTopPanel keeps in step with the settings area; it is set
	 * through setToggleAction.
	 */
	private Action toggleAction;
	
	
	public PrintComposerFrame(ViewerContext viewerContext)
	{
		super(FrameType.PRINT_COMPOSER, viewerContext);

		initMenuManager();
		initializeFrame();
		pack();		
		restoreBounds();
		// Accepts drops of the print data flavor over the image layout and the film tabs. Dragging
		// over a tab switches to that film, so an image can be dropped onto another page.
		new ViewDropListener(getImageLayout(), filmTabs, DropFlavors.PRINT_DATA_FLAVOR)
		{
			@Override
			public void dragOver(DropTargetDragEvent event)
			{
				highlightTabAt(event.getLocation());
				super.dragOver(event);
			}
			
			private void highlightTabAt(Point dropLocation)
			{
				// indexAtLocation returns -1 when the point is over no tab, such as the empty
				// strip right of the last tab. Re-selecting the tab that is already selected is
				// skipped, so repeated dragOver events fire no change events.
				int imageIndex = filmTabs.indexAtLocation(dropLocation.x, dropLocation.y);
				if(imageIndex != -1 && imageIndex != filmTabs.getSelectedIndex())
				{ 
					filmTabs.setSelectedIndex(imageIndex);
				}
			}
			
			@Override
			public boolean acceptTransfer(Transferable t, ImageView target, DropTargetDropEvent e)
			{
				// The transferable is cast to PrintComposerDragAndDropData; the composer state
				// then decides whether the target view can take it.
				PrintComposerDragAndDropData dragAndDropData = (PrintComposerDragAndDropData)getTransferData(t);
				return getComposerState().acceptDrop(target, dragAndDropData);
			}
		};
		
		printEventListener = new EventListener()
		{
			@Override
			public void eventReceived(EventObject e)
			{
				// On a print event, the true-size permission is worked out again from the current
				// zoom, and the view goes back to image index 0, which is the first film.
				updateTrueSizeAllowed();
				getComposerState().setCurrentPage(0);
			}
		};
		addEventListener(PrintEvent.class, printEventListener);
	}
	
	@Override
	public ViewingAreaDelegate createViewerState()
	{
		return new FrameToolState(this);
	}
	
	@Override
	public void dispose()
	{
		super.dispose();
		removeEventListener(PrintEvent.class, printEventListener);
	}	
	
	@Override
	public AbstractViewerSession createModel()
	{
		return new PrintComposerFrameState(this);
	}
	
	
	@Override
	public String getWindowName()
	{
		return "Print Film";
	}	
	
	@Override
	public ToolbarPanel removeToolbar()
	{
		return getExtender().createPopupMenuControl();
	}
	
	@Override
	public String getIconResourcePath()
	{
		return "/Viewer/Gui/Icons/film-icon.png";
	}

	@Override
	public Component createPredicateSupplier()
	{
		// topPanel starts empty, so the settings area stays hidden until toggleTopPanel fills it.
		topPanel = new JPanel(new BorderLayout());
		JPanel rootPanel = new JPanel();
		rootPanel.setLayout(new BorderLayout());
		rootPanel.add(topPanel, BorderLayout.NORTH);
		rootPanel.add(createFilmTabs(), BorderLayout.CENTER);
		
		// The info bar goes into the frame's toolbar, not into rootPanel.
		createInfoBar();
		getComposerState().refreshCurrentView();
		
		return rootPanel;
	}

	public PrintComposerFrameState getComposerState()
	{
		return (PrintComposerFrameState)getModel();
	}	
	
	/**
	 * What removes, lays out and prints the films: the composer's state.
	 */
	public PrintComposerFrameState getComposerPanel()
	{
		return getComposerState();
	}
	
	/**
	 * Shows or hides the protocol settings above the films, as toggleTopPanel does.
	 */
	public void showSettings(boolean readModelForValue)
	{
		toggleTopPanel(readModelForValue);
	}
	
	public void updateTabs()
	{
		// Makes the tab count equal the page count by adding tabs at the end or removing the last
		// ones, and keeps existing tabs. For example, 2 tabs and 4 pages adds Film 3 and Film 4,
		// while 4 tabs and 1 page removes tabs 4, 3 and 2.
		int filmCount = getComposerState().getPageCount();

		// disable change listener
		tabChangeEnabled = false;

		while(filmTabs.getTabCount() < filmCount)
		{
			// Each tab panel uses this layout, which sizes only the shared image layout panel to
			// the bounds the composer state computes. selectTab moves that panel into whichever
			// tab is selected.
			final JPanel p = new JPanel(new LayoutManager()
			{
				public void removeLayoutComponent(Component comp) {}

				public void layoutContainer(Container parent) 
				{
					Rectangle displayBounds = getComposerState().computeLayoutBounds(parent);
					getImageLayout().getPanel().setBounds(displayBounds);
				}

				public void addLayoutComponent(String name, Component comp) {}

				public Dimension minimumLayoutSize(Container parent)
				{
					// The minimum size is reported the same as the preferred size.
					return this.preferredLayoutSize(parent);
				}
				
				public Dimension preferredLayoutSize(Container parent)
				{
					return getComposerState().computeLayoutBounds(parent).getSize();
				}
			});
			p.setBackground(BACKGROUND_COLOR);
			// The count before adding is the new tab's index, so the label number is one higher:
			// index 0 is labelled Film 1.
			int size = filmTabs.getTabCount();
			filmTabs.add("Film " + (size + 1), p);
			filmTabs.setIconAt(size, IconLoader.getScaledIcon("film-icon.png", 18, 18));
		}
		
		while(filmTabs.getTabCount() > filmCount)
		{
			filmTabs.removeTabAt(filmTabs.getTabCount() - 1);
		}
		
		// re-enable change listener
		tabChangeEnabled = true;
	}
	
	public void selectTab(int index)
	{
		// An index past the last tab is clamped to the last one, so 7 with 3 tabs selects index 2.
		// This setSelectedIndex is not guarded by tabChangeEnabled, so a change of tab also
		// reaches the change listener.
		int enabledIndex = Math.min(index, filmTabs.getTabCount() - 1);
		filmTabs.setSelectedIndex(enabledIndex);
		final JPanel p = (JPanel)filmTabs.getSelectedComponent();		
		// A Swing component has only one parent, so adding the shared panel here takes it out of
		// the tab that held it before.
		p.add(getImageLayout().getPanel()); 
	}
	
	public boolean toggleTopPanel(boolean readModelForValue)
	{		
		// With readModelForValue true, the area is flipped: shown if it is empty, hidden if it is
		// showing. With false, the current visibility is kept and the area is rebuilt, so it shows
		// the current protocol.
		boolean filmAreaIsVisible = false;
		if(readModelForValue)
			filmAreaIsVisible = topPanel.getComponentCount() == 0;
		else
			filmAreaIsVisible = topPanel.getComponentCount() > 0;
		
		// The settings area is always rebuilt from scratch, never reused.
		topPanel.removeAll();
		if(filmAreaIsVisible)
		{
			JComponent filmArea = createFilmPanel();
			topPanel.add(filmArea, BorderLayout.CENTER);
		}
		// validate lays the frame out again so that the added or removed area takes effect.
		this.validate();
		// Keeps the toggle's selected state matching the result; toggleAction must have been set
		// before this runs.
		toggleAction.putValue(Action.SELECTED_KEY, filmAreaIsVisible);
		return filmAreaIsVisible;
	}

	private boolean canPrintTrueSize()
	{
		// With no layout or no series views, nothing blocks true-size printing, so it is allowed.
		if(null == getImageLayout() || null == getImageLayout().getSeriesViews())
			return true;
		
		// Only the first film box is checked; any view zoomed away from fit-to-view (relative zoom 1)
		// rules out true-size printing.
		ImageView[] views = ((FilmBox)getImageLayout().getSeriesViews().get(0)).getViews();
		for(int i = 0; i < views.length; i++)
		{
			if(views[i].getRenderContext().getRelativeZoom() != 1.0D)
				return false;	
		}
		return true;
	}
	
	public void updateTrueSizeAllowed()
	{
		boolean canPrintTrueSize = canPrintTrueSize();
		// Publishes the result as a model property. When true size is not allowed, the working
		// protocol's flag is cleared as well, not just the permission.
		getComposerModel().setProperty(PrintComposerModel.AllowTrueSizePrinting, new Boolean(canPrintTrueSize));	
		if(!canPrintTrueSize)
		{
			//make sure true size printing isn't turned on by the protocol
			getComposerModel().getWorkingProtocol().setTrueSize(false);
		}
	}
	
	private PrintComposerFrameExtender getExtender()
	{
		return (PrintComposerFrameExtender)findComponentOfType(PrintComposerFrameExtender.class);
	}
	
	private void createInfoBar()
	{
		DataModelComponentFactory componentFactory = new DataModelComponentFactory();
		Box infoBar = Box.createHorizontalBox();
		infoBar.add(Box.createHorizontalStrut(5));
		// Each pair is a name label followed by a label built from the model's CurrentPrinter or
		// CurrentProtocol entry.
		infoBar.add(componentFactory.createLabel(PrintJob.Printer, ":"));
		infoBar.add(Box.createHorizontalStrut(5));
		infoBar.add(componentFactory.createLabel(getComposerModel(), PrintComposerModel.CurrentPrinter));
		infoBar.add(Box.createHorizontalStrut(15));
		infoBar.add(componentFactory.createLabel(PrintProtocol.Name, ":"));
		infoBar.add(Box.createHorizontalStrut(5));
		infoBar.add(componentFactory.createLabel(getComposerModel(), PrintComposerModel.CurrentProtocol));
		// Glue takes up the remaining width, so the items stay at the left.
		infoBar.add(Box.createGlue());

		getToolbar().addItem(infoBar);
	}	
	
	public PrintComposerModel getComposerModel()
	{
		return getComposerState().getModel();
	}
	
	private JComponent createFilmPanel()
	{		
		// The protocol panel is built for the working protocol at the time of the call;
		// toggleTopPanel rebuilds it to show a later protocol.
		FilmPanelFactory filmPanelFactory = getComposerState().createMenuBuilder();
		PrintProtocol currentProtocol = getComposerState().getWorkingProtocol();
		JPanel panel = new JPanel(new BorderLayout(5,5));
		panel.add(createSelectorBar(), BorderLayout.NORTH);
		panel.add(filmPanelFactory.createPanel(currentProtocol), BorderLayout.CENTER);
		
		return panel;
	}
	
	private JComponent createSelectorBar()
	{
		// Selector bar components
		DataModelComponentFactory componentFactory = new DataModelComponentFactory();
		PrintComposerModel model = getComposerModel();
		JLabel printerLabel = componentFactory.createLabel(PrintComposerModel.CurrentPrinter);
		// Each combo pairs a current-value key with the model's list key: CurrentPrinter is chosen
		// from AvailablePrinters, and CurrentProtocol from CompatibleProtocols.
		JComboBox printerCombo = componentFactory.createComboBox(
				model, PrintComposerModel.CurrentPrinter, 
				model, PrintComposerModel.AvailablePrinters);		
		JLabel protocolLabel = componentFactory.createLabel(PrintComposerModel.CurrentProtocol);
		JComboBox protocolCombo = componentFactory.createComboBox(
				model, PrintComposerModel.CurrentProtocol, 
				model, PrintComposerModel.CompatibleProtocols);
		JButton overwriteProtocol = new JButton(new AbstractAction("Update Protocol")
		{ 
			public void actionPerformed(ActionEvent event)
			{	
				getComposerState().overwriteProtocol();
			}
		});
		// The enabled state of Update Protocol and Remove Protocol follows model flags; Save
		// Protocol... has no such binding.
		componentFactory.bindComponentEnabled(overwriteProtocol, model, PrintComposerModel.OverwriteProtocolButtonEnabled);
		JButton saveProtocol = new JButton(new AbstractAction("Save Protocol...")
		{
			public void actionPerformed(ActionEvent event)
			{
				getComposerState().saveAsNewProtocol();
			}			
		});
		JButton removeProtocol = new JButton(new AbstractAction("Remove Protocol...")
		{
			public void actionPerformed(ActionEvent event)
			{
				getComposerState().removeProtocol();
			}			
		});
		componentFactory.bindComponentEnabled(removeProtocol, model, PrintComposerModel.RemoveProtocolButtonEnabled);
				
		// Selector bar
		Box selectorBar = Box.createHorizontalBox(); 
		selectorBar.setBorder(new EmptyBorder(5, 5, 5, 5));
		selectorBar.add(printerLabel);
		selectorBar.add(Box.createHorizontalStrut(5));
		selectorBar.add(printerCombo);
		selectorBar.add(Box.createHorizontalStrut(15));
		selectorBar.add(protocolLabel);
		selectorBar.add(Box.createHorizontalStrut(5));
		selectorBar.add(protocolCombo);
		selectorBar.add(Box.createHorizontalStrut(5));
		selectorBar.add(overwriteProtocol);
		selectorBar.add(Box.createHorizontalStrut(5));
		selectorBar.add(saveProtocol);
		selectorBar.add(Box.createHorizontalStrut(5));
		selectorBar.add(removeProtocol);
		
		return selectorBar;	
	}
	
	private JComponent createFilmTabs()
	{
		filmTabs = new JTabbedPane();
		filmTabs.setFocusable(false);
		filmTabs.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent event)
			{
				// Ignored while updateTabs is changing the set of tabs.
				if(tabChangeEnabled)
				{
					// setCurrentPage takes an image index, so the first image of the chosen film is
					// passed; it selects that film's tab.
					getComposerState().setCurrentPage(filmTabs.getSelectedIndex() * getComposerState().getImageDisplayCount());
					getImageLayout().getPanel().requestFocus();
				}
			}
		});
		// Scrolling tab layout keeps the tabs in one row however many films there are.
		filmTabs.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
		return filmTabs;
	}
	
	public void setToggleAction(Action toggleAction)
	{
		this.toggleAction = toggleAction;
	}
	
	@Override
	public List getOpenItemsFor(UniversalWorkflowItemId patient, List studyIds)
	{
		// The composer reports no open items for any patient or study.
		return Collections.EMPTY_LIST;
	}	

	/**
	 * What an image dragged within the composer carries: the film box it comes from and its
	 * location there.
	 */
	public static class PrintComposerDragAndDropData
	{
		private final FilmBox filmBox;
		private final ImageLocation location;

		public PrintComposerDragAndDropData(FilmBox filmBox, ImageLocation location)
		{
			this.filmBox = filmBox;
			this.location = location;
		}

		public FilmBox getFilmBox()
		{
			return filmBox;
		}

		public ImageLocation getLocation()
		{
			return location;
		}
	}
}
