/*
 * Turns exceptions from server and profile operations into user-facing messages, putting the
 * entity word ("Profile" or "Template") into the profile-specific messages. Both public methods
 * share one if-else chain that is tested in order, so the first matching type wins. Any exception
 * type not in the chain is logged and reported as an unknown error.
 */
package MelvaVo;

import com.syrobex.lib.serialization.exception.AuthorizationException;
import com.syrobex.lib.serialization.exception.CommunicationException;
import com.syrobex.lib.serialization.exception.UnsupportedProtocolException;
import com.syrobex.roamingprofiles.InsufficientPrivilegeException;
import com.syrobex.roamingprofiles.ProfileConflictException;
import com.syrobex.roamingprofiles.ProfileDeletedException;
import com.syrobex.roamingprofiles.ProfileModificationException;
import com.syrobex.roamingprofiles.ProfileNotFoundException;
import com.syrobex.roamingprofiles.TemplateHasAttributeException;

public final class ExceptionFormatter {

  public static String getProfileErrorMessage(Exception exception) {
    return buildErrorMessage(exception, "Profile");
  }

  public static String getTemplateErrorMessage(Exception exception) {
    return buildErrorMessage(exception, "Template");
  }

  /**
   * Order matters if one of these exception types extends another, because the earlier test would
   * catch the subclass. For example, with entityName "Template", a ProfileConflictException yields
   * "Template conflict error, Template name already exists."
   */
  private static String buildErrorMessage(Exception exception, String entityName) {
    StringBuffer errorMessage = new StringBuffer();

    if (exception instanceof CommunicationException) {
      errorMessage.append("Communication error with server.");
    }

    else if (exception instanceof AuthorizationException) {
      errorMessage.append("User authentication error.\nYour session has expired. Please login again.");
    }

    else if (exception instanceof UnsupportedProtocolException) {
      errorMessage.append("Server protocol version mismatch error.");
    }

    else if (exception instanceof ProfileNotFoundException) {
      errorMessage.append(entityName + " not found on server.");
    }

    else if (exception instanceof ProfileConflictException) {
      errorMessage.append(entityName + " conflict error, "
                          + entityName + " name already exists.");
    }

    else if (exception instanceof ProfileDeletedException) {
      errorMessage.append(entityName + " deleted on server.");

    }

    else if (exception instanceof ProfileModificationException) {
      errorMessage.append(entityName + " modification denied.");

    }

    else if (exception instanceof InsufficientPrivilegeException) {
      errorMessage.append("Insufficient user privilege to perform operation.");

    }

    else if (exception instanceof TemplateHasAttributeException) {
      errorMessage.append("Cannot delete template because it still "
                          + "possesses attributes.");
    }

    else {
      // A null message becomes "unexpected exception", which is both logged with the exception and
      // shown to the user, for example "Unknown error: unexpected exception".
      String context = exception.getMessage();
      if (context == null) {
        context = "unexpected exception";
      }
      Log.exception(context, exception);

      errorMessage.append("Unknown error: " + context);
    }

    return errorMessage.toString();
  }

}
