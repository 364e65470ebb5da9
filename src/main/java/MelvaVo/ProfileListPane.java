/*
 * Runs profile-list refreshes through LatestTaskRunner: loadProfiles hands runTask the panel id,
 * the caller's task, a task that logs and returns profileSource.listProfiles(), and the callback.
 */
package MelvaVo;

public class ProfileListPane extends LatestTaskRunner {

    private final RoamingProfileService profileSource;

    public ProfileListPane( final RoamingProfileService iProfileService, final TemplateManager iTemplateManager ) {
        super( iTemplateManager );

        profileSource = iProfileService;
    }

    public void loadProfiles( final String panelId, final BackgroundTask task, final TaskCallback callback ) {
        super.runTask( panelId, task, new BackgroundTask()
        {

            @Override
            public Object call() throws Exception {
                Log.trace( "Refreshing profile list" );
                return profileSource.listProfiles();
            }
        }, callback );
    }
}
