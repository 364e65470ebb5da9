/*
 * The panel's owner fills the list through showLoading, then setProfiles or showLoadFailed, and
 * calls setBusy around each background task. Button states are worked out again in updateSelection
 * whenever the selection, the list or the busy flag changes. Each button reads the selected
 * identifier on the event thread, then hands loader.runTask a BackgroundTask that calls the
 * service and a callback that reports back to this panel. Delete takes the entry off the list
 * before the service call runs.
 */
package MelvaVo;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;

import com.syrobex.datamodels.userprofile.Category;
import com.syrobex.datamodels.userprofile.ProfileIdentifier;
import com.syrobex.datamodels.userprofile.ProfileIdentifierCollection;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

/**
 * The profiles of one category in the profile manager: the list (the active one checked) and the
 * buttons that activate, clone, reset or delete the selected profile through the profile service.
 * Each operation runs in the background through the loader; its callback reports the outcome here.
 */
public class CategoryPanel extends JPanel
{
    private final RoamingProfileService service;
    private final Category category;
    private final ProfileListPane loader;
    private final ProfileListModel profiles = new ProfileListModel();
    private final JList list = new JList(profiles);
    private final JLabel statusLabel = new JLabel(" ");
    private final JButton activateButton = new JButton("Activate");
    private final JButton cloneButton = new JButton("Clone...");
    private final JButton resetButton = new JButton("Reset");
    private final JButton deleteButton = new JButton("Delete");
    /**
     * While true, every button stays disabled whatever is selected.
     */
    private boolean busy;

    public CategoryPanel(RoamingProfileService service, Category category, ProfileListPane loader)
    {
        super(new BorderLayout());
        this.service = service;
        this.category = category;
        this.loader = loader;
        // Single selection, because each action works on one profile identifier.
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.setCellRenderer(new ProfileTemplateCellRenderer(null, null));
        list.addListSelectionListener(new ProfileSelectionListener(this));
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(activateButton);
        buttons.add(cloneButton);
        buttons.add(resetButton);
        buttons.add(deleteButton);
        add(statusLabel, BorderLayout.NORTH);
        add(new JScrollPane(list), BorderLayout.CENTER);
        add(buttons, BorderLayout.SOUTH);
        activateButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                activateSelected();
            }
        });
        cloneButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                cloneSelected();
            }
        });
        resetButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // The identifier is read now, so the task resets the profile that was selected
                // when the button was pressed, even if the selection changes later.
                final ProfileIdentifier id = getSelectedIdentifier();
                loader.runTask(new BackgroundTask()
                {
                    public Object call() throws Exception
                    {
                        getService().flushProfile(id);
                        return id;
                    }
                }, new ProfileResetCallback(CategoryPanel.this, id));
            }
        });
        deleteButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                final ProfileIdentifier id = getSelectedIdentifier();
                // The entry goes before the delete runs. getProfile adds an entry for an unknown
                // identifier, and that entry is then removed, so the list ends up unchanged.
                profiles.removeElement(profiles.getProfile(id));
                loader.runTask(new BackgroundTask()
                {
                    public Object call() throws Exception
                    {
                        getService().deleteProfile(id);
                        return id;
                    }
                }, new ProfileDeleteCallback(CategoryPanel.this));
            }
        });
        // With nothing selected yet, all four buttons start disabled.
        updateSelection(null);
    }

    public Category getCategory()
    {
        return category;
    }

    private RoamingProfileService getService()
    {
        return service;
    }

    public ProfileListModel getProfileManager()
    {
        return profiles;
    }

    /**
     * Shows the category's profiles, each with its backing template; the user's current profile is
     * checked.
     */
    public void setProfiles(ProfileIdentifierCollection collection)
    {
        profiles.clear();
        // The category's default profile on the service is the one that gets checked.
        ProfileIdentifier current = service.getDefaultProfile(category);
        for (Iterator i = collection.getProfileIdentifiers().iterator(); i.hasNext();)
        {
            ProfileIdentifier id = (ProfileIdentifier) i.next();
            ProfileTemplateCellRenderer item = new ProfileTemplateCellRenderer(id, collection.getBackingTemplateIdentifier(id));
            item.setSelected(id.equals(current));
            profiles.addElement(item);
        }
        // Clears the loading or failure message.
        statusLabel.setText(" ");
        // Clearing the list also clears its selection, so this normally finds no selection and
        // disables the buttons until a profile is picked.
        updateSelection(getSelectedIdentifier());
    }

    public void showLoading()
    {
        profiles.clear();
        statusLabel.setText("Retrieving profile list...");
    }

    public void showLoadFailed()
    {
        profiles.clear();
        statusLabel.setText("Profile list not available");
    }

    public void setBusy(boolean busy)
    {
        this.busy = busy;
        // The list is disabled too, so the selection cannot change while a task runs.
        list.setEnabled(!busy);
        updateSelection(getSelectedIdentifier());
    }

    public void showError(String message, Exception error)
    {
        Log.exception(message, error);
        MultiMonitorOptionDialog.showMessageDialog(SwingUtilities.windowForComponent(this), message, "Roaming Profile Error",
            JOptionPane.ERROR_MESSAGE);
    }

    /** Selects the profile's entry (one the list holds). */
    public void showProfile(ProfileTemplateCellRenderer profile)
    {
        // Passing true also scrolls the list to the entry.
        list.setSelectedValue(profile, true);
        list.repaint();
    }

    public ProfileIdentifier getSelectedIdentifier()
    {
        ProfileTemplateCellRenderer item = (ProfileTemplateCellRenderer) list.getSelectedValue();
        return item == null ? null : item.getProfileIdentifier();
    }

    /** The buttons act on the selected profile; the active one is not activated or deleted again. */
    public void updateSelection(ProfileIdentifier id)
    {
        // A non-null identifier the list lacks gets a new entry through getProfile.
        ProfileTemplateCellRenderer item = id == null ? null : profiles.getProfile(id);
        boolean active = item != null && item.isSelected();
        activateButton.setEnabled(!busy && item != null && !active);
        cloneButton.setEnabled(!busy && item != null);
        resetButton.setEnabled(!busy && item != null);
        deleteButton.setEnabled(!busy && item != null && !active);
    }

    private void activateSelected()
    {
        final ProfileIdentifier id = getSelectedIdentifier();
        loader.runTask(new BackgroundTask()
        {
            public Object call() throws Exception
            {
                getService().restoreProfile(id);
                return id;
            }
        }, new ProfileActivateCallback(this, id));
    }

    private void cloneSelected()
    {
        final ProfileIdentifier id = getSelectedIdentifier();
        // A cancelled dialog gives null; a name that is blank after trimming also stops the clone.
        final String name = JOptionPane.showInputDialog(this, "Name of the new profile:", "Clone Profile", JOptionPane.QUESTION_MESSAGE);
        if (name == null || name.trim().length() == 0)
        {
            return;
        }
        // Read on the event thread. The template is null for an entry that getProfile added.
        final ProfileTemplateCellRenderer item = profiles.getProfile(id);
        loader.runTask(new BackgroundTask()
        {
            public Object call() throws Exception
            {
                // The name is passed trimmed, so "  Night " becomes "Night".
                return getService().createProfile(id, item.getTemplateIdentifier(), name.trim());
            }
        }, new ProfileCloneCallback(this));
    }

    /**
     * The list of the category's profiles; the checked one is the user's current profile.
     */
    public class ProfileListModel extends DefaultListModel
    {
        /** The entry of the profile; one is added (backed by no template) for a profile the list lacks. */
        public ProfileTemplateCellRenderer getProfile(ProfileIdentifier id)
        {
            // Linear search, matching entries by equals on the identifier.
            for (int i = 0; i < getSize(); i++)
            {
                ProfileTemplateCellRenderer item = (ProfileTemplateCellRenderer) getElementAt(i);
                if (item.getProfileIdentifier().equals(id))
                {
                    return item;
                }
            }
            ProfileTemplateCellRenderer added = new ProfileTemplateCellRenderer(id, null);
            addElement(added);
            return added;
        }

        /** Checks the profile as the current one and unchecks the others. */
        public void activateProfile(ProfileIdentifier id)
        {
            for (int i = 0; i < getSize(); i++)
            {
                ProfileTemplateCellRenderer item = (ProfileTemplateCellRenderer) getElementAt(i);
                item.setSelected(item.getProfileIdentifier().equals(id));
            }
            // Repaints the whole list so the check marks follow.
            fireContentsChanged(this, 0, getSize());
            // Button states are worked out again: the newly active profile can no longer be
            // activated or deleted.
            updateSelection(id);
        }
    }
}
