/*
 * Server URL preferences extended with the last login user, domain and study mode. Each getter
 * reloads from the preference store first, and each setter saves every setting at once, so a value
 * read back reflects the store rather than only this object. Two handler versions are registered
 * before the first load.
 */
package MelvaVo;

import com.syrobex.lib.preferences.PreferenceNodeManager;

public class LoginPreferences extends ServerUrlPreference {
  public static String USER_KEY = "User";
  public static String DOMAIN_KEY = "Domain";
  public static String STUDY_MODE_KEY = "StudyMode";

  /**
   * Every key this preference node uses: the two base-class keys followed by the three login keys.
   * The array is built once, from the key fields' values, when the class loads.
   */
  public static final String[] PREFERENCE_KEYS = {"ServerBaseURL",
                                                  "Version", USER_KEY, DOMAIN_KEY,
                                                  STUDY_MODE_KEY};

  private String user;
  private String domain;
  private String studyMode;

  public LoginPreferences(ProtocolRepository repository, String prefix,
                          String userPreviousSession) {
    super(repository, prefix, userPreviousSession);
    // hasValidUrl casts getCurrentHandler() to VitreaLauncherFactory, so the primary factory
    // must be of that type.
    registerVersion(1, new VitreaLauncherFactory());
    registerVersion(2, new ViewerExtensionFactory());

    // Runs last so the fields hold stored values by the time construction ends.
    refreshFromPreferences();
  }

  @Override
  public void saveSettings() {
    super.saveSettings();
    // The base settings are saved first, and then the three login values go into the same
    // preference node.
    PreferenceNodeManager preferenceNode = getPreferenceNode();
    putIfPresent(preferenceNode, USER_KEY, user);
    putIfPresent(preferenceNode, DOMAIN_KEY, domain);
    putIfPresent(preferenceNode, STUDY_MODE_KEY, studyMode);
  }

  @Override
  public void loadVersion(PreferenceNodeManager preferenceNode) {
    super.loadVersion(preferenceNode);
    // If nothing is stored, user falls back to the session's user and domain and study mode
    // stay null.
    user = preferenceNode.get(USER_KEY, getContext().getUsername());
    domain = preferenceNode.get(DOMAIN_KEY, null);
    studyMode = preferenceNode.get(STUDY_MODE_KEY, null);
  }

  @Override
  public boolean hasValidUrl() {
    if (!super.hasValidUrl()) {
      return false;
    }
    return ((VitreaLauncherFactory) getCurrentHandler()).isSupported(this);
  }

  public String getUser() {
    refreshFromPreferences();
    return user;
  }

  /**
   * Each setter saves the whole node at once, so setting several values writes once per call.
   */
  public void setUser(String user) {
    this.user = user;
    saveSettings();
  }

  public String getDomain() {
    refreshFromPreferences();
    return domain;
  }

  public void setDomain(String domain) {
    this.domain = domain;
    saveSettings();
  }

  public String getStudyMode() {
    refreshFromPreferences();
    return studyMode;
  }

  public void setStudyMode(String studyMode) {
    this.studyMode = studyMode;
    saveSettings();
  }

}
