package GuiUtilities.Util;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * A file chooser that starts in a given directory, and helpers that let the user pick a directory.
 */
public class EnhancedJFileChooser extends JFileChooser
{
    public EnhancedJFileChooser()
    {
        super();
    }

    public EnhancedJFileChooser(File currentDirectory)
    {
        super(currentDirectory);
    }

    /**
     * A null path starts in the chooser's default directory.
     */
    public EnhancedJFileChooser(String currentDirectoryPath)
    {
        super(currentDirectoryPath);
    }

    /** @return The directory the user picked, or null if cancelled. */
    public static File chooseDirectory(Component parent, String initialDirectory)
    {
        return chooseDirectory(parent, initialDirectory, "Choose Directory");
    }

    /** @return The directory the user picked, or null if cancelled. */
    public static File chooseDirectory(Component parent, String initialDirectory, String title)
    {
        EnhancedJFileChooser chooser = new EnhancedJFileChooser(initialDirectory);
        chooser.setDialogTitle(title);
        chooser.setFileSelectionMode(DIRECTORIES_ONLY);
        // With the all-files filter turned off, only directories are offered.
        chooser.setAcceptAllFileFilterUsed(false);
        // Anything but approve gives null, including closing the dialog or an error.
        return chooser.showDialog(parent, "Select") == APPROVE_OPTION ? chooser.getSelectedFile() : null;
    }

    /**
     * @param mustBeWritable keep asking until the user picks a directory that can be written, or cancels
     * @return The directory the user picked, or null if cancelled.
     */
    public static File chooseDirectory(Component parent, String initialDirectory, boolean mustBeWritable)
    {
        File directory = chooseDirectory(parent, initialDirectory);
        // Loops until the user picks a writable directory or cancels. Each retry opens at the
        // rejected directory.
        while (mustBeWritable && directory != null && !directory.canWrite())
        {
            JOptionPane.showMessageDialog(parent, "The directory " + directory + " cannot be written.", "Choose Directory",
                JOptionPane.WARNING_MESSAGE);
            // Retries use the default title and the default chooser, without a custom filter.
            directory = chooseDirectory(parent, directory.getPath());
        }
        return directory;
    }

    /**
     * @param filter the directories that may be picked
     * @return The directory the user picked, or null if cancelled.
     */
    public static File chooseDirectory(Component parent, String initialDirectory, javax.swing.filechooser.FileFilter filter)
    {
        EnhancedJFileChooser chooser = new EnhancedJFileChooser(initialDirectory);
        chooser.setDialogTitle("Choose Directory");
        chooser.setFileSelectionMode(DIRECTORIES_ONLY);
        chooser.setAcceptAllFileFilterUsed(false);
        // This filter takes the place of the all-files filter turned off above.
        chooser.setFileFilter(filter);
        return chooser.showDialog(parent, "Select") == APPROVE_OPTION ? chooser.getSelectedFile() : null;
    }
}
