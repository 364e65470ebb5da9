/*
 * Value holder with final fields that pairs a file to load with export options and a flag for
 * keeping the current layout.
 */
package MelvaVo;

import java.io.File;

public class FileLoadRequest {
    public final File file;
    public final ExportResult options;
    public final boolean preserveLayout;

    public FileLoadRequest(File file, ExportResult optiona, boolean layout) {
        this.file = file;
        this.options = optiona;
        this.preserveLayout = layout;
    }
}
