/*
 * Converts between a service method's argument array and the protobuf command message that carries
 * it, pairing argument i with the i-th field of the MethodInfo field mapping. toMessage turns Java
 * values such as Instant, Date, UUID and protobuf enums into their message forms and stamps the
 * protocol version. toArguments checks the major version, then reverses each conversion using the
 * method's parameter classes. The mapping and version fields are fixed at construction and only
 * read afterwards.
 */
package com.syrobex.core.ipc.lib;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.inject.assistedinject.Assisted;
import com.google.inject.assistedinject.AssistedInject;
import com.google.protobuf.Descriptors;
import com.google.protobuf.Message;
import com.google.protobuf.ProtocolMessageEnum;
import com.syrobex.common.utilities.lib.CommonStructures;
import com.syrobex.common.utilities.lib.Protobufs;

import java.lang.reflect.Method;
import java.time.Instant;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class ArgumentBasedMapper implements ServiceApiRegistry.RpcCommandMapper {
  /**
   * Enum.valueOf is looked up once by reflection so that valueOf can build a constant for a
   * Class<?> known only at run time; if the lookup fails, the class fails to initialise.
   */
  private static final Method VALUE_OF_METHOD;

  static {
    try {
      VALUE_OF_METHOD = Enum.class.getMethod( "valueOf", Class.class, String.class );
    } catch ( Exception e ) {
      throw new IllegalStateException( "Unable to retrieve method Enum"
          + ".valueOf( Class, String ) throug reflection. This hack is necessary because javac,"
          + " contrary to eclipse, is unable to properly infer the types", e );
    }
  }

  private final ServiceApiRegistry.MethodInfo mMethodInfo;
  /**
   * These are the command type's fields for the protocol major and minor version, located by
   * Protobufs from the default instance.
   */
  private final Descriptors.FieldDescriptor mMajorVersion;
  private final Descriptors.FieldDescriptor mMinorVersion;

  @AssistedInject
  ArgumentBasedMapper( @Assisted ServiceApiRegistry.MethodInfo info, Protobufs helper ) {
    mMethodInfo = Preconditions.checkNotNull( info );

    mMajorVersion = helper.getMajorVersionField( info.getDefaultCommandInstance() );
    mMinorVersion = helper.getMinorVersionField( info.getDefaultCommandInstance() );
  }

  @Override
  public ServiceApiRegistry.MethodInfo getMethodInfo() {
    return mMethodInfo;
  }

  @Override
  public Message toMessage( Object[] args ) {
    // The argument at index i goes to fields[i], so the mapping needs at least args.length
    // entries. A null argument or an absent Optional leaves its field unset: for example, args
    // {"a", Optional.absent()} sets only fields[0] to "a".
    Message.Builder builder = mMethodInfo.getDefaultCommandInstance().newBuilderForType();
    Descriptors.FieldDescriptor[] fields = mMethodInfo.getFieldMapping();

    if ( args != null ) {
      for ( int i = 0; i < args.length; i++ ) {
        Descriptors.FieldDescriptor field = fields[ i ];

        Optional<?> transformedValue = transformValue( field, args[ i ] );
        if ( transformedValue.isPresent() ) {
          builder.setField( field, transformedValue.get() );
        }
      }
    }

    // The versions are written last, so they override any argument that maps to the same fields.
    CommonStructures.ProtocolInformation version = mMethodInfo.getProtocolInformation();
    builder.setField( mMajorVersion, version.getProtocolMajorVersion() );
    builder.setField( mMinorVersion, version.getProtocolMinorVersion() );
    return builder.build();
  }

  @Override
  public Object[] toArguments( Message command ) {
    // Only the major version must match. A command with major version 3 sent to a major version 2
    // implementation fails with IllegalArgumentException, while the minor versions may differ.
    int commandMajorVersion = (Integer)command.getField( mMajorVersion );
    int implementationMajorVersion = mMethodInfo.getProtocolInformation().getProtocolMajorVersion();

    Preconditions.checkArgument( implementationMajorVersion == commandMajorVersion,
                   "Implementation major version is " + implementationMajorVersion + " but command major version is "
                       + commandMajorVersion );

    Descriptors.FieldDescriptor[] fields = mMethodInfo.getFieldMapping();
    Class<?>[] parameterTypes = mMethodInfo.getMethod().getParameterTypes();
    Object[] methodArgs = new Object[ parameterTypes.length ];

    for ( int i = 0; i < methodArgs.length; i++ )
      methodArgs[ i ] = getMethodArg( command, fields[ i ], parameterTypes[ i ] );
    return methodArgs;
  }

  private Optional<?> transformValue( Descriptors.FieldDescriptor field, Object value ) {
    if ( value == null )
      return Optional.absent();

    if ( !field.isRepeated() )
      return transformSingleOptionalValue( value );

    // A repeated field expects an Iterable argument, and each element is converted; an empty
    // collection still yields a present, empty list.
    Iterable<?> collection = (Iterable<?>)value;
    List<Object> values = Lists.newArrayList();
    for ( Object item : collection )
      values.add( transformSingleValue( item ) );
    return Optional.of( values );
  }

  private Optional<?> transformSingleOptionalValue( Object value ) {
    if ( !( value instanceof Optional ) )
      return Optional.of( transformSingleValue( value ) );
    Optional<?> optionalValue = (Optional<?>)value;
    if ( optionalValue.isPresent() )
      return Optional.of( transformSingleValue( optionalValue.get() ) );
    // An absent Optional is returned unchanged, so the caller skips the field.
    return optionalValue;
  }

  private Object transformSingleValue( Object value ) {
    if ( value instanceof Instant )
      return CommonStructures.Timestamp.fromInstant( (Instant)value );
    if ( value instanceof Date )
      return CommonStructures.Timestamp.fromDate( (Date)value );
    if ( value instanceof UUID )
      return CommonStructures.Uuid.fromUuid( (UUID)value );
    // setField takes an enum's value descriptor rather than the Java constant. A null that reaches
    // this method, such as a null element of a collection, fails in checkNotNull.
    if ( value instanceof ProtocolMessageEnum )
      return ( (ProtocolMessageEnum)value ).getValueDescriptor();
    return Preconditions.checkNotNull( value );
  }

  private Object transformArgument( Message msg, Descriptors.FieldDescriptor field, Class<?> argType ) {
    Object value = msg.getField( field );
    if ( !field.isRepeated() )
      return transformSingleOptionalArgument( value, argType );
    Iterable<?> collection = (Iterable<?>)value;
    List<Object> values = Lists.newArrayList();
    for ( Object v : collection )
      values.add( transformSingleArgument( v, argType ) );
    return values;
  }

  private Object transformSingleOptionalArgument( Object value, Class<?> argType ) {
    // An Optional parameter receives the converted value wrapped in an Optional; this path runs
    // only when the field is set, because getMethodArg checks that first.
    if ( Optional.class.isAssignableFrom( argType ) )
      return Optional.of( transformSingleArgument( value, argType ) );
    return transformSingleArgument( value, argType );
  }

  private Object transformSingleArgument( Object value, Class<?> argType ) {
    if ( value instanceof CommonStructures.Timestamp ) {
      Instant instant = ( (CommonStructures.Timestamp)value ).toInstant();
      // Only a parameter declared exactly as Date gets a Date, built from the epoch milliseconds;
      // any other type gets the Instant.
      if ( argType.equals( Date.class ) ) {
        return new Date( instant.toEpochMilli() );
      }
      return instant;
    } else if ( value instanceof CommonStructures.Uuid ) {
      return ( (CommonStructures.Uuid)value ).toUuid();
    } else if ( value instanceof Descriptors.EnumValueDescriptor ) {
      return valueOf( argType, (Descriptors.EnumValueDescriptor)value );
    }
    return value;
  }

  private Object getMethodArg( Message msg, Descriptors.FieldDescriptor field, Class<?> argType ) {

    // Repeated fields are always converted, which gives an empty list when nothing was sent. An
    // unset singular field falls through to the defaults below: absent for an Optional, the field
    // default for a primitive so that reflective invocation can unbox it, and otherwise null.
    if ( field.isRepeated() || msg.hasField( field ) ) {
      return transformArgument( msg, field, argType );
    }
    if ( Optional.class.isAssignableFrom( argType ) )
      return Optional.absent();
    if ( argType.isPrimitive() )
      return field.getDefaultValue();
    return null;
  }

  @SuppressWarnings( "unchecked" )
  private Object valueOf( Class<?> c, Descriptors.EnumValueDescriptor value ) {
    try {
      // This is a static invocation with a null receiver. A name that is not a constant of c, or a
      // c that is not an enum, ends in an IllegalStateException that wraps the cause.
      return VALUE_OF_METHOD.invoke( null, c, value.getName() );
    } catch ( Exception e ) {
      throw new IllegalStateException( "Unable to invoke Enum"
          + ".valueOf( Class, String ) throug reflection for class '" + c.getName() + "' and enum name '"
          + value.getName()
          + "'. This hack is necessary because javac, contrary to eclipse, is unable to properly infer the types",
                                       e );
    }
  }

}
