package MelvaVo;

import com.syrobex.viewer.mainframe.load.LoadRequestType;

public class LoadRequestConverter {
	public static ViewerProvider createLoader(final ProtocolRepository bus) {
		return new ViewerProvider() {
			@Override
			public Viewer createViewer(LoadRequestType type) {
				// Any type other than primary or secondary, including null, opens in the current
				// frame. The secondary frame is the first other viewer of the session (null when
				// there is none).
				if (type == LoadRequestType.LOAD_IN_PRIMARY) {
					return bus.getWorkflowRecord().getPrimaryFrame();
				} else if (type == LoadRequestType.LOAD_IN_SECONDARY) {
					for (Viewer viewer : bus.getViewers()) {
						if (viewer != bus.getWorkflowRecord().getPrimaryFrame()) {
							return viewer;
						}
					}
					return null;
				} else {
					return bus.getWorkflowRecord().getCurrentFrame();
				}
			}
		};
	}

	public static LoadRequestType requestTypeOf(final LaunchSettings config) {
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
