package MelvaVo;

import java.io.File;
import java.net.URL;
import java.util.List;

/**
 * Context a viewer exposes to its components. The only mutators here are setLabel and open;
 * everything else is read-only.
 */
public interface ViewerContext2
{
    public static final int SESSION_CODE = 5022;

    public abstract int getTimeout();

    public abstract URL getServerUrl();

    public abstract URL getHelpUrl();

    public abstract String getHost();

    public abstract String getPath();

    public abstract String getLabel();
    
    public abstract void setLabel(String label);

    public abstract String getDescription();

    /**
     * Raw lists with no declared element type, so callers must cast each element.
     */
    public abstract List getServers();

    public abstract List getPorts();

    public abstract boolean isEnabled();

    public abstract String getTitle();

    public abstract boolean isVisible();

    public abstract LoginInfo getLoginInfo();

    public abstract boolean isRemote();

    public abstract boolean isSecure();

    public abstract String getName();

    public abstract int getRetryCount();

    public abstract List getItems();

    public abstract List getEntries();

    public abstract String getCategory();

    public abstract String getKind();

    public abstract boolean isAutoLogin();

    public abstract boolean isReadOnly();

    public abstract boolean isLocal();

    public abstract boolean isOffline();

    public abstract boolean isDirty();

    public abstract boolean isClosing();

    public abstract boolean isLoaded();

    public abstract File getDataFile();

    public abstract boolean isStarted();

    public abstract boolean isPaused();

    public abstract boolean isStopped();

    public abstract boolean isConfirmed();

    public abstract boolean isDefault();

    public abstract String getNote();

    public abstract boolean isHidden();

    public abstract boolean isExpired();

    public abstract boolean isActive();

    public abstract String[] getArguments();

    public abstract void open(URL url, String s, String s1);
    
    public abstract boolean isSaved();
    
    public abstract boolean isChanged();
    
    /**
     * Implementations that resolve a label through UnsavedChangesAction.lookup get Prompt for
     * unknown labels.
     */
    public abstract UnsavedChangesAction getUnsavedAction();
}
