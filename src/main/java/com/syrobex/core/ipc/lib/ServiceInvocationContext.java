package com.syrobex.core.ipc.lib;

import com.google.common.base.Optional;
import com.google.inject.Key;
import com.google.protobuf.ByteString;
import com.google.protobuf.Message;
import com.syrobex.common.utilities.lib.AtlasChannelMessageEvent;
import com.syrobex.common.utilities.lib.CommonStructures.CommandMetadata;
import com.syrobex.common.utilities.lib.CommonStructures.RequestInfo;
import com.syrobex.common.utilities.lib.ProtobufAndMetadata;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;

import java.time.Instant;

/**
 * A set of properties that represents a service invocation, starting with the command that started it.
 */
public interface ServiceInvocationContext
{
   /**
    * Returns the existing latest event when the command is the same instance as that event's
    * command; otherwise creates a new event and makes it the latest.
    */
   ServiceInvocationChannelEvent newEvent(ChannelHandlerContext context, ProtobufAndMetadata command);

   Channel getStartChannel();

   CommandMetadata getStartRequestMetadata();

   <T extends Message> Optional<T> getStartRequestContext();

   /**
    * Absent when the start command is held only as a byte string.
    */
   Optional<Class<? extends Message>> getRequestClass();

   /**
    * True exactly when the start command carries no parsed protobuf, so this and hasRequestMessage
    * report the two forms of the same command.
    */
   boolean hasRequestByteString();

   Optional<ByteString> getRequestByteString();

   boolean hasRequestMessage();

   <T extends Message> Optional<T> getRequestMessage();

   /**
    * Reads the major version field of the start request message; requires the command to be in
    * message form.
    */
   Optional<Integer> getRequestMajorVersion();

   Optional<Integer> getRequestMinorVersion();

   Instant getStartReceptionInstant();

   /**
    * Returns the most recent event created through newEvent, or the start event if none has been
    * created since.
    */
   ServiceInvocationChannelEvent getLastInvocationEvent();

   /**
    *  An attacher ensures a method will return an instance of the class that implements this interface.
    */
   @FunctionalInterface
   interface ResponseContextAttacher<A extends ResponseContextAttacher<A>>
   {
      A attachResponseContext(Message responseContext);
   }

   /**
    * Collects one response, an optional response context and keyed extra data for a single
    * invocation event.
    */
   interface ServiceInvocationResponseBundle extends ResponseContextAttacher<ServiceInvocationResponseBundle>
   {
      /**
       * Returns the event this response bundle was created from.
       */
      ServiceInvocationChannelEvent getInvocationChannelEvent();

      /**
       * Response data must be specified using this method.<br>
       * <br>
       * A response can be attached only once.
       *
       * @param response this response data
       */
      ServiceInvocationResponseBundle attachResponse(ProtobufAndMetadata response);

      /**
       * This method can only be called after this response bundle's response has been set using {@link #attachResponse}.<br>
       * <br>
       * If a response context is present, it is attached to the response metadata automatically.
       */
      ProtobufAndMetadata getResponse();

      <T extends Message> Optional<T> getResponseContext();

      /**
       * Additional data can be attached to this response bundle using this method.<br>
       * <br>
       * Data can be attached at most once for a given key.
       *
       * @param key entity key
       * @param data additional data
       */
      ServiceInvocationResponseBundle attachAdditionalResponseData(Key<?> key, Object data);

      <T> Optional<T> getAdditionalResponseData(Key<T> key);

      /**
       * Similar to {@link #getResponse}, this method requires that a response must be attached to this response bundle.
       */
      Instant getResponseInstant();
   }

   /**
    * An event for one command received during the invocation, whether the start command or a later
    * one with the same command UUID.
    */
   interface ServiceInvocationChannelEvent extends AtlasChannelMessageEvent
   {
      ServiceInvocationContext getServiceInvocationContext();

      //Returns the channel of the current command
      Channel getCurrentChannel();

      RequestInfo getRequestInfo();

      <T extends Message> Optional<T> getRequestContext();

      Instant getReceptionInstant();

      /**
       * Each call returns a new, empty bundle tied to this event.
       */
      ServiceInvocationResponseBundle newResponseBundle();
   }

   /**
    * Creates the context from the command that starts the invocation; that command must have
    * stream control set to start.
    */
   interface ServiceInvocationContextFactory
   {
      ServiceInvocationContext newRequestContext(ChannelHandlerContext context, ProtobufAndMetadata command);
   }
}
