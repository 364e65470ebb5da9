package MelvaVo;

import GuiUtilities.Dialog.ProgressMeterDialog;

import com.garberex.dicom.DicomException;
import com.syrobex.dicomupload.UrlConstants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends images to the DicomUpload servlet of the image server in one multipart POST, one file part
 * per image. Subclasses give the images: their count, file names and content. The state goes
 * PRE_UPLOAD, CONNECTING, UPLOADING, WAITING_FOR_RESPONSE, COMPLETED. The upload succeeds when
 * every image was sent and the server answered 200; the server's answer text is kept.
 */
public abstract class UploadTask {
    /**
     * Each part opens with "--" plus the boundary, and the body closes with the boundary followed
     * by "--", as multipart/form-data requires.
     */
    private static final String BOUNDARY = "----DicomUploadBoundary";

    private final URL url;
    private final String username;
    private final String password;
    private final String uploadType;
    /**
     * Volatile because cancel and the state getters may run on other threads during upload.
     */
    private volatile UploadState state = UploadState.PRE_UPLOAD;
    private volatile boolean cancelled = false;
    /**
     * Set only while upload runs, so cancel can disconnect a live request.
     */
    private volatile HttpURLConnection connection;
    private ProgressMeterDialog progressMeter;
    /**
     * Counts only images whose part was fully written.
     */
    private int sentCount = 0;
    private int responseCode = -1;
    private String serverMessage = "";
    private String errorMessage = "";

    /**
     * @param password the session id that the server checks with the user name
     * @param uploadType what the images are for (UrlConstants.KEY_IMAGE_SERIES, TEACHING_CASE), or null
     */
    public UploadTask(URL url, String username, String password, String uploadType) {
        this.url = url;
        this.username = username;
        this.password = password;
        this.uploadType = uploadType;
    }

    public abstract int getImageCount();

    public abstract String getFileName(int n) throws DicomException, IOException;

    public abstract void writeImage(OutputStream out, int n) throws DicomException, IOException;

    public void setProgressMeter(ProgressMeterDialog progressMeter) {
        this.progressMeter = progressMeter;
    }

    /**
     * Runs the upload and returns the number of images sent.
     */
    public int upload() throws IOException, DicomException {
        try {
            state = UploadState.CONNECTING;
            // The user name, session id and upload type are passed to buildUrl to form the request
            // URL.
            URL target = UrlConstants.buildUrl(url, username, password, uploadType);
            connection = (HttpURLConnection) target.openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            // Chunked streaming sends each image as it is written. Without it, HttpURLConnection
            // buffers the whole body in memory.
            connection.setChunkedStreamingMode(8192);
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            OutputStream out = connection.getOutputStream();
            state = UploadState.UPLOADING;
            int count = getImageCount();
            // Cancel is checked between images. The part being written runs to its end unless
            // disconnect breaks the stream.
            for (int n = 0; n < count && !cancelled; n++) {
                out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
                        + getFileName(n) + "\"\r\nContent-Type: application/dicom\r\n\r\n").getBytes("US-ASCII"));
                writeImage(out, n);
                out.write("\r\n".getBytes("US-ASCII"));
                sentCount++;
                if (progressMeter != null) {
                    // The fraction of images sent, e.g. 3 of 4 gives 0.75.
                    progressMeter.advanceMeter((double) sentCount / count);
                }
            }
            // The closing delimiter is written even after a cancel, so the body stays well formed.
            out.write(("--" + BOUNDARY + "--\r\n").getBytes("US-ASCII"));
            out.close();
            state = UploadState.WAITING_FOR_RESPONSE;
            responseCode = connection.getResponseCode();
            // getInputStream throws for codes of 400 and up, so those are read from the error
            // stream. That stream may be null.
            InputStream in = responseCode < 400 ? connection.getInputStream() : connection.getErrorStream();
            serverMessage = in == null ? "" : readAll(in).trim();
            // When the request completes, the server's text is also the error message.
            errorMessage = serverMessage;
        } catch (IOException e) {
            // An IOException's message is kept before rethrowing. A DicomException passes through
            // without setting it.
            errorMessage = e.getMessage();
            throw e;
        } finally {
            // Runs on success and on failure alike: the state always ends COMPLETED, and a later
            // cancel finds no connection.
            connection = null;
            state = UploadState.COMPLETED;
        }
        return sentCount;
    }

    /**
     * Runs the upload, keeping a failure as the error message instead of throwing it.
     */
    public void execute() {
        try {
            upload();
        } catch (Exception e) {
            // toString keeps the exception class along with its message.
            errorMessage = e.toString();
        }
    }

    public void cancel() {
        cancelled = true;
        // Read once into a local, since upload may clear the field between the check and the
        // disconnect.
        HttpURLConnection c = connection;
        if (c != null) {
            c.disconnect();
        }
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public UploadState getState() {
        return state;
    }

    public boolean isInState(UploadState aState) {
        return state == aState;
    }

    public boolean isSuccessful() {
        // A cancelled upload never counts as successful, even if every image was sent.
        return state == UploadState.COMPLETED && !cancelled && responseCode == HttpURLConnection.HTTP_OK
                && sentCount == getImageCount();
    }

    public int getResponseCode() {
        return responseCode;
    }

    public int getSentCount() {
        return sentCount;
    }

    /**
     * The images the server took: all that were sent when the upload succeeded, else none.
     */
    public int getSavedCount() {
        return isSuccessful() ? sentCount : 0;
    }

    public String getServerMessage() {
        return serverMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        // Stops at the first read that returns zero or less.
        for (int n; (n = in.read(b)) > 0;) {
            buffer.write(b, 0, n);
        }
        in.close();
        // The answer is decoded as UTF-8.
        return buffer.toString("UTF-8");
    }
}
