package MelvaVo;

import java.io.File;

/**
 * Where and how images are exported to files: the folder, whether the viewport is captured as
 * shown, and whether images keep their native size or are scaled to about the given number of
 * pixels.
 */
public class FileBackedSpec {

    /**
     * All fields are final and set once, so a spec never changes after construction.
     */
    private final boolean captureViewport;
    private final int numberOfPixels;
    private final boolean useNativeSize;
    private final File directory;

    /**
     * No argument is checked; a null directory or a zero pixel count is stored as given.
     */
    public FileBackedSpec(boolean captureViewport, int numberOfPixels, boolean useNativeSize, File directory) {
        this.captureViewport = captureViewport;
        this.numberOfPixels = numberOfPixels;
        this.useNativeSize = useNativeSize;
        this.directory = directory;
    }

    public boolean isCaptureViewport() {
        return captureViewport;
    }

    public int getNumberOfPixels() {
        return numberOfPixels;
    }

    public boolean isUseNativeSize() {
        return useNativeSize;
    }

    public File getDirectory() {
        return directory;
    }
}
