/*
 * Operations to start the bridge process and send it login, logout and report-opening commands;
 * command failures use the bridge exception type.
 */
package com.syrobex.rwl.integration.radwhere;

import java.io.IOException;

public interface RadWhereBridgeClientInterface {
    void launch() throws IOException;
    void login(String username, String password) throws DefaultRadWhereBridgeClientRadWhereBridgeException;
    void logout() throws DefaultRadWhereBridgeClientRadWhereBridgeException;
    void openReport(String reportMroId) throws DefaultRadWhereBridgeClientRadWhereBridgeException;
}
