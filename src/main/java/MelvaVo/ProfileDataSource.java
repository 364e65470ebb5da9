/*
 * Supplies lists of profiles and templates and the registry for the profile session.
 */
package MelvaVo;

import java.util.List;

public interface ProfileDataSource {
  List getProfiles();
  List getTemplates();

  DataSourceRegistry getProfileSession();
}
