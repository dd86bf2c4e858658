/*
 * Holds a snapshot of `WorldTransform` as a protobuf `WorldTransformData` message and converts it
 * to the framework's other forms. Those forms are a full `EntityState`, an `EntityComponentUpdate`
 * carrying the data, a length-prefixed Kryo stream, or a live `WorldTransformImpl` bound to an
 * entity. The companion builds a descriptor from a `Coordinates` value and extracts the position
 * by pattern matching. Equality and hashing go through the wrapped message, so descriptors with
 * equal protobuf content compare equal.
 */
package improbable.general

import com.esotericsoftware.kryo.{Kryo, KryoSerializable}
import com.esotericsoftware.kryo.io.{Input, Output}
import com.google.protobuf.Message
import improbable.math.Coordinates
import improbable.papi.entity.state.{EntityStateDescriptor, EntityStateUpdate, EntityStateUpdateHandler}
import improbable.papi.entity.state.wrapper.EntityStateWrapperLite
import improbable.papi.EntityId
import org.apache.commons.io.input.BoundedInputStream
import schema.improbable.EntityStateProtos.{EntityComponentUpdate, EntityState}
import schema.improbable.general.WorldTransformOuterClass.WorldTransform.componentExtension
import schema.improbable.general.WorldTransformOuterClass.WorldTransformData

// Descriptor for state `WorldTransform`.
// Contains the value of each field as well as methods mapping to and from protobuf.
object WorldTransformDescriptor extends Serializable {
  def apply(position: Coordinates): WorldTransformDescriptor = {
    new WorldTransformDescriptor(
      new improbable.general.WorldTransformData(position)._protoMsg
    )
  }

  def unapply(descriptor: WorldTransformDescriptor) : Option[Coordinates] = {
    Some(
      descriptor.position
    )
  }

  /**
   * Empty, so updates built from a descriptor ask the receiver to clear no fields.
   */
  private val _fieldsToClear = Set[Int]()
}

class WorldTransformDescriptor(private[general] var _protoMsg: WorldTransformData) extends EntityStateDescriptor with WorldTransform with KryoSerializable {
  /**
   * Leaves the message null so that a later Kryo `read` can fill it in.
   */
  def this() = this(null)

  override val metaclass = WorldTransform

  /**
   * Builds an update with entity id 0 and takes its position; the id plays no part in the
   * position, and the lazy val builds that update at most once.
   */
  override lazy val entityPosition : Option[Coordinates] = toUpdate(0).entityPosition

  override def toUpdate(entityId: EntityId): EntityStateUpdate = {
    import scala.collection.JavaConverters._

      val _protoUpdate = EntityComponentUpdate.newBuilder()
        .addAllFieldsToClear(WorldTransformDescriptor._fieldsToClear.map(int2Integer).asJava)
        .setEntityState(getEntityStateProtoMsg)

      new WorldTransformUpdate(entityId, _protoUpdate)
  }

  /**
   * Computed once from the message present at first access; a `read` that runs afterwards does not
   * change a position already computed.
   */
  override lazy val position : Coordinates = new Coordinates(_protoMsg.getField1Position)

  override def write(kryo: Kryo, output: Output): Unit = {
    // The size is written as a variable-length int before the bytes, and `read` uses it to bound
    // the stream. Parsing therefore stops at this message's end and does not consume the Kryo data
    // that follows.
    output.writeInt(_protoMsg.getSerializedSize, true)
    _protoMsg.writeTo(output)
  }

  override def read(kryo: Kryo, input: Input): Unit = {
    this._protoMsg =
      WorldTransformData.parseFrom(
        new BoundedInputStream(input, input.readInt(true))
      )
  }

  override def equals(that: Any): Boolean = {
    that match {
      case that: WorldTransformDescriptor => this._protoMsg.equals(that._protoMsg)
      case _ => false
    }
  }

  override def hashCode(): Int = _protoMsg.hashCode

  override def getEntityStateProtoMsg: EntityState = {
    EntityState.newBuilder()
      .setExtension(componentExtension, this._protoMsg)
      .build
  }

  override def getProtoMsg: Message = this._protoMsg

  override def toImpl(entityId: EntityId, stateWrapper: EntityStateWrapperLite, updateHandler: EntityStateUpdateHandler): WorldTransformImpl = {
    new WorldTransformImpl(entityId, stateWrapper, this, updateHandler)
  }
}
