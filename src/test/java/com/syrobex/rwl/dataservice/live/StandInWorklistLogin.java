/*
 * Builds test sessions and logs them in to the live worklist data service. session makes a session
 * for a user at a given server URL, with a session id that is fixed by the user name. login reads
 * the user name back from that session and logs in with that name as the user name, the password
 * and both given names. Call session first and pass its result to login.
 */
package com.syrobex.rwl.dataservice.live;

import Notification.Notifier;

import com.syrobex.lib.desktoputilities.session.SessionIdListener;
import com.syrobex.lib.desktoputilities.session.SessionIdTracker;
import com.syrobex.lib.desktoputilities.session.SessionInfoProvider;
import com.syrobex.rwl.dataservice.WorklistDataService;
import com.syrobex.worklist.integration.WorklistDataServiceUser;

import java.net.URL;
import java.util.Collections;
import java.util.Set;

/**
 * The worklist data service of a user of the image server's stand-in (whose password is the user's
 * name), logged in as the worklist feature does, for the tests of the worklist's services.
 */
public final class StandInWorklistLogin {

    private StandInWorklistLogin() {
    }

    /**
     * The session id is "session-of-" plus the user name, for example "session-of-radiologist".
     * The listener methods do nothing, so no listener is ever told of a change.
     */
    public static SessionInfoProvider session(URL url, final String username) {
        return new SessionInfoProvider(url, username, new SessionIdTracker() {
            public String getSessionId() {
                return "session-of-" + username;
            }

            public void addWeakSessionIdListener(SessionIdListener listener) {
            }

            public void removeSessionIdListener(SessionIdListener listener) {
            }
        });
    }

    public static WorklistDataService login(SessionInfoProvider session) throws Exception {
        final String username = session.getUsername();
        // The user has no telephones, no RIS id and no organizations. Those getters return null or
        // an empty set.
        return LiveWorklistDataService.createLiveWorklistDataService(new WorklistDataServiceUser() {
            public String getUsername() {
                return username;
            }

            public String getPassword() {
                return username;
            }

            public String getFirstName() {
                return username;
            }

            public String getLastName() {
                return username;
            }

            public String getTelephone1() {
                return null;
            }

            public String getTelephone2() {
                return null;
            }

            public String getRisId() {
                return null;
            }

            public Set getOrganizations() {
                return Collections.emptySet();
            }
        }, "localhost", session, false, Notifier.createNullNotifier(), false);
    }
}
