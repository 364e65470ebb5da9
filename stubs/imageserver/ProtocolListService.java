/*
 * Part of the image server's stand-in: the protocol negotiation of one service path, the names of
 * the protocols that the path serves and of the serialization it speaks.
 */
package imageserver;

import com.syrobex.lib.hessian.protocol.HessianSerializationProtocol1;
import com.syrobex.lib.serialization.protocol.Protocol;
import com.syrobex.lib.serialization.protocol.negotiation.ProtocolNegotiationProtocol1;
import com.syrobex.lib.serialization.protocol.negotiation.ProtocolProvider;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

final class ProtocolListService implements ProtocolProvider
{
	private final Collection<? extends Protocol> protocols;

	ProtocolListService(Collection<? extends Protocol> protocols)
	{
		this.protocols = protocols;
	}

	@Override
	public Set getProtocols()
	{
		Set<String> names = new HashSet<>();
		names.add(HessianSerializationProtocol1.getInstance().getName());
		for (Protocol protocol : protocols) {
			if (protocol != ProtocolNegotiationProtocol1.getInstance()) {
				names.add(protocol.getName());
			}
		}
		return names;
	}

	@Override
	public boolean containsProtocol(String name)
	{
		return getProtocols().contains(name);
	}

	@Override
	public Protocol getProtocol(String name)
	{
		for (Protocol protocol : protocols) {
			if (protocol.getName().equals(name)) {
				return protocol;
			}
		}
		return null;
	}
}
