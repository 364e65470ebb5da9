/*
 * Runs submitted Runnables one at a time in submission order on a single named thread that takes
 * them from an unbounded FIFO queue. start must be called once before queued work runs. stop
 * clears the running flag and interrupts the thread so its loop can exit. execute called from the
 * worker itself runs the task inline.
 */
package MelvaVo;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class WorkerThread {
   private final AtomicBoolean running;
   private final BlockingQueue queue;
   private final Thread thread;

   public WorkerThread(String name) {
      this.running = new AtomicBoolean(false);
      this.queue = new LinkedBlockingQueue();
      this.thread = new Thread(new Runnable() {
         @Override
         public void run() {
            WorkerThread.this.processQueue();
         }
      }, name);
   }

   public boolean isCurrentThread() {
      return Thread.currentThread() == this.thread;
   }

   public void start() {
      this.running.compareAndSet(false, true);
      this.thread.start();
   }

   public void stop() {
      this.running.compareAndSet(true, false);
      // The interrupt wakes the thread if it is blocked in take, so it notices that running is
      // false.
      this.thread.interrupt();
   }

   public void execute(Runnable r) {
      if (this.isCurrentThread()) {
         // A task submitted from the worker runs immediately, ahead of anything already queued.
         r.run();
      } else {
         // Tasks queued before start wait until the loop begins; tasks queued after the loop ends
         // are never run.
         this.queue.add(r);
      }

   }

   private void processQueue() {
      while(this.running.get()) {
         try {
            ((Runnable)this.queue.take()).run();
         } catch (InterruptedException e) {
            // An interrupt from stop wakes take, and the loop then rechecks running and exits; if
            // running is still true, it just waits again.
            ;
         } catch (Exception e) {
            // Any other exception is logged, so one failing task does not end the worker loop.
            Log.exception("Unexpected exception in the ConnectionThread.", e);
         }
      }

   }
}
