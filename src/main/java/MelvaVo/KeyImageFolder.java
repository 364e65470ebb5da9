/*
 * A viewer context whose preferences come from the repository's "/KeyImages" preference node
 * manager.
 */
package MelvaVo;

public class KeyImageFolder extends ViewerContext {

    public KeyImageFolder(final ProtocolRepository repository) {
        super(repository, repository.getPreferenceNodeManager("/KeyImages"));
    }
}
