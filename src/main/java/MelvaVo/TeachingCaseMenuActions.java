/*
 * Builds the menu items for teaching-file case and collection searches, keeps them enabled only
 * when the current user may modify the selection, and runs the edit, create and delete actions.
 * Both panels come from the frame's SearchTabs component. The case panel's master table lists
 * cases, while the collection panel's master table lists collections and its detail table lists
 * their cases. Items must be created before the listener is registered, since selection events
 * update those items. Static delegate methods let the anonymous listeners reach this instance's
 * private members.
 */
package MelvaVo;

import GuiUtilities.Event.EventListener;
import GuiUtilities.Table.MasterDetailPanel;
import GuiUtilities.Table.TableSelectionEvent;
import GuiUtilities.Util.MenuType;
import GuiUtilities.Util.MinimalMenuInterface;

import com.syrobex.datamodels.teachingfile.Accessible;
import com.syrobex.datamodels.teachingfile.TeachingCase;
import com.syrobex.datamodels.teachingfile.TeachingCollection;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.EventObject;

import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

public class TeachingCaseMenuActions extends HelpView
{
  private static final String EDIT_CASE_LABEL = "Edit selected case";
  private static final String EDIT_COLLECTION_LABEL = "Edit selected collection";
  private static final String CREATE_COLLECTION_LABEL = "Create collection";
  public static final String DELETE_CASES_COMMAND = "Delete selected cases";
  public static final String DELETE_COLLECTIONS_COMMAND = "Delete selected collections";
  private static final boolean EDIT_FLAG_ON = true;
  private static final boolean EDIT_FLAG_OFF = false;
  /**
   * Frame whose SearchTabs supplies both panels and whose event bus delivers table selection
   * events.
   */
  private final SearchFrame frameContext;
  private final TeachingFileEditTool teachingFileRef;
  /**
   * Handler looked up once in the constructor and given to every CollectionDialog.
   */
  private CaseModel collectionProvider;
  private EventListener tableSelectionListener;
  /**
   * Master items serve the case search table and detail items the cases inside a selected
   * collection; the rest act on collections.
   */
  private JMenuItem editMasterCaseItem;
  private JMenuItem editDetailCaseItem;
  private JMenuItem deleteMasterCasesItem;
  private JMenuItem deleteDetailCasesItem;
  private JMenuItem createCollectionItem;
  private JMenuItem editCollectionItem;
  private JMenuItem deleteCollectionsItem;
  
  public TeachingCaseMenuActions(SearchFrame frameContext, TeachingFileEditTool teachingFileRef)
  {
    super(frameContext.getContext());
    this.frameContext = frameContext;
    this.teachingFileRef = teachingFileRef;
    collectionProvider = ((CaseModel)frameContext.getContext().getHandlerFor(this.teachingFileRef.getProvider()));
    // Items must exist before the listener can fire, because its handler enables and disables
    // them.
    createMenuItems();
    registerSelectionListener();
  }
  
  private void createMenuItems()
  {
    editMasterCaseItem = createEditCaseItem(true);
    editDetailCaseItem = createEditCaseItem(false);
    deleteMasterCasesItem = createDeleteCasesItem(true);
    deleteDetailCasesItem = createDeleteCasesItem(false);
    createCollectionItem = createCreateCollectionItem();
    editCollectionItem = createEditCollectionItem();
    deleteCollectionsItem = createDeleteCollectionsItem();
  }
  
  private void registerSelectionListener()
  {
    tableSelectionListener = new EventListener()
    {
      public void eventReceived(EventObject event)
      {
        JTable source = (JTable)event.getSource();
        // Both panels are fetched on every event, so an absent SearchTabs component makes each
        // event throw IllegalStateException.
        MasterDetailPanel casePanel = TeachingCaseMenuActions.getPanelOf(TeachingCaseMenuActions.this, true);
        MasterDetailPanel collectionPanel = TeachingCaseMenuActions.getPanelOf(TeachingCaseMenuActions.this, false);
        // The source table picks the item group: the case master table maps to the master items,
        // the collection detail table to the detail items, and the collection master table to the
        // collection items. Any other table is ignored.
        if (source == casePanel.getMasterTable()) {
          TeachingCaseMenuActions.delegateUpdateCaseItems(TeachingCaseMenuActions.this, casePanel, true);
        } else if (source == collectionPanel.getDetailTable()) {
          TeachingCaseMenuActions.delegateUpdateCaseItems(TeachingCaseMenuActions.this, collectionPanel, false);
        } else if (source == collectionPanel.getMasterTable()) {
          TeachingCaseMenuActions.delegateUpdateCollectionItems(TeachingCaseMenuActions.this);
        }
      }
    };
    frameContext.addEventListener(TableSelectionEvent.class, tableSelectionListener);
  }
  
  private void updateCaseItems(MasterDetailPanel panel, boolean master)
  {
    Collection selections = getSelections(panel, master);
    boolean modifiable = isAllModifiable(selections);
    // Two modifiable cases enable delete but not edit, and one unmodifiable case among them
    // disables both. An empty selection counts as all modifiable, so delete is enabled and edit is
    // not.
    boolean singleModifiable = (modifiable) && (selections.size() == 1);
    if (master)
    {
      editMasterCaseItem.setEnabled(singleModifiable);
      deleteMasterCasesItem.setEnabled(modifiable);
    }
    else
    {
      editDetailCaseItem.setEnabled(singleModifiable);
      deleteDetailCasesItem.setEnabled(modifiable);
    }
  }
  
  private void updateCollectionItems()
  {
    Collection selections = getPanel(false).getMasterSelections();
    boolean modifiable = isAllModifiable(selections);
    deleteCollectionsItem.setEnabled(modifiable);
    // Collections follow the same rule: delete needs every selected collection modifiable, and
    // edit also needs exactly one.
    editCollectionItem.setEnabled((selections.size() == 1) && (modifiable));
  }
  
  private boolean isAllModifiable(Collection items)
  {
    // Stops at the first item the current username may not modify, and an empty collection yields
    // true. Every element must be Accessible.
    for ( Accessible accessibleIterator : (Collection<Accessible>)items)
    {
 Accessible accessible = accessibleIterator;
      if (!accessible.isModifiableBy(frameContext.getContext().getUsername())) {
        return false;
      }
    }
    return true;
  }
  
  @Override
  public boolean addMenuItems(MenuType menuType, MinimalMenuInterface menu)
  {
    // Master case items go to the case search menu, detail case items to the collection case menu,
    // and the three collection items to the collection menu. Any other menu type gets nothing and
    // returns false.
    if (menuType == TeachingMenuTypes.CASE_SEARCH_MENU)
    {
      menu.add(editMasterCaseItem);
      menu.add(deleteMasterCasesItem);
      return true;
    }
    if (menuType == TeachingMenuTypes.COLLECTION_CASE_MENU)
    {
      menu.add(editDetailCaseItem);
      menu.add(deleteDetailCasesItem);
      return true;
    }
    if (menuType == TeachingMenuTypes.COLLECTION_MENU)
    {
      menu.add(createCollectionItem);
      menu.add(editCollectionItem);
      menu.add(deleteCollectionsItem);
      return true;
    }
    return false;
  }
  
  @Override
  public boolean addToolbarItems(ToolBarItem item, JToolBar toolBar) {
    return false;
  }
  
  @Override
  public void onSessionChange(KeyBindingRegistry event) {}
  
  @Override
  public void addComponents(ComponentType componentType, Component component)
  {
    // Only the collection table gets the double-click handler; other components are left
    // unchanged.
    if (componentType == TeachingMenuTypes.COLLECTION_TABLE) {
      component.addMouseListener(new MouseAdapter()
      {
        @Override
        public void mouseClicked(MouseEvent event)
        {
          // Any left click with a count of two or more fires, so a triple click calls
          // editSelectedCollection on both the second and the third click.
          if ((SwingUtilities.isLeftMouseButton(event)) && (event.getClickCount() >= 2)) {
            TeachingCaseMenuActions.delegateEditCollection(TeachingCaseMenuActions.this);
          }
        }
      });
    }
  }
  
  private JMenuItem createEditCollectionItem()
  {
    JMenuItem menuItem = new JMenuItem("Edit selected collection", IconLoader.getScaledIcon("edit-collection.png", 16, 16));
    menuItem.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent event)
      {
        TeachingCaseMenuActions.delegateEditCollection(TeachingCaseMenuActions.this);
      }
    });
    return menuItem;
  }
  
  private JMenuItem createCreateCollectionItem()
  {
    JMenuItem menuItem = new JMenuItem("Create collection", IconLoader.getScaledIcon("add-collection.png", 16, 16));
    menuItem.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent event)
      {
        TeachingCaseMenuActions.delegateCreateCollection(TeachingCaseMenuActions.this);
      }
    });
    return menuItem;
  }
  
  private JMenuItem createEditCaseItem(final boolean master)
  {
    // master is captured by the listener, so the same factory yields both the master-table and the
    // detail-table edit items.
    JMenuItem menuItem = new JMenuItem("Edit selected case", IconLoader.getScaledIcon("case-frame.png", 16, 16));
    menuItem.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent event)
      {
        MasterDetailPanel panel = TeachingCaseMenuActions.getPanelOf(TeachingCaseMenuActions.this, master);
        
        // Takes the first selection, and does nothing when nothing is selected. The item may be
        // enabled before any selection event arrives.
        Collection selections = TeachingCaseMenuActions.delegateGetSelections(TeachingCaseMenuActions.this, panel, master);
        if (selections.isEmpty()) {
          return;
        }
        TeachingCase teachingCase = (TeachingCase)selections.iterator().next();
        // The editor is the context's handler for teachingFileRef, cast to TeachingFileModule. The
        // case then loads into the search frame.
        TeachingFileModule caseEditor = (TeachingFileModule)TeachingCaseMenuActions.getContextOf(TeachingCaseMenuActions.this).getHandlerFor(TeachingCaseMenuActions.getTeachingFileOf(TeachingCaseMenuActions.this));
        TeachingCaseLoader.loadTeachingCase(TeachingCaseMenuActions.getFrameContextOf(TeachingCaseMenuActions.this), caseEditor, teachingCase);
      }
    });
    return menuItem;
  }
  
  private JMenuItem createDeleteCasesItem(final boolean master)
  {
    JMenuItem menuItem = new JMenuItem("Delete selected cases", IconLoader.getScaledIcon("del-case.png", 16, 16));
    menuItem.setActionCommand("Delete selected cases");
    // The panel is resolved only when the provider is asked, so building the item never calls
    // getPanel, which throws while no SearchTabs is found.
    MasterDetailProvider panelProvider = new MasterDetailProvider()
    {
      public MasterDetailPanel getPanel()
      {
        return TeachingCaseMenuActions.getPanelOf(TeachingCaseMenuActions.this, master);
      }
    };
    TeachingFileDeleteListener deleteAction = new TeachingFileDeleteListener(frameContext, panelProvider, master);
    menuItem.addActionListener(deleteAction);
    return menuItem;
  }
  
  private JMenuItem createDeleteCollectionsItem()
  {
    JMenuItem menuItem = new JMenuItem("Delete selected collections", IconLoader.getScaledIcon("del-collection.png", 16, 16));
    menuItem.setActionCommand("Delete selected collections");
    // Always uses the collection panel, and master false is passed to the delete listener as well.
    MasterDetailProvider panelProvider = new MasterDetailProvider()
    {
      public MasterDetailPanel getPanel()
      {
        return TeachingCaseMenuActions.getPanelOf(TeachingCaseMenuActions.this, false);
      }
    };
    TeachingFileDeleteListener deleteAction = new TeachingFileDeleteListener(frameContext, panelProvider, false);
    menuItem.addActionListener(deleteAction);
    return menuItem;
  }
  
  /**
   * true returns the case search panel's master-detail panel and false the collection search
   * panel's. Both throw IllegalStateException when the frame has no SearchTabs.
   */
  private MasterDetailPanel getPanel(boolean casePanel)
  {
    SearchTabs extender = getFrameExtender(frameContext);
    if (extender == null) {
      throw new IllegalStateException("mTeachingFileViewSearchFrameExtender is null.");
    }
    return casePanel ? extender.getCaseSearchPanel().getMasterDetailPanel() : extender.getCollectionSearchPanel().getMasterDetailPanel();
  }
  
  private void editSelectedCollection()
  {
    MasterDetailPanel panel = getPanel(false);
    Collection selections = panel.getMasterSelections();
    // Does nothing without a selected collection. The double-click path skips the enable check, so
    // modifiability is checked again here.
    if (selections.isEmpty()) {
      return;
    }
    TeachingCollection teachingCollection = (TeachingCollection)selections.iterator().next();
    if (!teachingCollection.isModifiableBy(frameContext.getContext().getUsername())) {
      return;
    }
    // The panel's root must be a Frame for this cast. After showDialog returns, the master table
    // is told its model changed so the edits show.
    CollectionDialog collectionDialog = new CollectionDialog((Frame)SwingUtilities.getRoot(panel), collectionProvider, teachingCollection);
    collectionDialog.showDialog();
    panel.masterTableModelChanged();
  }
  
  private void createCollection()
  {
    MasterDetailPanel panel = getPanel(false);
    // Opens the dialog for a new collection with the shared handler; the panel is used only to
    // find the owning Frame.
    CollectionDialog collectionDialog = new CollectionDialog((Frame)SwingUtilities.getRoot(panel), collectionProvider);
    collectionDialog.show();
  }
  
  /**
   * Returns null when the frame holds no SearchTabs component, and getPanel turns that into an
   * exception.
   */
  public static SearchTabs getFrameExtender(SearchFrame frameContext)
  {
    return (SearchTabs)frameContext.findComponentOfType(SearchTabs.class);
  }
  
  /**
   * master true reads the master table's selection, and false reads the detail table's.
   */
  private Collection getSelections(MasterDetailPanel panel, boolean master)
  {
    return master ? panel.getMasterSelections() : panel.getDetailSelections();
  }

  /**
   * The static methods below only forward to this instance's private members or fields, giving the
   * anonymous listeners an explicit route to them.
   */
  public static MasterDetailPanel getPanelOf(TeachingCaseMenuActions actions, boolean casePanel)
  {
    return actions.getPanel(casePanel);
  }
  
  public static void delegateUpdateCaseItems(TeachingCaseMenuActions actions, MasterDetailPanel panel, boolean master)
  {
    actions.updateCaseItems(panel, master);
  }
    
  public static void delegateUpdateCollectionItems(TeachingCaseMenuActions actions)
  {
    actions.updateCollectionItems();
  }
  
  public static void delegateEditCollection(TeachingCaseMenuActions actions)
  {
    actions.editSelectedCollection();
  }
  
  public static void delegateCreateCollection(TeachingCaseMenuActions actions)
  {
    actions.createCollection();
  }

  public static Collection delegateGetSelections(TeachingCaseMenuActions actions, MasterDetailPanel panel, boolean master)
  {
    return actions.getSelections(panel, master);
  }
  
  public static TeachingFileEditTool getTeachingFileOf(TeachingCaseMenuActions actions)
  {
    return actions.teachingFileRef;
  }

  public static ProtocolRepository getContextOf(TeachingCaseMenuActions actions)
  {
    return actions.getContext();
  }

  public static SearchFrame getFrameContextOf(TeachingCaseMenuActions actions)
  {
    return actions.frameContext;
  }
  
}
