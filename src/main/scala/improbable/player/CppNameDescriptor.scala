package improbable.player

import improbable.papi.EntityId
import improbable.papi.entity.state._
import improbable.papi.entity.state.wrapper.EntityStateWrapperLite
import com.esotericsoftware.kryo.io.{Input, Output}
import com.esotericsoftware.kryo.{Kryo, KryoSerializable}
import com.google.protobuf.Message
import org.apache.commons.io.input.BoundedInputStream
import schema.improbable.player.CppNameOuterClass.{CppNameData => CppNameDataProto}
import schema.improbable.EntityStateProtos.EntityComponentUpdate
import schema.improbable.EntityStateProtos.EntityState
import schema.improbable.player.CppNameOuterClass

/** The view on the state and manual updating. */
object CppNameDescriptor extends Serializable {

  /** Extractor to pattern match on field values. */
  def unapply(descriptor: CppNameDescriptor): Option[
                                                     String] = {
    Some((descriptor.cppEntityName
    ))
  }

  /**
   * No field of this state can be cleared, so updates built from a descriptor never list any.
   */
  private val _fieldsToClear: Set[Int] = Set.empty[Int]

  /** The field can be accessed, copied and potentially updated. */
  def apply(cppEntityName: String):
  CppNameDescriptor = new CppNameDescriptor(
    new CppNameData(cppEntityName)._protoMsg
  )
}

/**
 * The view on the state and manual updating.
 *
 * Internal use only: the constructor takes the protobuf message holding the state's data.
 */
class CppNameDescriptor(private[player] var _protoMsg: CppNameDataProto) extends EntityStateDescriptor with CppName with KryoSerializable {

  import scala.collection.JavaConverters._

  override val metaclass: CppName.type = CppName

  /** Constructs a descriptor without data. */
  def this() = this(null)

  /**
   * Lazy so that a descriptor made by the no-argument constructor, whose message stays null until
   * read runs, can be built without failing; once read, the value is cached.
   */
  override lazy val cppEntityName: String = _protoMsg.getField1CppEntityName()

  /** Produces an EntityStateUpdate baked from this descriptor. */
  override def toUpdate(entityId: EntityId): EntityStateUpdate = {
    // The update carries the full data message, so it sets every field of the state rather than
    // only changed ones.
    val _protoUpdate = EntityComponentUpdate.newBuilder().addAllFieldsToClear(CppNameDescriptor._fieldsToClear.map(new Integer(_)).asJava).setEntityState(getEntityStateProtoMsg)
    new CppNameUpdate(entityId, _protoUpdate)
  }

  /** Kryo serialization for the state descriptor */
  override def write(kryo: Kryo, output: Output): Unit = {
    // The variable-length size prefix must come before the bytes, because read uses it to find
    // where this message ends in the Kryo stream.
    output.writeInt(_protoMsg.getSerializedSize, true)
    _protoMsg.writeTo(output)
  }

  /** Kryo deserialisation for the state descriptor */
  override def read(kryo: Kryo, input: Input): Unit = {
    // The bound stops parseFrom at the written size; otherwise it would consume whatever Kryo
    // wrote after this descriptor.
    _protoMsg = CppNameDataProto.parseFrom(new BoundedInputStream(input, input.readInt(true)))
  }

  /** Tests equality by value. */
  override def equals(that: Any): Boolean = {
    that match {
      case that: CppNameDescriptor => this._protoMsg.equals(that._protoMsg)
      case _ => false
    }
  }

  /** Returns a hash code value based on the field values. */
  override def hashCode(): Int = {
    _protoMsg.hashCode()
  }

  /**
   * Internal use only.
   *
   * Returns the EntityState protobuf message containing this state.
   */
  override def getEntityStateProtoMsg: EntityState = {
    EntityState.newBuilder().setExtension(CppNameOuterClass.CppName.componentExtension, _protoMsg).build()
  }

  /**
   * Internal use only.
   *
   * Returns the protobuf message containing this state's data.
   */
  override def getProtoMsg: Message = {
    _protoMsg
  }

  /**
   * Internal use only.
   *
   * Wraps the descriptor's state field properties around the given state wrapper.
   */
  override def toImpl(entityId: EntityId, stateWrapper: EntityStateWrapperLite, updateHandler: EntityStateUpdateHandler): CppNameImpl = {
    new CppNameImpl(entityId, stateWrapper, this, updateHandler)
  }

}
