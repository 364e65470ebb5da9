/*
 * Holds one server-side volume, with an optional octree, for a FoviaVolumeLoader whose reference
 * count goes up at construction and down after release. Render engines and render queues are bound
 * to the loader's server context and this volume, and each created engine is tracked until it is
 * removed. mRefCount counts calls still in progress. releaseVolume waits for them on a pooled
 * thread, then releases the engines, the octree and the volume in that order, and then runs the
 * optional callback. mVolumeOffset is computed once and added to server coordinates by
 * convertToDicomCoordinate4D.
 */
package com.syrobex.volumerendering.lib.client.fovia;

import com.fovia.hdrc.hdrcOctreeContext;
import com.fovia.hdrc.hdrcRenderEngineContext;
import com.fovia.hdrc.hdrcRenderQueue;
import com.fovia.hdrc.hdrcServerContext;
import com.fovia.hdrc.hdrcVolumeDataContext;
import com.fovia.hdrcsrv.VECTOR3D;
import com.fovia.hdrcsrv.VOLUME_DATA_PARAMS;
import com.syrobex.lib.imaging.transform.Coordinate4D;
import com.syrobex.lib.imaging.transform.LinearTransform1D;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.volumerendering.lib.client.ConnectionParameters;
import com.syrobex.volumerendering.lib.client.DicomVolumeBounds;
import com.syrobex.volumerendering.lib.client.VolumeDataContext;
import com.syrobex.volumerendering.lib.client.VolumeDescription;
import com.syrobex.volumerendering.lib.client.VolumeRenderParameters;

import java.awt.Dimension;
import java.io.IOException;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class FoviaVolumeDataContext implements VolumeDataContext {
	private final FoviaVolumeLoader mFoviaVolumeLoader;
	private final hdrcVolumeDataContext mVolumeDataContext;
	private final hdrcOctreeContext mOctreeContext;
	private final DicomVolumeBounds mDicomVolumeDescription;
	private final AtomicBoolean mIsReleased = new AtomicBoolean(false);
	/**
	 * Counts createRenderEngine and initRenderQueue calls that are still running, not the owners
	 * of the volume.
	 */
	private final AtomicInteger mRefCount = new AtomicInteger(0);
	private final VECTOR3D mVolumeOffset;
	private final Runnable mAfterReleaseRunnable;
	/**
	 * Used as a set: each engine is both key and value.
	 */
	private volatile Map mRenderEngines = new ConcurrentHashMap();

	public FoviaVolumeDataContext(FoviaVolumeLoader foviaVolumeLoader, hdrcVolumeDataContext volumeDataContext,
			hdrcOctreeContext octreeContext, DicomVolumeBounds dicomVolumeDescription, Runnable afterReleaseRunnable) {
		mFoviaVolumeLoader = foviaVolumeLoader;
		mVolumeDataContext = volumeDataContext;
		mOctreeContext = octreeContext;
		mDicomVolumeDescription = dicomVolumeDescription;
		// mVolumeDataContext and mDicomVolumeDescription must be assigned before
		// computeVolumeOffset, which reads both. A failed read leaves the offset null, and
		// getRenderParameters then returns null.
		mFoviaVolumeLoader.incrementReference();
		mVolumeOffset = computeVolumeOffset();
		mAfterReleaseRunnable = afterReleaseRunnable;
	}

	public VECTOR3D getVolumeOffset() {
		if (mVolumeOffset == null)
			return null;
		else
			return new VECTOR3D(mVolumeOffset);
	}

	public boolean hasOctree() {
		return mOctreeContext != null;
	}

	public final ConnectionParameters getLocation() {
		return mFoviaVolumeLoader.getConnectionParameters();
	}

	public String getConnectionInfo() {
		return mFoviaVolumeLoader.getConnectionInfo();
	}

	public FoviaRenderParams getRenderParameters(VolumeRenderParameters renderParameters, Dimension imageDimension,
			LinearTransform1D pixelValueToNormalisedTransform) {
		if (mVolumeOffset == null)
			return null;
		else
			return new FoviaRenderParams(renderParameters, imageDimension, mVolumeOffset,
					pixelValueToNormalisedTransform);
	}

	public VolumeDescription getVolumeDescription() throws IOException {
		return new FoviaVolumeDescription(mVolumeDataContext.getVolumeDataParams());
	}

	public boolean releaseVolume() {
		// Only the first call wins the flag and returns true; later calls return false. The
		// release itself runs later on a pooled thread, so resources may still be held when this
		// method returns.
		if (!mIsReleased.compareAndSet(false, true))
			return false;
		Runnable decrementerWhenReleased = new Runnable() {
			public void run() {
				// Polls every millisecond until the running calls finish. An interrupt is ignored
				// and the wait goes on.
				while (mRefCount.get() > 0)
					try {
						Thread.sleep(1L);
					} catch (InterruptedException e) {
					}
				boolean connected = mFoviaVolumeLoader.isConnected();
				if (connected) {
					for (FoviaRenderEngine engine : (Collection<FoviaRenderEngine>)mRenderEngines.values()) {
						try {
							engine.releaseSessionResources();
						} catch (IOException e) {
							// A failed engine release marks the connection as lost. The loop still
							// tries the remaining engines, but the octree and volume releases are
							// then skipped.
							connected = false;
						}
					}

				}
				if (connected && mOctreeContext != null)
					try {
						mOctreeContext.releaseSessionResources();
					} catch (IOException e) {
						connected = false;
						DebugManager.getDefault().printException("Cannot release octree resources", e);
					}
				if (connected && mVolumeDataContext != null)
					try {
						DebugManager.getDefault().printTrace(
								(new StringBuilder()).append("FoviaVolumeDataContext ")
								.append(mVolumeDataContext.getId()).append(" released from host: ")
								.append(mFoviaVolumeLoader.getConnectionParameters()).toString());
						mVolumeDataContext.releaseSessionResources();
					} catch (IOException e) {
						DebugManager.getDefault().printException("Cannot release volume resources", e);
					}
				// The loader reference and the callback are handled whether or not the server
				// resources were released.
				mFoviaVolumeLoader.decrementReference();
				if (mAfterReleaseRunnable != null)
					mAfterReleaseRunnable.run();
			}
		};
		CallableUtilities.getUnderlyingThreadCache().submit(decrementerWhenReleased);
		return true;
	}

	public boolean isReleased() {
		return mIsReleased.get();
	}

	public DicomVolumeBounds getDicomVolumeBounds() {
		return mDicomVolumeDescription;
	}

	public FoviaRenderEngine createRenderEngine() {
		FoviaRenderEngine result = new FoviaRenderEngine();
		hdrcRenderEngineContext renderEngineContext = null;
		try {
			// The count goes up before checkState, so a release that begins after this point waits
			// for this call to finish.
			mRefCount.incrementAndGet();
			checkState();
			hdrcServerContext server = getServerContext();
			if (server != null) {
				renderEngineContext = server.createRenderEngine(2048);
				if (renderEngineContext != null) {
					renderEngineContext.setVolumeData(mVolumeDataContext, mOctreeContext);
					renderEngineContext.setFramesPerPhase(0);

					result = new FoviaRenderEngine(renderEngineContext, this);
					mRenderEngines.put(result, result);
				}
			}
		} catch (Throwable t) {
			// Every failure is swallowed, including checkState's IOException for a released
			// volume, and it is logged only while the volume is not released. A context that was
			// already created is released, and the caller gets the empty engine made at the start
			// rather than null.
			if (!isReleased())
				DebugManager.getDefault().printException("Error creating Fovia Render Engine", t);
			try {
				if (renderEngineContext != null)
					renderEngineContext.releaseSessionResources();
			} catch (IOException e) {
			}
		} finally {
			mRefCount.decrementAndGet();
		}
		return result;
	}

	public void initRenderQueue(hdrcRenderQueue renderQueue) throws IOException {
		try {
			mRefCount.incrementAndGet();
			checkState();
			// Unlike createRenderEngine, a released volume or a server error reaches the caller as
			// an IOException.
			renderQueue.init(getServerContext(), mVolumeDataContext, mOctreeContext);
		} finally {
			mRefCount.decrementAndGet();
		}
	}

	/**
	 * Takes the midpoint of the first and last slice positions and moves it half the in-plane
	 * extent along the unit row and column directions. For example, spacing 0.5 with 512 samples
	 * adds 128 along the row direction. Returns null if the server parameters cannot be read.
	 */
	private VECTOR3D computeVolumeOffset() {
		try {
			VECTOR3D firstSlicePosition = vector3D(mDicomVolumeDescription.getFirstSlicePosition());
			VECTOR3D lastSlicePosition = vector3D(mDicomVolumeDescription.getLastSlicePosition());
			VOLUME_DATA_PARAMS myReturn = mVolumeDataContext.getVolumeDataParams();
			VECTOR3D result = firstSlicePosition.add(lastSlicePosition);
			result = result.scale(0.5D);
			VECTOR3D rowVector = myReturn.Orientation.getXVector();
			VECTOR3D columnVector = myReturn.Orientation.getYVector();
			rowVector.normalize();
			columnVector.normalize();
			result = result.add(rowVector.scale((myReturn.Spacing.x * myReturn.Dimension.x) * 0.5D));
			result = result.add(columnVector.scale((myReturn.Spacing.y * myReturn.Dimension.y) * 0.5D));
			return result;
		} catch (IOException e) {
			return null;
		}
	}

	public void removeFoviaRenderEngine(FoviaRenderEngine foviaRenderEngine) {
		// An engine removed here is no longer released by releaseVolume.
		mRenderEngines.remove(foviaRenderEngine);
	}

	private hdrcServerContext getServerContext() {
		return mFoviaVolumeLoader.getServerContext();
	}

	private void checkState() throws IOException {
		if (mIsReleased.get())
			throw new IOException("Volume was already released!");
		else
			return;
	}

	private static VECTOR3D vector3D(Coordinate4D point) {
		return new VECTOR3D(point.getX(), point.getY(), point.getZ());
	}

	public boolean hasServerContext(hdrcServerContext context) {
		// Compares by identity, not by equals.
		return getServerContext() == context;
	}

	public Coordinate4D convertToDicomCoordinate4D(VECTOR3D coord) {
		return FoviaUtils.coordinate4D(coord.add(mVolumeOffset));
	}

	public final boolean isRemote() {
		return mFoviaVolumeLoader.isRemote();
	}

	public final boolean isConnected() {
		return mFoviaVolumeLoader.isConnected();
	}
}
