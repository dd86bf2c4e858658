/*
 * Maps the unityEntityName string to and from the generated UnityNameData protobuf message, using
 * field 1 for both reading and building.
 */
package improbable.player
import scala.collection.JavaConverters._
import scala.language.implicitConversions
import schema.improbable.player.UnityNameOuterClass.{UnityNameData => UnityNameDataJavaProto}

case class UnityNameData(
  unityEntityName: String) {
  def this(_protoMsg: UnityNameDataJavaProto) {
    this(
      // Field 1: unity_entity_name
      _protoMsg.getField1UnityEntityName
    )
  }

  /**
   * Case class equality and hashing use only unityEntityName, because this cached message is
   * declared in the body, not as a constructor parameter.
   */
  @transient
  lazy val _protoMsg: UnityNameDataJavaProto = {
    val _builder = UnityNameDataJavaProto.newBuilder()
    // Field 1: unity_entity_name
    _builder.setField1UnityEntityName(unityEntityName)
    _builder.build()
  }
}
