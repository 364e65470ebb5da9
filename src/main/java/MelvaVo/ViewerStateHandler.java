package MelvaVo;

/**
 * Contract for a viewer state holder: busy flag, reset and close.
 */
public abstract interface ViewerStateHandler
{
  public abstract void setBusy(boolean busy);
  
  public abstract void reset();
  
  public abstract boolean isBusy();
  
  public abstract void close();

  /** While disabled, the state is not made busy (a session is not locked while its frames are being shown). */
  public abstract void setLockEnabled(boolean enabled);
}
