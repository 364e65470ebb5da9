/*
 * A shared timestamp for nested begin/end spans: the first begin fixes it, inner begins keep it,
 * and outside any span the current time is returned.
 */
package MelvaVo;

public class RefCountedTimestamp {

    private long timestamp;
    private int openCount = 0;

    public synchronized void begin(long timestamp) {
        openCount++;
        if (openCount > 1)
            return;
        this.timestamp = timestamp;
    }

    public synchronized void end() {
        openCount--;
    }

    public synchronized long getTimestamp() {
        return openCount > 0 ? timestamp : System.currentTimeMillis();
    }
}
