/*
 * Exports study view protocols to XML files and imports them back through file choosers and option
 * dialogs, serializing with Burlap under an application profile chosen by modality. Export writes
 * each protocol as its title plus ".xml" in one chosen directory, asking before overwriting.
 * Import reads each chosen file, rejects protocols that do not fit the current modality or monitor
 * profile, resolves name clashes with existing protocols by overwrite, rename or discard, and
 * returns the accepted protocols. Failures in both directions are collected per item and shown
 * together in one error dialog, and a count goes to the progress display.
 */
package MelvaVo;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;
import GuiUtilities.Util.EnhancedJFileChooser;

import com.syrobex.lib.hessian.io.BurlapUtilities;
import com.syrobex.viewer.layout.protocol.mammography.serialize.SequenceProtocolApplicationProfile1;
import com.syrobex.viewer.layout.protocol.serialization.SequenceProtocolApplicationProfile2;

import java.awt.Component;
import java.awt.Frame;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

public class ProtocolTransfer
{
   /**
    * Shared by import and export as the chooser starting point; each approved choice replaces it
    * for the next call.
    */
   private static String lastDirectory = System.getProperty("user.home");

   public static void exportProtocols(List<StudyViewDefinition> protocols, Component parent, ProgressDisplay actionPanel)
   {
      if (chooseExportDirectory(parent) == null)
      {
         actionPanel.setMessage("Protocol exporting canceled");
         return;
      }

      int exportedCount = 0;
      // A TreeMap keeps error entries sorted by title; two protocols with the same title keep only
      // the later error.
      Map<String, String> failedProtocols = new TreeMap();
      for (StudyViewDefinition protocol : protocols)
      {
         File file = new File(lastDirectory, protocol.getTitle() + ".xml");
         try
         {
            // Declining the overwrite skips the protocol without counting it as exported or as
            // failed.
            if (file.exists() && !confirmOverwrite(parent, file.getName()))
            {
               continue;
            }

            ProtocolTransfer.writeProtocol(protocol, file);
            exportedCount++;
            Log.trace("Protocol " + protocol.getTitle() + " exported successfully");
         }
         catch (IOException e)
         {
            Log.exception("Error exporting protocol " + protocol.getTitle(), e);
            failedProtocols.put(protocol.getTitle(), e.getMessage());
         }
      }
      actionPanel.setMessage(exportedCount + " protocol(s) exported successfully");
      if (!failedProtocols.isEmpty())
      {
         showErrors(parent, failedProtocols, failedProtocols.size() == 1 ? "Error exporting protocol" : "Errors exporting protocols", failedProtocols.size() == 1 ? "Unable to export the protocol " : "Unable to export the following protocols:\n");
      }
   }

   private static void showErrors(Component parent, Map<String, String> errorsMap, String title, String message)
   {
      StringBuffer messages = new StringBuffer();
      messages.append(message);
      for (String key : errorsMap.keySet())
      {
         // Each failure becomes one line of quoted name and exception message, appended after the
         // heading message.
         messages.append("' " + key + "': " + errorsMap.get(key) + "\n");
      }
      MultiMonitorOptionDialog.showConfirmDialog(parent, messages.toString(), title, JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
   }

   /**
    * Returns only the protocols the user accepted, some possibly retitled; no protocol is stored
    * here, and a cancelled chooser returns an empty list.
    */
   public static List importProtocols(List<LabeledItem> currentProtocols, Component parent, NameFormatter modality, int monitorProfile, ProgressDisplay actionPanel)
   {
      File[] files = chooseImportFiles(parent);
      if (files == null)
      {
         actionPanel.setMessage("Protocol importing canceled");
         return Collections.emptyList();
      }

      List<StudyViewDefinition> protocols = new ArrayList();

      Map<String, String> failedImports = new TreeMap();
      for (File file : files)
      {
         try
         {
            // Any exception from reading, casting or checking a file is recorded under the file
            // name by the catch below, and the loop moves on.
            StudyViewDefinition protocol = readProtocol(file, modality);
            if (!canImport(protocol, monitorProfile, modality, failedImports))
            {
               continue;
            }
            LabeledItem existingItem = NameDialogs.findByName(currentProtocols, protocol.getTitle());
            if (existingItem != null)
            {
               ImportChoice choice;
               // A selected existing item is treated as public and may only be renamed or skipped;
               // an unselected one is private and may also be overwritten.
               if (existingItem.isSelected())
               {
                  choice = resolvePublicConflict(parent, existingItem.getLabel(), protocolNames(currentProtocols));
               }
               else
               {
                  choice = resolvePrivateConflict(parent, existingItem.getLabel(), protocolNames(currentProtocols));
               }
               // A discarded choice adds nothing, a new name adds the protocol from withTitle, and
               // otherwise the protocol is added under its own title to replace the existing one.
               if (choice.isDiscarded())
               {
                  Log.trace("User discards import for protocol " + existingItem.getLabel());
               }
               else if (choice.getName() != null)
               {
                  Log.trace("User changes the imported protocol name from " + existingItem.getLabel() + " to " + choice.getName());
                  protocols.add(protocol.withTitle(choice.getName()));
               }
               else
               {
                  Log.trace("User overwrites the existing protocol with the imported one " + existingItem.getLabel());
                  protocols.add(protocol);
               }
            }
            else
            {
               Log.trace("Import a new protocol " + protocol.getTitle());
               protocols.add(protocol);
            }
         }
         catch (Exception e)
         {
            Log.exception("Unable to import protocol from file [" + file.getAbsolutePath() + "]", e);
            failedImports.put(file.getName(), e.getMessage());
         }
      }
      // The count covers only protocols accepted above, not files rejected by canImport, failed
      // reads or discarded conflicts.
      actionPanel.setMessage(protocols.size() + " protocol(s) imported successfully");
      if (!failedImports.isEmpty())
      {
         showErrors(parent, failedImports, "Error importing protocols", failedImports.size() == 1 ? "Unable to import the protocol " : "Unable to import the following protocols:\n");
      }
      return protocols;
   }

   /**
    * Checks run in order and the first failure records a message under the protocol title and
    * stops. Example: a protocol whose first step has a count of 2 is rejected for a monitorProfile
    * of 1.
    */
   private static boolean canImport(StudyViewDefinition protocol, int monitorProfile, NameFormatter modality, Map<String, String> failedImports)
   {
      if (!protocol.isSupported())
      {
         String error = " Cannot import unsupported Protocol";
         Log.trace(protocol.getTitle() + error);
         failedImports.put(protocol.getTitle(), error);
         return false;
      }
      // Compared by identity, so the protocol's view must be the very same modality object passed
      // in.
      if (modality != protocol.getView())
      {
         String error = " Protocol  of modality " + protocol.getView() + " cannot be imported into modality " + modality;
         Log.trace(protocol.getTitle() + error);
         failedImports.put(protocol.getTitle(), error);
         return false;
      }
      // Only the first step's count is compared with the monitor profile.
      KeyedSet firstStep = (KeyedSet)protocol.getSteps().get(0);
      if (firstStep.getCount() != monitorProfile)
      {
         String error = " Protocol of " + firstStep.getCount() + "-monitor profile cannot be imported into " + monitorProfile + "-monitor profile";
         Log.trace(protocol.getTitle() + error);
         failedImports.put(protocol.getTitle(), error);
         return false;
      }
      return true;
   }

   private static File[] chooseImportFiles(Component parent)
   {
      EnhancedJFileChooser fileChooser = new EnhancedJFileChooser(lastDirectory);
      fileChooser.setDialogTitle("Choose Protocol Files to Import");
      fileChooser.setAcceptAllFileFilterUsed(true);
      fileChooser.setMultiSelectionEnabled(true);
      fileChooser.setFileFilter(protocolFileFilter());

      // 0 is the approve result; cancelling or closing returns null, which importProtocols reports
      // as a cancelled import.
      if (fileChooser.showDialog(parent, "Import") == 0)
      {
         // Stores the path of getSelectedFile() as the starting point for the next chooser.
         lastDirectory = fileChooser.getSelectedFile().getPath();
         return fileChooser.getSelectedFiles();
      }
      return null;
   }

   private static FileFilter protocolFileFilter()
   {
      return new FileFilter()
      {
         @Override
         public boolean accept(File file)
         {
            // Directories stay visible so the user can navigate into them; the all-files filter is
            // also enabled.
            return file.isDirectory() || file.getName().endsWith(".xml");
         }

         @Override
         public String getDescription()
         {
            return "XML files";
         }
      };
   }

   private static File chooseExportDirectory(Component parent)
   {
      // A cancelled chooser returns null and leaves lastDirectory unchanged.
      File dir = EnhancedJFileChooser.chooseDirectory(parent, lastDirectory, "Choose Protocol Export Location");
      if (dir != null)
      {
         lastDirectory = dir.getAbsolutePath();
      }
      return dir;
   }

   /**
    * Mammography protocols use the first serialization profile and all others the second;
    * readProtocol picks the profile by the same rule.
    */
   public static void writeProtocol(StudyViewDefinition protocol, File outputFile) throws IOException
   {
      FileOutputStream ostream = null;
      try
      {
         ostream = new FileOutputStream(outputFile);
         if (protocol.getView() == NameFormatter.MG)
         {
            BurlapUtilities.writeObject(SequenceProtocolApplicationProfile1.getInstance(), ostream, protocol);
         }
         else
         {
            BurlapUtilities.writeObject(SequenceProtocolApplicationProfile2.getInstance(), ostream, protocol);
         }
      }
      finally
      {
         closeQuietly(ostream);
      }
   }

   public static StudyViewDefinition readProtocol(File inputFile, NameFormatter modality) throws Exception
   {
      FileInputStream istream = null;
      Object data = null;
      try
      {
         istream = new FileInputStream(inputFile);
         // The profile is chosen by the target modality passed in, not by anything in the file.
         if (modality == NameFormatter.MG)
         {
            data = BurlapUtilities.readObject(SequenceProtocolApplicationProfile1.getInstance(), istream);
         }
         else
         {
            data = BurlapUtilities.readObject(SequenceProtocolApplicationProfile2.getInstance(), istream);
         }
      }
      finally
      {
         closeQuietly(istream);
      }
      // A file holding an object of another type fails this cast with ClassCastException.
      return (StudyViewDefinition)data;
   }

   private static void closeQuietly(Closeable out)
   {
      if (out != null)
      {
         try
         {
            // Close failures are ignored so they cannot replace the result or the read or write
            // exception.
            out.close();
         }
         catch (IOException ex)
         {
         }
      }
   }

   private static boolean confirmOverwrite(Component parent, String fileName)
   {
      String[] options = {"Overwrite", "Discard export"};
      int choice = MultiMonitorOptionDialog.showOptionDialog(parent, "File '" + fileName + "' already exists.\n" + "Overwrite existing file?", "Overwrite Existing File", JOptionPane.YES_NO_OPTION, 3, null, options, null);

      // Only the Overwrite button returns 0; Discard export and closing the dialog both decline.
      return choice == 0;
   }

   private static ImportChoice resolvePublicConflict(Component parent, String name, List<String> existingNames)
   {
      String[] options = {"Rename", "Discard import"};
      int choice = MultiMonitorOptionDialog.showOptionDialog(parent, "Public protocol '" + name + "' already exists.\n" + "Rename The imported protocol?", "Rename Imported Protocol", JOptionPane.OK_CANCEL_OPTION, 3, null, options, null);

      // 1 is Discard import and -1 means the dialog was closed; both discard the import.
      if ((choice == 1) || (choice == -1))
      {
         return new ImportChoice(null, true);
      }
      return promptRename(parent, name, existingNames);
   }

   private static ImportChoice promptRename(Component parent, String name, List<String> existingNames)
   {
      // The parent must be a Frame for this cast; the existing names go to the validator for the
      // new name, and a cancelled prompt discards the import.
      String newName = NameDialogs.askName((Frame)parent, "Rename Protocol", name, "Rename", NameDialogs.createNameValidator(existingNames));
      if (newName != null)
      {
         return new ImportChoice(newName, false);
      }
      return new ImportChoice(null, true);
   }

   private static ImportChoice resolvePrivateConflict(Component parent, String name, List<String> existingNames)
   {
      String[] options = {"Overwrite", "Rename", "Discard import"};
      int choice = MultiMonitorOptionDialog.showOptionDialog(parent, "Private protocol '" + name + "' already exists.\n" + "Overwrite existing protocol with imported one or\n Rename the imported protocol", "Overwrite or Rename Imported Protocol", JOptionPane.YES_NO_CANCEL_OPTION, 3, null, options, null);

      // 2 is Discard import and -1 a closed dialog; 0 is Overwrite, and any other answer leads to
      // renaming.
      if ((choice == 2) || (choice == -1))
      {
         return new ImportChoice(null, true);
      }
      if (choice == 0)
      {
         return new ImportChoice(null, false);
      }
      return promptRename(parent, name, existingNames);
   }

   /**
    * Collects the labels of every current protocol, passed on to the rename validator.
    */
   private static List<String> protocolNames(List<LabeledItem> currentPublicProtocols)
   {
      List<String> names = new ArrayList();
      for (LabeledItem item : currentPublicProtocols)
      {
         names.add(item.getLabel());
      }
      return names;
   }

   /**
    * Encodes three outcomes: discarded, renamed when a name is set, or overwrite when neither.
    */
   private static class ImportChoice
   {
      private final String name;
      private final boolean discarded;

      ImportChoice(String name, boolean discarded)
      {
         this.name = name;
         this.discarded = discarded;
      }

      public String getName()
      {
         return name;
      }

      public boolean isDiscarded()
      {
         return discarded;
      }
   }
}
