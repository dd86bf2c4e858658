/*
 * Represents a change to the UnityName component of one entity as an EntityComponentUpdate
 * protobuf, held either as a message or still as a builder. It exposes the name as an Option that
 * is Some only when the update sets it. It combines with a newer update through aggregate, and its
 * companion builds updates from an optional name.
 */
package improbable.player

import scala.collection.JavaConverters._
import improbable.papi.entity.state._
import improbable.papi.EntityId

import schema.improbable.player.UnityNameOuterClass

import schema.improbable.EntityStateProtos
// The representation of an update to the SpatialOS state this corresponds to.
class UnityNameUpdate (
  private val _entityId: EntityId,
  private val _protoMsg: EntityStateProtos.EntityComponentUpdateOrBuilder
) extends EntityStateUpdate {

  override val metaclass = UnityName

  override val entityId = _entityId

  private val _fieldsToClear = _protoMsg.getFieldsToClearList.asScala.toSet.asInstanceOf[Set[Int]]
  private val _dataMsg = _protoMsg.getEntityState.getExtension(UnityNameOuterClass.UnityName.componentExtension)
  private val _eventMsg = _protoMsg.getEntityEvent.getExtension(UnityNameOuterClass.UnityName.eventExtension)

  private val _unityEntityNameDefined = _dataMsg.hasField1UnityEntityName

  override def equals(o: Any): Boolean = {
    o match {
      case other: UnityNameUpdate =>
        _entityId == other._entityId && this.protoMsg == other.protoMsg
      case _ =>
        false
    }
  }

  override def hashCode(): Int = this.protoMsg.hashCode()

  /**
   * A builder is built on first access and the result is cached, so equality and hashing work on a
   * finished message.
   */
  override lazy val protoMsg: EntityStateProtos.EntityComponentUpdate = {
    _protoMsg match {
      case message: EntityStateProtos.EntityComponentUpdate =>
        message
      case builder =>
        builder.asInstanceOf[EntityStateProtos.EntityComponentUpdate.Builder].build()
    }
  }

  /**
   * Fields that the newer update sets are cleared from a copy of this one before merging, so they
   * take the newer value. For example, older Ann plus newer Bob gives Bob, while a newer update
   * without a name keeps Ann.
   */
  override def aggregate(newerStateUpdate: EntityStateUpdate): UnityNameUpdate = {
    val newer = newerStateUpdate.asInstanceOf[UnityNameUpdate]

    val newBuilder = this.protoMsg.toBuilder
    val clearedData = newBuilder.getEntityState.getExtension(UnityNameOuterClass.UnityName.componentExtension).toBuilder

    newer._clearFields(clearedData)
    newBuilder.getEntityStateBuilder.setExtension(UnityNameOuterClass.UnityName.componentExtension, clearedData.build())
    newBuilder.mergeFrom(newer.protoMsg)

    new UnityNameUpdate(_entityId, newBuilder)
  }

  lazy val unityEntityName: Option[String] = if (_unityEntityNameDefined) Some(_dataMsg.getField1UnityEntityName()) else None

  def _clearFields(builder: UnityNameOuterClass.UnityNameData.Builder): Unit = {
    if (_unityEntityNameDefined) builder.clearField1UnityEntityName()
  }

  /**
   * Merges this update's component data over the given builder, overwriting only the fields it
   * sets.
   */
  def _mergeInto(builder: UnityNameOuterClass.UnityNameData.Builder): Unit = {
    builder.mergeFrom(protoMsg.getEntityState.getExtension(UnityNameOuterClass.UnityName.componentExtension))
  }
}

object UnityNameUpdate {
  /**
   * With the default None no field is set, so applying the update leaves the name unchanged.
   */
  def apply(_entityId: EntityId, unityEntityName: Option[String] = None): UnityNameUpdate = {
    val _dataBuilder = UnityNameOuterClass.UnityNameData.newBuilder()
    val _fieldsToClear = Set.empty[Int]

    if (unityEntityName.isDefined) {
      _dataBuilder.setField1UnityEntityName(unityEntityName.get)
    }

    new UnityNameUpdate(_entityId, EntityStateProtos.EntityComponentUpdate.newBuilder()
      .addAllFieldsToClear(_fieldsToClear.map(Int.box).asJava)
      .setEntityState(EntityStateProtos.EntityState.newBuilder()
        .setExtension(UnityNameOuterClass.UnityName.componentExtension, _dataBuilder.build())
      )
    )
  }

  def unapply(update: UnityNameUpdate): Option[(EntityId, Option[String])] = {
    Some((update._entityId, update.unityEntityName))
  }
}
