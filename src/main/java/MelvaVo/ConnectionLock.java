/*
 * Lock holder on the connection file's 12-byte header, exclusive by default or shared on request,
 * with waiting done by ConnectionFileManager.
 */
package MelvaVo;

import java.io.FileNotFoundException;
import java.nio.channels.FileLock;

public class ConnectionLock extends FileLockHolder {

    private final boolean shared;

    /**
     * Exclusive mode by default.
     */
    public ConnectionLock() throws FileNotFoundException {
        this(false);
    }

    public ConnectionLock(boolean shared) throws FileNotFoundException {
        super(ConnectionFileManager.CONNECTION_FILE_NAME);
        this.shared = shared;
    }

    // Locks the 12 header bytes at the start of the connection file.
    @Override
    public FileLock tryLock(long timeout) {
        return ConnectionFileManager.lockWithTimeout(file, 0, 12, shared, timeout);
    }
}
