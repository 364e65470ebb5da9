package MelvaVo;

import com.syrobex.volumerendering.lib.client.View3DTransferFunction;
import com.syrobex.volumerendering.lib.client.View3DTransferFunctions;

import java.util.Collections;
import java.util.List;

/**
 * Defines how 3D rendering settings are to be applied
 */
public interface View3DSettings
{
    /**
     * Null object for when 3D is disabled: a default transfer function and empty lists, never
     * null.
     */
    public static final View3DSettings NONE = new View3DSettings()
    {
        /**
         * @return false
         */
        public boolean isEnabled()
        {
            return false;
        }

        /**
         * @return View3DTransferFunctions.getDefaultTransferFunction()
         */
        public View3DTransferFunction getTransferFunction()
        {
            return View3DTransferFunctions.getDefaultTransferFunction();
        }

        /**
         * @return Collections.EMPTY_LIST
         */
        public List getAnnotations()
        {
            return Collections.EMPTY_LIST;
        }

        /**
         * @return Collections.EMPTY_LIST
         */
        public List getPresets()
        {
            return Collections.EMPTY_LIST;
        }

    };

    /**
     * @return whether 3D rendering should be enabled
     */
    public boolean isEnabled();

    /**
     * @return the transfer function to be applied in 3D rendering
     */
    public View3DTransferFunction getTransferFunction();

    /**
     * @return the volume annotations that should be present in the scene
     */
    public List getAnnotations();

    /**
     * @return the presets for the 3D slider
     */
    public List getPresets();
}
