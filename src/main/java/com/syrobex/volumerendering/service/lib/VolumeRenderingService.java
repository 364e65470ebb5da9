/*
 * Connects a native volume renderer to a Netty TCP listener and to a pluggable series data source,
 * all through static state. startServer stores the data source and memory limit, initialises the
 * native side, then binds a listener whose pipelines begin with a connection-type detection
 * handler. loadSeries feeds a series into a native volume through a DefaultVolumeDataConsumer and
 * turns the outcome into a numeric FoviaError code. setVolumeDefinition checks the memory budget
 * before passing volume geometry to native code. stopServer undoes startServer and may only follow
 * a successful start.
 */
package com.syrobex.volumerendering.service.lib;

import com.syrobex.tools.lib.PlatformUtilities;
import com.syrobex.volumerendering.lib.logging.Logger;
import com.syrobex.volumerendering.lib.logging.NetworkMessage;
import com.syrobex.volumerendering.lib.logging.ServiceMessage;
import com.syrobex.volumerendering.lib.logging.VolumeLoadMessage;
import com.syrobex.volumerendering.service.protocol.FoviaProtocolSerializer;
import com.syrobex.volumerendering.service.protocol.FoviaVolumeLoadException;
import com.syrobex.volumerendering.service.protocol.FoviaVolumeLoadException.FoviaError;
import com.syrobex.volumerendering.service.protocol.VolumeLoadingParameters;

import java.net.InetSocketAddress;
import java.util.UUID;
import java.util.concurrent.Executors;

import org.jboss.netty.bootstrap.ServerBootstrap;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.socket.nio.NioServerSocketChannelFactory;

/**
 * Java side of the volume rendering server: native bindings, the network listener
 * and the loading of series into native volumes.
 */
public class VolumeRenderingService {

	/**
	 * Factor applied to both the new volume's size and the memory already allocated, so both sides
	 * of the budget check carry the same overhead.
	 */
	private static final double OCTREE_RATIO = 1.28;
	private static final double BYTES_TO_MB = (1.0d / (1024.0d * 1024));

	/**
	 * Guards against starting twice and against stopping before a start; set in startServer and
	 * cleared only at the end of stopServer.
	 */
	private static boolean mServerStarted = false;
	/**
	 * Budget in megabytes; zero turns the check in checkMaxAllowedMemory off.
	 */
	private static long mMaxAllowedAllocatedMemMB = 0;

	private static VolumeDataSource mDataSource = null;
	private static VolumeRenderingServer mVolumeRenderingServer;
	/**
	 * Passed unchanged to every consumer created by loadSeries.
	 */
	private static float mBaseProgress;
	private static String mLogFilePath = null;

	private static native int initializeHdrc(long maxAllowedAllocatedMemMB);

	private static native int initializeCallbacks();

	private static native void waitForHdrcTerminate();

    private static native int enableFoviaLogger(String fileName);

    private static native void setVolumeParameters(
    		final long volumePointer,
    		final short[] volumeDimensions,
    		final double[] volumeSpacing,
    		final double[] orientationMatrix,
    		final int relevantBits,
    		final int bitsPerPixel,
    		final int pixelNumberShift,
    		final int pixelNumberStored);

	public static void setVolumeDefinition(
			final long volumePointer,
			final short[] volumeDimensions,
			final double[] volumeSpacing,
			final double[] orientationMatrix,
			final int relevantBits,
			final int bitsPerPixel,
			final int pixelNumberShift,
			final int pixelNumberStored) throws FoviaVolumeLoadException {

		// The budget check runs before the native call, so a volume over the limit is rejected by
		// the exception and never reaches setVolumeParameters.
		long currentMemoryBytes = getTotalAllocatedMemory();
		checkMaxAllowedMemory(volumeDimensions, currentMemoryBytes);

		setVolumeParameters(volumePointer, volumeDimensions, volumeSpacing, orientationMatrix, relevantBits, bitsPerPixel,
				pixelNumberShift, pixelNumberStored);
	}

	public static void setMaxAllowedMemory(final long maxAllowedAllocatedMemMB) {
		VolumeRenderingService.mMaxAllowedAllocatedMemMB = maxAllowedAllocatedMemMB;
	}

	public static void checkMaxAllowedMemory(final short[] volumeDimensions, final long totalAllocatedBytes)
			throws FoviaVolumeLoadException {

		if (mMaxAllowedAllocatedMemMB == 0) { // This allows manual bypass of the limit check
			return;
		}

		long newVolumeSize = getVolumeSizeInBytes(volumeDimensions);

		// Example: 512 x 512 x 100 voxels is 52,428,800 bytes, which is 50 MB, and 64 MB after the
		// 1.28 factor; with a 1000 MB limit and 500 MB already allocated, 1000 - 640 = 360 remain,
		// so the load passes.
		double roundedAllocationValue = newVolumeSize * OCTREE_RATIO * BYTES_TO_MB;
		double roundedMemoryLimit = mMaxAllowedAllocatedMemMB - (totalAllocatedBytes * OCTREE_RATIO * BYTES_TO_MB);

		if (roundedAllocationValue > roundedMemoryLimit) {
			String errorMessage = "Cannot load volume. Reason: VRS reached memory limit of: "
					+ mMaxAllowedAllocatedMemMB + " MB.";
			throw new FoviaVolumeLoadException(errorMessage, FoviaError.E_MAXMEMLIMIT);
		}
	}

	private static long getVolumeSizeInBytes(final short[] volumeDimensions) {
		// Two bytes per voxel, matching the 16-bit pixels; the first dimension is cast to long so
		// the product is computed in long arithmetic.
		return (long) volumeDimensions[0] * volumeDimensions[1] * volumeDimensions[2] * 2;
	}

	public static native void setImageData(
			final long volumePointer,
			final short[] signedPixelData,
			final int imageRow,
			final int imageColumn,
			final int sliceNumber);

	public static native void setProgress(final long volumePointer, final float progress);

	public static native long getImageDataPointer(final long volumePointer, final int shortsToAllocate);

	public static native long getTotalAllocatedMemory();

	/** @noinspection UnusedDeclaration*/
	public static void setLogFilePath(final String logFilePath) {
		mLogFilePath = logFilePath;
	}

	public static String getLogFilePath() {
		return mLogFilePath;
	}

	/**
	 * Returns false without touching any state if already started, and true once the listener is
	 * bound.
	 */
	public static boolean startServer(
			final VolumeDataSource dataSource,
			final int port,
			final StreamSessionFactory creator,
			final long maxAllowedAllocatedMemMB,
			final float baseProgress) {
		if (mServerStarted) {
			return false;
		}

		assert Logger.getGlobalLogger() != null : "The Logger class does not have a global logger set!";
		VolumeRenderingService.mBaseProgress = baseProgress;

		setDataSource(dataSource);
		// The flag is set before native initialisation; the return codes of the two native init
		// calls are not checked.
		mServerStarted = true;
		setMaxAllowedMemory(maxAllowedAllocatedMemMB);

		initializeHdrc(maxAllowedAllocatedMemMB);
		initializeCallbacks();

		// Anonymous server whose instance initializer captures the port and session factory and
		// configures the bootstrap as soon as it is constructed.
		mVolumeRenderingServer = new VolumeRenderingServer() {

			private static final int SOCKET_SEND_BUFFER_SIZE = 8192;
			private static final int SOCKET_RECEIVE_BUFFER_SIZE = 512 * 1024;

			private final int mPort;
			private final StreamSessionFactory mObjectFactory;
			private final ServerBootstrap mBootstrap;

			{
				mPort = port;
				mObjectFactory = creator;
				mBootstrap = createServerBootstrap();
				// In Netty 3, options prefixed "child." apply to each accepted connection rather
				// than to the listening socket.
				mBootstrap.setOption("child.tcpNoDelay", true);
				mBootstrap.setOption("child.reuseAddress", true);
				if (PlatformUtilities.isWindows()) {
					// Socket buffer sizes are only set on Windows
					mBootstrap.setOption("child.sendBufferSize", SOCKET_SEND_BUFFER_SIZE);
					mBootstrap.setOption("receiveBufferSize", SOCKET_RECEIVE_BUFFER_SIZE);
				}
			}

			private ServerBootstrap createServerBootstrap() {
				// One cached pool supplies boss threads that accept connections and the other
				// supplies worker threads that do the I/O.
				return new ServerBootstrap(new NioServerSocketChannelFactory(
						Executors.newCachedThreadPool(),
						Executors.newCachedThreadPool()));
			}

			@Override
			public void close() {
				// Open connections are closed before the bootstrap's thread pools are released.
				ServerConnection.closeAll();
				if (mBootstrap != null) {
					mBootstrap.releaseExternalResources();
				}
				Logger.getGlobalLogger().log(
						"3f952c3a-1b77-42c4-85fd-2ebe50037677",
						ServiceMessage.STOPPED_LISTENING_FOR_CONNECTIONS,
						Integer.toString(mPort));
			}

			@Override
			public void startServer() {
				Logger.getGlobalLogger().log(
						"0947cc60-9715-4a29-ab21-74f48c0e4467",
						ServiceMessage.LISTENING_FOR_CONNECTIONS,
						Integer.toString(mPort));

				// The pipeline factory is called once for each accepted connection, so every
				// connection gets its own pipeline and id.
				mBootstrap.setPipelineFactory(getPipelineFactory());
				mBootstrap.bind(new InetSocketAddress(mPort));
			}

			private ChannelPipelineFactory getPipelineFactory() {
				return new ChannelPipelineFactory() {

						public ChannelPipeline getPipeline() throws Exception {
							ChannelPipeline pipeline = Channels.pipeline();
							// Random id that tags this connection's log lines and is handed to the
							// detection handler.
							UUID connectionId = UUID.randomUUID();
							pipeline.addLast(
									"serverSslDetectionHandler",
									new ConnectionTypeDetectionHandler(connectionId, mObjectFactory));
							Logger.getGlobalLogger().log(
									"87aaa6bc-5cfb-44e7-a68e-a6b6de5f2c87",
									NetworkMessage.NEW_TCP_CONNECTION,
									connectionId.toString());
							return pipeline;
						}
					};
			}};

		mVolumeRenderingServer.startServer();

		return true;
	}

	public static void stopServer() {
		if (!mServerStarted) {
			throw new IllegalStateException("The VolumeRenderingService must be started first.");
		}

		// Network shutdown comes first, then the wait for the native side to end; clearing the
		// data source afterwards makes later loadSeries calls return -1.
		mVolumeRenderingServer.close();

		waitForHdrcTerminate();
		setDataSource(null);

		mServerStarted = false;
	}

	/**
	 * Runs the load synchronously and returns -1 when no data source is set, S_OK's value on
	 * success, or a FoviaError value on failure.
	 */
	public static int loadSeries(final long foviaVolumePointer, final String parametersJson) {
		if (mDataSource == null) {
			return -1;
		}

		VolumeLoadingParameters loadParameters = FoviaProtocolSerializer.deserialize(parametersJson);

		UUID connectionId = loadParameters.getConnectionId();

		// Log lines go to the logger registered for the connection id carried in the JSON, not to
		// the global logger.
		Logger logger = ServerConnection.getLogger(connectionId);

		logger.log(
				"e9c7a3af-d973-4c72-9ced-51b0f8204dee",
				VolumeLoadMessage.LOAD_REQUEST,
				connectionId.toString(),
				loadParameters.getSeriesInstanceUid(),
				loadParameters.getSeriesLocation());

		logger.log(
				"c3fe77c3-e441-47f1-acd8-e9ff52314088",
				VolumeLoadMessage.VOLUME_LOAD_PARAMETERS,
				connectionId.toString(),
				loadParameters.getSeriesInstanceUid(),
				loadParameters.getSortingAlgorithm(),
				loadParameters.getFirstSliceSopInstanceUid(),
				loadParameters.getLastSliceSopInstanceUid(),
				Double.toString(loadParameters.getCompressionFraction()));
		try {
			mDataSource.loadSeries(createVolumeDataConsumer(foviaVolumePointer, loadParameters, mBaseProgress));

			logger.log(
					"7c5e9a2e-a796-4abc-82a5-4175d11a2a0f",
					VolumeLoadMessage.SUCESSFUL_LOAD,
					connectionId.toString(),
					loadParameters.getSeriesInstanceUid());
			return FoviaError.S_OK.value();
		} catch (Throwable e) {
			int error;
			Throwable rootCause = e;
			String errorString = e.getMessage();

			// Only a VolumeDataSourceException is unwrapped; if its root cause is a
			// FoviaVolumeLoadException that error's code is returned, otherwise E_FAIL. Any other
			// throwable gives E_FAIL with its own message.
			if (e instanceof VolumeDataSourceException) {
				rootCause = getRootCause(e);
				errorString = rootCause.getMessage();

				if (rootCause instanceof FoviaVolumeLoadException) {
					errorString = ((FoviaVolumeLoadException)rootCause).getFoviaError().toString();
					error = ((FoviaVolumeLoadException)rootCause).getFoviaError().value();
				} else {
					error = FoviaError.E_FAIL.value();
				}
			} else {
				error = FoviaError.E_FAIL.value();
			}

			logger.log(
					"79640116-5eba-4cab-85cd-ac4ba534128e",
					VolumeLoadMessage.LOAD_FAILED,
					rootCause,
					connectionId.toString(),
					loadParameters.getSeriesInstanceUid(),
					errorString);

			return error;
		}
	}

	/**
	 * Returns e itself when it has no cause, otherwise the deepest cause in the chain.
	 */
	private static Throwable getRootCause(final Throwable e) {
		Throwable t = e.getCause();

		if (t == null) {
			return e;
		}

		while (t.getCause() != null) {
			t = t.getCause();
		}

		return t;
	}

	private static void setDataSource(final VolumeDataSource dataSource) {
		mDataSource = dataSource;
	}

	private static VolumeDataConsumer createVolumeDataConsumer(
			final long volumePointer,
			final VolumeLoadingParameters parametersQuery,
			final float baseProgress) {
		return new DefaultVolumeDataConsumer(volumePointer, parametersQuery, baseProgress);
	}

}
