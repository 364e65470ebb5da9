/*
 * Loads stored template associations into table rows and writes changed rows back, using one of
 * two strategies built by the factory methods: a public one that stages writes in a batch and a
 * private one that writes each item at once. updateRowsWithPersistedData fetches every stored
 * item, sorts the items by id, and copies each item's organization, modality, description and
 * active flag onto the row with the same template identifier. saveTemplateAssociations keeps only
 * dirty rows and passes each one to a fresh RowSaver. It then calls commit to learn which
 * identifiers failed, refetches the stored items, and remembers the original data only for rows
 * that were saved.
 */
package com.syrobex.rwl.integration.multimethodreporting.template.persist;

import DataStructures.CollectionUtilities;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Sets;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.preferences.persistence.BatchablePublicItemRepository;
import com.syrobex.preferences.persistence.PersistentPreferenceItem;
import com.syrobex.preferences.persistence.PersistentPreferenceItemId;
import com.syrobex.preferences.persistence.PreferenceItemRepository;
import com.syrobex.preferences.persistence.PublicItemRepository;
import com.syrobex.preferences.persistence.exception.PersistentPreferenceItemConflictException;
import com.syrobex.preferences.persistence.exception.PreferenceItemRepositoryCommunicationException;
import com.syrobex.preferences.persistence.exception.PreferenceItemRepositoryException;
import com.syrobex.roamingprofiles.InsufficientPrivilegeException;
import com.syrobex.rwl.integration.multimethodreporting.template.ManageTemplateUtils;
import com.syrobex.rwl.integration.multimethodreporting.template.PersistencePreferenceItemIdComparator;
import com.syrobex.rwl.integration.multimethodreporting.template.gui.table.ManageTemplateRow;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ManageTemplateRepository {
    /**
     * Public strategy: rows are staged in one batch and committed together. If the commit fails
     * for any reason except insufficient privilege, every requested row is written again, one at a
     * time, straight to the underlying repository.
     */
    public static ManageTemplateRepository createPublicRepository(final PreferenceItemRepository repository) {
        return new ManageTemplateRepository(new ManageTemplateRepositoryImplementation() {
            private final PreferenceItemRepository mTemplateAssociationRepository = repository;

            @Override
            public Collection getAllItems() throws PreferenceItemRepositoryCommunicationException {
                @SuppressWarnings("unchecked")
                final Collection<PersistentPreferenceItem<TemplateAssociation>> publicItems = //
                    (Collection<PersistentPreferenceItem<TemplateAssociation>>) this.mTemplateAssociationRepository
                        .getPublicItems();
                return publicItems;
            }

            @Override
            public RowSaver createRowSaver() {
                return new RowSaver() {
                    private final PreferenceItemRepository mRepository = mTemplateAssociationRepository;

                    // Created once per saver, so all rows saved through this saver share a single
                    // commit.
                    private final BatchablePublicItemRepository mBatchRepo = this.mRepository
                        .createBatchablePublicItemRepository();

                    // Rows whose write threw, keyed by template identifier; commit returns this
                    // map as the unsaved set.
                    private final Map mUnsaved = new HashMap();

                    // Every row passed to save, including rows the batch accepted, so the retry
                    // path can redo all of them individually.
                    private final List mRowsRequestedToBeSaved = new ArrayList();

                    @Override
                    public void save(ManageTemplateRow row) {
                        // Recorded before the write is attempted, so the retry loop also sees rows
                        // that failed at this stage.
                        this.mRowsRequestedToBeSaved.add(row);
                        saveRow(this.mBatchRepo, row);
                    }

                    @SuppressWarnings("unchecked")
                    private void saveRow(PublicItemRepository repository, ManageTemplateRow row) {
                        final PersistentPreferenceItem<TemplateAssociation> persistedItem = row
                            .getPreferenceObjects().getPersistedItem();

                        final TemplateAssociation templateAssociation = row.getPreferenceObjects()
                            .getTemplateAssociation();
                        try {
                            // A row with no stored item is new and becomes a fresh public item.
                            // Otherwise the stored item, with the row's current content set on it,
                            // is written, and the old item is passed as the second argument.
                            if (persistedItem == null) {
                                repository.newPublicItem(row.getPreferenceObjects().getTemplateAssociation());
                            } else {
                                repository.setPublicItem(persistedItem.setContent(templateAssociation), persistedItem);
                            }
                        } catch (PreferenceItemRepositoryException e) {
                            DebugUtilities.printTrace("Could not save row for public template "
                                + row.getTemplateName() + " (" + row.getTemplateIdentifier() + ") due to exception: "
                                + e);
                            // The error is recorded instead of rethrown, so one bad row does not
                            // stop the others; removeUnsaved later leaves these rows out of the
                            // saved set.
                            this.mUnsaved.put(templateAssociation.getTemplateIdentifier(), row);
                        }
                    }

                    @Override
                    public Map commit() throws PreferenceItemRepositoryException {
                        try {
                            final long begin = System.currentTimeMillis();
                            DebugUtilities.printTrace("Saving changes to public template associations...");
                            this.mBatchRepo.commit();
                            DebugUtilities.printTrace("Saved changes to public template associations in "
                                + (System.currentTimeMillis() - begin) + "ms.");
                        } catch (final PreferenceItemRepositoryException e) {
                            // A privilege error goes straight to the caller with no retry, so
                            // saveTemplateAssociations stops before updating any row.
                            if (isInsufficientPrivilegeException(e)) {
                                throw e;
                            }
                            // Any other commit failure triggers a retry of each row; the map
                            // returned afterwards then holds only the rows that failed during the
                            // retry.
                            retrySaveRow(e);
                        }
                        return this.mUnsaved;
                    }

                    private static boolean isInsufficientPrivilegeException(PreferenceItemRepositoryException e) {
                        // True only when the direct cause, and not a deeper one, is an
                        // InsufficientPrivilegeException.
                        return e.getCause() != null && e.getCause() instanceof InsufficientPrivilegeException;
                    }

                    private void retrySaveRow(PreferenceItemRepositoryException e) {
                        DebugUtilities
                            .printWarning("Had a problem while commiting the public batch changes. Will retry saving "
                                + "each change individually: " + e);
                        // Cleared so that failures recorded while staging the batch do not linger;
                        // after the loop the map holds only rows that failed when written
                        // directly.
                        this.mUnsaved.clear();
                        final long begin = System.currentTimeMillis();
                        for (final Iterator iter = this.mRowsRequestedToBeSaved.iterator(); iter.hasNext();) {
                            final ManageTemplateRow row = (ManageTemplateRow) iter.next();
                            DebugUtilities.printTrace("Saving row for public template " + row.getTemplateName() + " ("
                                + row.getTemplateIdentifier() + ")");
                            // Writes to the underlying repository instead of the batch, so each
                            // row succeeds or fails on its own.
                            saveRow(this.mRepository, row);
                        }
                        DebugUtilities.printTrace("Saved all changes to public template associations individually in "
                            + (System.currentTimeMillis() - begin) + "ms.");
                    }
                };
            }
        });
    }

    /**
     * Private strategy: every save writes to the user's private items at once, with no batch. A
     * conflict exception is collected per row instead of stopping the loop.
     */
    public static ManageTemplateRepository createPrivateRepository(final PreferenceItemRepository repository) {
        return new ManageTemplateRepository(new ManageTemplateRepositoryImplementation() {
            private final PreferenceItemRepository mTemplateAssociationRepository = repository;

            @Override
            public Collection getAllItems() {
                @SuppressWarnings("unchecked")
                final Collection<PersistentPreferenceItem<TemplateAssociation>> personalItems = (Collection<PersistentPreferenceItem<TemplateAssociation>>) this.mTemplateAssociationRepository
                    .getPrivateItems();
                return personalItems;
            }

            @Override
            public RowSaver createRowSaver() {
                return new RowSaver() {
                    private final PreferenceItemRepository mRepository = mTemplateAssociationRepository;

                    private final Map mConflicts = new HashMap();

                    @SuppressWarnings("unchecked")
                    @Override
                    public void save(ManageTemplateRow row) {
                        final PersistentPreferenceItem<TemplateAssociation> persistedItem = row
                            .getPreferenceObjects().getPersistedItem();
                        final TemplateAssociation templateAssociation = row.getPreferenceObjects()
                            .getTemplateAssociation();

                        try {
                            if (persistedItem == null) {
                                this.mRepository.newPrivateItem(row.getPreferenceObjects().getTemplateAssociation());
                            } else {
                                this.mRepository.setPrivateItem(persistedItem.setContent(templateAssociation),
                                    persistedItem);
                            }
                        } catch (PersistentPreferenceItemConflictException e) {
                            // The conflicting row is recorded by template identifier and later
                            // reported as unsaved.
                            this.mConflicts.put(templateAssociation.getTemplateIdentifier(), row);
                        }
                    }

                    @Override
                    public Map commit() {
                        // There is nothing to flush, so commit returns a copy of the conflicts
                        // gathered so far; because it is a copy, later saves do not change the
                        // returned map.
                        return new HashMap(this.mConflicts);
                    }
                };
            }
        });
    }

    private final ManageTemplateRepositoryImplementation mImplementation;

    /**
     * Selects the rows whose stored data has changed; only these rows are saved.
     */
    private static final Predicate IS_DIRTY = new Predicate<ManageTemplateRow>() {
        @Override
        public boolean apply(ManageTemplateRow row) {
            return row.isPersistencePreferenceItemDataDirty();
        }
    };

    public ManageTemplateRepository(ManageTemplateRepositoryImplementation implementation) {
        this.mImplementation = implementation;
    }

    @SuppressWarnings("unchecked")
    public final void updateRowsWithPersistedData(Map rowsByIdentifier, Set inactiveIds)
        throws PreferenceItemRepositoryCommunicationException {

        final Collection<PersistentPreferenceItem<TemplateAssociation>> allItems = this.mImplementation.getAllItems();
        final List<PersistentPreferenceItem<TemplateAssociation>> sortedItems = //
            CollectionUtilities.sort(allItems, new PersistencePreferenceItemIdComparator());

        DebugUtilities.printDebug("Retrieved " + allItems.size() + " template associations.");

        // An item counts as active unless its own id is in inactiveIds or the row's template
        // identifier equals the string form of some inactive id. Example: an inactive id whose
        // getId() is "T1" makes both that item and any row with identifier "T1" inactive.
        final InactiveChecker checker = new InactiveChecker() {
            private final Set mInactiveIds = inactiveIds;

            public Function convertIdToString = new Function<PersistentPreferenceItemId, String>() {
                @Override
                public String apply(PersistentPreferenceItemId itemId) {
                    final PersistentPreferenceItemId id = itemId;
                    return id.getId();
                }
            };

            // The string forms are copied into a hash set once, when the checker is built, so this
            // lookup is a snapshot, while mInactiveIds still refers to the caller's set.
            private final Set mInactiveIdByWorkType = Sets.newHashSet(Collections2.transform(this.mInactiveIds,
                this.convertIdToString));

            @Override
            public boolean check(PersistentPreferenceItem<?> item, String templateWorkType) {
                final PersistentPreferenceItemId id = item.getId();
                if (this.mInactiveIds.contains(id)) {
                    return false;
                }

                return !(this.mInactiveIdByWorkType.contains(templateWorkType));

            }
        };

        for (final PersistentPreferenceItem<TemplateAssociation> item : sortedItems) {
            final ManageTemplateRow updatedRow = updateManageTemplateRow(item, rowsByIdentifier, checker);
            // A null result means no row has this item's template identifier.
            if (updatedRow == null) {
                final TemplateAssociation templateAssociation = item.getContent();
                final String templateIdentifier = templateAssociation.getTemplateIdentifier();
                DebugUtilities
                    .printWarning("Found template in preferences which was deleted from template repository: "
                        + templateIdentifier);
            }
        }
    }

    @SuppressWarnings("unchecked")
    public final Map saveTemplateAssociations(Collection rows) throws PreferenceItemRepositoryException {

        final ArrayList dirtyRows = CollectionUtilities.filter(rows, IS_DIRTY);
        final Map rowsByIdentifier = CollectionUtilities.createMap(dirtyRows, ManageTemplateRow.GET_TEMPLATE_IDENTIFIER);

        final RowSaver saver = this.mImplementation.createRowSaver();
        saveRows(dirtyRows, saver);
        final Map unsaved = saver.commit();

        final Map saved = removeUnsaved(rowsByIdentifier, unsaved);
        // Runs only after commit, so the refetch includes the writes that were just made.
        updatePersistedItems(saved);
        // Only saved rows have their current data remembered; unsaved rows keep their state.
        rememberOriginalData(saved);

        return unsaved;
    }

    private Map removeUnsaved(Map rowsByIdentifier, Map unsaved) {
        // Works on a copy so the caller's map is not changed; removing keys through keySet drops
        // the matching entries.
        final Map saved = new HashMap(rowsByIdentifier);
        saved.keySet().removeAll(unsaved.keySet());
        return saved;
    }

    private void rememberOriginalData(Map savedRows) {
        for (final Iterator iter = savedRows.values().iterator(); iter.hasNext();) {
            final ManageTemplateRow row = (ManageTemplateRow) iter.next();
            row.rememberOriginalData();
        }
    }

    private void saveRows(Collection rows, RowSaver saver) {
        for (final Iterator iter = rows.iterator(); iter.hasNext();) {
            final ManageTemplateRow row = (ManageTemplateRow) iter.next();
            saver.save(row);
        }
    }

    @SuppressWarnings("unchecked")
    public void updatePersistedItems(Map rowsByIdentifier) throws PreferenceItemRepositoryCommunicationException {
        for (final PersistentPreferenceItem<TemplateAssociation> item : (Collection<PersistentPreferenceItem<TemplateAssociation>>) this.mImplementation
            .getAllItems()) {
            final TemplateAssociation templateAssociation = item.getContent();
            final ManageTemplateRow row = (ManageTemplateRow) rowsByIdentifier.get(templateAssociation
                .getTemplateIdentifier());

            if (row == null) {
                continue;
            }

            row.getPreferenceObjects().setPersistedItem(item);
        }
    }

    /**
     * Static so it can be called without a repository instance; it returns the updated row, or
     * null when no row has the item's template identifier.
     */
    public static ManageTemplateRow updateManageTemplateRow(PersistentPreferenceItem<TemplateAssociation> item,
        Map rowsByIdentifier, InactiveChecker checker) {
        final TemplateAssociation content = item.getContent();
        final ManageTemplateRow row = (ManageTemplateRow) rowsByIdentifier.get(content.getTemplateIdentifier());

        if (row == null) {
            return null;
        }

        row.getPreferenceObjects().setPersistedItem(item);

        row.setOrganization(ManageTemplateUtils.getOrganization(content));
        row.setModality(ManageTemplateUtils.getModality(content));
        row.setStudyDescription(ManageTemplateUtils.getProcedureDescription(content));

        // The row's template identifier is passed as the work-type string that the checker
        // compares against inactive ids.
        final boolean active = checker.check(item, row.getTemplateIdentifier());
        row.getPreferenceObjects().setActive(active);

        return row;
    }

    /**
     * Strategy that supplies the stored items and a new saver for each save run.
     */
    public interface ManageTemplateRepositoryImplementation {
        RowSaver createRowSaver();

        Collection getAllItems() throws PreferenceItemRepositoryCommunicationException;
    }

    /**
     * Callers pass every row to save and then call commit once; commit returns the unsaved rows by
     * template identifier.
     */
    public interface RowSaver {
        void save(ManageTemplateRow row);

        Map commit() throws PreferenceItemRepositoryException;
    }

    // Decides whether a persisted template association is still active.
    public interface InactiveChecker {
        boolean check(PersistentPreferenceItem<?> item, String templateWorkType);
    }
}
