package MelvaVo;

import com.syrobex.viewer.mainframe.load.LoadRequestType;

import java.util.List;

/**
 * Called with the items of a load request and its LoadRequestType.
 */
public interface LoadRequestListener {
	void onLoadRequest(final List p0, final LoadRequestType p1);
}
