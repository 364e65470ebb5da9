package com.syrobex.rwl.integration.multimethodreporting.external;

/**
 * Enumeration of the possible exit status codes of the external application launch.
 */
public enum ExternalAppLaunchExitStatus
{
  /**
   * The numeric codes are matched by lookupByErrorCode, so each one must stay unique.
   */
  NO_ERROR(0),
  APPLICATION_DESTROYED(1),
  LAUNCH_ERROR(2),
  MMODAL_LIB_ERROR(3),
  SPEECHMIKE_ERROR(4),
  OTHER_ERROR(5),
  NO_AUTHOR_FOR_USER_ERROR(6);

  /**
   * Construct a new ExternalAppLaunchExitStatus
   * 
   * @param exitStatus
   *          the exit status
   */
  private ExternalAppLaunchExitStatus(final int exitStatus)
  {
    mExitStatus = exitStatus;
  }

  public int getExitStatus()
  {
    return mExitStatus;
  }

  /** The exit status */
  private final int mExitStatus;

  /**
   * Looks up a status with the given error code.
   * 
   * @param errorCode
   *          the error code
   * 
   * @return the ExternalAppLaunchExitStatus
   */
  public static ExternalAppLaunchExitStatus lookupByErrorCode(final int errorCode)
  {
    for (ExternalAppLaunchExitStatus status : ExternalAppLaunchExitStatus.values())
    {
      // Linear scan over the seven values; for example, code 3 returns MMODAL_LIB_ERROR.
      if (status.mExitStatus == errorCode) return status;
    }
    // Codes outside 0 to 6 are rejected and never mapped to OTHER_ERROR.
    throw new IllegalArgumentException("Unknown error code: " + errorCode);
  }
}
