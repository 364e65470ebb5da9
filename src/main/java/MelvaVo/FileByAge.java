package MelvaVo;

import java.io.File;

// sortable class to use for sorting a list of files by their last modified date
public class FileByAge implements Comparable {
    public File file;
    public long lastModified;

    public FileByAge(File newFile) {
        file = newFile;
        // Captured once, so later changes to the file aren't seen; a missing file reads as 0.
        lastModified = file.lastModified();
    }

    @Override
    public int compareTo(Object o) {
        FileByAge other = (FileByAge)o;
        // Explicit comparisons rather than subtraction, so extreme values can't overflow; the
        // oldest file sorts first.
        if (lastModified < other.lastModified) {
            return -1;
        }
        if (lastModified > other.lastModified) {
            return 1;
        }
        return 0;
    }
}
