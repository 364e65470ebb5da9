package MelvaVo;

import com.syrobex.lib.rendering.dicompr.DisplayParametersConstraints;

/**
 * What an image view knows of the presentation state applied to it: whether it was a third-party
 * one, and the display constraints its import had to make.
 */
public interface PresentationStateInfo {
    boolean isApplicable();

    DisplayParametersConstraints getConstraints();
}
