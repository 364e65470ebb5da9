/*
 * Part of the image server's stand-in: the chat server's XMPP port, on this machine's loopback
 * address at a free port. Vysper's own TCPEndpoint, with the stand-in's ChatLoginFilter after its
 * codec, and safe for several users at once: Vysper 0.7's codec shares one charset decoder and one
 * encoder among all connections, so here one thread reads them all and each write has its own
 * encoder.
 */
package imageserver;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.StandardCharsets;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.apache.vysper.mina.XmppIoHandlerAdapter;
import org.apache.vysper.mina.codec.StanzaWriterProtocolEncoder;
import org.apache.vysper.mina.codec.XMPPProtocolCodecFactory;
import org.apache.vysper.xmpp.server.Endpoint;
import org.apache.vysper.xmpp.server.ServerRuntimeContext;

final class ChatEndpoint implements Endpoint
{
	private final NioSocketAcceptor acceptor = new NioSocketAcceptor(1);
	private final Users users;
	private final ChatResources resources;

	ChatEndpoint(Users users, ChatResources resources)
	{
		this.users = users;
		this.resources = resources;
	}

	@Override
	public void setServerRuntimeContext(ServerRuntimeContext context)
	{
		XmppIoHandlerAdapter handler = new XmppIoHandlerAdapter();
		handler.setServerRuntimeContext(context);
		acceptor.setHandler(handler);
	}

	@Override
	public void start() throws IOException
	{
		acceptor.getFilterChain().addLast("xmppCodec", new ProtocolCodecFilter(new XMPPProtocolCodecFactory() {
			@Override
			public ProtocolEncoder getEncoder(IoSession session)
			{
				return new StanzaWriterProtocolEncoder() {
					@Override
					public CharsetEncoder getSessionEncoder()
					{
						return StandardCharsets.UTF_8.newEncoder();
					}
				};
			}
		}));
		acceptor.getFilterChain().addLast("login", new ChatLoginFilter(users, resources));
		acceptor.setReuseAddress(true);
		acceptor.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
	}

	int getPort()
	{
		return acceptor.getLocalAddress().getPort();
	}

	@Override
	public void stop()
	{
		acceptor.unbind();
		acceptor.dispose();
	}
}
