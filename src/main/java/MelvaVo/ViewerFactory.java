/*
 * Creates a viewer, its view model, and a layout panel built around that view model.
 */
package MelvaVo;

public interface ViewerFactory {
  HelpView createViewer(VersionedConfiguration config, Viewer viewer);
  MenuToolbarHandler createViewModel(VersionedConfiguration config, Viewer viewer);
  ConfigPanel createLayout(ProtocolRepository repository, MenuToolbarHandler viewModel);
}
