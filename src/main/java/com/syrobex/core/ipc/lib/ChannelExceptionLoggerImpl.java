/*
 * Records a channel failure as an error event, tagged with the names of the channel's pipeline
 * handlers and whichever socket addresses the channel reports. The constructor takes one recorder
 * from the injected factory. Each log call reads the pipeline and both addresses, then makes one
 * of four error calls, chosen by which addresses are present.
 */
package com.syrobex.core.ipc.lib;

import com.google.inject.Inject;
import com.syrobex.core.eventrecording.lib.EmitterArgument;
import com.syrobex.common.eventrecording.lib.EventRecorder;
import com.syrobex.common.eventrecording.lib.EventRecorderFactory;
import com.syrobex.core.eventrecording.lib.InfrastructureDomain;

import io.netty.channel.Channel;
import io.netty.channel.ChannelPipeline;

import java.net.SocketAddress;

public class ChannelExceptionLoggerImpl implements ChannelExceptionLogger {
  /**
   * Set once in the constructor and shared by every log call.
   */
  private final EventRecorder mEventRecorder;

  /**
   * A recorder is created for this class, so the recorded events are attributed to it.
   */
  @Inject
  ChannelExceptionLoggerImpl( EventRecorderFactory factory ) {
    mEventRecorder = factory.newEventRecorder( getClass() );
  }

  @Override
  public void log( Channel channel, Throwable throwable ) {
    // Either address may be null, for example on a channel that is not yet bound or connected.
    // Each of the four cases has its own event id and message, so none of them logs a null
    // address.
    ChannelPipeline pipeline = channel.pipeline();
    // Both addresses are read once into locals, so the null tests and the event arguments below
    // see the same values even if the channel's state changes meanwhile.
    SocketAddress local = channel.localAddress();
    SocketAddress remote = channel.remoteAddress();

    // The both-null case must be tested first, because each single-null branch below assumes the
    // other address is present.
    if ( local == null && remote == null ) {
      // Only the handler names are passed, since this message has no address placeholder.
      mEventRecorder.error( "c334d858-7639-4daa-9f96-108bf33f9e76",
                            throwable,
                            "Caught channel exception for pipeline {1}. No address information is available",
                            new EmitterArgument[] { mEventRecorder.newArgument( "handlers", pipeline.names() ) } );
    } else if ( local == null ) {
      // Here only the local address is missing, so the remote address fills the second
      // placeholder.
      mEventRecorder.error( "c78638e4-7bab-4b0e-bea3-edceb34da497",
                            throwable,
                            "Caught channel exception for pipeline {1}. Remote address is {2}",
                            new EmitterArgument[] { mEventRecorder.newArgument( "handlers", pipeline.names() ),
                            mEventRecorder.newArgument( InfrastructureDomain.address, remote ) } );
    } else if ( remote == null ) {
      mEventRecorder.error( "4ee65ed1-10ac-457d-9bda-aecfa7735408",
                            throwable,
                            "Caught channel exception for pipeline {1}. Local address is {2}",
                            new EmitterArgument[] { mEventRecorder.newArgument( "handlers", pipeline.names() ),
                            mEventRecorder.newArgument( InfrastructureDomain.address, local ) } );
    } else {
      // The arguments follow the placeholder order: handlers, then local, then remote, with both
      // addresses under the same domain key.
      mEventRecorder.error( "939e9082-6884-4e68-9cf5-7a2e7c286116",
                            throwable,
                            "Caught channel exception for pipeline {1}. Local address is {2} and remote address is {3}",
                            new EmitterArgument[] { mEventRecorder.newArgument( "handlers", pipeline.names() ),
                            mEventRecorder.newArgument( InfrastructureDomain.address, local ),
                            mEventRecorder.newArgument( InfrastructureDomain.address, remote ) } );
    }
  }
}
