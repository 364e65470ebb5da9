package MelvaVo;

public class PatientSearchTool extends ToolPlugin {
	@Override
	public boolean isEnabled() {
		// Always reports disabled.
		return false;
	}

	@Override
	public String getDisplayName() {
		return "Patient Search Tool";
	}

	@Override
	public HelpController createCommand(final ProtocolRepository owner) {
		return new HelpController(owner) {
			private SearchCallback callback;			

			@Override
			public void onCommandComplete() {
				// The callback is optional; without one, completion does nothing.
				if (callback != null) {
					callback.onSearchComplete();
				}
			}		
			
			public void setCallback(SearchCallback callback) {
				this.callback = callback;
			}
		};
	}
	

	@Override
	public HelpView createView(HelpSource context) {
		 // The cast expects the handler registered for this feature to be an HelpController.
		 HelpController cmd = (HelpController) context.getContext().getHandlerFor(this);
		 return new PatientSearchTabContributor(context, cmd);
	}

}
