package MelvaVo;

import GuiUtilities.Table.DataModelTableModel;

import Viewer.TeachingFile.TeachingFileObjectType;

import com.syrobex.datamodels.AbstractDataModel;
import com.syrobex.datamodels.ModelProperty;
import com.syrobex.datamodels.teachingfile.AccessLevel;
import com.syrobex.datamodels.teachingfile.TeachingCase;
import com.syrobex.datamodels.teachingfile.TeachingCollection;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The Panel that shows the collections that a case is associated with.
 *
 */
public class CaseCollectionsPanel extends AbstractDataModelPanel {
    /** The model properties to display in the collection search panel. */
    public static final ModelProperty[] MODEL_PROPERTIES =
        TeachingCollectionSearchPanel.COLLECTION_PROPERTIES;

    /** The button to create a new collection, and just add the case to that. */
    private JButton createCollectionButton;

    /** The group of models that were retained from this panel. */
    private Set retainedModels = new HashSet();

    /** The group of models that were added to this panel. */
    private Set addedModels = new HashSet();

    /** The group of models that were removed from this panel. */
    private Set removedModels = new HashSet();

    /** The new collections created by the collection panel. */
    private Set newCollections = new HashSet();

    /** The case data model. */
    private CaseModel caseDataModel;

    /**
     * Constructor.
     *
     * @param teachingCase the case whose collections are shown
     * @param userContext the user context
     */
    public CaseCollectionsPanel(final CaseModel teachingCase, final UserContext userContext) {
        super(MODEL_PROPERTIES, userContext);

        caseDataModel = teachingCase;
        tableModel = new DataModelTableModel(new ArrayList(), properties);
        initLayout("Collections to which this case belongs");
        setupSelectionListener();
    }

    @Override
    public void buildTable() {
        // The add and remove buttons are fields inherited from the superclass, which handles their
        // actions in actionPerformed.
        addButton = new JButton("Add to existing collections...", IconLoader.getScaledIcon("associate.png", 24, 24));
        addButton.addActionListener(this);
        removeButton = new JButton("Remove from collections", IconLoader.getScaledIcon("del-collection.png", 24, 24));
        removeButton.addActionListener(this);
        createCollectionButton = new JButton("Create new collection...", IconLoader.getScaledIcon("collection.png", 24, 24));
        createCollectionButton.addActionListener(this);

        addToButtonBox(addButton);
        addToButtonBox(removeButton);
        addToButtonBox(createCollectionButton);
    }

    @Override
    public void actionPerformed(final ActionEvent event) {
        // Only the create button is handled here; every other source goes to the superclass.
        if (event.getSource() == createCollectionButton) {
            createNewCollection();
        } else {
            super.actionPerformed(event);
        }
    }

    /**
     * Sets the models to be displayed.
     *
     * @param models models to be displayed
     */
    public void setModels(final List models) {
        // Resetting makes every given model count as retained, so hasChanges is false right after
        // this call.
        resetModels(models);
        updateTableModel(getAllModels());
    }

    /**
     * Updates the table with the given models, when the models have been updated.
     *
     * @param models the models
     */
    private void updateTableModel(final List models) {
        tableModel = new DataModelTableModel(models, properties);
        table.setModel(tableModel);
    }

    /**
     * Resets this model list to be the given list, and clears all
     * keeping track of any added/removed/retained models.
     * @param models the models to reset this collection to
     */
    private void resetModels(final List models) {
        newCollections.clear();
        retainedModels.clear();
        addedModels.clear();
        removedModels.clear();
        // all models are initially considered to be retained
        retainedModels.addAll(models);
    }

    @Override
    public SearchPaneDialog createResult(final Set models) {
        return SearchPaneDialog.create((Window) SwingUtilities.getRoot(this),
                                            new TeachingCollectionSearchPanel(caseDataModel, models, true),
                                            "Add Case to Collections",
                                            IconLoader.getIcon("associate.png"),
                                            "Add Case to Collections");
    }

    /**
     * Returns a list with all the models currently being displayed, taking
     * into account the ones that have been added or removed.
     * @return the current list of models
     */
    public List getAllModels() {
        final List allCollections = new ArrayList();
        // Retained, added and new collections are kept disjoint by handleAdd and handleRemove, so no
        // model is listed twice.
        allCollections.addAll(retainedModels);
        allCollections.addAll(addedModels);
        allCollections.addAll(newCollections);
        return allCollections;
    }

    /**
     * Launches a new case create collection panel.
     */
    private void createNewCollection() {
        final HelpSource studyContext = (HelpSource) SwingUtilities.getRoot(this);
        final UserContext customUserContext = new UserContext() {
            @Override
            public boolean canChangeAccessLevel(final AccessLevel previousAccessLevel,
                                          final AccessLevel newAccessLevel) {
                // Inside the new collection dialog, any change of access level is allowed.
                return true;
            }

            @Override
            public Set getAccessLevels() {
                // The dialog's access levels are the user's own levels.
                return CaseCollectionsPanel.this.selector.getUserAccessLevels();
            }

            @Override
            public Set getUserAccessLevels() {
                // The dialog must not ask for user access levels; that call throws.
                throw new UnsupportedOperationException();
            }

            @Override
            public boolean isEditable() {
                return CaseCollectionsPanel.this.selector.isEditable();
            }

            @Override
            public AccessLevel getDefaultAccessLevel() {
                final AccessLevel shareDefault = TeachingFileObjectType.TEACHING_COLLECTION.getDefaultAccessLevel();
                // The default collection access level is used only if the user holds it; otherwise
                // the collection defaults to private.
                if (getAccessLevels().contains(shareDefault)) {
                    return shareDefault;
                }
                return AccessLevel.PRIVATE;
            }
        };
        final CreateCollectionDialog tcd = new CreateCollectionDialog(studyContext,
                                                                               caseDataModel,
                                                                               customUserContext);
        // A null result means the dialog was cancelled, and nothing is added.
        final TeachingCollection model = tcd.showAndGetCollection();
        if (model != null) {
            addNewCollection(model);
        }
    }

    /**
     * Adds the new collection to this panel.
     *
     * @param collection the new collection
     */
    private void addNewCollection(final TeachingCollection collection) {
        newCollections.add(collection);
        updateTableModel(getAllModels());
    }

    /**
     * Gets the collections that are to be added.
     *
     * @return collection
     */
    public Collection getAddedModels() {
        return Collections.unmodifiableCollection(addedModels);
    }

    /**
     * Gets the collections that are to be removed.
     *
     * @return collection
     */
    public Collection getRemovedModels() {
        return Collections.unmodifiableCollection(removedModels);
    }

    /**
     * Gets the collections that are new.
     *
     * @return collection
     */
    public Collection getNewCollections() {
        return Collections.unmodifiableCollection(newCollections);
    }

    public void caseChanged(final TeachingCase teachingCase) {
        // ignore
    }

    @Override
    public void handleAdd(final AbstractDataModel model) {
        // Adding back a model that was removed in this session makes it retained again rather than
        // counting it as added.
        if (removedModels.remove(model)) {
            retainedModels.add(model);
        } else {
            addedModels.add(model);
        }
        updateTableModel(getAllModels());
    }

    @Override
    public void removeSelected() {
        // Iterates the current selection, so only the selected models are removed.
        for (Iterator iter = getSelectedItems().iterator(); iter.hasNext();) {
            handleRemove((AbstractDataModel) iter.next());
        }
    }

    @Override
    public void handleRemove(final AbstractDataModel model) {
        // A model created or added in this session is simply dropped; only a retained model is
        // recorded as removed.
        if (!(newCollections.remove(model)
                || addedModels.remove(model))) { // new or added case found
            retainedModels.remove(model);
            removedModels.add(model);
        }
        updateTableModel(getAllModels());
    }

    public void clearModels() {
        setModels(new ArrayList());
    }

    /**
     * Determines whether any changes have been made.
     *
     * @return true if there are changes
     */
    public boolean hasChanges() {
        return !addedModels.isEmpty() || !removedModels.isEmpty() || !newCollections.isEmpty();
    }

    /**
     * Sets up a listener that will be triggered whenever the selection changes,
     * and make the remove button enabled/disabled as required.
     */
    private void setupSelectionListener() {
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(final ListSelectionEvent event) {
                // Remove is enabled only when the user can modify every selected collection; an
                // empty selection enables it.
                removeButton.setEnabled(canModifyAllModels());
            }
        });
    }

    /**
     * Determines whether all selected collections are modifiable by the current user.
     *
     * @return true if all selected collections can be modified by the user.
     */
    private boolean canModifyAllModels() {
        for (Iterator i = getSelectedItems().iterator(); i.hasNext();) {
            TeachingCollection collection = (TeachingCollection) i.next();
            // Every selected model is assumed to be a TeachingCollection; any other type throws a
            // ClassCastException.
            if (!(collection.isModifiableBy(caseDataModel.getContext().getUsername()))) {
                return false;
            }
        }
        return true;
    }
}
