package MelvaVo;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * A later start's command line reaches the running viewer through its invocation server
 * (CommandLineForwarder, as MultiInstanceManager sends it): -hide hides the session's frames and
 * -show shows them again; a command line without the viewer's key is refused.
 */
class InvocationServerTest {

    @Test
    void forwardedHideAndShowActOnTheRunningViewer() throws Exception {
        try (StandInSession login = new StandInSession()) {
            final InvocationServer server = new InvocationServer();
            server.bind(true);
            server.start();
            // With the right key, -hide hides the frame and pauses the workflow service.
            forward(server, server.getAuthenticationKey(), "-hide");
            StandInSession.waitFor(() -> !login.frame().isVisible());
            assertTrue(WorkflowService.getInstance().isPaused());

            // A wrong key (key + 1) is refused. Nothing signals a refusal, so the test sleeps and
            // then checks that the state is unchanged.
            forward(server, server.getAuthenticationKey() + 1, "-show");
            Thread.sleep(500);
            assertTrue(WorkflowService.getInstance().isPaused());

            forward(server, server.getAuthenticationKey(), "-show");
            StandInSession.waitFor(() -> login.frame().isVisible());
            assertTrue(!WorkflowService.getInstance().isPaused());
        }
    }

    private static void forward(final InvocationServer server, final int key, final String option) {
        // The key is appended to the option's prefix. A true result means the line was sent, even
        // when it is refused.
        assertTrue(new CommandLineForwarder().sendToExistingViewer(new String[] {option, ArgumentParser.authenticationKeyOption + key},
            server.getPort()));
    }
}
