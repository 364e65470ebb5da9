/*
 * Child-process side of a line protocol: main reads commands from stdin until end of stream,
 * decodes each into arguments and drives one RadWhereCtrl COM object. Each handled command gets
 * one stdout reply starting with "OK " or "ERROR ". Embedded newlines are written as a literal
 * backslash followed by n, so each reply stays on one line, while debug text goes to stderr.
 * encodeCommand, isSuccess and unescapeNewLines are the half that DefaultRadWhereBridgeClient
 * uses, and a successful logout ends the JVM.
 */
package com.syrobex.rwl.integration.radwhere;

import StringUtilities.StringJoin;
import StringUtilities.StringSplit;

import com.syrobex.lib.logging.Debug;
import com.syrobex.rwl.integration.radwhere.ezjcom.RadWhereCtrl;

import ezjcom.JComException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class RadWhereBridge {
    private static final String SUCCESS_PREFIX = "OK ";
    private static final String ERROR_PREFIX = "ERROR ";

    private static final String LOGIN_COMMAND = "login";
    private static final String LOGOUT_COMMAND = "logout";
    private static final String OPEN_REPORT_COMMAND = "openReport";

    /**
     * Arguments are joined with spaces. Backslashes and spaces inside an argument are escaped,
     * so decoding restores each argument whole. For example, "login", "a b", "p" arrives as three tokens.
     */
    public static String encodeCommand(String... command) {
        String[] escaped = new String[command.length];
        for (int i = 0; i < command.length; i++) {
            escaped[i] = command[i].replaceAll("\\\\", "\\\\\\\\").replaceAll(" ", "\\\\s");
        }
        return StringJoin.arrayJoin(escaped, " ") + "\n";
    }

    public static boolean isSuccess(String result) {
        // A null result, such as the one end of stream gives, counts as failure.
        return result != null && result.startsWith(SUCCESS_PREFIX);
    }

    public static String unescapeNewLines(String message) {
        return message == null ? null : message.replaceAll("\\\\n", "\n");
    }

    public static void main(String[] args) {
        // Any throwable that escapes the loop is reported as one ERROR line, and then main
        // returns. This includes a failed control creation and the IndexOutOfBoundsException from
        // a command with too few arguments.
        try {
            radWhereBridgeLoop();
        } catch (Throwable ex) {
            error(ex);
        }
    }

    private static void radWhereBridgeLoop() throws JComException, IOException {
        // One COM control is created before the loop, and every command reuses it.
        RadWhereCtrl ctrl = new RadWhereCtrl();
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        String command;
        // readLine returns null when the client closes stdin, which ends the loop.
        while ((command = input.readLine()) != null) {
            try {
                List commandArgs = decodeCommand(command);
                String firstArg = (String) commandArgs.get(0);

                if (LOGIN_COMMAND.equals(firstArg)) {
                    login(ctrl, (String) commandArgs.get(1), (String) commandArgs.get(2));
                } else if (LOGOUT_COMMAND.equals(firstArg)) {
                    logout(ctrl);
                } else if (OPEN_REPORT_COMMAND.equals(firstArg)) {
                    openReport(ctrl, (String) commandArgs.get(1));
                } else {
                    error("Unsupported argument: " + firstArg);
                }
            } catch (JComException ex) {
                error(ex);
            }
        }
    }

    private static List decodeCommand(String command) {
        // Splits on single spaces and then unescapes each token. For example, "login a\sb p" gives
        // login, "a b" and p.
        List tokens = StringSplit.split(command, " ");
        List args = new ArrayList();
        for (int i = 0; i < tokens.size(); i++) {
            args.add(unescapeArg((String) tokens.get(i)));
        }
        return args;
    }

    private static String unescapeArg(String arg) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < arg.length(); i++) {
            char c = arg.charAt(i);
            // A backslash followed by s becomes a space, and a backslash followed by any other
            // character becomes that character, so an encoded double backslash gives one
            // backslash. A lone trailing backslash is kept as it is.
            if (c == '\\' && i + 1 < arg.length()) {
                c = arg.charAt(++i);
                sb.append(c == 's' ? ' ' : c);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private static void login(RadWhereCtrl ctrl, String username, String password) throws JComException {
        debug("Starting RadWhereCtrl");
        // Start must succeed before Login. If it returns false, the reply is an error line and
        // Login is not tried.
        if (!ctrl.getIRadWhereCtrl().Start()) {
            error("Could not start RadWhereCtrl: IRadWhereCtrl.Start() has returned false");
            return;
        }

        debug("login");
        ctrl.getIRadWhereCtrl().Login(username, password);
        success("login " + username);
    }

    private static void logout(RadWhereCtrl ctrl) throws JComException {
        debug("logout");
        ctrl.getIRadWhereCtrl().Logout();

        debug("Stopping RadWhereCtrl");
        ctrl.getIRadWhereCtrl().Stop();

        success("logout");

        // Exits only after the OK line has been printed and flushed, so the client has its reply
        // before the process ends.
        quit();
    }

    private static void quit() {
        debug("Exiting");
        System.exit(0);
    }

    private static void openReport(RadWhereCtrl ctrl, String reportMroId) throws JComException {
        debug("openReport");
        // The first argument is always an empty string; only the mroId comes from the command.
        ctrl.getIRadWhereCtrl().OpenReport("", reportMroId);
        success("openReport " + reportMroId);
    }

    private static void success(String command) {
        debug("returning " + SUCCESS_PREFIX + escapeNewLines(command));
        System.out.println(SUCCESS_PREFIX + escapeNewLines(command));
        System.out.flush();
    }

    private static void error(Throwable ex) {
        error(escapeNewLines(Debug.getStackTrace(ex)));
    }

    private static void error(String message) {
        debug("returning " + message);
        System.out.println(ERROR_PREFIX + escapeNewLines(message));
    }

    private static String escapeNewLines(String message) {
        // Turns each newline into a backslash followed by n, which unescapeNewLines reverses, so a
        // multi-line stack trace travels as one line.
        return message.replaceAll("\n", "\\\\n");
    }

    private static void debug(String message) {
        System.err.println(message);
        System.err.flush();
    }
}
