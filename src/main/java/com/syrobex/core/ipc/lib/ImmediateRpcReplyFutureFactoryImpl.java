package com.syrobex.core.ipc.lib;

import com.google.common.base.Preconditions;
import com.google.inject.Inject;
import com.syrobex.common.utilities.lib.CommonStructures.RequestInfo;
import com.syrobex.common.utilities.lib.ServiceAtApplication;
import com.syrobex.core.ipc.lib.RpcReplyFuture.RpcReplyListener;

import io.netty.channel.Channel;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.UUID;
import java.util.concurrent.Executor;

public class ImmediateRpcReplyFutureFactoryImpl implements ImmediateRpcReplyFutureFactory {

	@Inject
	ImmediateRpcReplyFutureFactoryImpl() {
		// constructor is only used to enforce package-private scope
	}

	@Override
	@SuppressWarnings({ "unchecked", "cast", "rawtypes" })
	public <F extends RpcReplyFuture<Void, F>> F returnVoid(Class<? extends F> futureType, RequestInfo requestInfo,
			Channel channel) {
		// Delegates with a null result, so get() on the returned proxy yields null.
		return (F) this.returnValue(futureType, requestInfo, channel, null);
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T, F extends RpcReplyFuture<T, F>> F returnValue(Class<? extends F> futureType, RequestInfo requestInfo,
			Channel channel, T result) {
		// A null exception makes get() return the result; the handler backs every proxy method.
		InvocationHandler handler = new ImmediateFutureInvocationHandler(requestInfo, channel, result, null);
		F future =
				(F) Proxy.newProxyInstance(futureType.getClassLoader(), new Class[] { futureType }, handler);
		return future;
	}

	@Override
	@SuppressWarnings("unchecked")
	public <F extends RpcReplyFuture<?, F>> F throwException(Class<? extends F> futureType, RequestInfo requestInfo,
			Channel channel, Exception exception) {
		// The result is null so the ImmediateRpcFuture check that forbids a result together with
		// an exception passes.
		InvocationHandler handler = new ImmediateFutureInvocationHandler(requestInfo, channel, null, exception);
		F future =
				(F) Proxy.newProxyInstance(futureType.getClassLoader(), new Class[] { futureType }, handler);
		return future;
	}

	@Override
	public NoBusinessErrorReplyFuture<Void> returnVoidNoBusinessError(RequestInfo requestInfo, Channel channel) {
		return returnValueNotBusinessError(requestInfo, channel, null);
	}

	@Override
	public <T> NoBusinessErrorReplyFuture<T> returnValueNotBusinessError(RequestInfo requestInfo, Channel channel, T result) {
		// Uses the raw NoBusinessErrorReplyFuture class, so the element type T is unchecked.
		NoBusinessErrorReplyFuture<T> future = returnValue(NoBusinessErrorReplyFuture.class, requestInfo, channel, result);
		return future;
	}

	/**
	 * Invocation handler that will forward any methods called on it to the embedded {@link RpcReplyFuture}
	 * {@link ImmediateRpcFuture}. It handles {@link java.lang.Object#equals(Object)} and
	 * {@link java.lang.Object#hashCode()} itself, based on the identity of the proxy.
	 * 
	 * 
	 */
	private static final class ImmediateFutureInvocationHandler implements InvocationHandler {

		/**
		 * Shared target for every forwarded call; the proxy itself never holds state.
		 */
		private final ImmediateRpcFuture mFuture;

		/**
		 * Constructor for invocation handler implementing those methods
		 * 
		 * @param requestInfo
		 *            info of the request that the future is tied to
		 * @param channel
		 *            channel the request was sent to
		 * @param result
		 *            result to return when {@link RpcReplyFuture#get()} is called
		 * @param exception
		 *            exception to throw when {@link RpcReplyFuture#get()} is called
		 */
		private ImmediateFutureInvocationHandler(RequestInfo requestInfo, Channel channel, Object result,
				Exception exception) {
			mFuture = new ImmediateRpcFuture(requestInfo, channel, result, exception);
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			// Dispatch is by method name only, so any overload with one of these names is
			// intercepted as well.
			switch (method.getName()) {
			case "addListener":
				// ImmediateRpcFuture.addListener always throws, so this case must stay ahead of
				// the default forwarding.
				return handleAddListener(proxy, args);
			// calling get directly keeps the exception from being wrapped by the reflective call
			case "get":
				return mFuture.get();
			// proxies are compared by identity
			case "equals":
				// Identity comparison: two proxies over equal results are still unequal.
				return proxy == args[0];
			// needed for proper behavior of equals() method
			case "hashCode":
				return System.identityHashCode(proxy);
			// all other methods will be passed on as-is
			default:
				// Exceptions thrown here arrive wrapped in InvocationTargetException, unlike the
				// get case.
				return method.invoke(mFuture, args);
			}
		}

		/**
		 * This currently only takes care of arguments of type {@link RpcReplyFuture.RpcReplyListener} &
		 * {@link java.util.concurrent.Executor}. The listener is run on the given executor with the proxy as its
		 * future.
		 * 
		 * @param args
		 *            arguments for the addListener call
		 * @return null, as addListener() returns void
		 */
		private <T, F extends RpcReplyFuture<T, F>> Object handleAddListener(Object proxy, Object[] args) {
			// sanity check on arguments that need to be cast
			Preconditions.checkNotNull(proxy);
			Preconditions.checkNotNull(args);
			// Expects exactly listener then executor, matching addListener(RpcReplyListener,
			// Executor).
			Preconditions.checkArgument(args.length == 2, "Expected %s arguments to addListener(), but got %s", 2,
					args.length);

			// types are guaranteed to be statically correct as the client must expose those types anyway
			@SuppressWarnings("unchecked")
			F future = (F) proxy;
			@SuppressWarnings("unchecked")
			RpcReplyListener<F> listener = (RpcReplyListener<F>) args[0];
			Executor executor = (Executor) args[1];
			// The listener receives the proxy, not mFuture, so its calls also go through this
			// handler.
			executor.execute(new ImmediateRunnable<T, F>(listener, future));
			// method returns void
			return null;
		}

		/**
		 * This Runnable allows a {@link RpcReplyFuture.RpcReplyListener} to be started asynchronously while being aware
		 * of the {@link RpcReplyFuture} that triggered it.
		 * 
		 * 
		 *
		 */
		private static final class ImmediateRunnable<T, F extends RpcReplyFuture<T, F>> implements Runnable {

			private final RpcReplyListener<F> mListener;
			private final F mFuture;

			/**
			 * Null listener or future fails here, on the calling thread, before anything is
			 * scheduled.
			 */
			private ImmediateRunnable(RpcReplyListener<F> listener, F future) {
				mListener = Preconditions.checkNotNull(listener);
				mFuture = Preconditions.checkNotNull(future);
			}

			@Override
			public void run() {
				mListener.execute(mFuture);
			}
		}
	}

	/**
	 *
	 * Implementation of {@link RpcReplyFuture} that is always immediate and returns known results or throws known
	 * exceptions.
	 * 
	 *
	 */
	private static final class ImmediateRpcFuture implements RpcReplyFuture<Object, ImmediateRpcFuture> {

		private final RequestInfo mRequest;
		private final Channel mChannel;
		private final Object mResult;
		private final Exception mException;

		/**
		 * Constructor
		 * 
		 * @param requestInfo
		 *            info of the request the future is tied to
		 * @param channel
		 *            channel the request was sent to
		 * @param result
		 *            result to return when {@link RpcReplyFuture#get()} is called
		 * @param exception
		 *            exception to throw when {@link RpcReplyFuture#get()} is called
		 */
		private ImmediateRpcFuture(RequestInfo requestInfo, Channel channel, Object result, Exception exception) {
			// At most one of result and exception may be non-null; both null means get() returns
			// null.
			Preconditions.checkArgument(exception == null || result == null,
					"Only a result or an exception can be provided, not both");

			mRequest = Preconditions.checkNotNull(requestInfo);
			mChannel = Preconditions.checkNotNull(channel);
			mResult = result;
			mException = exception;
		}

		@Override
		public UUID getRequest() {
			return mRequest.getCommandUuid();
		}

		@Override
		public UUID getSourceApplication() {
			return mRequest.getSourceApplicationUuid();
		}

		@Override
		public ServiceAtApplication getDestination() {
			// A new ServiceAtApplication is built on every call.
			return new ServiceAtApplication(mRequest.getDestinationService(), mRequest
					.getDestinationApplicationUuid());
		}

		@Override
		public Channel getChannel() {
			return mChannel;
		}

		@Override
		public boolean isDone() {
			return true;
		}

		/**
		 * Get the result or throw the exception of this future. Unlike other implementations, this will not throw an
		 * ExecutionException if an exception is provided.
		 * 
		 * @return the provided result
		 * @throws Exception
		 *             the provided exception, if any
		 */
		@Override
		public Object get() throws Exception {
			if (mException != null) {
				// The stored exception is rethrown as is, without an ExecutionException wrapper.
				throw mException;
			}

			return mResult;
		}

		/**
		 * This call is always intercepted by the dynamic proxy. If invoked directly, an exception will be thrown.
		 * 
		 * @throws IllegalStateException
		 *             always
		 */
		@Override
		public void addListener(RpcReplyListener<ImmediateRpcFuture> listener, Executor listenerExecutor) {
			// Reached only if called on this object directly rather than through the proxy.
			throw new IllegalStateException("Method addListener() should have been intercepted by the dynamic proxy");
		}

	}

}
