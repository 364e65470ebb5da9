/*
 * Kinds of measurement, each tied to a string key. Every constant registers its key with
 * EnumInstanceMap as it is built, and getKey maps a key string back to its constant through that
 * map.
 */
package MelvaVo;

import com.syrobex.tools.lib.EnumInstanceMap;

public enum MeasurementType {
  LINEAR_KEY("linear"),
  ELLIPSE_KEY("ellipse"),
  COBB_ANGLE_KEY("cobbAngle"),
  SIMPLE_ANGLE_KEY("simpleAngle"),
  ORTHOGONAL_KEY("orthogonal"),
  POLYGONAL_KEY("polygonal"),
  VOLUME_KEY("volume");

  private final String stringKey;

  private MeasurementType(String stringKey) {
    this.stringKey = stringKey;
    EnumInstanceMap.register(this.stringKey, this);
  }

  public String getStringKey() {
    return stringKey;
  }

  public static MeasurementType getKey(String key) {
    return (MeasurementType) EnumInstanceMap.lookup(MeasurementType.class, key);
  }
}
