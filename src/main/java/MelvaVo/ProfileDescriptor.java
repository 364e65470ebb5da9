/*
 * Holds a name, description, StepRenderable and flag, each set once in the constructor, and
 * exposes them as ServerStatusInfo: the name as the title, the description as the error message,
 * the StepRenderable as the server status and the flag as isRunning.
 */
package MelvaVo;

public class ProfileDescriptor implements ServerStatusInfo {
    private final String name;
    private final String description;
    private final StepRenderable type;
    private final boolean defaultFlag;

    public ProfileDescriptor(String name, String description, StepRenderable type, boolean defaultFlag) {
        this.name = name;
        this.description = description;
        this.type = type;
        this.defaultFlag = defaultFlag;
    }

    @Override
    public String getErrorMessage() {
        return this.description;
    }

    @Override
    public StepRenderable getServerStatus() {
        return this.type;
    }

    @Override
    public String getTitle() {
        return this.name;
    }

    @Override
    public boolean isRunning() {
        return this.defaultFlag;
    }
}
