package MelvaVo;

public class ResultPublisher {
	
	/**
	 * Logs in using the session's location id, username and password.
	 */
	public static void publish(final SessionInfo session, final ViewerContext2 loginConfig) {
		loginConfig.login(session.getLocation().getId(),session.getUsername(),session.getPassword());
	}
}
