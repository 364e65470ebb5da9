/*
 * Text annotation fixed at the zero coordinate whose canEdit always returns false.
 */
package MelvaVo;

import com.syrobex.lib.imaging.transform.Coordinate4D;

public class IdentityTextAnnotation extends TextAnnotation
{

  public IdentityTextAnnotation()
  {
    super(Coordinate4D.ZERO_COORD);
  }

  @Override
  public boolean canEdit() {
    return false;
  }
}
