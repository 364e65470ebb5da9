package MelvaVo;

import GuiUtilities.Event.EventQueueUtilities;

import com.google.common.collect.Maps;
import com.syrobex.lib.logging.DebugManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.ServiceDiscoveryManager;
import org.jivesoftware.smackx.packet.DiscoverInfo;

/**
 * ServerFeatureSet holds the features that the server reports through service discovery,
 * together with the broadcast metadata when that feature is available.
 */
public class ServerFeatureSet implements FeatureLookup
{
    /**
     * Both maps are synchronized wrappers, filled once by the constructor.
     */
    private final Map featureValues = Collections.synchronizedMap(new HashMap());
    private final Map featureObjects = Collections.synchronizedMap(new HashMap());

    public ServerFeatureSet(Map features, Map broadcastData)
    {
        this.featureValues.putAll(features);
        this.featureObjects.putAll(broadcastData);
    }

    public boolean isFeatureEnabled(RosterFeature feature)
    {
        Boolean result = (Boolean) featureValues.get(feature);
        // A feature with no recorded value reads as disabled.
        return (result == null) ? false : result.booleanValue(); // if we don't record anything, treat as false   
    }

    public Object getFeatureData(RosterFeature feature)
    {
        return featureObjects.get(feature);
    }

	public static FeatureLookup queryServerFeatures(XMPPConnection xmppSocket) throws XMPPException
	{
 		// Must not run on the event dispatch thread, because service discovery and the broadcast
 		// request wait for server replies.
 		EventQueueUtilities.ensureNotEventDispatcherThread();
        Map features = Maps.newHashMap();
        Map broadCastData = Maps.newHashMap();
        // Obtain the ServiceDiscoveryManager associated with my XMPPConnection and discover the server's info
        ServiceDiscoveryManager disco = ServiceDiscoveryManager.getInstanceFor(xmppSocket);
        DiscoverInfo info = disco.discoverInfo(xmppSocket.getServiceName());
        
        // Get the information on all of our features
        for(RosterFeature feature:RosterFeature.values())
        {
	        // Every RosterFeature gets an entry, true or false. hasFeature gives false when the
	        // discovery info is null.
	        features.put(feature, hasFeature(info, feature));
        }

        // If we have the broadcast feature, request the broadcast metadata from the server
        if(hasFeature(info, RosterFeature.SYROBEX_BROADCAST_MESSAGE_FEATURE))
        {
        		// Ask for metadata
        		BroadcastIQ metaData = new BroadcastIQ();
        		
        		// The collector is created before sending and filtered by packet id, so the reply
        		// cannot arrive unseen.
        		PacketCollector collector = xmppSocket.createPacketCollector(new PacketIDFilter(metaData.getPacketID()));
        		xmppSocket.sendPacket(metaData);
        		// nextResult returns null on timeout, and that is treated as a bad result below.
        		Packet result = collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
        		collector.cancel();
        		if(result == null || result.getError() != null || !(result instanceof BroadcastIQ))
        		{
        			// Bad result, don't enable the feature
        	        DebugManager.getDefault().printError("Failing to get broadcast metadata. Disabling feature.");
        	        // Removing the entry makes isFeatureEnabled read false, the same as never
        	        // recording it.
        	        features.remove(RosterFeature.SYROBEX_BROADCAST_MESSAGE_FEATURE);
        		} 
        		else
        		{
        			// Store the broadcast metadata
        			BroadcastIQ metaResult = (BroadcastIQ)result;
	    			// Metadata is stored only on success; otherwise getFeatureData returns null
	    			// for this feature.
	    			broadCastData.put(RosterFeature.SYROBEX_BROADCAST_MESSAGE_FEATURE,  metaResult);
        		}
        } 

        if(hasFeature(info, RosterFeature.SYROBEX_SEARCH_FEATURE))
        {
        }
        
        return new ServerFeatureSet(features, broadCastData);
	}


    /**
     * Returns a boxed Boolean to match the raw map values that isFeatureEnabled casts back.
     */
    private static Boolean hasFeature(DiscoverInfo discoverInfo, RosterFeature feature)
    {
        if (discoverInfo == null)
        {
            return false;
        }		
    	return discoverInfo.containsFeature(feature.getNamespace());
    }
}
