/*
 * Supplies a MediRad export plugin. Its formatter turns an accession number and patient ID into
 * one pipe-separated line, its processor writes to a file named by the preferences, and its pane
 * offers two text fields for that file's path and name. Settings flow from configure, which copies
 * prefixed configuration keys into the plugin's node, to the MediRadPreferences made in
 * createNode, which createProcessor and the pane then read. Several methods cast their arguments
 * to MediRad types, so they expect objects this plugin created.
 */
package MelvaVo;

import StringUtilities.StringCheck;

import com.google.common.collect.ImmutableList;
import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.lib.preferences.gui.PreferencePane;

import java.awt.Component;
import java.io.File;
import java.util.Map;

import javax.swing.JTextField;

/**
 * MediRad service provider. Creates messages for MediRad
 * and provides a preferences panel.
 */
public class MediRadPlugin extends PreferencesBase
{
    // The MediRad plugin name.
    public static final String PLUGIN_NAME = "MediRad";
    public static final String DESTINATION_NAME = "MediRad";

    /**
     * These are key names under the plugin node; configure looks them up in the configuration map
     * with the application name and a hyphen in front.
     */
    public static final String OUTPUT_PATH_KEY = "outputFilePath";
    public static final String OUTPUT_NAME_KEY = "outputFileName";

    /**
     * Creates MediRad service provider
     */
    public MediRadPlugin()
    {
        // The formatter is built once per plugin and passed to the base class; the third argument
        // is null.
        super(PLUGIN_NAME, createMessageFormatter(), null);
    }

    @Override
    public String getDisplayName()
    {
        return DESTINATION_NAME;
    }

    /**
     * Creates the message formatter used to create specialized
     * and proper MediRad-defined messages
     * @return inner class message formatter
     */
    private static PairNameFormatter createMessageFormatter()
    {
        return new PairNameFormatter()
        {
            @Override
            public String format(String accessionNumber, String patientID)
            {
                StringBuilder builder = new StringBuilder();
                final boolean accessionNumberIsBlank = StringCheck.isStringBlank(accessionNumber);
                final boolean patientIDIsBlank = StringCheck.isStringBlank(patientID);
                // Only the case where both values are blank is rejected; a single blank value is
                // still sent.
                if (accessionNumberIsBlank && patientIDIsBlank)
                {
                    throw new IllegalArgumentException("Cannot send message to MediRad. The accession number and patient ID are both blank.");
                }

                // A blank accession number or patient ID is sent as 0.
                if (accessionNumberIsBlank)
                {
                    // Because the both-blank case has already thrown, at most one of the two
                    // values is replaced here.
                    accessionNumber = "0";
                }
                else if (patientIDIsBlank)
                {
                    patientID = "0";
                }

                // Example: a blank accession number with patient ID P1 gives RADIOLOGIE|0|P1
                // followed by a newline.
                builder.append("RADIOLOGIE")
                       .append ("|")
                       .append(accessionNumber)
                       .append ("|")
                       .append(patientID)
                       .append("\n");

                return builder.toString();
            }
        };
    }

    /**
     * Creates specialized frame extender for help for the MediRad plug-in
     */
    @Override
    public HelpView createDefaultFrameExtender(VersionedConfiguration module, final Viewer parent)
    {
        // The context is read once, when the extender is made, not on each menu request.
        final ProtocolRepository bus = parent.getContext();

        return new HelpView(bus)
        {
            @Override
            public ImmutableList getMenuItems()
            {
                // The module is cast to MediRadPreferences, so a module of another type fails
                // here; a new pane is built on every call.
                return ImmutableList.of(buildPane(MediRadPlugin.this, (MediRadPreferences) module));
            }
        };
    }

    /**
     * Creates a panel for setting the destination path and filename
     * fields in the preferences dialog.
     * @param prefs MediRad preferences
     * @return preference pane
     */
    private PreferencePane createPreferencePane(final MediRadPreferences prefs)
    {
        PreferenceNodeInterface node = prefs.getPreferences();
        PreferenceActionList list = new PreferenceActionList(DESTINATION_NAME, node);

        list.addField(new PreferenceField()
        {
            // The field is filled from the preferences when it is created, and its text reaches
            // the preferences only when save is called.
            private JTextField textField = new JTextField(prefs.getOutputFilePath(), 30);

            @Override
            public void save()
            {
                prefs.setOutputFilePath(textField.getText());
            }

            @Override
            public String getTitle()
            {
                return "Output file path:";
            }

            @Override
            public Component getComponent()
            {
                return textField;
            }
        });

        list.addField(new PreferenceField()
        {
            // Same pattern as the path field, but bound to the file name.
            private JTextField textField = new JTextField(prefs.getOutputFileName(), 30);

            @Override
            public void save()
            {
                prefs.setOutputFileName(textField.getText());
            }

            @Override
            public String getTitle()
            {
                return "Output file name:";
            }

            @Override
            public Component getComponent()
            {
                return textField;
            }
        });

        return list;
    }

    public PatientAccessionOrderListener createExporter(FileTransferSession session)
    {
        // Each call wraps the given session in a new listener.
        return new PatientAccessionOrderListener(session);
    }

    @Override
    public FileTransferSession createProcessor(String callingAE, ProtocolRepository bus, ServerConnectionConfig config)
    {
        // Throws ClassCastException if config is not a MediRadPreferences, as made by createNode.
        MediRadPreferences prefs = (MediRadPreferences)config;
        String outputFileName = prefs.getOutputFileName();
        String outputFilePath = prefs.getOutputFilePath();

        // The output file is the path used as the directory and the name used as the child, e.g.
        // path dir and name msg.txt give dir/msg.txt.
        return new FileTransferSession(callingAE, config, primaryOptions, secondaryOptions,
                                       new File(outputFilePath, outputFileName));
    }

    @Override
    public ServerConnectionConfig createNode(ProtocolRepository bus, PreferenceNodeInterface node, String sourceAe,
                                             PairNameFormatter messageFormatter, PairNameResolver nameResolver)
    {
        // Only the bus, the node and the primary options are used; the source AE, formatter and
        // name resolver are ignored.
        return new MediRadPreferences(bus, node, primaryOptions);
    }

    /**
     * Copies the destination path and filename from the configuration
     * into the plugin's preference node
     * @param p preference configuration
     * @param configuration server keys and settings
     */
    @Override
    public void configure(PreferencesNode p, Map configuration)
    {
        PreferencesNode pluginNode = p.node(getLaunchPath());

        // For an application named app, this reads app-outputFilePath from the map; putIfPresent
        // receives whatever the map returns, including null when the key is absent.
        putIfPresent(pluginNode, OUTPUT_PATH_KEY, configuration.get(getApplicationName() + "-" + OUTPUT_PATH_KEY));
        putIfPresent(pluginNode, OUTPUT_NAME_KEY, configuration.get(getApplicationName() + "-" + OUTPUT_NAME_KEY));
    }

    @Override
    public PatientAccessionOrderListener createMonitor(AbstractMessageSender sender)
    {
        // The sender must be a FileTransferSession, such as one built by createProcessor, or the
        // cast throws.
        return createExporter((FileTransferSession) sender);
    }

    public static PreferencePane buildPane(MediRadPlugin mediRadPlugin, MediRadPreferences preferences)
    {
        // Static entry point to the private pane builder for a given plugin instance.
        return mediRadPlugin.createPreferencePane(preferences);
    }
}
