package MelvaVo;

import java.io.File;

/**
 * An export wrote its files: where, what it wrote, and whether they went to a CD/DVD.
 */
public class ExportResultEvent {
    public final File file;
    public final ExportResult result;
    public final boolean burned;

    public ExportResultEvent(File file, ExportResult result, boolean burned) {
        this.file = file;
        this.result = result;
        this.burned = burned;
    }
}
