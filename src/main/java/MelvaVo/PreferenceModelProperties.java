/*
 * Map-backed data model that declares seven ModelProperty constants, from STATE_SELECTION to
 * VALIDATION, each with a value type, a key and a label. It also defines two LicenseStateSelection
 * and three InternetConnectionType constants; each is an empty anonymous subclass and therefore a
 * distinct object. getProperties returns one shared unmodifiable list of the seven properties.
 */
package MelvaVo;

import com.syrobex.datamodels.MapDataModel;
import com.syrobex.datamodels.ModelProperty;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class PreferenceModelProperties extends MapDataModel
{
   public static final LicenseStateSelection FIRST_STATE_SELECTION = new LicenseStateSelection() {  };
   public static final LicenseStateSelection SECOND_STATE_SELECTION = new LicenseStateSelection() {  };
   public static final InternetConnectionType FIRST_CONNECTION_TYPE = new InternetConnectionType() {  };
   public static final InternetConnectionType SECOND_CONNECTION_TYPE = new InternetConnectionType() {  };
   public static final InternetConnectionType THIRD_CONNECTION_TYPE = new InternetConnectionType() {  };

   /**
    * Keys and labels that use LicenseKeys.KEY_PREFIX are built by concatenation, and only the
    * label adds a space. A prefix P gives the key PStateSelection and the label P State Selection.
    */
   public static final ModelProperty STATE_SELECTION = new ModelProperty(LicenseStateSelection.class, "" + LicenseKeys.KEY_PREFIX + "StateSelection", "" + LicenseKeys.KEY_PREFIX + " State Selection");

   public static final ModelProperty FILE_PATH = new ModelProperty(String.class, "" + LicenseKeys.KEY_PREFIX + "FilePath", "" + LicenseKeys.KEY_PREFIX + " File Path");
   /**
    * The connection properties use fixed keys with no prefix; the port is held as a String.
    */
   public static final ModelProperty INTERNET_CONNECTION_TYPE = new ModelProperty(InternetConnectionType.class, "InternetConnectionType", "Internet Connection Type");

   public static final ModelProperty INTERNET_CONNECTION_PROXY = new ModelProperty(String.class, "InternetConnectionProxy", "Internet Connection Proxy");
   public static final ModelProperty INTERNET_CONNECTION_PORT = new ModelProperty(String.class, "InternetConnectionPort", "Internet Connection Port");
   public static final ModelProperty WORKSTATION_NAME = new ModelProperty(String.class, "WorkstationName", "Workstation Name");
   public static final ModelProperty VALIDATION = new ModelProperty(LicenseStatus.class, LicenseKeys.KEY_PREFIX + "Validation", LicenseKeys.KEY_PREFIX + " Validation");
   /**
    * getProperties reports the properties in this order; the list cannot be changed, and any
    * attempt throws UnsupportedOperationException.
    */
   public static final List PROPERTIES = Collections.unmodifiableList(Arrays.asList(new Object[] { STATE_SELECTION, FILE_PATH, INTERNET_CONNECTION_TYPE, INTERNET_CONNECTION_PROXY, INTERNET_CONNECTION_PORT, WORKSTATION_NAME, VALIDATION }));

   @Override
   public Collection getProperties()
   {
      return PROPERTIES;
   }
}
