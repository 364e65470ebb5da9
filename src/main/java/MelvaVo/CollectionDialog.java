/*
 * Creates a new teaching collection or edits a given one through a CollectionDetailsPanel. On OK,
 * a TeachingCollection is filled from the panel and submitted by a cancellable TeachingFileWorker.
 * The dialog closes only after the server accepts it. A null collection field is what marks
 * creation mode, for the button text, the panel, the access-level confirmer and saving alike.
 */
package MelvaVo;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;
import GuiUtilities.Worker.WorkerControllerUtilities;

import Viewer.TeachingFile.TeachingFileObjectType;

import com.syrobex.datamodels.ModelProperty;
import com.syrobex.datamodels.teachingfile.AccessLevel;
import com.syrobex.datamodels.teachingfile.TeachingCollection;
import com.syrobex.teachingfile.TeachingFileServices;

import java.awt.Frame;
import java.util.Date;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Creates a teaching collection, or edits one, and submits it to the teaching file server when
 * the user confirms.
 */
public class CollectionDialog extends TeachingCollectionDialog {

    /**
     * Shared by all dialogs in the process; it is incremented before each use, so the first new
     * collection gets temporary id 1, the next 2, and so on.
     */
    private static int collectionCounter = 0;

    private CollectionDetailsPanel detailsPanel;

    public CollectionDialog(Frame frame, CaseModel owner) {
        super(frame, "Create New Collection", owner);
        layoutDialog(frame);
    }

    public CollectionDialog(Frame frame, CaseModel owner, TeachingCollection collection) {
        super(frame, collection, owner);
        // The superclass constructor for an existing collection sets no title, so the edit title
        // is set here.
        setTitle("Edit Collection");
        layoutDialog(frame);
    }

    @Override
    public void initialize(TeachingCollection collection) {
        this.collection = collection;
    }

    public void showDialog() {
        show();
    }

    @Override
    public String getOkButtonText() {
        return collection == null ? "Create" : "Save";
    }

    @Override
    public JPanel createContentPanel() {
        String user = owner.getContext().getUsername();
        // With no collection, the panel starts from a freshly numbered temporary id; otherwise it
        // shows the collection being edited.
        if (collection == null) {
            detailsPanel = new CollectionDetailsPanel("New Collection Details",
                    TeachingCollection.generateTemporaryId(++collectionCounter), user, createConfirmer());
        } else {
            detailsPanel = new CollectionDetailsPanel("Collection Details", collection, user, createConfirmer());
        }
        return detailsPanel;
    }

    /**
     * Any level may be chosen for a collection without cases; making one with cases looser
     * needs the user's confirmation, since cases that the new level does not allow leave it.
     */
    private AccessLevelChangeConfirmer createConfirmer() {
        return new AccessLevelChangeConfirmer() {
            @Override
            public boolean isAllowedChange(AccessLevel currentAccessLevel, AccessLevel newAccessLevel) {
                // Example: for a collection whose case list is empty, or a change to a level that
                // is not looser, the change is accepted without asking.
                if (!hasAssociations() || !newAccessLevel.isLooserThan(currentAccessLevel)) {
                    return true;
                }
                // The user's answer decides the change; declining keeps the current level.
                return confirm(CollectionDialog.this, newAccessLevel, "collection", "cases", false);
            }

            @Override
            public Set getDefaultLevels() {
                return AccessLevel.getAllAccessLevels();
            }

            @Override
            public Set getCurrentLevels() {
                // Reads the panel field, so it must not run before createContentPanel has set it.
                return detailsPanel.getAllowedAccessLevels();
            }

            @Override
            public boolean hasAssociations() {
                // A new collection never has associations, so any level may be chosen for it.
                return collection != null && !collection.getCaseIds().isEmpty();
            }

            @Override
            public AccessLevel getLevel() {
                return TeachingFileObjectType.TEACHING_COLLECTION.getDefaultAccessLevel();
            }
        };
    }

    @Override
    public void ok() {
        // The object sent is always a new one, so an edited collection is changed only in
        // handleSuccess, after the server accepts it.
        final TeachingCollection toSave = collection == null ? new TeachingCollection() : new TeachingCollection(collection);
        String user = owner.getContext().getUsername();
        // Id, creator and creation time are set only for a new collection; an edit keeps its
        // stored values.
        if (collection == null) {
            toSave.setCollectionId(detailsPanel.getCollectionId());
            toSave.setCreatedBy(user);
            toSave.setCreatedOn(new Date());
        }
        toSave.setDescription(detailsPanel.getDescription());
        toSave.setAccessLevel(detailsPanel.getAccessLevel());
        toSave.setLastModifiedBy(user);
        toSave.setLastModifiedOn(new Date());

        TeachingFileWorker worker = new TeachingFileWorker(owner.getContext()) {
            @Override
            public Object execute(TeachingFileServices server) throws Exception {
                return server.submitCollection(toSave);
            }

            @Override
            public void handleCancel() {
            }

            @Override
            public void handleSuccess(Object result) {
                // an edit reaches the collection handed in, which its caller's table shows
                if (collection == null) {
                    // For a new collection, the server's result becomes the dialog's collection.
                    collection = (TeachingCollection) result;
                } else {
                    // For an edit, each property is copied from the result into the existing
                    // object, so holders of that same object see the saved values.
                    for (Object property : collection.getProperties()) {
                        collection.setProperty((ModelProperty) property, ((TeachingCollection) result).getProperty((ModelProperty) property));
                    }
                }
                // Closing only on success leaves the dialog open after an error, so the user can
                // try again.
                dispose();
            }

            @Override
            public void handleException(Exception e) {
                // The message is logged with the exception and shown in an error dialog over this
                // one.
                String msg = toUserMessage(e, "Error saving collection.");
                Log.exception(msg, e);
                MultiMonitorOptionDialog.showConfirmDialog(CollectionDialog.this, msg, "Error Saving Collection",
                        JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
            }
        };
        // The save runs under a cancellable controller that shows the server icon and the label
        // "Saving Teaching Collection".
        WorkerControllerUtilities.createCancellableController(worker, this,
                IconLoader.getIcon("connect-to-server.png"), "Saving Teaching Collection").start();
    }
}
