package MelvaVo;

import com.google.common.collect.Maps;

import java.util.Map;

/**
 * The print option flags, one state per image category.
 */
public class OptionFlags {

    /** The options. */
    private final Map<ImageCategory, Boolean> flags = Maps.newHashMap();

    /**
     * Sets the state of a print option. Use of this method for PRINT_COMPOSER
     * has no action.
     *
     * @param ic    A print option.
     * @param state the option state
     */
    public void setFlag(ImageCategory ic, boolean state) {
        // PRINT_COMPOSER is never stored, so isFlag always reports false for it.
        if (ic != ImageCategory.PRINT_COMPOSER)
            flags.put(ic, Boolean.valueOf(state));
    }

    /**
     * Tell the state of the given print option.
     *
     * @param ic print option
     * @return state of the given option
     */
    public boolean isFlag(ImageCategory ic) {
        Boolean flagObj = flags.get(ic);
        // A category that was never set reads as false.
        if (flagObj == null)
            return false;
        else
            return flagObj.booleanValue();
    }
}
