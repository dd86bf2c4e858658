/*
 * Maps the cppEntityName string to and from the generated CppNameData protobuf message, using
 * field 1 in both directions.
 */
package improbable.player
import scala.collection.JavaConverters._
import scala.language.implicitConversions
import schema.improbable.player.CppNameOuterClass.{CppNameData => CppNameDataJavaProto}

case class CppNameData(
  cppEntityName: String) {
  def this(_protoMsg: CppNameDataJavaProto) {
    this(
      // Field 1: cpp_entity_name
      _protoMsg.getField1CppEntityName
    )
  }

  @transient
  lazy val _protoMsg: CppNameDataJavaProto = {
    val _builder = CppNameDataJavaProto.newBuilder()
    // Field 1: cpp_entity_name
    _builder.setField1CppEntityName(cppEntityName)
    _builder.build()
  }
}
