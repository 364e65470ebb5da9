/*
 * Configures the launch settings with the session's URL, user name and password.
 */
package MelvaVo;

public class ResultPublisher {
	
	public static void publish(final ConnectionInfo session, final LaunchSettings loginConfig) {
		loginConfig.configure(session.getLocation().getUrl(),session.getUsername(),session.getPassword());
	}
}
