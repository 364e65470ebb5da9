package MelvaVo;

import com.syrobex.viewer.mainframe.load.LoadRequestType;

public class LoadRequestConverter {
	public static ViewerProvider createLoader(final ProtocolRepository bus) {
		return new ViewerProvider() {
			@Override
			public ViewerContext createViewer(LoadRequestType type) {
				// Any type other than primary or secondary, including null, opens in the current
				// frame.
				if (type == LoadRequestType.LOAD_IN_PRIMARY) {
					return bus.getWindowManager().getPrimaryFrame();
				} else if (type == LoadRequestType.LOAD_IN_SECONDARY) {
					return bus.getWindowManager().getSecondaryFrame();
				} else {
					return bus.getWindowManager().getCurrentFrame();
				}
			}
		};
	}

	public static LoadRequestType requestTypeOf(final ViewerContext2 config) {
		// Primary wins when both flags are set; with neither set, the current frame is used.
		if (config.isLoadInPrimary()) {
			return LoadRequestType.LOAD_IN_PRIMARY;
		} else if (config.isLoadInSecondary()) {
			return LoadRequestType.LOAD_IN_SECONDARY;
		} else {
			return LoadRequestType.LOAD_IN_CURRENT;
		}
	}
}
