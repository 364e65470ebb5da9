/*
 * Contract for a lock: tryAcquire reports success, release frees it.
 */
package MelvaVo;

public interface LockHandle {
    boolean tryAcquire();

    void release();
}
