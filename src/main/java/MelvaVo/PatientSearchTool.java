/*
 * Tool plugin that reports itself as disabled and is named "Patient Search Tool". Its command is a
 * SearchCallbackRegistry that keeps one registered callback and forwards command completion to it.
 * Its view is a PatientSearchTabContributor built around that registry, which is looked up from
 * the context's handlers.
 */
package MelvaVo;

public class PatientSearchTool extends ToolPlugin {
	@Override
	public boolean isEnabled() {
		return false;
	}

	@Override
	public String getDisplayName() {
		return "Patient Search Tool";
	}

	@Override
	public HelpController createCommand(final ProtocolRepository owner) {
		return new SearchCallbackRegistry(owner) {
			// Only one callback is kept; a later register call replaces the earlier one.
			private SearchCallback callback;			

			public void onCommandComplete() {
				// Completion before any callback is registered is silently dropped.
				if (callback != null) {
					callback.onSearchComplete();
				}
			}		
			
			@Override
			public void register(SearchCallback callback) {
				this.callback = callback;
			}
		};
	}
	

	@Override
	public HelpView createView(HelpSource context) {
		 // The cast expects the handler registered for this feature to be a SearchCallbackRegistry.
		 SearchCallbackRegistry cmd = (SearchCallbackRegistry) context.getContext().getHandlerFor(this);
		 return new PatientSearchTabContributor(context, cmd);
	}

}
