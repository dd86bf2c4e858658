// Stand-in for the engine SDK's Coordinates: the engine itself is not part of this project.
package improbable.math

import schema.improbable.math.CoordinatesOuterClass.{Coordinates => CoordinatesProto}

case class Coordinates(x: Double, y: Double, z: Double) {
  def this(protoMsg: CoordinatesProto) = this(protoMsg.getX, protoMsg.getY, protoMsg.getZ)

  @transient
  lazy val _protoMsg: CoordinatesProto = CoordinatesProto.newBuilder().setX(x).setY(y).setZ(z).build()
}

object CoordinatesConversions
