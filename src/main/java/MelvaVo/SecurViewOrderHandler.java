/*
 * Sends SecurView messages as files: login, logout and each selected order are turned into
 * messages by the AuditMessageBuilder and written by one FileDropper that all instances share.
 * Nothing is written while either stored credential is blank, so login must run with non-blank
 * values before selections or logout take effect. Write failures from login and selection go to
 * the ErrorHandler, while logout failures are only logged.
 */
package MelvaVo;

import StringUtilities.StringCheck;

import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.tools.lib.file.FileDropper;
import com.syrobex.worklist.integration.OrderId;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public class SecurViewOrderHandler extends OrderEventListener
{
    private final ErrorHandler callback;
    private String username;
    private String password;
    /**
     * The field is static, so the first instance to write creates the dropper and every instance
     * reuses it.
     */
    private static FileDropper dropper;
    private String studyKey;
    private final AuditMessageBuilder client;

    public SecurViewOrderHandler(AuditMessageBuilder client, ErrorHandler errorlistener)
    {
        this.client = client;

        this.username = "";
        this.password = "";

        this.callback = errorlistener;
    }

    @Override
    public void onSelected(OrderId orderid)
    {
        if (isCredentialsBlank()) {
            return;
        }

        // isCurrent also records the study instance UID used by the message below.
        if (!isCurrent(orderid)) {
            return;
        }

        // The message is built only when the dropper asks for content, and it reads the studyKey
        // field at that moment.
        FileDropper.ContentProvider content = new FileDropper.ContentProvider()
        {
            @Override
            public byte[] getContent() throws Exception
            {
                return SecurViewOrderHandler.getClient(SecurViewOrderHandler.this).buildOpenPatientMessage(orderid.getPatientId(), orderid
                        .getAccessionNumber(), "", SecurViewOrderHandler.getStudyKey(SecurViewOrderHandler.this)).getBytes();
            }
        };
        try
        {
            getDropper(this.username, this.password).write(content);
        } catch (IOException e) {
            this.callback.handleError("SecurView open order failed: " + e.getLocalizedMessage());
        }
    }

    @Override
    public void onDeselected(OrderId orderid)
    {
    }

    public void login(String username, String password) {
        this.username = username;
        this.password = password;

        // The credentials are stored even when blank, which disables later selections and logout
        // until a non-blank login.
        if (isCredentialsBlank()) {
            return;
        }

        FileDropper.ContentProvider c = new FileDropper.ContentProvider()
        {
            @Override
            public byte[] getContent() throws Exception {
                return SecurViewOrderHandler.getClient(SecurViewOrderHandler.this).buildLoginMessage().getBytes();
            }
        };
        try
        {
            getDropper(username, password).write(c);
        } catch (IOException e) {
            this.callback.handleError("SecurView login failed: " + e.getLocalizedMessage());
        }
    }

    private boolean isCredentialsBlank() {
        return (StringCheck.isStringBlank(this.username)) || (StringCheck.isStringBlank(this.password));
    }

    public void logout() {
        if (isCredentialsBlank()) {
            return;
        }

        FileDropper.ContentProvider c = new FileDropper.ContentProvider() {
            @Override
            public byte[] getContent() throws Exception {
                return SecurViewOrderHandler.getClient(SecurViewOrderHandler.this).buildLogoutMessage().getBytes();
            }
        };
        try
        {
            getDropper(this.username, this.password).write(c);
        } catch (IOException e) {
            DebugUtilities.printError("SecurView logout failed: " + e.getLocalizedMessage());
        }
    }

    /**
     * Synchronized so that concurrent first calls create only one dropper. Once the dropper
     * exists, the arguments of later calls are ignored. The first call's two arguments become the
     * target directory and the file name.
     */
    private static synchronized FileDropper getDropper(final String directory, final String fileName)
            throws IOException
    {
        if (dropper != null) {
            return dropper;
        }

        dropper = new FileDropper(new File(directory), fileName, 2000, "SecurView")
        {
            @Override
            public void setupTargetDirectory(File targetDir) throws IOException {
                // A missing target directory is reported as an IOException instead of being
                // created.
                if (!targetDir.exists())
                    throw new IOException("directory " + targetDir.getAbsolutePath() + " is missing.");
            }

            @Override
            public void outputToFile(FileDropper.ContentProvider fileContentProvider, FileOutputStream fos)
                    throws IOException, Exception
            {
                // The stream writes UTF-8 and flushes automatically, while the content bytes are
                // turned into text with the platform default charset.
                PrintStream printStream = new PrintStream(fos, true, "UTF-8");

                String str = new String(fileContentProvider.getContent());
                printStream.print(str);

                DebugUtilities.printTrace("Dropped file for SecurView: " + new File(directory, fileName).getAbsolutePath() + ": \n" + str);
            }
        };
        return dropper;
    }

    private boolean isCurrent(OrderId orderId)
    {
        if (StringCheck.isStringBlank(orderId.getPatientId())) {
            DebugUtilities.printWarning("SecurView cannot handle studies without patient ID.");
            return false;
        }

        // For other order id types, the study key from an earlier selection is kept.
        if ((orderId instanceof SimpleOrderId)) {
            this.studyKey = ((SimpleOrderId)orderId).getStudyInstanceUid();
        }
        return true;
    }
    public static String getStudyKey(SecurViewOrderHandler srckey) {
        return srckey.studyKey;
    }
    public static AuditMessageBuilder getClient(SecurViewOrderHandler srckey) {
        return srckey.client;
    }
}
