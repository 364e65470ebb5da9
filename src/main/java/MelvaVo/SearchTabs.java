/*
 * Adds two tabs to the search frame dialog, one for teaching case search and one for teaching
 * collection search, each with its own icon header, and adds no menu or toolbar items. The panels
 * are created only when addTabs runs with SEARCH_FRAME. Until then the getters return null and
 * setSearchResults fails, so addTabs has to come first.
 */
package MelvaVo;

import GuiUtilities.Util.MenuType;
import GuiUtilities.Util.MinimalMenuInterface;

import com.syrobex.lib.guiutilities.tab.SimpleTabHeader;
import com.syrobex.lib.guiutilities.tab.SimpleTabHeaderModel;

import java.util.Collection;

import javax.swing.JTabbedPane;
import javax.swing.JToolBar;

public class SearchTabs extends HelpView {

	private static final String collectionSearchName = "TeachingCollectionSearch";
	private static final String caseSearchName = "TeachingCaseSearch";

	private final TeachingMenuTypes searchModelProvider;
	private final SearchFrame owner;
	private TeachingCollectionSearchPanel collectionSearchPanel;
	private TeachingCaseSearchPanel caseSearchPanel;

	public SearchTabs(SearchFrame owner, TeachingMenuTypes searchModelProvider) {
		super(owner.getContext());
		this.owner = owner;
		this.searchModelProvider = searchModelProvider;
	}

	@Override
	public boolean addMenuItems(MenuType dialogType, MinimalMenuInterface menu) {
		return false;
	}

	@Override
	public boolean addToolbarItems(ToolBarItem dialogType, JToolBar toolbar) {
		return false;
	}

	@Override
	public void onSessionChange(KeyBindingRegistry r) {
	}

	@Override
	public void addTabs(DialogType type, JTabbedPane tabpane) {
		if (DialogType.SEARCH_FRAME == type) {
			caseSearchPanel = new TeachingCaseSearchPanel(getSearchModel(), owner);
			caseSearchPanel.setName(caseSearchName);
			// The placeholder title is replaced by a custom header component. The tab index is
			// looked up with indexOfComponent because the header can only be set once the tab
			// exists.
			tabpane.addTab("temporaryName", caseSearchPanel);
			tabpane.setTabComponentAt(tabpane.indexOfComponent(caseSearchPanel), 
				new SimpleTabHeader(
					new SimpleTabHeaderModel("Teaching Case"),
					IconLoader.getIcon("case.png")).getComponent());

			collectionSearchPanel = new TeachingCollectionSearchPanel(getSearchModel(), owner);
			collectionSearchPanel.setName(collectionSearchName);
			tabpane.addTab("temporaryName", collectionSearchPanel);
			tabpane.setTabComponentAt(tabpane.indexOfComponent(collectionSearchPanel), 
				new SimpleTabHeader(
					new SimpleTabHeaderModel("Teaching Collection"),
					IconLoader.getIcon("collection.png")).getComponent());
		}
	}

	/**
	 * The same cases are shown in the case panel and removed from the collection panel's
	 * collections.
	 */
	public void setSearchResults(Collection cases) {
		caseSearchPanel.setSearchResults(cases);
		collectionSearchPanel.removeCasesFromCollections(cases);
	}

	public TeachingCaseSearchPanel getCaseSearchPanel() {
		return caseSearchPanel;
	}

	public TeachingCollectionSearchPanel getCollectionSearchPanel() {
		return collectionSearchPanel;
	}

	/**
	 * The model is fetched from the context on every call, with searchModelProvider as the key.
	 */
	private CaseModel getSearchModel() {
		return (CaseModel) getContext().getHandlerFor(searchModelProvider);
	}
}
