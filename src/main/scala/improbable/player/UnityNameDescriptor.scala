/*
 * Snapshot of the UnityName component that wraps one UnityNameData protobuf message. It answers
 * the name and converts itself into a full-state update or a live UnityNameImpl. It serializes
 * itself with Kryo as a length-prefixed protobuf, and equality and hashing go through the wrapped
 * message.
 */
package improbable.player

import scala.collection.JavaConverters._
import improbable.papi.entity.state._
import improbable.papi.EntityId
import improbable.papi.entity.state.wrapper.{EntityStateWrapperLite}

import com.esotericsoftware.kryo.io.{Input, Output}

import org.apache.commons.io.input.BoundedInputStream

import com.esotericsoftware.kryo.{Kryo, KryoSerializable}

import com.google.protobuf.Message

import schema.improbable.player.UnityNameOuterClass

import schema.improbable.EntityStateProtos
/**
 * The field is a var so that Kryo can create an empty instance through the no-argument constructor
 * and then fill it in read.
 */
class UnityNameDescriptor(// required for Kryo init
private[player] var _protoMsg: UnityNameOuterClass.UnityNameData) extends EntityStateDescriptor with UnityName with KryoSerializable
{

  override val metaclass = UnityName

  def this() = this(null)

  override lazy val unityEntityName: String = _protoMsg.getField1UnityEntityName()

  override def toUpdate(entityId: EntityId): EntityStateUpdate =
  {
    // The update carries the whole component state and clears nothing, so applying it replaces the
    // name.
    val _protoUpdate: EntityStateProtos.EntityComponentUpdate.Builder = EntityStateProtos.EntityComponentUpdate.newBuilder()
      .addAllFieldsToClear(UnityNameDescriptor._fieldsToClear.map(Int.box).asJava)
      .setEntityState(getEntityStateProtoMsg)

    new UnityNameUpdate(entityId, _protoUpdate)
  }
  override def write(kryo: Kryo, output: Output): Unit = {
    // The varint size prefix lets read bound the stream to exactly this message, so write and read
    // must keep the same order.
    output.writeInt(_protoMsg.getSerializedSize(), true)
    _protoMsg.writeTo(output)
  }

  override def read(kryo: Kryo, input: Input): Unit = {
    // Without the bound, parseFrom would read on to the end of the Kryo input and swallow whatever
    // follows this object.
    _protoMsg = UnityNameOuterClass.UnityNameData.parseFrom(new BoundedInputStream(input, input.readInt(true)))
  }

  override def equals(that: Any): Boolean = {
    that.isInstanceOf[UnityNameDescriptor] && this._protoMsg.equals(that.asInstanceOf[UnityNameDescriptor]._protoMsg)
  }

  override def hashCode() = _protoMsg.hashCode()

  override def getEntityStateProtoMsg: EntityStateProtos.EntityState = {
    EntityStateProtos.EntityState.newBuilder()
      .setExtension(UnityNameOuterClass.UnityName.componentExtension, _protoMsg)
      .build()
  }

  override def getProtoMsg: Message = _protoMsg
  override def toImpl(entityId: EntityId, stateWrapper: EntityStateWrapperLite, updateHandler: EntityStateUpdateHandler) = new UnityNameImpl(entityId, stateWrapper, this, updateHandler)
}

object UnityNameDescriptor extends Serializable
{
  def apply(unityEntityName: String): UnityNameDescriptor = {
    new UnityNameDescriptor(new UnityNameData(unityEntityName)._protoMsg)
  }

  def unapply(descriptor: UnityNameDescriptor): Option[String] = Some(descriptor.unityEntityName)

  private val _fieldsToClear = Set[Int]()
}
