/*
 * Runs a command-line tool that works on the layout protocols stored in one user's display
 * settings. main reads a username and a command, loads that user's DisplaySettings into a new
 * tool, and dispatches to one private method per command. Each method turns a modality name into
 * that modality's ViewerSettings through the registry, then lists, prints, writes, reads, adds or
 * removes protocols there. Failed lookups throw RuntimeException; main catches it and prints only
 * the message, and it prints the usage text only for help, unknown commands or missing arguments.
 */
package MelvaVo;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.List;

/**
 * Command-line tool that lists, prints, exports, imports and removes layout protocols per modality
 * in one user's settings.
 */
public class LayoutProtocolTool
{
    /**
     * Loaded once in main for the named user; every command reads and changes modality settings
     * through this one object.
     */
    private DisplaySettings settings;

    private LayoutProtocolTool(DisplaySettings settings)
    {
        this.settings = settings;
    }

    private void printProtocol(LayoutProtocol protocol)
    {
        System.out.println("Protocol: " + protocol.getTitle());
        // The title goes on its own line first, then the protocol writes its own form to standard
        // output.
        protocol.write(System.out);
    }

    private void printProtocolByName(String modality, String protocolName)
    {
        // findProtocol throws instead of returning null, so printProtocol always gets a protocol.
        printProtocol(findProtocol(modality, protocolName));
    }

    /**
     * Clears and resets the settings of every registered modality, not only those that hold
     * protocols.
     */
    private void removeAllProtocols()
    {
        Iterator it = ModalityRegistry.getInstance().getAll().iterator();
        while (it.hasNext())
        {
            NameFormatter m = (NameFormatter)it.next();
            ViewerSettings layouts = settings.getModalitySettings(m);
            layouts.clear();
            layouts.reset();
        }
    }

    /**
     * Removal is by protocol title within one modality.
     */
    private void removeProtocol(String modality, String protocolName)
    {
        ViewerSettings layouts = getModalityLayouts(modality);
        // No check is made here that a protocol with this title exists; what a missing title does
        // is up to ViewerSettings.
        layouts.removeProtocol(protocolName);
    }


    private void printProtocols(List protocols)
    {
        Iterator it = protocols.iterator();
        while (it.hasNext())
        {
            LayoutProtocol protocol = (LayoutProtocol)it.next();
            // The four-space indent places each title under the "Modality:" line printed by
            // printModality.
            System.out.println("    " + protocol.getTitle());
        }
    }

    /**
     * Modalities with no protocols print nothing at all, not even their name.
     */
    private void printModality(ViewerSettings layouts)
    {
        List protocols = layouts.getProtocols();
        if (protocols.isEmpty())
        {
            return;
        }
        // The name comes from the modality's display options, not from the string typed on the
        // command line.
        System.out.println("Modality: " + layouts.getDisplayOptions().getName());
        printProtocols(protocols);
    }

    private void printModalityByName(String modality)
    {
        // Same case-insensitive lookup as getModalityLayouts, so "list ct" and "list CT" print the
        // same modality.
        ViewerSettings layouts = settings.getModalitySettings(ModalityRegistry.getInstance().findIgnoringCase(modality));
        printModality(layouts);
    }

    private void listAll()
    {
        // Walks every registered modality in registry order; printModality skips those with no
        // protocols, so the output lists only modalities that hold something.
        Iterator it = ModalityRegistry.getInstance().getAll().iterator();
        while (it.hasNext())
        {
            NameFormatter m = (NameFormatter)it.next();
            ViewerSettings layouts = settings.getModalitySettings(m);
            printModality(layouts);
        }

    }

    private void dumpDefaultProtocol(String modality)
    {
        LayoutProtocol defaultProtocol = defaultProtocol(modality);
        printProtocol(defaultProtocol);
    }

    private void exportDefaultProtocol(String modality, String filename) throws FileNotFoundException
    {
        LayoutProtocol defaultProtocol = defaultProtocol(modality);
        // Unlike exportProtocol, this prints no progress message before writing.
        defaultProtocol.write(new FileOutputStream(filename));
    }

    private void exportProtocol(String modality, String protocolName, String filename) throws FileNotFoundException
    {
        // The message is printed before the lookup, so it still appears when findProtocol then
        // throws for an unknown title.
        System.out.println("Exporting protocol " + modality + "/" + protocolName + " to file '" + filename + "'");
        LayoutProtocol protocol = findProtocol(modality, protocolName);
        protocol.write(new FileOutputStream(filename));
    }

    /**
     * A missing file throws FileNotFoundException, which is not a RuntimeException, so main lets
     * it propagate.
     */
    private LayoutProtocol readProtocolFile(String inputFile)
        throws FileNotFoundException
    {
        FileInputStream infile = new FileInputStream(inputFile);
        // The protocol is parsed from the file stream.
        LayoutProtocol protocol = new LayoutProtocol(infile);
        if (protocol == null)
        {
            throw new RuntimeException("Cannot read layout protocol from file " + inputFile);
        }
        return protocol;
    }

    private void importProtocol(String modality, String inputFile) throws FileNotFoundException
    {
        LayoutProtocol protocol = readProtocolFile(inputFile);
        ViewerSettings layouts = getModalityLayouts(modality);
        // The protocol joins the modality's list; the printed title is the one read from the file,
        // not the file name.
        layouts.addProtocol(protocol);
        System.out.println("Imported protocol " + protocol.getTitle());
    }

    private void importDefaultProtocol(String modality, String inputFile) throws FileNotFoundException
    {
        LayoutProtocol protocol = readProtocolFile(inputFile);
        ViewerSettings layouts = getModalityLayouts(modality);
        // The protocol goes to saveDefaultProtocol instead of addProtocol, and nothing is printed.
        layouts.saveDefaultProtocol(protocol);
    }

    private ViewerSettings getModalityLayouts(String modality)
    {
        // The one place where a command-line modality name is matched to settings, ignoring case.
        return settings.getModalitySettings(ModalityRegistry.getInstance().findIgnoringCase(modality));
    }

    /**
     * Returns the first protocol whose title exactly equals the name (case-sensitive); throws if
     * none does.
     */
    private LayoutProtocol findProtocol(String modality, String protocolName)
    {
        ViewerSettings layouts = getModalityLayouts(modality);
        List protocols = layouts.getProtocols();
        for (Iterator it = protocols.iterator(); it.hasNext();)
        {
            LayoutProtocol protocol = (LayoutProtocol)it.next();
            // Exact match: "Chest" does not find "chest"; with two protocols of the same title,
            // the earlier one in the list wins.
            if (protocol.getTitle().equals(protocolName))
            {
                return protocol;
            }
        }
        throw new RuntimeException("Could not read layout protocol '" + protocolName + "' " +
                                   "for modality " + modality);
    }

    /**
     * Throws when the modality has no default, so callers never receive null.
     */
    private LayoutProtocol defaultProtocol(String modality)
    {
        NameFormatter m = ModalityRegistry.getInstance().findIgnoringCase(modality);
        LayoutProtocol defaultProtocol = settings.getModalitySettings(m).getDefaultProtocol();
        if (defaultProtocol == null)
        {
            throw new RuntimeException("Cannot read default layout protocol for modality " + modality);
        }
        return defaultProtocol;
    }

    /**
     * Arguments are: username command [command-args]. With fewer than two arguments, the command
     * stays help and no tool is built.
     */
    public static void main(String[] args)
        throws Exception
    {
        // Logging is made verbose before any settings are loaded.
        Log.setVerbose(true);
        String command = "help";
        // tool stays null when fewer than two arguments are given; command then stays "help", so
        // no branch that uses tool is reached.
        LayoutProtocolTool tool = null;

        if (args.length >= 2)
        {
            String username = args[0];
            command = args[1];
            // Settings are loaded before the command is checked, so an unknown command still loads
            // the user's settings.
            tool = new LayoutProtocolTool(DisplaySettings.fromUsername(username));
        }

        int exitCode = 0;
        try
        {
            // Command names are compared case-sensitively; "listall" falls through to the
            // unknown-command branch.
            if (command.equals("help"))
            {
                // help and unknown commands set exitCode only so that the usage text is printed;
                // main never passes it to System.exit.
                exitCode = 1;
            }
            else if (command.equals("listAll"))
            {
                tool.listAll();
            }
            else if (command.equals("list"))
            {
                // A missing argument, as in "user list" with no modality, throws
                // ArrayIndexOutOfBoundsException, which the first catch below turns into the usage
                // text.
                String modality = args[2];
                tool.printModalityByName(modality);
            }
            else if (command.equals("dump"))
            {
                String modality = args[2];
                String protocolName = args[3];
                tool.printProtocolByName(modality,protocolName);
            }
            else if (command.equals("dumpDefault"))
            {
                String modality = args[2];
                tool.dumpDefaultProtocol(modality);
            }
            else if (command.equals("export"))
            {
                String modality = args[2];
                String protocolName = args[3];
                String filename = args[4];
                tool.exportProtocol(modality, protocolName, filename);
            }
            else if (command.equals("exportDefault"))
            {
                String modality = args[2];
                String filename = args[3];
                tool.exportDefaultProtocol(modality, filename);
            }
            else if (command.equals("import"))
            {
                String modality = args[2];
                String infile = args[3];
                tool.importProtocol(modality, infile);
            }
            else if (command.equals("importDefault"))
            {
                String modality = args[2];
                String infile = args[3];
                tool.importDefaultProtocol(modality, infile);
            }
            else if (command.equals("removeAll"))
            {
                tool.removeAllProtocols();
            }
            else if (command.equals("remove"))
            {
                String modality = args[2];
                String infile = args[3];
                // args[3] is passed as the protocol name, as in the usage line for remove.
                tool.removeProtocol(modality, infile);
            }
            else
            {
                System.err.println("Unknown command.");
                exitCode = 1;
            }
        }
        catch (ArrayIndexOutOfBoundsException ex)
        {
            // This catch must come before the RuntimeException one, since
            // ArrayIndexOutOfBoundsException is a subclass and a later catch for it would be
            // unreachable.
            System.err.println("Insufficient number of arguments.");
            exitCode = 1;
        }
        catch (RuntimeException ex)
        {
            // Other runtime failures, such as an unknown protocol title or a missing default,
            // print only their message; exitCode stays 0, so no usage text follows.
            System.err.println(ex.getMessage());
        }
        // exitCode is nonzero only for help, an unknown command or too few arguments.
        if (exitCode != 0)
        {
            System.err.println("Usage: " +
                                         "PreferencesUtility"
                                         + " username command [command-args]");
            System.err.println("where commands are:");

            System.err.println("  listAll");
            System.err.println("  list modality");
            System.err.println("  dump modality protocolName");
            System.err.println("  dumpDefault modality");
            System.err.println("  export modality protocolName outfile");
            System.err.println("  exportDefault modality outfile");
            System.err.println("  import modality infile");
            System.err.println("  importDefault modality infile");
            System.err.println("  removeAll");
            System.err.println("  remove modality protocolName");

        }
    }
}
