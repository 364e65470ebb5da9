package com.syrobex.rwl.integration.multimethodreporting.template.gui;

import com.google.common.base.Predicate;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.preferences.persistence.ListItemRepository;
import com.syrobex.preferences.persistence.PersistentPreferenceItem;
import com.syrobex.preferences.persistence.PreferenceItemRepository;
import com.syrobex.rwl.integration.multimethodreporting.MultiMethodDictationTemplates;
import com.syrobex.rwl.integration.multimethodreporting.template.MultiModalTemplatePreview;
import com.syrobex.rwl.integration.multimethodreporting.template.gui.table.ManageTemplateRow;
import com.syrobex.rwl.integration.multimethodreporting.template.persist.ManageTemplateRepository;
import com.syrobex.rwl.integration.multimethodreporting.template.persist.TemplateAssociation;
import com.syrobex.tools.lib.concurrent.CallListener;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.tools.lib.concurrent.Invoker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Reads and writes the template associations of the template matcher: public templates keep
 * theirs in the public repository, private templates in the user's own, and a deactivated
 * template is flagged in the inactive list. Every call that reaches the repositories runs off the
 * event thread and reports to its listener on it.
 */
public class TemplatePersister {

    /**
     * Declared raw, but apply still takes a ManageTemplateRow, so testing any other object fails
     * with a ClassCastException.
     */
    public static final Predicate PUBLIC_PREDICATE = new Predicate<ManageTemplateRow>() {
        @Override
        public boolean apply(ManageTemplateRow row) {
            return row.isPublic();
        }
    };

    private final PreferenceItemRepository mRepository;
    private final ListItemRepository mInactiveRepository;
    private final ManageTemplateRepository mPublicRepository;
    private final ManageTemplateRepository mPrivateRepository;

    public TemplatePersister(PreferenceItemRepository repository, ListItemRepository inactiveRepository,
            MultiMethodDictationTemplates templates) {
        mRepository = repository;
        mInactiveRepository = inactiveRepository;
        // Both are built over the same repository that getAllCachedActiveItems and
        // clearObstructedTemplateAssociations read directly.
        mPublicRepository = ManageTemplateRepository.createPublicRepository(repository);
        mPrivateRepository = ManageTemplateRepository.createPrivateRepository(repository);
    }

    /**
     * Fills the rows with their stored criteria and active flags; the listener gets the rows by
     * template identifier.
     */
    public void updateRowsWithPersistedData(final List rows, CallListener listener) {
        CallableUtilities.execute(new Callable<Map>() {
            public Map call() throws Exception {
                // Read once and shared by both repositories, so public and private rows see the
                // same set of inactive flags.
                Set inactiveIds = getInactiveIds();
                mPublicRepository.updateRowsWithPersistedData(mapByIdentifier(rows, true), inactiveIds);
                mPrivateRepository.updateRowsWithPersistedData(mapByIdentifier(rows, false), inactiveIds);
                // The result is built again after the updates: public rows first, then private
                // ones, so a private row replaces a public row with the same identifier.
                Map rowsByIdentifier = mapByIdentifier(rows, true);
                rowsByIdentifier.putAll(mapByIdentifier(rows, false));
                return rowsByIdentifier;
            }
        }, listener, Invoker.EVENT_THREAD_INVOKER);
    }

    /**
     * Saves the changed rows; the listener gets the rows that could not be saved (conflicts), by
     * template identifier, empty when all were saved.
     */
    public void saveTemplateAssociations(final List rows, CallListener listener) {
        CallableUtilities.execute(new Callable<Map>() {
            public Map call() throws Exception {
                return save(rows);
            }
        }, listener, Invoker.EVENT_THREAD_INVOKER);
    }

    /**
     * Saves the conflicting rows again over what is stored now.
     */
    public void forceSaveTemplateAssociations(final Map conflictingRows, CallListener listener) {
        CallableUtilities.execute(new Callable<Map>() {
            public Map call() throws Exception {
                // Only the values are used; the map's keys are ignored and each row's own
                // identifier is taken again.
                List rows = new ArrayList(conflictingRows.values());
                // Runs before save, so the save works on rows whose persisted items were just
                // updated from storage.
                mPublicRepository.updatePersistedItems(mapByIdentifier(rows, true));
                mPrivateRepository.updatePersistedItems(mapByIdentifier(rows, false));
                return save(rows);
            }
        }, listener, Invoker.EVENT_THREAD_INVOKER);
    }

    /**
     * @return the stored associations whose template is not flagged inactive, private ones first.
     */
    public List getAllCachedActiveItems() {
        // Holds PersistentPreferenceItem ids, the same kind that item.getId() returns below, not
        // the plain template ids that filterInactive compares.
        Set inactiveIds = getInactiveIds();
        // Copied, so the cached public items can be appended without touching the repository's own
        // list.
        List items = new ArrayList(mRepository.getPrivateItems());
        items.addAll(mRepository.getCachedPublicItems());
        List associations = new ArrayList();
        for (Iterator it = items.iterator(); it.hasNext();) {
            PersistentPreferenceItem item = (PersistentPreferenceItem) it.next();
            if (!inactiveIds.contains(item.getId())) {
                associations.add(item.getContent());
            }
        }
        return associations;
    }

    /**
     * @return the templates that are not flagged inactive, in their order.
     */
    public List filterInactive(List templates) {
        Set inactiveTemplateIds = new HashSet();
        for (Iterator it = mInactiveRepository.getFlaggedItems().iterator(); it.hasNext();) {
            // Unwraps the item id to the inner identifier, the kind that
            // MultiModalTemplatePreview.getTemplateId returns.
            inactiveTemplateIds.add(((PersistentPreferenceItem) it.next()).getId().getId());
        }
        List activeTemplates = new ArrayList();
        for (Iterator it = templates.iterator(); it.hasNext();) {
            MultiModalTemplatePreview template = (MultiModalTemplatePreview) it.next();
            if (!inactiveTemplateIds.contains(template.getTemplateId())) {
                activeTemplates.add(template);
            }
        }
        return activeTemplates;
    }

    /**
     * Deletes the user's own associations whose template is no longer among the author's
     * templates: nothing can match them any more.
     */
    public void clearObstructedTemplateAssociations(List templates) {
        Set templateIds = new HashSet();
        for (Iterator it = templates.iterator(); it.hasNext();) {
            templateIds.add(((MultiModalTemplatePreview) it.next()).getTemplateId());
        }
        // Iterates over a copy, so deleting items inside the loop does not disturb the list being
        // walked.
        for (Iterator it = new ArrayList(mRepository.getPrivateItems()).iterator(); it.hasNext();) {
            PersistentPreferenceItem item = (PersistentPreferenceItem) it.next();
            String templateIdentifier = ((TemplateAssociation) item.getContent()).getTemplateIdentifier();
            // An empty template list removes every private association.
            if (!templateIds.contains(templateIdentifier)) {
                DebugUtilities.printTrace("Removing the association of the missing template " + templateIdentifier);
                mRepository.deletePrivateItem(item);
            }
        }
    }

    private Map save(List rows) throws Exception {
        // The rows' dirty state is cleared by the save, so the rows whose active flag may have
        // changed are taken first.
        List dirtyRows = new ArrayList();
        for (Iterator it = rows.iterator(); it.hasNext();) {
            ManageTemplateRow row = (ManageTemplateRow) it.next();
            if (row.isDirty()) {
                dirtyRows.add(row);
            }
        }
        // Public and private results are merged into one map; a private conflict replaces a public
        // one with the same identifier.
        Map unsaved = new HashMap(mPublicRepository.saveTemplateAssociations(filter(rows, true)));
        unsaved.putAll(mPrivateRepository.saveTemplateAssociations(filter(rows, false)));
        // The inactive flag is written only for rows that have a persisted item and were saved. A
        // conflicting row keeps its old flag until it is saved again.
        for (Iterator it = dirtyRows.iterator(); it.hasNext();) {
            ManageTemplateRow row = (ManageTemplateRow) it.next();
            PersistentPreferenceItem item = row.getPreferenceObjects().getPersistedItem();
            if (item != null && !unsaved.containsKey(row.getTemplateIdentifier())) {
                // A set flag means inactive, so the negated active state is stored.
                mInactiveRepository.setFlag(item, !row.getPreferenceObjects().isActive());
            }
        }
        return unsaved;
    }

    /**
     * Returns the item ids themselves, not the inner template identifiers.
     */
    private Set getInactiveIds() {
        Set inactiveIds = new HashSet();
        for (Iterator it = mInactiveRepository.getFlaggedItems().iterator(); it.hasNext();) {
            inactiveIds.add(((PersistentPreferenceItem) it.next()).getId());
        }
        return inactiveIds;
    }

    /**
     * Keeps the rows' order. Returns public rows when publicRows is true, private ones otherwise.
     */
    private static List filter(List rows, boolean publicRows) {
        List filtered = new ArrayList();
        for (Iterator it = rows.iterator(); it.hasNext();) {
            ManageTemplateRow row = (ManageTemplateRow) it.next();
            if (row.isPublic() == publicRows) {
                filtered.add(row);
            }
        }
        return filtered;
    }

    private static Map mapByIdentifier(List rows, boolean publicRows) {
        Map rowsByIdentifier = new HashMap();
        for (Iterator it = filter(rows, publicRows).iterator(); it.hasNext();) {
            ManageTemplateRow row = (ManageTemplateRow) it.next();
            // A repeated identifier keeps the last row.
            rowsByIdentifier.put(row.getTemplateIdentifier(), row);
        }
        return rowsByIdentifier;
    }
}
