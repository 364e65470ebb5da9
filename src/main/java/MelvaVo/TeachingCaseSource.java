/*
 * Exposes a teaching case and whether one is currently loaded.
 */
package MelvaVo;

import com.syrobex.datamodels.teachingfile.TeachingCase;

public abstract interface TeachingCaseSource {
  public abstract boolean isCaseLoaded();
  
  public abstract TeachingCase getTeachingCase();
}
