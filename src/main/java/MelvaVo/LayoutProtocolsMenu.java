package MelvaVo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The layout protocols pane of a modality's preferences: the modality's protocols, the selected
 * one being its default. Saving stores the list, when a protocol was added, and the default in the
 * modality's settings. The pane is enabled while its check says so (the advanced layout setting and
 * privilege).
 */
public class LayoutProtocolsMenu extends ConfigPanel
{
    /**
     * The fixed first element of every modality pane's path.
     */
    private static final String MODALITY_GROUP = "Modality"; //$NON-NLS-1$

    private final Enableable enabledCheck;
    private final ViewerSettings settings;
    private final DefaultListModel protocols = new DefaultListModel();
    private final JList protocolList = new JList(protocols);
    /**
     * Set only by addLayout, so applyChanges rewrites the list only when a protocol was added; a
     * selection alone saves just the default.
     */
    private boolean protocolsAdded = false;

    public LayoutProtocolsMenu(String title, Enableable enabledCheck, ViewerSettings settings)
    {
        super(title, null);
        this.enabledCheck = enabledCheck;
        this.settings = settings;
    }

    /** The name of a modality's pane in the preferences dialog. */
    public static String getModalityLabel(NameFormatter modality)
    {
        return modality.getLabel();
    }

    /** The path of a modality's pane in the preferences dialog (CancellableContainer.findPath). */
    public static String[] pathOf(NameFormatter modality)
    {
        // Two names: the group first, then the modality's label.
        return new String[] { MODALITY_GROUP, getModalityLabel(modality) };
    }

    @Override
    public void buildContents()
    {
        for (Iterator it = settings.getProtocols().iterator(); it.hasNext();)
        {
            protocols.addElement(it.next());
        }
        protocolList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Selected before the listener is added, so the initial selection does not mark the pane
        // modified.
        protocolList.setSelectedValue(settings.getDefaultProtocol(), true);
        protocolList.addListSelectionListener(new ListSelectionListener()
        {
            @Override
            public void valueChanged(ListSelectionEvent e)
            {
                setModified(true);
            }
        });
        addComponent(new JScrollPane(protocolList));
        // The check is read once, when the contents are built.
        setAllEnabled(enabledCheck.isEnabled());
    }

    @Override
    public void applyChanges()
    {
        List list = new ArrayList();
        for (int i = 0; i < protocols.size(); i++)
        {
            list.add(protocols.get(i));
        }
        if (protocolsAdded)
        {
            settings.setProtocols(list);
            // Reset so later applies do not rewrite the list until another protocol is added.
            protocolsAdded = false;
        }
        // With nothing selected, the stored default is left as it is.
        if (protocolList.getSelectedValue() != null)
        {
            settings.saveDefaultProtocol((LayoutProtocol) protocolList.getSelectedValue());
        }
        setModified(false);
    }

    /** Selects the protocol of that title, if the pane lists one. */
    public void selectByTitle(String title)
    {
        for (int i = 0; i < protocols.size(); i++)
        {
            // The first protocol with an equal title wins.
            if (((LayoutProtocol) protocols.get(i)).getTitle().equals(title))
            {
                // Fires the selection listener, which marks the pane modified.
                protocolList.setSelectedIndex(i);
                return;
            }
        }
    }

    /** Lists a new protocol and selects it. */
    public void addLayout(LayoutProtocol protocol)
    {
        protocols.addElement(protocol);
        protocolList.setSelectedValue(protocol, true);
        protocolsAdded = true;
        setModified(true);
    }
}
