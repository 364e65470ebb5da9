/*
 * Shows a settings dialog with a tree of PreferenceGroup nodes and PreferencePane leaves on the
 * left and the selected pane's component on the right, plus OK, Cancel and, when the session is
 * enabled, Apply buttons. The ViewerCallbacks session supplies the root group and is told when the
 * dialog is shown, applied, hidden or closed. While the tree model is built, each pane's component
 * is stored under the pane's name, and selecting a pane in the tree looks that name up to swap in
 * the single card shown. OK and Apply both validate the whole tree before saving, and Cancel asks
 * before discarding when any pane is dirty.
 */
package MelvaVo;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;
import GuiUtilities.Panel.ScrollablePanel;
import GuiUtilities.Util.EnhancedDialog;

import com.google.common.collect.Maps;
import com.syrobex.lib.desktoputilities.workflow.CloseCommand;
import com.syrobex.lib.desktoputilities.workflow.ClosingMetadata;
import com.syrobex.lib.preferences.gui.InvalidPreferencesMetadata;
import com.syrobex.lib.preferences.gui.PreferencePane;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.apache.commons.collections.Predicate;

public class CancellableContainer extends EnhancedDialog implements ActionListener, TreeSelectionListener
{
	private ViewerCallbacks session;
	private JTree tree;
	private JPanel cardPanel;
	private JLabel headerLabel;
	private JButton okButton;
	private JButton cancelButton;
	private JButton applyButton;
	/**
	 * Set true only by confirmDiscard after the dialog is disposed; OK and Apply leave it false.
	 */
	private boolean cancelled;
	private javax.swing.JScrollPane scrollPane;
	/**
	 * Maps pane name to pane component and is filled once by registerPanes when the tree model is
	 * built; two panes with the same name share one entry, and the later one in tree order wins.
	 */
	private Map paneComponents = Maps.newHashMap();
	
	
	
	public CancellableContainer(Frame frame, String s, ViewerCallbacks preferencessession, boolean flag)
	{
		super(frame, s, flag);
		// Assigned before buildUi because building the tree model reads the root group from the
		// session and the button row asks it whether to show Apply.
		session = preferencessession;
		buildUi();
	}




	private void buildUi()
	{
		JPanel contentPanel = new JPanel( new BorderLayout(12, 12));
		contentPanel.setBorder(new EtchedBorder());
		setContentPane(contentPanel);
	
		JPanel detailsPanel = new JPanel(new BorderLayout(6, 6));
		detailsPanel.setBorder(new BevelBorder(javax.swing.border.BevelBorder.RAISED));
		headerLabel = new JLabel();
		headerLabel.setHorizontalAlignment(JLabel.LEFT);
		detailsPanel.add(headerLabel, BorderLayout.NORTH);

		int i = getFontMetrics(getFont()).getHeight();
		ScrollablePanel scrollpanel = new ScrollablePanel(i * 5, i, Boolean.FALSE.booleanValue(), Boolean.TRUE.booleanValue());
		cardPanel = scrollpanel;
		cardPanel.setLayout(new CardLayout());
		cardPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));

		scrollPane = new javax.swing.JScrollPane(cardPanel);
		detailsPanel.add(scrollPane, BorderLayout.CENTER);

		// The renderer is installed inside updateUI so it is put back each time the look and feel
		// replaces the UI, which also happens while the JTree is being constructed.
		tree = new JTree(createTreeModel())
		{

			public void updateUI()
			{
				super.updateUI();
				setCellRenderer(new DefaultTreeCellRenderer()
				{

					public Component getTreeCellRendererComponent(JTree jtree, Object value, boolean sel, boolean expanded, boolean leaf, int row, 
					boolean focused)
					{
						// Groups are drawn bold with their UI string and panes plain with their
						// name; any other node gets null text, and icons are removed for every
						// node.
						super.getTreeCellRendererComponent(jtree, value, sel, expanded, leaf, row, focused);
						String s = null;
						if (value instanceof PreferenceGroup)
						{
							s = ((PreferenceGroup)value).getUiString();
							setFont(boldFont);
						} else
						if (value instanceof PreferencePane)
						{
							s = ((PreferencePane)value).getName();
							setFont(plainFont);
						}
						setText(s);
						setIcon(null);
						return this;
					}

					private Font plainFont;
					private Font boldFont;
					
					
					
						{
					// The fonts are read from the current look and feel each time a renderer is
					// created, so a later updateUI picks up a changed tree font.
					plainFont = UIManager.getFont("Tree.font");
					boldFont = plainFont.deriveFont(1);
				}
				});
			}

		} ;
		tree.setShowsRootHandles(true);
		// The root is hidden, which is why valueChanged starts its header loop at index 1.
		tree.setRootVisible(false);
		JScrollPane scrollpane = new JScrollPane(tree);
		JSplitPane splitpane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, scrollpane, detailsPanel);
		contentPanel.add(splitpane, BorderLayout.CENTER);
		Box box = new Box(BoxLayout.X_AXIS);
		box.setBorder(new EmptyBorder(0, 0, 10, 0));
		box.add(Box.createGlue());
		String s = Messages.localize("PreferencesDialog.Ok.Button.Label");
		okButton = new JButton(s);
		okButton.addActionListener(this);
		box.add(okButton);
		box.add(Box.createHorizontalStrut(6));
		JRootPane rootpane = getRootPane();
		rootpane.setDefaultButton(okButton);
		s = Messages.localize("PreferencesDialog.Cancel.Button.Label");
		cancelButton = new JButton(s);
		cancelButton.addActionListener(this);
		box.add(cancelButton);
		s = Messages.localize("PreferencesDialog.Apply.Button.Label");
		applyButton = new JButton(s);
		applyButton.addActionListener(this);
		// The Apply button is created and listened to in every case but is only placed in the row
		// when the session is enabled.
		if (session.isEnabled())
		{
			box.add(Box.createHorizontalStrut(6));
			box.add(applyButton);
		}
		box.add(Box.createGlue());
		contentPanel.add(box, BorderLayout.SOUTH);
		
		// The listener is added before the initial selection so that selecting row 1 fires
		// valueChanged and fills the card panel; if row 1 after full expansion is a group rather
		// than a pane, the card panel stays empty.
		tree.getSelectionModel().addTreeSelectionListener(this);
		expandAll(tree);
		tree.setSelectionRow(1);
		setResizable(true);
		setSize(960, 675);
	}




	public void show()
	{
		super.show();
		// The session is refreshed only after the superclass show returns.
		session.refresh();
	}




	/**
	 * getRowCount is read again on each pass, so rows that appear when a row is expanded are also
	 * visited and the whole tree ends up open; e.g. with groups A and B, expanding A at row 0
	 * pushes B down, and B and its children are still reached.
	 */
	private static void expandAll(JTree jtree)
	{
		for (int i = 0; i < jtree.getRowCount(); i++)
			jtree.expandRow(i);

	}




	public void ok()
	{
		applyChanges(true);
	}




	public void cancel()
	{
		confirmDiscard();
	}




	/**
	 * Returns an empty list when no pane is dirty; otherwise one USER_PREFERENCE entry whose save
	 * runs ok(), which validates and, if valid, closes and saves, while its discard and cancel do
	 * nothing.
	 */
	public List getClosingMetadata()
	{
		if (!hasChanges())
			return Collections.EMPTY_LIST;
		CloseCommand closecommand = new CloseCommand()
		{

			public void discard() {
			}


			public void save() {
			
				ok();
			}




			public void cancel() {
			}

		}
		;
		List list = new ArrayList();
		String s = Messages.localize("PreferencesDialog.UnsavedPreferences.Message.Text");
		list.add(new ClosingMetadata(ClosingMetadata.ClosingContext.USER_PREFERENCE, s, closecommand));
		return list;
	}




	private boolean hasChanges()
	{
		PreferenceGroup preferencenode = (PreferenceGroup)tree.getModel().getRoot();
		return preferencenode.hasDirtyPane();
	}




	/**
	 * Without dirty panes the dialog closes at once; with dirty panes any answer other than 0
	 * returns and leaves both the dialog and the cancelled flag as they were. After closing, the
	 * session's onClose is called.
	 */
	private void confirmDiscard()
	{
		if (hasChanges())
		{
			int i = MultiMonitorOptionDialog.showConfirmDialog(this, Messages
					.localize("PreferencesDialog.DiscardChanges.DialogMessage"), Messages.localize("PreferencesDialog.DiscardChanges.DialogTitle"), 0, 3);
			if (i != 0)
				return;
		}
		dispose();
		cancelled = true;
		session.onClose();
	}




	public boolean isCancelled()
	{
		return cancelled;
	}




	/**
	 * flag true is the OK path and false the Apply path. The whole tree is validated first; an
	 * invalid result is shown as "component: message" under a title formatted from the localized
	 * pattern with the component name, and then nothing is saved or closed. On OK the dialog is
	 * disposed before saveAll and the session is then hidden; on Apply the dialog stays open and
	 * the session is activated.
	 */
	public void applyChanges(boolean flag)
	{
		PreferenceGroup preferencenode = (PreferenceGroup)tree.getModel().getRoot();
		InvalidPreferencesMetadata invalidpreferencesmetadata = preferencenode.validatePreferences();
		if (invalidpreferencesmetadata != null)
		{
			String s = Messages.localize("PreferencesDialog.InvalidPreferences.DialogTitle");
			MultiMonitorOptionDialog.showMessageDialog(this, MessageFormat.format("{0}: {1}", new Object[] {
				invalidpreferencesmetadata.getComponentName(), invalidpreferencesmetadata.getMessage()
			}), MessageFormat.format(s, new Object[] {
				invalidpreferencesmetadata.getComponentName()
			}), 2);
			return;
		}
		if (flag)
			dispose();
		preferencenode.saveAll();
		if (flag)
			session.onHide();
		else
			session.activate();
	}




	/**
	 * Buttons are told apart by identity with the event source; Apply passes false so the dialog
	 * stays open.
	 */
	public void actionPerformed(ActionEvent actionevent)
	{
		Object obj = actionevent.getSource();
		if (obj == okButton)
			ok();
		else
		if (obj == cancelButton)
			cancel();
		else
		if (obj == applyButton)
			applyChanges(Boolean.FALSE.booleanValue());
	}




	/**
	 * Only selections ending in a PreferencePane are handled; selecting a group keeps the current
	 * card and header. The header joins each visible path element's label with ": ", so the path
	 * root, General, Display yields "General: Display" while the root is hidden. After the loop
	 * obj holds the last element's name, which is the key registerPanes stored for that pane.
	 */
	public void valueChanged(TreeSelectionEvent treeselectionevent)
	{
		TreePath treepath = treeselectionevent.getPath();
		if (treepath != null && (treepath.getLastPathComponent() instanceof PreferencePane))
		{
			Object pathItems[] = treepath.getPath();
			StringBuffer stringbuffer = new StringBuffer();
			PreferencePane preferencepane = null;
			Object obj = null;
			int i = pathItems.length - 1;
			for (int j = tree.isRootVisible() ? 0 : 1; j <= i; j++)
			{
				if (pathItems[j] instanceof PreferencePane)
				{
					preferencepane = (PreferencePane)pathItems[j];
					obj = preferencepane.getName();
				} else
				if ((pathItems[j] instanceof PreferenceGroup))
					obj = ((PreferenceGroup)pathItems[j]).getUiString();
				else
					continue;
				stringbuffer.append(((String) (obj)));
				if (j != i)
					stringbuffer.append(": ");
			}

			headerLabel.setText(stringbuffer.toString());
			// init runs on every selection of the pane, before its registered component is shown.
			preferencepane.init();
			// Removing every card first leaves a single card in the CardLayout, so the added
			// component is the one displayed.
			cardPanel.removeAll();
			cardPanel.add((Component) paneComponents.get(obj), "preferencePane");
			cardPanel.revalidate();
			repaint();
			return;
		} else
		{
			return;
		}
	}




	/**
	 * Re-initialises every pane through the root group; the tree model and the name-to-component
	 * map built at construction are not rebuilt.
	 */
	public void reloadTree()
	{
		PreferenceGroup preferencenode = (PreferenceGroup)tree.getModel().getRoot();
		preferencenode.initAll();
	}




	public void selectPath(TreePath treepath)
	{
		// Changing the selection fires valueChanged, which swaps in the pane when the path ends in
		// one.
		tree.getSelectionModel().setSelectionPath(treepath);
	}




	/**
	 * All names but the last are group names descending from the root, and the last is a pane
	 * name; e.g. {"General", "Display"} gives the path root, General, Display. Null is returned as
	 * soon as a step has no match. names needs at least one entry, because the last index is read
	 * unconditionally.
	 */
	public TreePath findPath(String names[])
	{
		Object items[] = new Object[names.length + 1];
		PreferenceGroup preferencenode = (PreferenceGroup)tree.getModel().getRoot();
		PreferenceGroup node = preferencenode;
		items[0] = preferencenode;
		for (int i = 0; i < names.length - 1; i++)
		{
			// byNodeName only accepts PreferenceGroup children, so the cast holds whenever a match
			// is found.
			node = (PreferenceGroup)findChild(node, byNodeName(names[i]));
			if (node == null)
				return null;
			items[i + 1] = node;
		}

		items[items.length - 1] = findChild(node, byPaneName(names[names.length - 1]));
		if (items[items.length - 1] == null)
			return null;
		return new TreePath(items);
	}




	/**
	 * Matches panes by getName and rejects every child that is not a pane.
	 */
	private static Predicate byPaneName(final String name)
	{
		return new Predicate()
		{

			public boolean evaluate(Object obj)
			{
				if (!(obj instanceof PreferencePane))
					return Boolean.FALSE.booleanValue();
				else
					return name.equals(((PreferencePane)obj).getName());
			}

		}
;
	}




	/**
	 * Groups are matched by getName, which need not be the getUiString text the renderer shows.
	 */
	private static Predicate byNodeName(final String name)
	{
		return new Predicate()
		{

			public boolean evaluate(Object obj)
			{
				if (!(obj instanceof PreferenceGroup))
					return Boolean.FALSE.booleanValue();
				else
					return name.equals(((PreferenceGroup)obj).getName());
			}

		}
;
	}




	/**
	 * Returns the first child, in the group's enumeration order, that the predicate accepts, or
	 * null when none does.
	 */
	private static Object findChild(PreferenceGroup preferencenode, Predicate predicate)
	{
		Enumeration enumeration = preferencenode.getChildren();
		do
		{
			if (!enumeration.hasMoreElements())
				break;
			Object obj = enumeration.nextElement();
			if (predicate.evaluate(obj))
				return obj;
		} while (true);
		return null;
	}




	/**
	 * Adapts the PreferenceGroup tree to Swing: groups supply children and indexes, and panes are
	 * the only leaves, so an empty group still shows as an expandable node. Listener registration
	 * and value edits are ignored, so later changes inside the groups are never announced to the
	 * JTree. The pane map is filled here, once, from the same root.
	 */
	private TreeModel createTreeModel()
	{
		final PreferenceGroup rootNode = getRootNode();
		TreeModel treemodel = new TreeModel()
		{

			private final PreferenceGroup root = rootNode;


			public void addTreeModelListener(TreeModelListener treemodellistener) {
			}


			public void removeTreeModelListener(TreeModelListener treemodellistener) {
			}


			public Object getChild(Object obj, int i)
			{
				if ((obj instanceof PreferenceGroup))
				{
					PreferenceGroup preferencenode = (PreferenceGroup)obj;
					return preferencenode.getChild(i);
				} else
				{
					return null;
				}
			}




			public int getChildCount(Object obj)
			{
				if ((obj instanceof PreferenceGroup))
				{
					PreferenceGroup preferencenode = (PreferenceGroup)obj;
					return preferencenode.getChildCount();
				} else
				{
					return 0;
				}
			}




			public int getIndexOfChild(Object parent, Object child)
			{
				if ((parent instanceof PreferenceGroup))
					return ((PreferenceGroup)parent).indexOfChild(child);
				else
					return -1;
			}




			public Object getRoot()
			{
				return root;
			}




			public boolean isLeaf(Object obj)
			{
				return obj instanceof PreferencePane;
			}




			public void valueForPathChanged(TreePath treepath, Object obj) {
			}


		};
		registerPanes(rootNode);
		return treemodel;
	}




	private void registerPanes(PreferenceGroup preferencenode)
	{
		// Walks the groups depth first and records each pane's component under the pane's name.
		Enumeration enumeration = preferencenode.getChildren();
		do
		{
			if (!enumeration.hasMoreElements())
				break;
			Object obj = enumeration.nextElement();
			if (obj instanceof PreferencePane)
			{
				PreferencePane preferencepane = (PreferencePane)obj;
				paneComponents.put(preferencepane.getName(), preferencepane.getComponent());
			} else
			{
				// Every child that is not a pane is cast to PreferenceGroup; any other child type
				// throws a ClassCastException.
				registerPanes((PreferenceGroup)obj);
			}
		} while (true);
	}




	private PreferenceGroup getRootNode()
	{
		return session.getState();
	}


}
