/*
 * Represents a change to `WorldTransform` for one entity, backed by an `EntityComponentUpdate`
 * message or builder. From it the class reads the optional new position and the list of fields to
 * clear. The companion's `apply` builds an update from an optional position, and `unapply` exposes
 * the entity id and position. `aggregate` lays a newer update over this one, and
 * `WorldTransformImpl` uses it to combine pending local changes into one update.
 */
package improbable.general

import improbable.math.Coordinates
import improbable.papi.EntityId
import improbable.papi.entity.state.EntityStateUpdate
import schema.improbable.EntityStateProtos.{EntityComponentUpdate, EntityComponentUpdateOrBuilder, EntityState}
import schema.improbable.general.WorldTransformOuterClass.WorldTransform.{componentExtension, eventExtension}
import schema.improbable.general.WorldTransformOuterClass.WorldTransformData

// Update for state `WorldTransform`.
// Contains information about the new value of the fields (if they were changed).
object WorldTransformUpdate {
  def apply(_entityId: EntityId, position: Option[Coordinates] = None): WorldTransformUpdate = {
    import scala.collection.JavaConverters._
    val _dataBuilder = WorldTransformData.newBuilder()
    val _fieldsToClear = Set.empty[Int]
    // A None position leaves the field unset, so reading `position` back gives None.
    if (position.isDefined) {
      _dataBuilder.setField1Position(position.get._protoMsg)
    }
    new WorldTransformUpdate(_entityId, EntityComponentUpdate.newBuilder().addAllFieldsToClear(_fieldsToClear.map(int2Integer).asJava).setEntityState(EntityState.newBuilder().setExtension(componentExtension, _dataBuilder.build)))
  }

  def unapply(update: WorldTransformUpdate) : Option[(EntityId, Option[Coordinates])] = {
    Some(
      (
        update._entityId,
        update.position
      )
    )
  }
}

class WorldTransformUpdate(private val _entityId: EntityId, private val _protoMsg: EntityComponentUpdateOrBuilder) extends EntityStateUpdate {
  override val metaclass = WorldTransform
  import scala.collection.JavaConverters._
  override val entityId = _entityId
  private val _fieldsToClear: Set[Int] = _protoMsg.getFieldsToClearList.asScala.toSet.asInstanceOf[Set[Int]]
  private val _dataMsg = _protoMsg.getEntityState.getExtension(componentExtension)
  private val _eventMsg = _protoMsg.getEntityEvent.getExtension(eventExtension)
  /**
   * A builder is built only on first access, so any change made to it before then appears in the
   * built message.
   */
  override lazy val protoMsg: EntityComponentUpdate = _protoMsg match {
    case message: EntityComponentUpdate => message
    case builder => builder.asInstanceOf[EntityComponentUpdate.Builder].build
  }

  override def equals(o: Any): Boolean = o match {
    // Compares entity ids as well as messages, while `hashCode` uses the message alone; equal
    // updates still get equal hashes.
    case that: WorldTransformUpdate => _entityId == that._entityId && protoMsg == that.protoMsg
    case _ => false
  }

  override def hashCode(): Int = protoMsg.hashCode

  // Field `position`
  private val _positionDefined = _dataMsg.hasField1Position
  /**
   * Whether the field is present is fixed at construction; only the `Coordinates` object is
   * created lazily.
   */
  lazy val position : Option[Coordinates] = if (_positionDefined) Some(new Coordinates(_dataMsg.getField1Position)) else None
  /**
   * Reading `position` here forces it during construction.
   */
  override val entityPosition : Option[Coordinates] = position

  override def aggregate(newerStateUpdate: EntityStateUpdate): WorldTransformUpdate = {
    val newer = newerStateUpdate.asInstanceOf[WorldTransformUpdate]
    val newBuilder = protoMsg.toBuilder

    // Protobuf merging combines a set message field with the one already present, so every field
    // the newer update sets is first cleared from this update's data. The newer value then
    // replaces the older one outright; for example, if both set a position, the result holds only
    // the newer one.
    val clearedData = newBuilder.getEntityState.getExtension(componentExtension).toBuilder
    newer._clearFields(clearedData)
    newBuilder.getEntityStateBuilder.setExtension(componentExtension, clearedData.build)

    // Also appends the newer update's fields-to-clear list and merges its event data into this
    // one's.
    newBuilder.mergeFrom(newer.protoMsg)
    new WorldTransformUpdate(_entityId, newBuilder)
  }

  def _clearFields(builder: WorldTransformData.Builder): Unit = {
    if (_positionDefined) {
      builder.clearField1Position()
    }
  }

  def _mergeInto(builder: WorldTransformData.Builder): Unit = {
    // Fields set in this update are merged into the builder; unset fields leave the builder
    // untouched.
    builder.mergeFrom(protoMsg.getEntityState.getExtension(componentExtension))
  }
}
