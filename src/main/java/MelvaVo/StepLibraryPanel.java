/*
 * Builds and refreshes a tabbed browser of step thumbnails from a category tree given by the model
 * factory, and reports the step the user opens. load clears the registry and the selection, then
 * asks the factory for a tree, and rebuildTabs lays it out. The top level of the tree becomes
 * tabs, the second level becomes accordion bars, and the third level becomes labeled flow panels
 * of thumbnail cards, each registered in stepList. The open tab and accordion bar are recorded
 * before each rebuild and restored after it. The chest-wall checkbox on the priors tab rebuilds
 * the tree with the toggled flag.
 */
package MelvaVo;

import GuiUtilities.Layouts.GridBagBuilder;
import GuiUtilities.Panel.AccordionPane;
import GuiUtilities.Panel.ScrollableFlowPanel;

import StringUtilities.StringCheck;

import com.syrobex.lib.guiutilities.resolutionmanager.ResolutionManager;
import com.syrobex.viewer.layout.protocol.definition.StepDefinitionUtils;
import com.syrobex.viewer.layout.protocol.mammography.catalog.MammographyStepCatalogCategory;
import com.syrobex.viewer.layout.protocol.manager.protocollibrary.NonMammographyStepCatalogCategory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * Manages the tabbed panel for step libraries. This includes loading/refreshing
 * the panel as well as acting as an intermediate between the panel and our step
 * selection model.
 */
public class StepLibraryPanel {
    private final SeriesResolver resolver;
    private final StepPanelFactory thumbnailFactory;
    private final ItemRegistry stepList;
    private final SelectionModel categoryModel;

    private final JTabbedPane tabbedPane; // [view]

    private final ViewerComponentFactory protocolSource; // [model]

    private final Action chestWallAction;

    /**
     * A value of -1 means no tab was selected, or no bar was recorded, before the last rebuild.
     */
    private int selectedTabIndex = -1;
    private int visibleBarIndex = -1;

    /**
     * Passed to createModel on every load and checkbox rebuild to choose the chest-wall variant of
     * the tree.
     */
    private boolean chestWallSelected = false;
    private final String title;

    /**
     * @param modelFactory a factory to provide the model to display.
     * @param title Title to display at the top of the tabbed pane
     */
    public StepLibraryPanel(ViewerComponentFactory modelFactory, String title) {
        this.protocolSource = modelFactory;

        this.categoryModel = new SelectionModel();

        this.resolver = StepViewFactory.createStepModelFactory();
        this.thumbnailFactory = StepViewFactory.createStepPanelProvider(modelFactory);

        this.stepList = new ItemRegistry();
        this.tabbedPane = new JTabbedPane();

        chestWallSelected = false;
        // Built from the false flag, so the checkbox starts unchecked and matches
        // chestWallSelected.
        chestWallAction = createChestWallAction(chestWallSelected);
        this.title = title;
    }

    public JTabbedPane getTabbedPane() {
        return tabbedPane;
    }

    /**
     * Gets the model that is told which step the user opened.
     * 
     * @return A non-null model.
     */
    public SelectionModel getCategoryModel() {
        return categoryModel;
    }

    /**
     * Fetches the registry of steps shown in this StepLibraryPanel.
     * 
     * @return The step registry of this StepLibraryPanel.
     */
    public ItemRegistry getStepList() {
        return stepList;
    }
    
    /**
     * Fetches the first active step in the step list.
     * 
     * @return The step found by the step list.
     */
    public SelectableItem getSelectedStep() {
        return stepList.findFirstActive();
    }
    
    /**
     * Linear scan that compares UUIDs of the item payloads, returning null when nothing matches;
     * each payload is cast to KeyedSet, so any other payload type throws ClassCastException.
     */
    public SelectableItem findStep(KeyedSet step) {
        for (SelectableItem n : stepList.getItems()) {
            if (((KeyedSet) n.getPayload()).getUuid().equals(step.getUuid())) {
                return n;
            }
        }
        return null;
    }

    /**
     * Selects the first tab whose priors status equals usingPrefetch: true picks the first priors
     * tab and false the first non-priors tab. If no tab matches, the selection is left unchanged.
     */
    public void selectPriorsTab(boolean usingPrefetch) {
        int tabCount = tabbedPane.getTabCount();
        for (int i = 0; i < tabCount; i++) {
            // Reads the JLabel installed by addCategoryTab as the tab component, not the tab
            // title.
            String title = ((JLabel)tabbedPane.getTabComponentAt(i)).getText();
            if (usingPrefetch == (title.equals(NonMammographyStepCatalogCategory.PRIORS.getLabel()) || title.equals(
                    MammographyStepCatalogCategory.PRIORS.getLabel()))) {
                tabbedPane.setSelectedIndex(i);
                break;
            }
        }
    }

    /**
     * Create fresh categories
     */
    public void load(Map map) {
        // The registry and selection are cleared before the factory builds the new tree.
        // rebuildTabs clears stepList again but leaves categoryModel alone.
        stepList.clearItems();
        categoryModel.clearSelection();
        rebuildTabs(protocolSource.createModel(map, chestWallSelected));
    }

    private void rebuildTabs(FilterableList rootNode) {
        // Read before removeAll, because removing every tab leaves the pane with no selection.
        selectedTabIndex = tabbedPane.getSelectedIndex();

        // just shortcut to current tab. No need for current view, current model can be used
        if (-1 != selectedTabIndex) {
            // The bar index is refreshed only when a tab is open; otherwise the value from an
            // earlier rebuild is kept.
            visibleBarIndex = ((AccordionHost)tabbedPane.getComponentAt(selectedTabIndex)).getAccordion().
                    getVisibleBarIndex();
        }

        stepList.clearItems();
        tabbedPane.removeAll();

        if (null != rootNode) {
            for (Labeled category1 : (List<Labeled>) rootNode.getEntries()) {
                // Top-level categories must hold no steps directly. A violation throws
                // IllegalArgumentException after the old tabs have already been removed.
                checkNoSteps(category1, rootNode);

                // create accordion and add to tab component
                AccordionPane accordion = new AccordionPane();
                ResolutionManager.manageFontAndIconSize(accordion);

                addCategoryTab(category1, accordion);

                // Narrows the tree to the children of this top-level category, which become the
                // accordion bars.
                FilterableList subRootNode = rootNode.withFilter(category1);
                int barIndex = 0;

                for (Labeled category2 : (List<Labeled>) subRootNode.getEntries()) {
                    checkNoSteps(category2, subRootNode);

                    JPanel stepPanel = buildCategoryPanel(subRootNode.withFilter(category2));

                    JScrollPane scrollPane = new JScrollPane(stepPanel);
                    // Backing-store mode keeps an off-screen copy of the view for scrolling the
                    // thumbnail panels.
                    scrollPane.getViewport().setScrollMode(JViewport.BACKINGSTORE_SCROLL_MODE);
                    scrollPane.getViewport().setBackground(StepViewFactory.blackColor);

                    scrollPane.setBorder(null);

                    accordion.addBar(category2.getLabel(), scrollPane);

                    // Only on a build with no tab open before it does the custom steps bar open by
                    // default.
                    if (-1 == selectedTabIndex && category2.equals(NonMammographyStepCatalogCategory.CUSTOM_STEPS)) {
                        accordion.setVisibleBarIndex(barIndex);
                    }

                    ++barIndex;
                }
            }
        }

        // Restores the recorded tab and bar, overriding the default bar chosen above.
        restoreSelection(selectedTabIndex, visibleBarIndex);
    }

    private void addCategoryTab(Labeled category, AccordionPane accordion) {

        // need contraption to get accordion easier
        JPanel center = new AccordionHost();

        // The header row sits above the accordion, and AccordionHost lets getAccordion find the
        // accordion later.
        center.add(buildCategoryHeader(category), BorderLayout.NORTH);
        center.add(accordion, BorderLayout.CENTER);
        tabbedPane.addTab(category.getLabel(), center);

        // set preferred size of tab label based on default button height. this helps keep tabs same size regardless of icons
        JLabel tabLabel = new JLabel(category.getLabel());
        tabLabel.setPreferredSize(
                new Dimension(tabLabel.getPreferredSize().width, new JButton(" ").getPreferredSize().height));
        // Replaces the tab's title with the sized label; selectPriorsTab depends on this label
        // being a JLabel.
        tabbedPane.setTabComponentAt(tabbedPane.getTabCount() - 1, tabLabel);
    }

    /**
     * A title label goes on the left when the title is not blank, and the chest-wall checkbox is
     * added only for the mammography priors category. gridX moves the checkbox to column 1 when a
     * title is present and keeps it in column 0 otherwise.
     */
    private JPanel buildCategoryHeader(Labeled category) {
        JPanel retVal = new JPanel(new GridBagLayout());

        int gridX = 0;

        // use grid bag builder and not CRL since we have heterogeneous component set
        GridBagBuilder b = new GridBagBuilder();

        if (!StringCheck.isStringBlank(title)) {
            retVal.add(new JLabel(title), 
                       b.setLocation(gridX++, 0).setInsets(10, 5, 10, 5).setAnchor(GridBagConstraints.WEST).setFill(
                        GridBagConstraints.NONE, 1.0, 0.0).getConstraints());
        }

        if (category.equals(MammographyStepCatalogCategory.PRIORS)) {
            JCheckBox chestWallSelectCheckbox = new JCheckBox(chestWallAction);
            retVal.add(chestWallSelectCheckbox, 
                       b.setLocation(gridX++, 0).setAnchor(GridBagConstraints.EAST).setFill(GridBagConstraints.NONE,
                                                                                            1.0, 0.0).getConstraints());
        }

        return retVal;
    }

    private Action createChestWallAction(final boolean selected) {
        return new AbstractAction("Use chest wall to chest wall comparison") {
            {
                // SELECTED_KEY sets the initial checked state of any button bound to this action.
                putValue(Action.SELECTED_KEY, selected);
            }

            @Override
            public void actionPerformed(ActionEvent e) {
                AbstractButton btn = (AbstractButton)e.getSource();
                // The flag is taken from the clicked button's model, so it follows the checkbox
                // state.
                chestWallSelected = btn.getModel().isSelected();
                Log.trace("Using chestwall library: " + chestWallSelected);
                // Rebuilds with a null map instead of the map last given to load, and keeps the
                // current tab and bar.
                rebuildTabs(protocolSource.createModel(null, chestWallSelected));
            }
        };
    }

    private JPanel buildCategoryPanel(FilterableList categoryNode) {
        JPanel containerPanel = StepLibraryPanel.createFlowPanel();

        // Each third-level category must hold no steps of its own, and its filtered child must
        // hold steps but no further categories; either violation throws IllegalArgumentException.
        for (Labeled category : (List<Labeled>) categoryNode.getEntries()) {
            checkNoSteps(category, categoryNode);

            FilterableList steps = categoryNode.withFilter(category);
            checkNoCategories(category, steps);

            // Reference equality with PUBLIC_STEPS decides whether the cards in this group are
            // marked public.
            JPanel stepPanel = buildStepsPanel(steps, (category == NonMammographyStepCatalogCategory.PUBLIC_STEPS));

            containerPanel.add(StepLibraryPanel.createLabel(category.getLabel()));
            containerPanel.add(stepPanel);
        }

        return containerPanel;
    }

    public static JLabel createLabel(String text) {
        JLabel label = new JLabel(text);
        label.setForeground(MetalLookAndFeel.getPrimaryControl());

        return label;
    }

    public static ScrollableFlowPanel createFlowPanel() {
        ScrollableFlowPanel containerPanel = new ScrollableFlowPanel(0) {
            @Override
            public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
                // Each arrow or wheel step scrolls 36 pixels whatever the orientation.
                return 36;
            }

            @Override
            public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
                // A page step moves three quarters of the visible height; for example, a 400-pixel
                // viewport pages by 300.
                return visibleRect.height * 3 / 4;
            }
        };

        containerPanel.setOpaque(false);

        return containerPanel;
    }

    private JPanel buildStepsPanel(FilterableList steps, boolean isPublic) {
        JPanel retVal = createStepsPanel();

        for (KeyedSet step : (List<KeyedSet>) steps.getFilteredEntries()) {
            retVal.add(createStepCard(step, isPublic));
        }

        return retVal;
    }

    private static JPanel createStepsPanel() {
        JPanel retVal = new ScrollableFlowPanel();

        retVal.setOpaque(false);
        // Cards flow left to right with 20-pixel gaps. The border adds a 1-pixel top rule in the
        // theme color and 20 pixels of right padding.
        retVal.setLayout(new FlowLayout(FlowLayout.LEFT, 20, 20));

        Color color = MetalLookAndFeel.getPrimaryControl();
        retVal.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, color),
                                                            BorderFactory.createEmptyBorder(0, 0, 0, 20)));

        return retVal;
    }

    /**
     * Creates a step node for {@code step} and adds it to the step list.
     * 
     */
    private SelectableItem createStepNode(KeyedSet step, boolean isPublic) {
        SelectableItem retVal = createStepNodeWithOptions(step, isPublic, true);
        // Every card's node is registered, so after a rebuild stepList holds exactly the shown
        // cards in layout order.
        stepList.addItem(retVal);

        return retVal;
    }

    public SelectableItem createStepNodeWithOptions(KeyedSet step, boolean isPublic, boolean canEdit) {
        boolean isSupported = StepDefinitionUtils.isSupported(step);
        // Inactive steps are flagged through !isActive, and the label is the overlay title from
        // the model factory.
        return SelectableItem.create(step,protocolSource.createOverlay(step).getTitle(), isPublic, !step.isActive(), isSupported, canEdit);
    }

    /**
     * Create thumbnail panel represented by 'step'.
     * 
     */
    private StepThumbnailCard createStepCard(KeyedSet step, boolean isPublic) {
        SelectableItem stepNode = createStepNode(step, isPublic);
        // The step is resolved into a data model, which the thumbnail factory then renders as the
        // card's content.
        DataSourceView model = resolver.resolve(step);
        ActionComponent renderer = thumbnailFactory.create(model);

        StepThumbnailCard retVal = new StepThumbnailCard(renderer, stepNode);
        retVal.addActionListener(createOpenListener(retVal));
        ResolutionManager.manageFontAndIconSize(retVal);

        return retVal;
    }

    private ActionListener createOpenListener(final StepThumbnailCard panel) {
        return new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Opening a card passes its series to categoryModel, which consumers of
                // getCategoryModel observe.
                StepLibraryPanel.getStepCategoryModel(StepLibraryPanel.this).select(panel.getSeries());
            }
        };
    }

    /**
     * Restore more or less to the state the user last saw.
     * 
     */
    private void restoreSelection(int selectedTabIndex, int lastSelectedBarIndex) {
        // With no tab recorded, the default bar chosen during the rebuild stays as it is.
        if (-1 == selectedTabIndex) {
            return;
        }

        // The recorded index must exist in the rebuilt pane, because setSelectedIndex rejects an
        // index outside the tab range.
        tabbedPane.setSelectedIndex(selectedTabIndex);
        ((AccordionHost)tabbedPane.getComponentAt(selectedTabIndex)).getAccordion().setVisibleBarIndex(
                lastSelectedBarIndex);
    }

    private static void checkNoSteps(Labeled category, FilterableList categoryModel) {
        // Uses the filtered entries as a category's own steps, which must be empty at every level
        // above the leaves.
        if (!categoryModel.getFilteredEntries().isEmpty()) {
            throw new IllegalArgumentException("Was not expecting any steps for " + category + " category.");
        }
    }

    private static void checkNoCategories(Labeled category, FilterableList steps) {
        // A leaf filter must have no sub-entries; only its filtered entries, the steps, are
        // expected.
        if (!steps.getEntries().isEmpty()) {
            throw new IllegalArgumentException("Was not expecting any categories for " + category + " category.");
        }
    }
    
    /**
     * Shows a step library panel in a standalone frame.
     * 
     */
    public static void main(String[] args) {
        SwingUtilities.invokeLater(new PanelLauncher());        
    }

    public static boolean setChestWallFlag(StepLibraryPanel stepLibraryPanel, boolean chestWallSelected) {
        // Only sets the flag and returns the new value. The tabs keep their current content until
        // the next load or rebuild.
        return stepLibraryPanel.chestWallSelected = chestWallSelected;
    }

    public static boolean isChestWallFlag(StepLibraryPanel stepLibraryPanel) {
        return stepLibraryPanel.chestWallSelected;
    }

    public static ViewerComponentFactory getProtocolSource(StepLibraryPanel stepLibraryPanel) {
        return stepLibraryPanel.protocolSource;
    }

    public static void applyCategories(StepLibraryPanel stepLibraryPanel, FilterableList filterableList) {
        // Rebuilds from a caller-supplied tree. Unlike load, this leaves categoryModel untouched
        // and does not call the factory.
        stepLibraryPanel.rebuildTabs(filterableList);
    }

    public static SelectionModel getStepCategoryModel(StepLibraryPanel stepLibraryPanel) {
        return stepLibraryPanel.categoryModel;
    }    

    // Tab content that holds the accordion of a category
    private static class AccordionHost extends JPanel {
        AccordionHost() {
            super(new BorderLayout());
        }

        public AccordionPane getAccordion() {
            // Returns the first AccordionPane child, or null if there is none; restoreSelection
            // and rebuildTabs dereference the result without checking for null.
            for (int i = 0; i < getComponentCount(); ++i) {

                if (getComponent(i) instanceof AccordionPane) {
                    return (AccordionPane)getComponent(i);
                }
            }

            return null;
        }
    }
}
