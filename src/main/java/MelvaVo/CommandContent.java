/*
 * Supplies the bytes a file dropper writes for one XML command: the command's XML text, encrypted
 * with the encryptor that PeerVueLogger holds. It throws when no encryptor has been set up yet.
 */
package MelvaVo;

import com.syrobex.tools.lib.file.FileDropper;

public class CommandContent implements FileDropper.ContentProvider {

    private final CommandXml command;

    public CommandContent(CommandXml command) {
        this.command = command;
    }

    public byte[] getContent() throws Exception {
        
        if (PeerVueLogger.getActiveEncryptor() == null) {
            throw new Exception("An AESEncryptor does not exist to encrypt the XML command.  Verify the site configuration.");
        }        
        return PeerVueLogger.getActiveEncryptor().encrypt(command.toXmlString());
    }
    
    
}
