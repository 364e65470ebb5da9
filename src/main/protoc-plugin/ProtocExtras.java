/*
 * Runs as a protoc plugin. It reads a CodeGeneratorRequest from standard input and writes a
 * CodeGeneratorResponse of insertion-point snippets to standard output. main makes two passes over
 * every file in the request. The first pass fills the name, message and loadable-children maps
 * from all files, including dependencies. The second pass generates code only for the files protoc
 * asked for. It must run second, because a field, a base_... message or a generic parent can be
 * declared in a different file. Snippets are plain Java text spliced into the classes generated by
 * --java_out, so they call getters, setters and has/clear methods by the names protoc produces.
 */
import com.google.protobuf.ByteString;
import com.google.protobuf.DescriptorProtos.DescriptorProto;
import com.google.protobuf.DescriptorProtos.EnumDescriptorProto;
import com.google.protobuf.DescriptorProtos.FieldDescriptorProto;
import com.google.protobuf.DescriptorProtos.FileDescriptorProto;
import com.google.protobuf.UnknownFieldSet;
import com.google.protobuf.compiler.PluginProtos.CodeGeneratorRequest;
import com.google.protobuf.compiler.PluginProtos.CodeGeneratorResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A protoc plugin run in the same protoc call as --java_out (as --extras_out into the same folder).
 * It adds to the generated *Structures classes the members that the core code calls beside the
 * standard ones:
 * <ul>
 * <li>newBuilder(major, minor) for messages with major_version and minor_version;</li>
 * <li>getOptionalX() and setOptionalX(Optional), with Guava's Optional, for every singular field;</li>
 * <li>getXUuid() and setX(UUID) (addX(UUID) when repeated, with getXUuidList()) for fields of type
 * Uuid, setX(Instant) and getXInstant() for fields of type Timestamp;</li>
 * <li>grabXUuid() for the Uuid fields of a message's base_... field;</li>
 * <li>Uuid.fromUuid/toUuid, Timestamp.fromInstant/fromDate/toInstant;</li>
 * <li>for a message with the option loadable_message_uuid (see core_options.proto): the interface
 * CommonStructures.LoadableMessage, grabLoadableMessageUuid(), build(Consumer) which sets its type,
 * and toGenericParent() which reads it as its generic_parent; the generic parent gets resolve(),
 * which reads it back as the loadable message its type names.</li>
 * </ul>
 */
public class ProtocExtras {

   /**
    * Fully qualified proto names start with a dot, the same form protoc uses in
    * FieldDescriptorProto.getTypeName().
    */
   private static final String UUID_TYPE = ".syrobex.common.Uuid";
   private static final String TIMESTAMP_TYPE = ".syrobex.common.Timestamp";
   private static final String LOADABLE = "com.syrobex.common.utilities.lib.CommonStructures.LoadableMessage";
   private static final String UUID_CLASS = "com.syrobex.common.utilities.lib.CommonStructures.Uuid";
   /**
    * Custom message option field numbers. option() reads them as unknown fields of MessageOptions.
    */
   private static final int LOADABLE_MESSAGE_UUID_OPTION = 51001;
   private static final int GENERIC_PARENT_OPTION = 51002;

   /**
    * Maps a dotted proto name such as ".pkg.Msg.Inner" to the Java name "javapkg.Outer.Msg.Inner".
    * It also holds enums, so boxedType can resolve any message or enum field type.
    */
   private final Map<String, String> mJavaNames = new HashMap<>();
   /**
    * Message descriptors by dotted proto name. generate uses them to look up the fields of a
    * base_... field's message type.
    */
   private final Map<String, DescriptorProto> mMessages = new HashMap<>();
   /**
    * Maps each generic parent's dotted proto name to the dotted names of the messages that declare
    * it. It is filled in the first pass and read when the parent's resolve() is generated.
    */
   private final Map<String, List<String>> mLoadableChildren = new HashMap<>();
   private final CodeGeneratorResponse.Builder mResponse = CodeGeneratorResponse.newBuilder();

   public static void main(String[] args) throws Exception {
      CodeGeneratorRequest request = CodeGeneratorRequest.parseFrom(System.in);
      ProtocExtras extras = new ProtocExtras();
      for (FileDescriptorProto file : request.getProtoFileList()) {
         // The Java outer class that protoc wraps all of a file's messages in. The plugin assumes
         // java_package and java_outer_classname are set.
         String outer = file.getOptions().getJavaPackage() + "." + file.getOptions().getJavaOuterClassname();
         for (DescriptorProto message : file.getMessageTypeList()) {
            // The leading dot makes the keys match the dotted form used in field type names.
            extras.name(outer, "." + file.getPackage(), message);
         }
         for (EnumDescriptorProto e : file.getEnumTypeList()) {
            extras.mJavaNames.put("." + file.getPackage() + "." + e.getName(), outer + "." + e.getName());
         }
      }
      for (FileDescriptorProto file : request.getProtoFileList()) {
         // Dependencies are still walked in the first pass, but code is inserted only into files
         // protoc is generating now.
         if (request.getFileToGenerateList().contains(file.getName())) {
            String path = (file.getOptions().getJavaPackage() + "." + file.getOptions().getJavaOuterClassname())
                  .replace('.', '/') + ".java";
            if (file.getPackage().equals("syrobex.common") && file.getOptions().getJavaOuterClassname().equals("CommonStructures")) {
               // The LoadableMessage interface is emitted only into the common structures file.
               // Every loadable message then refers to it by its fully qualified name.
               extras.insert(path, "outer_class_scope", new StringBuilder(
                     "/** A message that has a type id and can be read from its generic parent. */\n"
                     + "public interface LoadableMessage extends com.google.protobuf.Message {\n}\n"));
            }
            for (DescriptorProto message : file.getMessageTypeList()) {
               extras.generate(path, file.getPackage(), message);
            }
         }
      }
      // Writing the response is what returns the insertions to protoc. Nothing is emitted until
      // every message has been processed.
      extras.mResponse.build().writeTo(System.out);
   }

   private void name(String javaParent, String protoParent, DescriptorProto message) {
      String java = javaParent + "." + message.getName();
      String proto = protoParent + "." + message.getName();
      mJavaNames.put(proto, java);
      mMessages.put(proto, message);
      // A message that names a generic parent is recorded as one of that parent's children, even
      // if it has no loadable_message_uuid option.
      String parent = option(message, GENERIC_PARENT_OPTION);
      if (parent != null) {
         // The option may be written with or without a leading dot. Adding one when it is missing
         // makes the key match the dotted names in the maps.
         mLoadableChildren.computeIfAbsent(parent.startsWith(".") ? parent : "." + parent, p -> new ArrayList<>()).add(proto);
      }
      // Nested types get names of the form Parent.Child on both the Java and the proto side.
      for (DescriptorProto nested : message.getNestedTypeList()) {
         name(java, proto, nested);
      }
      for (EnumDescriptorProto e : message.getEnumTypeList()) {
         mJavaNames.put(proto + "." + e.getName(), java + "." + e.getName());
      }
   }

   private static String option(DescriptorProto message, int number) {
      // Options that are not registered as extensions arrive as unknown fields. getField returns
      // an empty Field for a missing number, so the list below is empty and the method returns
      // null.
      UnknownFieldSet.Field field = message.getOptions().getUnknownFields().getField(number);
      List<ByteString> values = field.getLengthDelimitedList();
      // A string option is length-delimited. Only the first occurrence is used.
      return values.isEmpty() ? null : values.get(0).toStringUtf8();
   }

   private void generate(String path, String protoParent, DescriptorProto message) {
      String proto = protoParent + "." + message.getName();
      // protoParent here is the package without a leading dot, so the dot is added for the lookup.
      // For example, "syrobex.common" plus Uuid is looked up as ".syrobex.common.Uuid".
      String javaName = mJavaNames.get("." + proto);
      StringBuilder members = new StringBuilder();
      StringBuilder builderMembers = new StringBuilder();
      boolean major = false;
      boolean minor = false;
      for (FieldDescriptorProto field : message.getFieldList()) {
         String name = javaName(field.getName());
         boolean repeated = field.getLabel() == FieldDescriptorProto.Label.LABEL_REPEATED;
         // These two flags decide whether newBuilder(major, minor) is generated after the loop.
         major |= field.getName().equals("major_version");
         minor |= field.getName().equals("minor_version");
         String accessors = "";
         // Repeated fields get no Optional accessors. Their generated getters take an index and
         // there is no has method for them.
         if (!repeated) {
            accessors = "public com.google.common.base.Optional<" + boxedType(field) + "> getOptional" + name + "() {\n"
                  + "  return has" + name + "() ? com.google.common.base.Optional.of(get" + name + "())"
                  + " : com.google.common.base.Optional.<" + boxedType(field) + ">absent();\n}\n";
            // For a Uuid field, the Optional setter takes a java.util.UUID and calls the set(UUID)
            // overload added further down. Every other field type goes straight to the generated
            // setter.
            String setType = UUID_TYPE.equals(field.getTypeName()) ? "java.util.UUID" : boxedType(field);
            builderMembers.append("public Builder setOptional" + name + "(com.google.common.base.Optional<" + setType + "> value) {\n"
                  + "  return value.isPresent() ? set" + name + "(value.get()) : clear" + name + "();\n}\n");
         }
         if (UUID_TYPE.equals(field.getTypeName())) {
            // A repeated Uuid gets a list getter and an add(UUID) overload. A singular one gets
            // getXUuid() and set(UUID).
            if (repeated) {
               accessors += "public java.util.List<java.util.UUID> get" + name + "UuidList() {\n"
                     + "  java.util.List<java.util.UUID> uuids = new java.util.ArrayList<>();\n"
                     + "  for (" + UUID_CLASS + " uuid : get" + name + "List()) {\n"
                     + "    uuids.add(uuid.toUuid());\n  }\n  return uuids;\n}\n";
               builderMembers.append("public Builder add" + name + "(java.util.UUID value) {\n"
                     + "  return add" + name + "(" + UUID_CLASS + ".fromUuid(value));\n}\n");
            } else {
               accessors += "public java.util.UUID get" + name + "Uuid() {\n  return get" + name + "().toUuid();\n}\n";
               builderMembers.append("public Builder set" + name + "(java.util.UUID value) {\n"
                     + "  return set" + name + "(" + UUID_CLASS + ".fromUuid(value));\n}\n");
            }
         }
         // Repeated timestamps get no Instant helpers.
         if (TIMESTAMP_TYPE.equals(field.getTypeName()) && !repeated) {
            accessors += "public java.time.Instant get" + name + "Instant() {\n  return get" + name + "().toInstant();\n}\n";
            builderMembers.append("public Builder set" + name + "(java.time.Instant value) {\n"
                  + "  return set" + name + "(com.syrobex.common.utilities.lib.CommonStructures.Timestamp.fromInstant(value));\n}\n");
         }
         // The base field's type must be a message seen in the first pass, so a scalar field named
         // base... is skipped.
         if (field.getName().startsWith("base") && !repeated && mMessages.containsKey(field.getTypeName())) {
            for (FieldDescriptorProto baseField : mMessages.get(field.getTypeName()).getFieldList()) {
               if (UUID_TYPE.equals(baseField.getTypeName())
                     && baseField.getLabel() != FieldDescriptorProto.Label.LABEL_REPEATED) {
                  String baseName = javaName(baseField.getName());
                  // grab delegates to the getXUuid() that generate adds to the base message for
                  // its own singular Uuid fields.
                  accessors += "public java.util.UUID grab" + baseName + "Uuid() {\n"
                        + "  return get" + name + "().get" + baseName + "Uuid();\n}\n";
               }
            }
         }
         members.append(accessors);
         // The same getters are added to the builder as well as the message. The setters go only
         // to the builder.
         builderMembers.append(accessors);
      }
      // The generated method calls setMajorVersion and setMinorVersion, so both fields must exist.
      if (major && minor) {
         members.append("public static Builder newBuilder(int majorVersion, int minorVersion) {\n"
               + "  return newBuilder().setMajorVersion(majorVersion).setMinorVersion(minorVersion);\n}\n");
      }
      // These members are added only to the Uuid and Timestamp messages themselves, whichever file
      // generates them. Other snippets call fromUuid, toUuid, fromInstant and toInstant.
      if (UUID_TYPE.equals("." + proto)) {
         members.append("public static Uuid fromUuid(java.util.UUID uuid) {\n"
               + "  return newBuilder().setUuid(uuid.toString()).build();\n}\n"
               + "public java.util.UUID toUuid() {\n  return java.util.UUID.fromString(getUuid());\n}\n");
      }
      if (TIMESTAMP_TYPE.equals("." + proto)) {
         members.append("public static Timestamp fromInstant(java.time.Instant instant) {\n"
               + "  return newBuilder().setSeconds(instant.getEpochSecond()).setNanos(instant.getNano()).build();\n}\n"
               + "public static Timestamp fromDate(java.util.Date date) {\n  return fromInstant(date.toInstant());\n}\n"
               + "public java.time.Instant toInstant() {\n"
               + "  return java.time.Instant.ofEpochSecond(getSeconds(), getNanos());\n}\n");
      }
      String loadableUuid = option(message, LOADABLE_MESSAGE_UUID_OPTION);
      if (loadableUuid != null) {
         // protoc's message_implements insertion point sits inside the implements list. The
         // trailing comma lets protoc's own interfaces follow.
         insert(path, "message_implements:" + proto, new StringBuilder(LOADABLE + ",\n"));
         members.append("public static java.util.UUID grabLoadableMessageUuid() {\n"
               + "  return java.util.UUID.fromString(\"" + loadableUuid + "\");\n}\n"
               + "public static " + javaName + " build(java.util.function.Consumer<Builder> initializer) {\n"
               + "  Builder builder = newBuilder().setType(grabLoadableMessageUuid());\n"
               + "  initializer.accept(builder);\n  return builder.build();\n}\n");
         String parent = option(message, GENERIC_PARENT_OPTION);
         if (parent != null) {
            // Null if the parent is not among the request's files. The emitted code then names the
            // type "null".
            String parentJava = mJavaNames.get(parent.startsWith(".") ? parent : "." + parent);
            members.append("public " + parentJava + " toGenericParent() throws com.google.protobuf.InvalidProtocolBufferException {\n"
                  + "  return " + parentJava + ".parseFrom(toByteArray());\n}\n");
         }
      }
      // Filled in the first pass from every file, so children declared in other files are
      // included.
      List<String> children = mLoadableChildren.get("." + proto);
      if (children != null) {
         StringBuilder resolve = new StringBuilder("public " + LOADABLE
               + " resolve() throws com.google.protobuf.InvalidProtocolBufferException {\n"
               + "  java.util.UUID type = getTypeUuid();\n");
         for (String child : children) {
            String childJava = mJavaNames.get(child);
            // Children are tried in the order they were recorded. The first one whose UUID equals
            // the stored type is parsed from the same bytes.
            resolve.append("  if (type.equals(" + childJava + ".grabLoadableMessageUuid())) {\n"
                  + "    return " + childJava + ".parseFrom(toByteArray());\n  }\n");
         }
         // If no recorded child matches, resolve throws with the type and the parent's name.
         resolve.append("  throw new com.google.protobuf.InvalidProtocolBufferException(\"Unknown type \" + type + \" of "
               + message.getName() + "\");\n}\n");
         members.append(resolve);
      }
      // class_scope and builder_scope are protoc's insertion points inside the message class and
      // its Builder.
      insert(path, "class_scope:" + proto, members);
      insert(path, "builder_scope:" + proto, builderMembers);
      for (DescriptorProto nested : message.getNestedTypeList()) {
         // Nested messages live in the same outer class file, so the path is reused.
         generate(path, proto, nested);
      }
   }

   private void insert(String path, String point, StringBuilder content) {
      // Empty snippets are skipped, so a message with nothing to add produces no insertion.
      if (content.length() > 0) {
         mResponse.addFileBuilder().setName(path).setInsertionPoint(point).setContent(content.toString());
      }
   }

   private String boxedType(FieldDescriptorProto field) {
      switch (field.getType()) {
      case TYPE_INT32: case TYPE_SINT32: case TYPE_SFIXED32: case TYPE_UINT32: case TYPE_FIXED32:
         return "java.lang.Integer";
      case TYPE_INT64: case TYPE_SINT64: case TYPE_SFIXED64: case TYPE_UINT64: case TYPE_FIXED64:
         return "java.lang.Long";
      case TYPE_BOOL:
         return "java.lang.Boolean";
      case TYPE_FLOAT:
         return "java.lang.Float";
      case TYPE_DOUBLE:
         return "java.lang.Double";
      case TYPE_STRING:
         return "java.lang.String";
      case TYPE_BYTES:
         return "com.google.protobuf.ByteString";
      default:
         // Covers message, group and enum fields, resolved from the first pass. An unknown type
         // yields null.
         return mJavaNames.get(field.getTypeName());
      }
   }

   /**
    * The name protoc's Java generator gives a field in its accessors: snake_case to CamelCase.
    */
   private static String javaName(String field) {
      // For example, "major_version" becomes "MajorVersion", and "a1b_c" becomes "A1BC".
      StringBuilder name = new StringBuilder();
      boolean upper = true;
      for (char c : field.toCharArray()) {
         if (c == '_') {
            upper = true;
         } else {
            name.append(upper ? Character.toUpperCase(c) : c);
            // A letter that follows a digit is capitalized, like one that follows an underscore.
            upper = Character.isDigit(c);
         }
      }
      return name.toString();
   }
}
