package MelvaVo;

import java.io.File;
import java.io.FileFilter;

// File filter that, before each check, pauses as long as the time passed since the previous check
public class ThrottledFileFilter implements FileFilter {
    // time of the previous check
    public long lastAcceptTime;

    // the encapsulated FileFilter
    private FileFilter delegate;

    // constructor for the filter
    public ThrottledFileFilter(FileFilter filter) {
        lastAcceptTime = System.currentTimeMillis();
        delegate = filter;
    }

    @Override
    public boolean accept(File pathname) {
        long sleepTime = (long)(1.0 * (System.currentTimeMillis() - lastAcceptTime));
        try {
            // An interrupt ends the pause early and is swallowed, which leaves the thread's
            // interrupted status cleared.
            Thread.sleep(sleepTime);
        } catch (InterruptedException e) {
        }
        lastAcceptTime = System.currentTimeMillis();
        // A null delegate accepts every file; the timestamp is taken after sleeping and before
        // delegating.
        return delegate == null || delegate.accept(pathname);
    }
}
