/*
 * Builds UploadTask instances from three sources: in-memory DICOM objects, the same with a study
 * instance UID given to the task, and files on disk. Each anonymous subclass gives the task's
 * image count, a file name per index and a write per index from its captured array, so valid
 * indexes run from 0 to length minus one. getUploadErrorMessage turns a finished, failed task into
 * a message for the user.
 */
package MelvaVo;

import FileUtilities.FileOperations;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UploadTaskFactory {
    /**
     * The array reference is held as passed, so the task reads its contents when the upload runs.
     */
    public static UploadTask createDicomUpload(URL url, String username, String password, final DicomObject[] objects) {
        return new UploadTask(url, username, password, null) {
            private DicomObject[] dicomObjects = objects;
            
            @Override
            public int getImageCount() {
                return dicomObjects.length;
            }

            @Override
            public String getFileName(int n) throws DicomException {
                // The name comes from a value inside each object, so two objects with the same
                // value there get the same file name.
                return dicomObjects[n].getS(63) + ".dcm";
            }

            @Override
            public void writeImage(OutputStream out, int n) throws DicomException, IOException {
                dicomObjects[n].write(out, true);
            }
        };
    }

    /**
     * Same as createDicomUpload, except the study instance UID goes to the task instead of null.
     */
    public static UploadTask createNamedDicomUpload(URL url, String username, String password, String studyInstanceUID, final DicomObject[] objects) {
        return new UploadTask(url, username, password, studyInstanceUID) {
            private DicomObject[] dicomObjects = objects;
            
            @Override
            public int getImageCount() {
                return dicomObjects.length;
            }

            @Override
            public String getFileName(int n) throws DicomException {
                return dicomObjects[n].getS(63) + ".dcm";
            }

            @Override
            public void writeImage(OutputStream out, int n) throws DicomException, IOException {
                dicomObjects[n].write(out, true);
            }
        };
    }

    public static UploadTask createFileUpload(URL url, String username, String password, final File[] files) {
        return new UploadTask(url, username, password, null) {
            private File[] filesToUpload = files;
            
            @Override
            public int getImageCount() {
                return filesToUpload.length;
            }

            @Override
            public String getFileName(int n) throws DicomException,IOException {
                // Names come only from the index; for example, index 2 gives file-2.dcm whatever
                // the file on disk is called.
                return "file-" + n + ".dcm";
            }

            @Override
            public void writeImage(OutputStream out, int n) throws DicomException, IOException {
                // Each call opens a fresh stream. Closing the buffered wrapper in finally also
                // closes the file stream, even if the copy throws. The output stream is left open
                // for the caller.
                InputStream input = new FileInputStream(filesToUpload[n]);
                InputStream bufferedInput = new BufferedInputStream(input);

                try {
                    FileOperations.copy(bufferedInput, out);
                } finally {
                    bufferedInput.close();
                }
            }
        };
    }
    
    /**
     * Helper method to generate friendly error messages
     */
    public static String getUploadErrorMessage(UploadTask task) {
        // Null comes back both for success and for an upload that has not completed, so null alone
        // does not mean the images were all sent.
        String message = null;

        if (task.isSuccessful()) {
            return null;
        }
        
        if (task.getState() != UploadState.COMPLETED) {
            // upload not complete
            return null;
        }

        // A cancelled task is reported before any response code is looked at.
        if (task.isCancelled()) {
            message = "User cancelled";
        } else {
            if (HttpURLConnection.HTTP_CREATED == task.getResponseCode()) {
                // A 201 response that still counts as unsuccessful is reported as partial, for
                // example "Sent only 3 of 10 images".
                message = "Sent only " + task.getSentCount() + " of " + task.getImageCount() + " images";
            } else if (HttpURLConnection.HTTP_NOT_FOUND == task.getResponseCode()) {
                message = "DicomUpload server unavailable";
            } else if (task.getServerMessage().length() > 0) {
                message = "Error from the server: " + task.getServerMessage();
            } else {
                message = "Unable to send images to PACS";
            }
        }

        return message;
    }
    
}
