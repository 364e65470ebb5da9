/*
 * Lets the user pick a DICOMDIR file and opens it in a new viewer session on a separate thread.
 * executeAction reacts only to the OPEN-FILE command, and openDicomDir shows a file chooser. If a
 * file is chosen, a new thread loads a thumbnail user, builds launch settings from the file, and
 * starts a LoginFlow with them. Any exception in that thread is logged and reported once through
 * ErrorLogger with code IV_17.
 */
package MelvaVo;

import DateUtilities.DateStringBuilder;

import GuiUtilities.Util.EnhancedJFileChooser;

import Notification.NotificationSeverity;
import Notification.NotificationType;

import UserXml.XmlUser;

import com.syrobex.lib.logging.DebugManager;

import java.awt.event.ActionEvent;
import java.io.File;
import java.text.MessageFormat;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

public class OpenDicomDirAction extends OsxAwareAction
{
    public ToolContext context;

    public OpenDicomDirAction(ToolContext context)
    {
        this.context = context;
    }

    @Override
    public void executeAction(ActionEvent actionEvent)
    {
        // Any other action command is ignored; the match is exact and case-sensitive.
        if (!actionEvent.getActionCommand().equals("OPEN-FILE"))
        {
            return;
        }
        openDicomDir();
    }

    public void openDicomDir()
    {
        // The chooser runs on the calling thread; null means the dialog was not approved, and
        // nothing else happens.
        final File file = chooseDicomDir();
        if (file == null)
        {
            return;
        }

        DebugManager.getDefault().printTrace("====[ Opening DICOMDIR File located at: " + file.getPath() + " ]====");
        // Loading and login run on a plain new thread so the caller's thread is not held while the
        // session is built.
        new Thread()
        {
            @Override
            public void run()
            {
                // The repository is fetched before the try so the catch block can pass it to
                // ErrorLogger.
                final ProtocolRepository repository = context.getContext();
                try
                {
                    XmlUser xmlUser = UserLoader.createThumbnailUser(repository.getUsername());

                    LaunchSettings viewerContext = ViewerDocumentFactory.createFromFile(file.getAbsoluteFile(),
                        repository.getUsername());
                    
                    final ApplicationInitialisationPerformer performer = new ApplicationInitialisationPerformer(
                            viewerContext,
                            xmlUser,
                            repository.getControlFile(),
                            true);
                    
                    new LoginFlow(performer).startLogin();
                }
                catch (Exception e)
                {
                    DebugManager.getDefault().printException("Failed to open DICOMDIR files.", e);
                    // The timestamp string combines the current date and hour with the error code.
                    String dateTimeString = DateStringBuilder.getCurrentDateAndHour() + " " + "IV_17";
                    String errorCode = "IV_17";
                    ErrorLogger.getInstance().reportErrorOnce(repository,
                        Messages.localize("OpenFileHandler.FailedToOpenDicomFiles.Error.Message"),
                        MessageFormat.format("Failed to create DicomDir session for [{0}]", file),
                        e, dateTimeString, NotificationSeverity.MAJOR, NotificationType.INTERNAL, errorCode);
                }
            }
        }.start();
    }

    private File chooseDicomDir()
    {

        final JFileChooser chooser = new EnhancedJFileChooser();
        chooser.setAcceptAllFileFilterUsed(true);
        chooser.setFileFilter(new FileFilter()
        {
            @Override
            public boolean accept(File file)
            {
                // Shows directories for navigation and files named exactly DICOMDIR,
                // case-sensitive; the accept-all filter enabled above stays selectable.
                return file.isDirectory() || file.getName().equals("DICOMDIR");
            }

            @Override
            public String getDescription()
            {
                return Messages.localize("OpenFileHandler.DicomDirFiles.FileBrowser.FileType.Label");
            }
        });
        chooser.setDialogType(JFileChooser.OPEN_DIALOG);
        chooser.setDialogTitle(Messages.localize("OpenFileHandler.OpenFile.FileBrowser.Title"));

        // The context serves as the dialog's parent; any result other than approve, including
        // cancel or an error, yields null.
        if (chooser.showOpenDialog(context) != JFileChooser.APPROVE_OPTION)
        {
            return null;
        }

        return chooser.getSelectedFile();
    }
}
