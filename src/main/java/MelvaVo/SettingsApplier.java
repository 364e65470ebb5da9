/*
 * Contract for objects that apply a map of options given to them.
 */
package MelvaVo;

import java.util.Map;

public interface SettingsApplier {
    
    public void applyOptions(Map options);
    
}
