/*
 * Lists one server category's templates and runs every server call through the task runner. Each
 * action first marks the panel busy, and the callback's handleFinally frees it again. Loading a
 * template for New, Edit or Copy hands the result, or null for New, to the given
 * TemplateLoadCallback's onLoaded. When that opens the Editor, the panel stays busy until the
 * editor's close runnable runs. What the editor hands back goes to its save callback, and
 * getSaveAction stores it on the server. The attributes field is shared by the renderer,
 * setFallback, the load callbacks and removeTemplate: setTemplates replaces it and reset clears
 * it.
 */
package MelvaVo;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;

import com.syrobex.datamodels.userprofile.ApplicationContext;
import com.syrobex.datamodels.userprofile.Category;
import com.syrobex.datamodels.userprofile.RoamingTemplate;
import com.syrobex.datamodels.userprofile.RoamingTemplateAttributes;
import com.syrobex.datamodels.userprofile.RoamingTemplateIdentifier;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

/**
 * The templates of one category on the server: the list, with New, Edit, Copy, Delete and Set as
 * Fallback. Server calls run on the task runner; a template is edited in the template service's
 * editor, and what is saved there goes back to the server.
 */
public class TemplatePanel extends JPanel
{
    private final RoamingTemplateService templateService;
    private final Category category;
    private final TaskRunner taskRunner;
    private final VisibilityCallback visibilityCallback;
    /**
     * The list model holds RoamingTemplateIdentifier elements, not names, so getSelectedTemplate
     * can cast the selected value directly.
     */
    private final TemplateList templates = new TemplateList();
    private final JList list = new JList(templates);
    private final JLabel messageLabel = new JLabel();
    private final JProgressBar progressBar = new JProgressBar(0, 100);
    private final JPanel options = new JPanel(new FlowLayout(FlowLayout.LEFT));
    private final JCheckBox optionsToggle = new JCheckBox("Show options", true);
    private final List buttons = new ArrayList();
    private final Editor editor = new Editor();
    /**
     * Null before the first setTemplates and after reset, which is why the renderer and
     * setFallback check it before use.
     */
    private RoamingTemplateAttributes attributes;
    /**
     * Never null: setValidAttributes turns a null argument into the empty map before it reaches
     * the editor calls.
     */
    private Map validAttributes = Collections.EMPTY_MAP;
    /**
     * True only while setTemplates rebuilds the model, so selection events fired by clear and
     * re-select can be told apart through isUpdating.
     */
    private boolean updating = false;
    /**
     * Read by setControlsEnabled and applySelection, so buttons stay off while a call or the
     * editor is running even if enabled is requested.
     */
    private boolean busy = false;

    public TemplatePanel(RoamingTemplateService templateService, Category category, TaskRunner taskRunner,
            VisibilityCallback visibilityCallback)
    {
        super(new BorderLayout());
        this.templateService = templateService;
        this.category = category;
        this.taskRunner = taskRunner;
        this.visibilityCallback = visibilityCallback;
        // Single selection matches getSelectedTemplate, which reads one value, and the single
        // index that Delete passes on.
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.setCellRenderer(new TemplateCellRenderer());
        list.addListSelectionListener(new TemplateSelectionListener(this));
        options.add(createButton("New", new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // A null identifier makes the background call return null without a server
                // request, so onLoaded receives a null template.
                loadTemplate(null, new TemplateChangeHandler(TemplatePanel.this));
            }
        }));
        options.add(createButton("Edit", new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                loadTemplate(getSelectedTemplate(TemplatePanel.this), new TemplateApplyHandler(TemplatePanel.this));
            }
        }));
        options.add(createButton("Copy", new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                loadTemplate(getSelectedTemplate(TemplatePanel.this), new TemplateSelectHandler(TemplatePanel.this));
            }
        }));
        options.add(createButton("Delete", new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                deleteSelected();
            }
        }));
        options.add(createButton("Set as Fallback", new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                setFallback(getSelectedTemplate(TemplatePanel.this));
            }
        }));
        optionsToggle.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Every template panel of the dialog shows or hides its options together.
                TemplatePanel.this.visibilityCallback.setEnabled(optionsToggle.isSelected());
            }
        });
        JPanel south = new JPanel(new BorderLayout());
        south.add(options, BorderLayout.CENTER);
        south.add(optionsToggle, BorderLayout.EAST);
        south.add(progressBar, BorderLayout.SOUTH);
        add(messageLabel, BorderLayout.NORTH);
        add(new JScrollPane(list), BorderLayout.CENTER);
        add(south, BorderLayout.SOUTH);
        // Starts in the loading state; setBusy(false) then enables New, while applySelection keeps
        // the selection buttons off because nothing is selected yet.
        reset();
    }

    private JButton createButton(String label, ActionListener listener)
    {
        JButton button = new JButton(label);
        button.addActionListener(listener);
        // Buttons are kept in creation order; applySelection depends on New being at index 0 and
        // the selection-dependent ones after it.
        buttons.add(button);
        return button;
    }

    public void showMessage(String message)
    {
        messageLabel.setText(message);
    }

    /** Lists the category's templates, the fallback one marked. */
    public void setTemplates(RoamingTemplateAttributes attributes)
    {
        this.attributes = attributes;
        // The old selection is captured before the model is cleared, then re-selected by equality;
        // if that template is gone, nothing stays selected.
        Object selected = list.getSelectedValue();
        updating = true;
        try
        {
            templates.setTemplates(attributes);
            list.setSelectedValue(selected, false);
        }
        finally
        {
            updating = false;
        }
        showMessage(templates.isEmpty() ? "No templates" : "");
        // Button states follow whatever selection survived the rebuild.
        applySelection(this, getSelectedTemplate(this));
    }

    /** The values the template editor offers as the category's defaults. */
    public void setValidAttributes(Map validAttributes)
    {
        this.validAttributes = validAttributes == null ? Collections.EMPTY_MAP : validAttributes;
    }

    public void setProgress(int percent)
    {
        progressBar.setValue(percent);
        // The bar shows only while partly done: 0 and 100 hide it, 40 shows it.
        progressBar.setVisible(percent > 0 && percent < 100);
    }

    public void reset()
    {
        attributes = null;
        templates.clear();
        showMessage("Loading templates...");
        setProgress(0);
        setBusy(false);
    }

    public void setControlsEnabled(boolean enabled)
    {
        // The list and toggle follow enabled directly; the buttons also require that no call is
        // running.
        list.setEnabled(enabled);
        optionsToggle.setEnabled(enabled);
        for (Iterator i = buttons.iterator(); i.hasNext();)
        {
            ((JButton) i.next()).setEnabled(enabled && !busy);
        }
        // Only enabling needs a second pass: disabling already turned every button off, but
        // enabling must switch Edit, Copy, Delete and Set as Fallback back off when nothing is
        // selected.
        if (enabled)
        {
            applySelection(this, getSelectedTemplate(this));
        }
    }

    public void setOptionsVisible(boolean visible)
    {
        optionsToggle.setSelected(visible);
        options.setVisible(visible);
        revalidate();
    }

    /** While busy (a server call or the editor open), no second action can start. */
    public void setBusy(boolean busy)
    {
        this.busy = busy;
        setControlsEnabled(!busy);
    }

    private void loadTemplate(final RoamingTemplateIdentifier id, TemplateLoadCallback callback)
    {
        // Busy is set before the task is queued, so a second click cannot start another load while
        // this one runs.
        setBusy(true);
        taskRunner.runTask(new BackgroundTask()
        {
            public Object call() throws Exception
            {
                return id == null ? null : templateService.getTemplate(id);
            }
        }, callback);
    }

    private void deleteSelected()
    {
        final RoamingTemplateIdentifier id = getSelectedTemplate(this);
        // No selection returns before the dialog, and anything but Yes cancels; only a confirmed
        // delete marks the panel busy.
        if (id == null || MultiMonitorOptionDialog.showConfirmDialog(this, "Delete template \"" + id.getTemplateName() + "\"?",
                "Delete Template", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION)
        {
            return;
        }
        setBusy(true);
        // The selected index is captured now, when the call is queued, and passed to the delete
        // callback rather than read again after the server call.
        taskRunner.runTask(new BackgroundTask()
        {
            public Object call() throws Exception
            {
                templateService.deleteTemplate(id);
                return null;
            }
        }, new DeleteTemplateCallback(this, list.getSelectedIndex()));
    }

    /** The fallback template is the one the category's attributes mark as the default. */
    private void setFallback(final RoamingTemplateIdentifier id)
    {
        if (id == null || attributes == null)
        {
            return;
        }
        // The change is built on a new attributes object, and the panel's attributes field is left
        // as it was; the loop clears the default mark on every identifier. For example, with A
        // marked and B selected, A loses the mark and B alone gets "true".
        final RoamingTemplateAttributes changed = new RoamingTemplateAttributes(attributes);
        for (Iterator i = changed.getTemplateIdentifiers().iterator(); i.hasNext();)
        {
            changed.removeAttribute((RoamingTemplateIdentifier) i.next(), ProfileTemplateLoader.DEFAULT_ATTRIBUTE_KEY);
        }
        changed.putAttribute(id, ProfileTemplateLoader.DEFAULT_ATTRIBUTE_KEY, Boolean.toString(true));
        setBusy(true);
        taskRunner.runTask(new BackgroundTask()
        {
            public Object call() throws Exception
            {
                templateService.saveTemplateAttributes(changed);
                return null;
            }
        }, new SetFallbackTemplateCallback(this, id));
    }

    /** Reads the category's templates from the server again. */
    private void reload()
    {
        // Used after a template changes: the whole category's attributes are read again and
        // setTemplates rebuilds the list from them.
        setBusy(true);
        taskRunner.runTask(new BackgroundTask()
        {
            public Object call() throws Exception
            {
                return templateService.getTemplateAttributes(category);
            }
        }, new TaskCallback()
        {
            public void handleSuccess(Object result)
            {
                setTemplates((RoamingTemplateAttributes) result);
            }
        });
    }

    /**
     * A server call's outcome: failures are shown, and the panel is free again afterwards.
     */
    public class TaskCallback extends MelvaVo.TaskCallback
    {
        public void process(Object value)
        {
            // Only Integer values are treated as progress percentages; other interim values are
            // ignored.
            if (value instanceof Integer)
            {
                setProgress(((Integer) value).intValue());
            }
        }

        public void handleSuccess(Object result)
        {
        }

        public void handleException(Exception exception)
        {
            // The exception's own message is both logged and shown to the user.
            showError(TemplatePanel.this, exception.getMessage(), exception);
        }

        public void handleFinally()
        {
            // Runs after success or failure, so every server call frees the panel;
            // TemplateLoadCallback overrides this.
            setBusy(false);
        }
    }

    /**
     * Receives a template read from the server, null for a new one, with the category's attributes.
     */
    public abstract class TemplateLoadCallback extends TaskCallback
    {
        public abstract void onLoaded(RoamingTemplate template, RoamingTemplateAttributes attributes);

        public void handleSuccess(Object result)
        {
            // The panel's attributes at the moment the load finishes are passed along, not those
            // from when the load started.
            onLoaded((RoamingTemplate) result, attributes);
        }

        /** The editor, once open, frees the panel when it closes. */
        public void handleFinally()
        {
            // When onLoaded opened the editor, the panel stays busy until the editor's close
            // runnable frees it.
            if (!editor.isOpen())
            {
                setBusy(false);
            }
        }
    }

    /**
     * The template service's editor: a template saved there is stored on the server.
     */
    public class Editor
    {
        private boolean open = false;

        public boolean isOpen()
        {
            return open;
        }

        public void open(RoamingTemplate template, RoamingTemplateAttributes attributes, TemplateCallback save, Runnable close)
        {
            // Set before the service call so that handleFinally, which runs after onLoaded,
            // already sees the editor as open.
            open = true;
            templateService.saveTemplateAsync(template, attributes, validAttributes, whenClosed(save, close));
        }

        public void open(RoamingTemplate template, RoamingTemplateAttributes attributes, TemplateCallback save, String name, Runnable close)
        {
            open = true;
            templateService.saveTemplateWithName(template, attributes, validAttributes, name, whenClosed(save, close));
        }

        public void open(ApplicationContext context, Category category, RoamingTemplateAttributes attributes, TemplateCallback save,
                Runnable close)
        {
            open = true;
            templateService.publishTemplateAsync(context, category, attributes, validAttributes, whenClosed(save, close));
        }

        // The editor hands back the edited template, or null when cancelled.
        private TemplateCallback whenClosed(final TemplateCallback save, final Runnable close)
        {
            return new TemplateCallback()
            {
                public void accept(TemplateWithAttributes edited)
                {
                    // On any outcome, open is cleared and close runs before save; a cancelled edit
                    // (null) only closes.
                    open = false;
                    close.run();
                    if (edited != null)
                    {
                        save.accept(edited);
                    }
                }
            };
        }
    }

    /**
     * The listed templates, by identifier, sorted by name.
     */
    public class TemplateList extends DefaultListModel
    {
        public void setTemplates(RoamingTemplateAttributes attributes)
        {
            clear();
            // The names are compared case-insensitively; String.valueOf turns a null name into
            // "null" instead of throwing.
            List ids = new ArrayList(attributes.getTemplateIdentifiers());
            Collections.sort(ids, new java.util.Comparator()
            {
                public int compare(Object a, Object b)
                {
                    return String.valueOf(((RoamingTemplateIdentifier) a).getTemplateName()).compareToIgnoreCase(
                            String.valueOf(((RoamingTemplateIdentifier) b).getTemplateName()));
                }
            });
            for (Iterator i = ids.iterator(); i.hasNext();)
            {
                addElement(i.next());
            }
        }

        public List getNames()
        {
            List names = new ArrayList();
            for (int i = 0; i < getSize(); i++)
            {
                names.add(((RoamingTemplateIdentifier) getElementAt(i)).getTemplateName());
            }
            return names;
        }

        /** A template deleted on the server leaves the list and the attributes, and the panel is free again. */
        public void removeTemplate(int index)
        {
            // An index outside the list, such as -1 when nothing was selected, removes nothing but
            // still frees the panel.
            if (index >= 0 && index < getSize())
            {
                // The removed identifier also leaves the attributes, so the renderer and
                // setFallback no longer see it.
                attributes.removeTemplateIdentifier((RoamingTemplateIdentifier) remove(index));
            }
            setBusy(false);
        }

        /** A template changed on the server: the list and its marks are read again. */
        public void refreshTemplate(RoamingTemplateIdentifier id)
        {
            // The identifier is not used: the whole category is reloaded so the fallback marks are
            // read again too.
            reload();
        }
    }

    /**
     * A listed template shows its name, the fallback one in bold.
     */
    public class TemplateCellRenderer extends DefaultListCellRenderer
    {
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean selected, boolean focus)
        {
            RoamingTemplateIdentifier id = (RoamingTemplateIdentifier) value;
            // The template name is passed to the superclass instead of the identifier, so the
            // label shows the name.
            super.getListCellRendererComponent(list, id.getTemplateName(), index, selected, focus);
            // Bold only when the default attribute equals the string "true", the value setFallback
            // writes.
            if (attributes != null
                    && Boolean.toString(true).equals(attributes.getAttribute(id, ProfileTemplateLoader.DEFAULT_ATTRIBUTE_KEY)))
            {
                setFont(getFont().deriveFont(Font.BOLD));
            }
            return this;
        }
    }

    public static void showError(TemplatePanel panel, String message, Exception exception)
    {
        Log.exception(message, exception);
        // The error dialog is shown over the window that contains the panel.
        MultiMonitorOptionDialog.showMessageDialog(SwingUtilities.windowForComponent(panel), message, "Roaming Template Error",
                JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Returns the same model as getTemplateList.
     */
    public static TemplateList getTemplateManager(TemplatePanel panel)
    {
        return panel.templates;
    }

    public static TemplateList getTemplateList(TemplatePanel panel)
    {
        return panel.templates;
    }

    /**
     * Returns the panel itself, which holds the busy state through setBusy.
     */
    public static TemplatePanel getBusyState(TemplatePanel panel)
    {
        return panel;
    }

    public static Editor getEditor(TemplatePanel panel)
    {
        return panel.editor;
    }

    /** Stores the edited template on the server, then the category's attributes as its editor left them. */
    public static TemplateCallback getSaveAction(final TemplatePanel panel)
    {
        return new TemplateCallback()
        {
            public void accept(final TemplateWithAttributes edited)
            {
                panel.setBusy(true);
                panel.taskRunner.runTask(new BackgroundTask()
                {
                    public Object call() throws Exception
                    {
                        // The template is stored before the attributes; if the first call throws,
                        // the attributes are not saved and the failure goes to the callback's
                        // handleException.
                        panel.templateService.saveTemplate(edited.getTemplate());
                        panel.templateService.saveTemplateAttributes(edited.getAttributes());
                        return null;
                    }
                }, new SaveTemplateCallback(panel, edited.getTemplate()));
            }
        };
    }

    public static Runnable getCloseAction(final TemplatePanel panel)
    {
        return new Runnable()
        {
            public void run()
            {
                panel.setBusy(false);
            }
        };
    }

    /** The category whose templates the panel lists; a new template is made in it. */
    public static Category getTemplateId(TemplatePanel panel)
    {
        return panel.category;
    }

    public static boolean isUpdating(TemplatePanel panel)
    {
        return panel.updating;
    }

    public static RoamingTemplateIdentifier getSelectedTemplate(TemplatePanel panel)
    {
        return (RoamingTemplateIdentifier) panel.list.getSelectedValue();
    }

    /** Edit, Copy, Delete and Set as Fallback need a selected template. */
    public static void applySelection(TemplatePanel panel, RoamingTemplateIdentifier selected)
    {
        // Starts at 1 to skip New, which needs no selection and keeps the state setControlsEnabled
        // gave it.
        for (int i = 1; i < panel.buttons.size(); i++)
        {
            ((JButton) panel.buttons.get(i)).setEnabled(selected != null && !panel.busy && panel.list.isEnabled());
        }
    }
}
