/*
 * Holds one replaceable password; both accessors synchronize on the instance, so each thread reads
 * the latest value set.
 */
package com.syrobex.lib.mmodal;

public class PasswordProvider {

  private String mMModalPassword;

  public synchronized void setMModalPassword(String pMModalPassword) {
    mMModalPassword = pMModalPassword;
  }

  public synchronized String getMModalPassword() {
    return mMModalPassword;
  }

}
