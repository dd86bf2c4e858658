package improbable.player

import improbable.papi.EntityId
import improbable.papi.entity.state._
import schema.improbable.player.CppNameOuterClass.{CppNameData => CppNameDataProto}
import schema.improbable.EntityStateProtos.EntityComponentUpdate
import schema.improbable.EntityStateProtos.EntityComponentUpdateOrBuilder
import schema.improbable.EntityStateProtos.EntityState
import schema.improbable.player.CppNameOuterClass

/** Update for the State. */
object CppNameUpdate {

  import scala.collection.JavaConverters._

  /** Extractor to pattern match on field values. */
  def unapply(update: CppNameUpdate): Option[(EntityId, Option[
    String])] = {
    Some((update._entityId, update.cppEntityName
    ))
  }

  /** All arguments that have a type of `Option[...]` are not mandatory and can be ommited. */
  def apply(_entityId: EntityId,
            cppEntityName: Option[String] = None): CppNameUpdate = {
    val _dataBuilder = CppNameDataProto.newBuilder()
    val _fieldsToClear = Set.empty[Int]
    // Set field values and which underlying messages have changed.
    cppEntityName match {
      case Some(_extracted_cppEntityName) =>
        _dataBuilder.setField1CppEntityName(_extracted_cppEntityName)
      // None leaves the field unset, so applying this update keeps the current name.
      case None =>
    }
    new CppNameUpdate(_entityId, EntityComponentUpdate.newBuilder().addAllFieldsToClear(_fieldsToClear.map(new Integer(_)).asJava).setEntityState(EntityState.newBuilder().setExtension(CppNameOuterClass.CppName.componentExtension, _dataBuilder.build())))
  }

}

class CppNameUpdate(private val _entityId: EntityId, private val _protoMsg: EntityComponentUpdateOrBuilder) extends EntityStateUpdate {

  import scala.collection.JavaConverters._

  override val metaclass: CppName.type = CppName
  override val entityId: EntityId = _entityId
  // Cache for fields that are represented in optimized form in the underlying proto.
  private val _fieldsToClear: Set[Int] = _protoMsg.getFieldsToClearList.asScala.map(_.toInt).toSet
  /**
   * getExtension returns a default instance when the extension is absent, so neither message is
   * ever null.
   */
  private val _dataMsg = _protoMsg.getEntityState.getExtension(CppNameOuterClass.CppName.componentExtension)
  private val _eventMsg = _protoMsg.getEntityEvent.getExtension(CppNameOuterClass.CppName.eventExtension)

  /** Convert and cache and optimized proto representation of [[CppName]] Component update. */
  override lazy val protoMsg: EntityComponentUpdate = _protoMsg match {
    case m: EntityComponentUpdate => m
    case b: EntityComponentUpdate.Builder => b.build()
  }

  /**
   * Reads the has-bit, so a field explicitly set to its default value still counts as defined.
   */
  private val _cppEntityNameDefined = _dataMsg.hasField1CppEntityName()

  lazy val cppEntityName: Option[
    String] = if (_cppEntityNameDefined) Some(_dataMsg.getField1CppEntityName())
  else None

  /** Tests equality by value. */
  override def equals(o: Any): Boolean = o match {
    case that: CppNameUpdate => this._entityId.equals(that._entityId) && this.protoMsg.equals(that.protoMsg)
    case _ => false
  }

  override def hashCode(): Int = this.protoMsg.hashCode

  /**
   * Later updates win: fields the newer update sets are first cleared from this one, then the
   * newer message is merged on top. For example, if the older update sets the name to "a" and the
   * newer one to "b", the result holds "b"; if the newer leaves it unset, "a" stays. The result
   * keeps this update's entity id.
   */
  override def aggregate(newerStateUpdate: EntityStateUpdate): CppNameUpdate = {
    // Throws ClassCastException if given an update of another state.
    val newer = newerStateUpdate.asInstanceOf[CppNameUpdate]
    val newBuilder = this.protoMsg.toBuilder
    val clearedData = newBuilder.getEntityState.getExtension(CppNameOuterClass.CppName.componentExtension).toBuilder
    newer._clearFields(clearedData)
    newBuilder.getEntityStateBuilder.setExtension(CppNameOuterClass.CppName.componentExtension, clearedData.build)
    newBuilder.mergeFrom(newer.protoMsg)
    new CppNameUpdate(this._entityId, newBuilder)
  }

  /** Clears the data of all fields that are set in this update into the provided builder. */
  def _clearFields(builder: CppNameDataProto.Builder): Unit = {
    if (_cppEntityNameDefined) builder.clearField1CppEntityName()
  }

  /** Merges the data of this update into the provided builder. */
  def _mergeInto(builder: CppNameDataProto.Builder): Unit = {
    builder.mergeFrom(this.protoMsg.getEntityState.getExtension(CppNameOuterClass.CppName.componentExtension))

  }

}
