/*
 * Keeps two separate sets of display parameters: a working current set and a saved set to fall
 * back to. setParameters overwrites both, restore copies saved back onto current, and
 * applyColourmapFromSaved copies only the mapping function and real window level from saved into
 * current.
 */
package MelvaVo;

import com.syrobex.lib.imaging.WindowLevel;
import com.syrobex.lib.rendering.ColourmapParameters;
import com.syrobex.lib.rendering.DisplayParameters;
import com.syrobex.lib.rendering.PixelDisplayValueMappingFunction;

public class DisplayParametersState {

	private final DisplayParameters current;
	private final DisplayParameters saved;
	
	public DisplayParametersState(DisplayParameters initialParameters) {
		this.current = new DisplayParameters(initialParameters);
		this.saved = new DisplayParameters(initialParameters);
	}

	/**
	 * Builds new DisplayParameters instances from both sets of the given state rather than reusing
	 * that state's fields.
	 */
	public DisplayParametersState(DisplayParametersState initialState) {
		this.current = new DisplayParameters(initialState.current);
		this.saved = new DisplayParameters(initialState.saved);
	}

	/**
	 * Returns the live current instance, so edits made through it are undone by a later restore.
	 */
	public DisplayParameters getCurrent() {
		return this.current;
	}
	
	public void setParameters(DisplayParameters parameters) {
		this.saved.copyState(parameters);
		this.current.copyState(parameters);
	}
	
	public void restore() {
		this.current.copyState(saved);
	}

	public void applyColourmapFromSaved() {
		ColourmapParameters colourmapParametersIn = saved.getColourmapParameters();
		ColourmapParameters colourmapParametersOut = current.getColourmapParameters();
		
		PixelDisplayValueMappingFunction mapping = colourmapParametersIn.getPixelDisplayValueMappingFunction();
        WindowLevel wl = colourmapParametersIn.getRealWindowLevel();

        colourmapParametersOut.setPixelDisplayValueMappingFunction(mapping);
        colourmapParametersOut.setRealWindowLevel(wl);
	}
}
