/*
 * Tracks one service invocation, starting from the command that opens it. The constructor records
 * the start command, its decoded request context and a clock reading, then builds a first channel
 * event for that same command. Each later command with the same command UUID gets its own event
 * through newEvent, which installs it as the latest event by compare-and-set, so two threads
 * replacing the same event cannot both win. An event hands out response bundles, where a response,
 * a response context and keyed extra data can each be attached once. Request and response contexts
 * are converted through Protobufs against the injected message registry, and all instants come
 * from the one injected clock.
 */
package com.syrobex.core.ipc.lib;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

import com.google.common.base.Optional;
import com.google.common.collect.MapMaker;
import com.google.inject.Key;
import com.google.inject.assistedinject.Assisted;
import com.google.inject.assistedinject.AssistedInject;
import com.google.protobuf.ByteString;
import com.google.protobuf.Descriptors.FieldDescriptor;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.syrobex.common.utilities.lib.CommonStructures.CommandMetadata;
import com.syrobex.common.utilities.lib.CommonStructures.GenericRequestContext;
import com.syrobex.common.utilities.lib.CommonStructures.GenericResponseContext;
import com.syrobex.common.utilities.lib.CommonStructures.RequestInfo;
import com.syrobex.common.utilities.lib.CommonStructures.StreamControl;
import com.syrobex.common.utilities.lib.MessageRegistry;
import com.syrobex.common.utilities.lib.ProtobufAndMetadata;
import com.syrobex.common.utilities.lib.Protobufs;
import com.syrobex.common.utilities.lib.ThisApplication;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;

import java.time.Clock;
import java.time.Instant;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;

class ServiceInvocationContextImpl implements ServiceInvocationContext
{
   /**
    * Context of the channel the start command arrived on; getStartChannel reads its channel, while
    * later events keep their own contexts.
    */
   private final ChannelHandlerContext mContext;
   private final ProtobufAndMetadata mStartCommand;
   /**
    * Start request context after conversion through the registry, or null when the start request
    * carries none; the constructor rejects a GenericRequestContext here.
    */
   private final Message mStartRequestContext;
   /**
    * Read once from the clock; every event's reception instant must be at or after this value.
    */
   private final Instant mStartInstant;
   /**
    * Latest event of the invocation; it is replaced only by the compare-and-set in newEvent.
    */
   private final AtomicReference<ServiceInvocationChannelEvent> mLatestEvent;
   private final Protobufs mProtobufs;
   private final MessageRegistry mFds;
   private final Clock mClock;

   /**
    * One event per command of the invocation; it ties that command to the channel it arrived on
    * and to its reception instant.
    */
   private static final class ServiceInvocationChannelEventImpl implements ServiceInvocationChannelEvent
   {
      private final ChannelHandlerContext mCreatorContext;
      private final ServiceInvocationContextImpl mInvocationContext;
      private final ProtobufAndMetadata mCurrentCommand;
      private final Message mCurrentRequestContext;
      private final Instant mCurrentInstant;

      private ServiceInvocationChannelEventImpl(ChannelHandlerContext creatorContext, ServiceInvocationContextImpl invocationContext,
         ProtobufAndMetadata currentCommand)
      {
         final RequestInfo startRequest = invocationContext.getStartRequestMetadata().getRequest();
         // Binds the event to this invocation: a command whose command UUID differs from the start
         // request's throws IllegalArgumentException.
         checkArgument(startRequest.getCommandUuid().equals(currentCommand.getMetadata().getRequest().getCommandUuid()), "Command UUID must match");
         mCreatorContext = checkNotNull(creatorContext);
         mInvocationContext = checkNotNull(invocationContext);
         mCurrentCommand = checkNotNull(currentCommand);
         final RequestInfo currentRequestInfo = currentCommand.getMetadata().getRequest();
         // Each event converts its own command's request context, so the contexts of the start
         // command and of later commands can differ.
         mCurrentRequestContext = currentRequestInfo.hasRequestContext() ? invocationContext.toKnownMessage(currentRequestInfo.getRequestContext()) : null;
         checkArgument(mCurrentRequestContext == null || !(mCurrentRequestContext instanceof GenericRequestContext),
            "If the current request context is present it cannot be of type %s", GenericRequestContext.class.getName());
         // The comparison is by reference, so only the start command's own metadata object reuses
         // the start instant; the first event therefore reports exactly getStartReceptionInstant,
         // and any other command reads the clock now.
         mCurrentInstant = (currentCommand.getMetadata() == invocationContext.getStartRequestMetadata()) ?
            invocationContext.getStartReceptionInstant() : invocationContext.instant();
         // A clock reading earlier than the start instant, for example after the clock is set
         // back, makes the event constructor throw.
         checkArgument(!mCurrentInstant.isBefore(invocationContext.getStartReceptionInstant()), "Current request instant cannot be before the start request instant");
      }

      @Override
      public ServiceInvocationContextImpl getServiceInvocationContext()
      {
         return mInvocationContext;
      }

      @Override
      public Channel getCurrentChannel()
      {
         // Channel of this event's command, which may differ from getStartChannel.
         return mCreatorContext.channel();
      }

      @Override
      public RequestInfo getRequestInfo()
      {
         return mCurrentCommand.getMetadata().getRequest();
      }

      @Override
      public <T extends Message> Optional<T> getRequestContext()
      {
         // The cast to T is unchecked, so a T that does not match the stored message fails only
         // where the caller uses the value.
         return mInvocationContext.internalGetRequestContext(mCurrentRequestContext);
      }

      @Override
      public ProtobufAndMetadata getMessageEvent()
      {
         return mCurrentCommand;
      }

      @Override
      public Instant getReceptionInstant()
      {
         return mCurrentInstant;
      }

      @Override
      public ServiceInvocationResponseBundleImpl newResponseBundle()
      {
         // Each call returns a new, empty bundle; bundles from the same event share no response
         // state.
         return new ServiceInvocationResponseBundleImpl(this);
      }
   }

   /**
    * Holds write-once slots in atomic references, so concurrent attach calls cannot both succeed.
    */
   private static final class ServiceInvocationResponseBundleImpl implements ServiceInvocationResponseBundle
   {
      private final ServiceInvocationChannelEventImpl mEvent;
      private final AtomicReference<ProtobufAndMetadata> mResponse;
      private final AtomicReference<GenericResponseContext> mResponseContext;
      private final ConcurrentMap<Key<?>, Object> mAdditionalResponseData;
      private final AtomicReference<Instant> mResponseInstant;

      private ServiceInvocationResponseBundleImpl(ServiceInvocationChannelEventImpl event)
      {
         mEvent = checkNotNull(event);
         mResponse = new AtomicReference<>();
         mResponseContext = new AtomicReference<>();
         // Guava concurrent map; concurrencyLevel 2 is only a sizing hint for expected concurrent
         // writers.
         mAdditionalResponseData = new MapMaker().concurrencyLevel(2).makeMap();
         mResponseInstant = new AtomicReference<>();
      }

      @Override
      public ServiceInvocationChannelEvent getInvocationChannelEvent()
      {
         return mEvent;
      }

      @Override
      public ServiceInvocationResponseBundleImpl attachResponse(ProtobufAndMetadata response)
      {
         checkArgument(response.getMetadata().hasResponse(), "Response info is required");
         // The response's request UUID must equal this event's command UUID, which the event
         // constructor already tied to the start command.
         checkArgument(response.getMetadata().getResponse().getRequestUuid().equals(mEvent.getRequestInfo().getCommandUuid()),
            "The response must be associated to the command that generated this event");
         // An inline response context is refused, because getResponse adds the separately attached
         // context itself.
         checkArgument(!response.getMetadata().getResponse().hasResponseContext(), "Response context must be attached separately");
         // Compare-and-set from null makes the response one-shot: a second attach passes the
         // argument checks but then throws IllegalStateException.
         final boolean responseAttached = mResponse.compareAndSet(null, checkNotNull(response));
         checkState(responseAttached, "Response can be specified only once");
         // The response instant comes from the invocation's clock, the same clock that stamps
         // events, so the two instants can be compared.
         final boolean instantAttached = mResponseInstant.compareAndSet(null, mEvent.getServiceInvocationContext().instant());
         checkState(instantAttached, "Response instant can be specified only once");
         return this;
      }

      @Override
      public ProtobufAndMetadata getResponse()
      {
         // Throws NullPointerException with this message when no response has been attached yet.
         final ProtobufAndMetadata response = checkNotNull(mResponse.get(),
            "Do not use this method until a response has been attached to this bundle");
         final GenericResponseContext responseContext = mResponseContext.get();
         if (responseContext == null)
         {
            return response;
         }
         else
         {
            // Works on a copy of the metadata, so the stored response stays without a context and
            // each call builds a new ProtobufAndMetadata.
            final CommandMetadata.Builder metadata = response.getMetadata().toBuilder();
            checkState(!metadata.getResponse().hasResponseContext(), "Response context must be provided separately");
            metadata.getResponseBuilder().setResponseContext(responseContext);
            // Keeps the response in the form it was attached in, either raw bytes or a parsed
            // message.
            if (response.hasByteString())
            {
               return new ProtobufAndMetadata(metadata.build(), response.getByteString());
            }
            else
            {
               final Message message = response.getProtobuf();
               return new ProtobufAndMetadata(metadata.build(), message);
            }
         }
      }

      @Override
      public ServiceInvocationResponseBundleImpl attachResponseContext(Message responseContext)
      {
         final ServiceInvocationContextImpl invocationContext = mEvent.getServiceInvocationContext();
         // The context is first converted through the registry and checked, then stored in
         // GenericResponseContext form, so getResponseContext returns the converted value and not
         // the message passed in.
         final Message context = invocationContext.toKnownMessage(responseContext);
         checkArgument(!(context instanceof GenericResponseContext),
            "If the response context is present it cannot be of type %s", GenericResponseContext.class.getName());
         // One-shot like the response: a second context attachment throws IllegalStateException.
         final boolean attached = mResponseContext.compareAndSet(null, invocationContext.toGenericResponseContext(context));
         checkState(attached, "Response attachment can be specified only once");
         return this;
      }

      @Override
      public <T extends Message> Optional<T> getResponseContext()
      {
         @SuppressWarnings("unchecked")
         final T attachement = (T) mResponseContext.get();
         return Optional.fromNullable(attachement);
      }

      @Override
      public ServiceInvocationResponseBundleImpl attachAdditionalResponseData(Key<?> key, Object data)
      {
         // putIfAbsent keeps the first value for a key; a later attach with the same key throws
         // and leaves the first value in place.
         final Object attached = mAdditionalResponseData.putIfAbsent(key, data);
         checkState(attached == null, "Data with key %s can be attached at most once", key);
         return this;
      }

      @Override
      public <T> Optional<T> getAdditionalResponseData(Key<T> key)
      {
         @SuppressWarnings("unchecked")
         final T data = (T) mAdditionalResponseData.get(key);
         return Optional.fromNullable(data);
      }

      @Override
      public Instant getResponseInstant()
      {
         return checkNotNull(mResponseInstant.get(), "Do not use this method until a response has been attached to this bundle");
      }
   }

   /**
    * The channel context and start command are passed per creation; the other arguments come from
    * injection.
    */
   @AssistedInject
   ServiceInvocationContextImpl(@Assisted ChannelHandlerContext context, @Assisted ProtobufAndMetadata startCommand, Protobufs protobufs,
      @ThisApplication MessageRegistry fds, Clock clock)
   {
      mProtobufs = checkNotNull(protobufs);
      mFds = checkNotNull(fds);
      mClock = checkNotNull(clock);
      checkArgument(startCommand.getMetadata().hasRequest(), "Service invocation requires a request.");
      // An invocation can only start from a request whose stream control is start.
      checkArgument(startCommand.getMetadata().getRequest().getStreamControl().equals(StreamControl.start),
         "Service invocation must be created when a command is started");
      mContext = checkNotNull(context);
      mStartCommand = checkNotNull(startCommand);
      final RequestInfo startRequestInfo = startCommand.getMetadata().getRequest();
      mStartRequestContext = startRequestInfo.hasRequestContext() ? toKnownMessage(startRequestInfo.getRequestContext()) : null;
      checkArgument(mStartRequestContext == null || !(mStartRequestContext instanceof GenericRequestContext),
         "If the start request context is present it cannot be of type %s", GenericRequestContext.class.getName());
      // Must be set before the first event is built, because the event constructor reads
      // getStartReceptionInstant; mStartCommand, mProtobufs and mFds are likewise set earlier
      // because that constructor reads them through this.
      mStartInstant = clock.instant();
      // The first event wraps the start command itself, so its reception instant equals
      // mStartInstant.
      mLatestEvent = new AtomicReference<ServiceInvocationChannelEvent>(new ServiceInvocationChannelEventImpl(context, this, startCommand));
   }

   @Override
   public ServiceInvocationChannelEvent newEvent(ChannelHandlerContext context, ProtobufAndMetadata command)
   {
      final ServiceInvocationChannelEvent currentEvent = mLatestEvent.get();
      // Identity check: passing the same command object again returns the existing event if the
      // channel also matches, and throws otherwise; an equal but distinct object makes a new
      // event.
      if (currentEvent.getMessageEvent() == command)
      {
         checkState(currentEvent.getCurrentChannel() == context.channel(), "An event already exists for the provided command, but the channel does not match");
         return currentEvent;
      }
      else
      {
         final ServiceInvocationChannelEventImpl latestEvent = new ServiceInvocationChannelEventImpl(context, this, command);
         // Fails if another thread replaced the latest event after it was read; the call throws
         // instead of retrying, and the new event is dropped.
         final boolean updated = mLatestEvent.compareAndSet(currentEvent, latestEvent);
         checkState(updated, "Failed to replace current event: the retrieved value was already replaced");
         return latestEvent;
      }
   }

   @Override
   public Channel getStartChannel()
   {
      return mContext.channel();
   }

   @Override
   public CommandMetadata getStartRequestMetadata()
   {
      return mStartCommand.getMetadata();
   }

   @Override
   public <T extends Message> Optional<T> getStartRequestContext()
   {
      return internalGetRequestContext(mStartRequestContext);
   }

   @Override
   public Optional<Class<? extends Message>> getRequestClass()
   {
      if (mStartCommand.hasProtobuf())
      {
         @SuppressWarnings("unchecked")
         final Class<? extends Message> requestClass = (Class<? extends Message>) mStartCommand.getProtobuf().getClass();
         return Optional.of(requestClass);
      }
      else
      {
         return Optional.absent();
      }
   }

   @Override
   public boolean hasRequestByteString()
   {
      // hasRequestByteString negates hasProtobuf, while hasRequestMessage negates hasByteString.
      return !mStartCommand.hasProtobuf();
   }

   @Override
   public Optional<ByteString> getRequestByteString()
   {
      // Throws IllegalStateException when the start command holds a parsed message.
      checkState(!mStartCommand.hasProtobuf(), "Cannot access command in byte string form");
      return Optional.fromNullable(mStartCommand.getByteString());
   }

   @Override
   public boolean hasRequestMessage()
   {
      return !mStartCommand.hasByteString();
   }

   @Override
   public <T extends Message> Optional<T> getRequestMessage()
   {
      checkState(!mStartCommand.hasByteString(), "Cannot access command in message form");
      @SuppressWarnings("unchecked")
      final T command = (T) mStartCommand.getProtobuf();
      return Optional.fromNullable(command);
   }

   @Override
   public Optional<Integer> getRequestMajorVersion()
   {
      // Protobufs chooses which field of the request holds the major version; the minor version
      // getter works the same way.
      return getVersionField(mProtobufs::getMajorVersionField);
   }

   @Override
   public Optional<Integer> getRequestMinorVersion()
   {
      return getVersionField(mProtobufs::getMinorVersionField);
   }

   private Optional<Integer> getVersionField(Function<Message, FieldDescriptor> fieldProvider)
   {
      // getRequestMessage throws IllegalStateException for a start command in byte-string form, so
      // both version getters throw in that case instead of returning absent.
      final Optional<Message> request = getRequestMessage();
      if (!request.isPresent())
      {
         return Optional.absent();
      }
      final Message message = request.get();
      final FieldDescriptor field = fieldProvider.apply(message);
      // The chosen field's value must be an Integer, as for a 32-bit integer field; any other
      // value type throws ClassCastException here.
      return Optional.of((Integer) message.getField(field));
   }

   @Override
   public ServiceInvocationChannelEvent getLastInvocationEvent()
   {
      return mLatestEvent.get();
   }

   @Override
   public Instant getStartReceptionInstant()
   {
      return mStartInstant;
   }

   @SuppressWarnings("unchecked")
   private <T extends Message> Optional<T> internalGetRequestContext(Message requestContext)
   {
      final T context = (T) (requestContext);
      return Optional.fromNullable(context);
   }

   private GenericResponseContext toGenericResponseContext(Message context)
   {
      try
      {
         // A parse failure is rethrown as IllegalArgumentException that includes the context's
         // text.
         return (GenericResponseContext) mProtobufs.toKnownMessage(context, GenericResponseContext.getDefaultInstance());
      }
      catch (InvalidProtocolBufferException e)
      {
         throw new IllegalArgumentException("Unable to parse the following context as a generic response context:\n" + context, e);
      }
   }

   private Message toKnownMessage(Message context)
   {
      try
      {
         // Converts the context using the message types in mFds; a parse failure becomes
         // IllegalArgumentException.
         return mProtobufs.toLoadableMessage(context, mFds);
      }
      catch (InvalidProtocolBufferException e)
      {
         throw new IllegalArgumentException("Unable to parse the following context as a loadable message:\n" + context, e);
      }
   }

   private Instant instant()
   {
      // Shared by events and response bundles, so all instants of one invocation come from this
      // clock.
      return mClock.instant();
   }
}
