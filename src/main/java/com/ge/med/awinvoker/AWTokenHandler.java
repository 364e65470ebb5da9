/*
 * JAX-WS SOAP handler that puts the stored token into a TOKEN header element of each outbound
 * message's envelope, while inbound messages and faults pass through unchanged. The token comes
 * from the constructor or from setToken and must be set before the handler runs. The untyped
 * MessageContext overloads cast to SOAPMessageContext and delegate to the typed methods.
 */
package com.ge.med.awinvoker;

import java.util.Set;

import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeaderElement;
import javax.xml.soap.SOAPMessage;
import javax.xml.ws.handler.MessageContext;
import javax.xml.ws.handler.soap.SOAPHandler;
import javax.xml.ws.handler.soap.SOAPMessageContext;

public class AWTokenHandler implements SOAPHandler 
{
	/**
	 * Stays null until set, and while it is null handleMessage stops every outbound message.
	 */
	private String token = null; 
	
	public AWTokenHandler()
	{ }

	public AWTokenHandler(String token)
	{
		setToken(token);
	}
	
	// Method to set token for the SOAP message
	public void setToken(String token)
	{
		this.token = token;
    }
    
	public boolean handleMessage(SOAPMessageContext context) 
    {
    	try
    	{
	        SOAPMessage msg = context.getMessage(); 
	        Boolean outboundProperty = (Boolean)context.get(MessageContext.MESSAGE_OUTBOUND_PROPERTY);
	
	        // Only outbound messages get the header; inbound ones fall through to return true.
	        if(outboundProperty.booleanValue()) 
	        {
	            // Returning false halts the handler chain for this message.
	            if(token == null)
	            	return false;
	            else
	            {
	                SOAPEnvelope envelope = msg.getSOAPPart().getEnvelope();
	                // The header element goes into the envelope's header (added only where there is
	                // none yet), in the namespace URI "ns" with no prefix.
	                SOAPHeaderElement headerElement = (envelope.getHeader() != null ? envelope.getHeader() : envelope.addHeader()).addHeaderElement(envelope.createName("TOKEN", "", "ns"));
	                headerElement.setValue(token);
	                // Writes the edited envelope back into the message so the added header is
	                // sent.
	                msg.saveChanges();
	            }
	        }
    	}
    	catch(SOAPException e)
    	{
    		// A failure reading or editing the envelope also halts processing of the message.
    		return false;
    	}
        
        return true;
    }
    
	public boolean handleFault(SOAPMessageContext context) 
    {
        return true;
    }
    
    @Override
	public void close(MessageContext context) 
    { }

    @Override
	public Set getHeaders() 
    {
        return null;
    }

    @Override
	public boolean handleFault(MessageContext context) 
    {
        return handleFault((SOAPMessageContext) context);
    }

    @Override
	public boolean handleMessage(MessageContext context) 
    {
        return handleMessage((SOAPMessageContext) context);
    }
}
