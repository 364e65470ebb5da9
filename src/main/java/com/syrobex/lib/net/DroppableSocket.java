package com.syrobex.lib.net;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketImpl;

/**
 * Wrapper for a Socket, serves to provide access to dropping a socket as well.
 * The existing API does not provide a means of doing this so this wrapper allows
 * that capability for any given socket object.
 */
public class DroppableSocket extends Socket
{

	private final DroppableSocketImpl mSocketImpl;

	/**
	 * Private so instances are only made through createSocket, which pairs the socket with its own
	 * impl.
	 */
	private DroppableSocket(final DroppableSocketImpl socketImpl) throws SocketException
	{
		super(socketImpl);
		mSocketImpl = socketImpl;
	}

	/**
	 * The wrapped socket is expected to be connected already, since connect calls on this wrapper
	 * do nothing.
	 */
	public static DroppableSocket createSocket(final Socket toWrap) throws SocketException {
		return new DroppableSocket(new DroppableSocketImpl(toWrap));
	}

	/**
	 * Causes this object to stop consuming or producing IO.
	 */
	public void dropSocket()
	{
		// One-way: nothing here resets the dropped state.
		mSocketImpl.dropSocket();
	}

	@Override
	public boolean isConnected()
	{
		// Always true, so Socket does not reject stream requests; the impl makes no connection of
		// its own.
		return true;
	}

	/**
	 * The impl's own stream: the wrapper that Socket puts around it has no flush, so the buffered
	 * writes would never be sent.
	 */
	@Override
	public OutputStream getOutputStream() throws IOException
	{
		return mSocketImpl.getOutputStream();
	}

	/**
	 * Delegates IO to the wrapped socket until dropped; afterwards reads report end of stream
	 * and writes are discarded. Connection management calls are ignored.
	 */
	private static class DroppableSocketImpl extends SocketImpl
	{
		private final Socket mWrappedSocket;
		private OutputStream mOutputStream = null;
		private InputStream mInputStream = null;
		/**
		 * Not volatile, so a drop from another thread is not guaranteed to be seen at once by a
		 * thread doing IO.
		 */
		private boolean mSocketDropped = false;

		DroppableSocketImpl(final Socket toWrap)
		{
			mWrappedSocket = toWrap;
		}

		public void dropSocket()
		{
			mSocketDropped = true;
		}

		private void initIOStream() throws IOException
		{
			// Both streams are made together, the first time either is asked for, and reused after
			// that.
			if (mInputStream == null)
			{
				mInputStream = new BufferedInputStream(mWrappedSocket.getInputStream(), 1)
				{
					@Override
					public int read() throws IOException
					{
						if (mSocketDropped)
						{
							// After a drop, reads report end of stream even if bytes are still
							// buffered or arriving.
							return -1;
						}
						return super.read();
					}

					@Override
					public int read(final byte[] buffer, final int offset, final int length) throws IOException
					{
						if (mSocketDropped)
						{
							return -1;
						}
						return super.read(buffer, offset, length);
					}
				};
				mOutputStream = new BufferedOutputStream(mWrappedSocket.getOutputStream())
				{
					@Override
					public void flush() throws IOException
					{
						if (mSocketDropped)
						{
							// After a drop, buffered bytes are not flushed and are lost.
							return;
						}
						super.flush();
					}

					@Override
					public void write(final byte[] buffer, final int offset, final int length) throws IOException
					{
						if (mSocketDropped)
						{
							// After a drop, writes are discarded and flush sends nothing.
							return;
						}
						super.write(buffer, offset, length);
					}

					@Override
					public void write(final int oneByte) throws IOException
					{
						if (mSocketDropped)
						{
							return;
						}
						super.write(oneByte);
					}
				};
			}
		}

		@Override
		public InputStream getInputStream() throws IOException
		{
			initIOStream();
			return mInputStream;
		}

		@Override
		public OutputStream getOutputStream() throws IOException
		{
			initIOStream();
			return mOutputStream;
		}

		@Override
		public int available() throws IOException
		{
			// Checked before initIOStream so a dropped socket never creates streams.
			if (mSocketDropped)
			{
				return 0;
			}
			initIOStream();
			return mInputStream.available();
		}

		@Override
		public void accept(final SocketImpl impl) throws IOException {}

		@Override
		public void bind(final InetAddress address, final int port) throws IOException {}

		/**
		 * Closing this wrapper leaves the wrapped socket open; its owner must close it.
		 */
		@Override
		public void close() throws IOException {}

		@Override
		public void connect(final InetAddress address, final int port) throws IOException {}

		@Override
		public void connect(final SocketAddress address, final int timeout) throws IOException {}

		@Override
		public void connect(final String host, final int port) throws IOException {}

		@Override
		public void create(final boolean stream) throws IOException {}

		@Override
		public FileDescriptor getFileDescriptor()
		{
			// There is no descriptor of its own; the wrapped socket's is not exposed.
			return null;
		}

		@Override
		public InetAddress getInetAddress()
		{
			return mWrappedSocket.getInetAddress();
		}

		@Override
		public int getLocalPort()
		{
			return mWrappedSocket.getLocalPort();
		}

		@Override
		public int getPort()
		{
			return mWrappedSocket.getPort();
		}

		@Override
		public void listen(final int backlog) throws IOException {}

		@Override
		public void sendUrgentData(final int data) throws IOException {}

		@Override
		public void setPerformancePreferences(final int connectionTime, final int latency, final int bandwidth) {}

		@Override
		public void shutdownInput() throws IOException {}

		@Override
		public void shutdownOutput() throws IOException {}

		@Override
		public boolean supportsUrgentData()
		{
			return false;
		}

		@Override
		public Object getOption(final int optionId) throws SocketException
		{
			return null;
		}

		@Override
		public void setOption(final int optionId, final Object value) throws SocketException {}
	}
}
