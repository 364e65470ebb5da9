package MelvaVo;

/**
 * A runnable that reloads its owner.
 */
public class RefreshRunnable implements Runnable {
   /**
    * Reloads the owner, passing true, each time it runs.
    */
   public final RefreshableView owner;

   /**
    * Constructor for RefreshRunnable
    * 
    * @param owner
    */
   public RefreshRunnable(RefreshableView owner) {
      this.owner = owner;
   }

   /**
    * @see java.lang.Runnable#run()
    */
   @Override
   public void run() {
      RefreshableView.reload(this.owner, true);
   }
}
