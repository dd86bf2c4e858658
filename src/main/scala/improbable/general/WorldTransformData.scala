/*
 * Converts a position Coordinates to and from the generated WorldTransformData protobuf message,
 * mapping it to field 1 in both directions.
 */
package improbable.general
import scala.collection.JavaConverters._
import scala.language.implicitConversions
import improbable.math.Coordinates
import schema.improbable.general.WorldTransformOuterClass.{WorldTransformData => WorldTransformDataJavaProto}
import improbable.math.CoordinatesConversions._

case class WorldTransformData(
  position: Coordinates) {
  def this(_protoMsg: WorldTransformDataJavaProto) {
    this(
      // Field 1: position
      new Coordinates(_protoMsg.getField1Position)
    )
  }

  @transient
  lazy val _protoMsg: WorldTransformDataJavaProto = {
    val _builder = WorldTransformDataJavaProto.newBuilder()
    // Field 1: position
    _builder.setField1Position(position._protoMsg)
    _builder.build()
  }
}
