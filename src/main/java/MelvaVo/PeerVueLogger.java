/*
 * Sends encrypted XML commands to an external dictation system by dropping files into a watched
 * directory. initialize must run first: it decrypts the configured key, builds the shared
 * encryptor that CommandContent reads, and creates the single file dropper. Later calls to
 * initialize do nothing. logOn, logOff, openOrder and closeOrder each wrap one command and write
 * it, and they log and swallow any failure. openOrder records a static id that isCurrentOrder
 * checks; openOrder uses that check to return early, and closeOrder uses it to clear the id.
 */
package MelvaVo;

import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.lib.dicomtools.Modality;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.tools.lib.file.FileDropper;
import com.syrobex.tools.lib.security.AESDecryption;
import com.syrobex.tools.lib.security.AESEncryption;
import com.syrobex.tools.lib.security.EncryptionException;

import java.io.File;
import java.io.IOException;

public class PeerVueLogger {
    
    // Placeholder for the key that decrypts the configured encryption key.
    public static final byte[] keyMaterial = new byte[32];

    /**
     * Shared by all callers and null until initialize runs, so before then the command methods end
     * in their catch blocks.
     */
    private static FileDropper fileDropper;
    private static AESEncryption encryptor;
    private static UniversalWorkflowItemId currentOrderId = null;

    public static void initialize(File writeDirectory, String peerVueWatchDirectoryName, int logonTimeout,
        String encodedEncryptKey) throws EncryptionException, IOException {

        // This guard makes initialize effective once; a later call with a different key or
        // directory is ignored.
        if (fileDropper == null) {
            AESDecryption decrypter = new AESDecryption(keyMaterial);
            // The configured key arrives as Base64 text encrypted under keyMaterial; decrypting it
            // yields the AES key used for outgoing commands.
            byte[] base64EncryptKey = decrypter.decryptFromBase64(encodedEncryptKey);
            encryptor = new AESEncryption(base64EncryptKey);
            fileDropper = createFileDropper(writeDirectory, peerVueWatchDirectoryName, logonTimeout);
        }

    }
    
    public static void logOn(String userId, String userName) {

        try {                       
            CommandContent commandContent = new CommandContent(new LogOnCommand(userName, userId));
            fileDropper.write(commandContent);  
        } catch (Exception exception) {
            DebugUtilities.printException("Failed to log onto peerVue.", exception);
        }

    }
    
    public static void logOff(String logoffTimeout) {

        try {
            CommandContent commandContent = new CommandContent(new LogoffMessage());
            fileDropper.write(commandContent);
            
            // Blocks the calling thread for up to the dropper's command timeout after the write,
            // unless something notifies on this content object first.
            synchronized (commandContent) {
                commandContent.wait(fileDropper.getCommandTimeoutMs());
            }   
        } catch (Exception exception) {  
            DebugUtilities.printException("Failed to logoff from peerVue", exception);
        }

    }

    public static void openOrder(UniversalWorkflowItemId id, Viewer viewer) {
        
        try {       
            String patientId = id.getPatientId();
            String accessionNumber = id.getAccessionNumber();
            
            // Returns without writing anything when isCurrentOrder matches the recorded id.
            if (isCurrentOrder(patientId, accessionNumber)) {
                return;
            }
            
            SessionStudy currentStudy = viewer.getCurrentStudy();                        
            // With no study in the viewer there is no modality to send, so nothing is written and
            // the recorded id stays as it was.
            if (currentStudy == null) {
                return;
            }
            
            currentOrderId = new UniversalWorkflowItemId(patientId, accessionNumber);
            NameFormatter formatter = currentStudy.getPrimaryModality();
            // X-ray studies are sent under the CR modality string; any other modality is sent by
            // its formatter name.
            String primaryModality = formatter == NameFormatter.XRAY ? Modality.CR.getModalityString() : formatter
                    .getName();      

            ProtocolRepository repository = viewer.getContext();

            CommandContent commandContent = new CommandContent(new DictationDocument(repository.getUsername(),
                    repository.getServerName(), patientId, accessionNumber, primaryModality));
            fileDropper.write(commandContent);

        } catch (Exception exception) {
            DebugUtilities.printException("Failed to openOrder from peerVue", exception);
        }

    }

    public static void closeOrder(UniversalWorkflowItemId itemId, Viewer viewer) {
        
        try {
            String patientId = itemId.getPatientId();
            String accessionNumber = itemId.getAccessionNumber();
            
            if (isCurrentOrder(patientId, accessionNumber)) {
                // The recorded id is cleared before the relevance check, so it is cleared even
                // when no close command is sent.
                currentOrderId = null;
            }
            
            // Items without a usable order (a null, sentinel or special order id) send no close
            // command.
            if (!IdValidator.hasRelevantOrder(itemId)) {
                return;
            }
           
            ProtocolRepository repository = viewer.getContext();
            
            CommandContent commandContent = new CommandContent(new CloseStudyMessage(repository.getServerName(),
                patientId, accessionNumber));
            fileDropper.write(commandContent);

        } catch (Exception exception) {
            DebugUtilities.printException("Failed to logoff from peerVue", exception);
        }

    }
    
    private static FileDropper createFileDropper(File writeDirectory, String peerVueWatchDirectoryName, int logonTimeout)
            throws IOException {
        // Reuses an existing dropper, so the directory name and timeout take effect only when the
        // dropper is first created.
        if (fileDropper != null) {
            return fileDropper;
        }
        fileDropper = new FileDropper(writeDirectory, peerVueWatchDirectoryName, logonTimeout, "PeerVue");
        return fileDropper;
    }
    
    private static boolean isCurrentOrder(String patientId, String accessionNumber) {

        if ((currentOrderId != null) && patientId.equals(currentOrderId.getAccessionNumber())
                && accessionNumber.equals(currentOrderId.getPatientId())) {
            return true;
        }

        return false;

    }
    
    public static AESEncryption getEncryptor() {
        return encryptor;
    }

    /**
     * Returns the same object as getEncryptor, which is null before initialize.
     */
    public static AESEncryption getActiveEncryptor() {
        return encryptor;
    }
}
