package MelvaVo;

import com.syrobex.lib.preferences.PreferenceNodeInterface;

/**
 * Adds RIS host name and port preferences to a server connection config. Both are read as strings
 * with an empty-string default, and each setter passes the currently stored value to put as its
 * third argument.
 */
public class RisPreferences extends ServerConnectionConfig {
    
    public RisPreferences( ProtocolRepository eventbus, PreferenceNodeInterface preferencenodeinterface, String url_key, PairNameFormatter connectionlistener, PairNameResolver connectionstatelistener, String productName ) {
            super( eventbus, preferencenodeinterface, url_key, connectionlistener, connectionstatelistener, productName );
        }

    public String getRisHostname() {
        return preferences.get( "RisHostname", "" );
    }

    public void setRisHostname( String s ) {
        preferences.put( "RisHostname", s, getRisHostname() );
    }

    public String getRisPort() {

        return preferences.get( "RisPort", "" );
    }

    public void setRisPort( String s ) {
        preferences.put( "RisPort", s, getRisPort() );
    }
}
