/*
 * Binds one entity's CppName state to a state wrapper: construction writes the initial
 * descriptor's data into the wrapper, and every read goes back through it. Writes go through the
 * nested updater, which buffers new values; on finish it compares them with the wrapper, merges
 * any change into the wrapper, folds it into a pending change and passes it to the update handler.
 * getAndResetStateChange drains that pending change. Engine updates enter through
 * applyUpdateFromEngine and refresh both the buffer and the wrapper.
 */
package improbable.player

import improbable.papi.EntityId
import improbable.papi.entity.state._
import improbable.papi.entity.state.wrapper.EntityStateWrapperLite
import schema.improbable.player.CppNameOuterClass.{CppNameData => CppNameDataProto}
import schema.improbable.EntityStateProtos.EntityComponentUpdate
import schema.improbable.EntityStateProtos.EntityState
import schema.improbable.player.CppNameOuterClass

/** Internal implementation class for the State. */
case class CppNameImpl(private val _entityId: EntityId,
                       private val _stateWrapper: EntityStateWrapperLite,
                       private val _initialValue: CppNameDescriptor,
                       private val _updateHandler: EntityStateUpdateHandler) extends EntityStateImpl with CppNameWriter {

  override val metaclass: CppName.type = CppName
  // This must run at construction, because _protoMsg calls get on the wrapper's component and
  // relies on it having been set.
  _stateWrapper.setComponent(CppNameOuterClass.CppName.componentExtension, _initialValue._protoMsg)

  private def _protoMsg: CppNameDataProto = _stateWrapper.getComponent(CppNameOuterClass.CppName.componentExtension).get

  /**
   * Null means nothing has changed since the last getAndResetStateChange; each change that is sent
   * is aggregated into it.
   */
  private var _dirtyUpdate: CppNameUpdate = _

  override def getAndResetStateChange(): CppNameUpdate = {
    val result = _dirtyUpdate
    _dirtyUpdate = null
    result
  }

  /** The updater for writing property updates to the entity. */
  private val _internalUpdater: CppNameUpdaterImpl = new CppNameUpdaterImpl
  override val update: CppNameUpdater = _internalUpdater

  override def applyUpdateFromEngine(deltaData: EntityStateUpdate): Unit = {
    _internalUpdater._applyUpdate(deltaData.asInstanceOf[CppNameUpdate])
  }

  override def asUpdate: EntityStateUpdate = takeSnapshot.toUpdate(_entityId)

  override def takeSnapshot: CppNameDescriptor = new CppNameDescriptor(_protoMsg)

  private def _internalMerge(update: CppNameUpdate): Unit = _stateWrapper.applyUpdate(update.protoMsg)

  /** Forwarding getter for field: 'cppEntityName'. */
  override def cppEntityName: String = _protoMsg.getField1CppEntityName()

  /** Updater for state. */
  private class CppNameUpdaterImpl extends CppNameUpdater {

    import scala.collection.JavaConverters._

    private val _stateImpl: CppNameImpl = CppNameImpl.this
    /**
     * Holds the pending field values, so a field that was never set compares equal to the wrapper
     * and is not sent.
     */
    private var _backing: CppNameData = new CppNameData(_stateImpl._initialValue._protoMsg)

    def _applyUpdate(update: CppNameUpdate): Unit = {
      // A field missing from the engine update keeps its buffered value.
      _backing = new CppNameData(
        cppEntityName = update.cppEntityName.getOrElse(_backing.cppEntityName)
      )
      _stateImpl._internalMerge(update)
    }

    override def cppEntityName(newValue: String): CppNameUpdater = {
      if (newValue == null) throw new IllegalArgumentException("Tried to set state field `cppEntityName` to null!")
      _backing = _backing.copy(cppEntityName = newValue)
      this
    }

    private def prepareStateUpdate(): CppNameUpdate = {
      var hasChanged = false
      var fieldsToClear = Set.empty[Int]
      val _dataBuilder = CppNameDataProto.newBuilder()
      // Only a value that differs from the wrapper's is written, so setting the current name
      // yields no update and no handler call.
      if (!(_backing.cppEntityName == _stateImpl.cppEntityName)) {
        hasChanged = true
        _dataBuilder.setField1CppEntityName(_backing.cppEntityName)
      }

      if (hasChanged) {
        val stateUpdate = new CppNameUpdate(_entityId, EntityComponentUpdate.newBuilder().addAllFieldsToClear(fieldsToClear.map(new Integer(_)).asJava).setEntityState(EntityState.newBuilder().setExtension(CppNameOuterClass.CppName.componentExtension, _dataBuilder.build())))
        _stateImpl._internalMerge(stateUpdate)
        // The first change is stored as is, and later ones are aggregated on top, so newer field
        // values win.
        if (_dirtyUpdate == null) _dirtyUpdate = stateUpdate
        else { _dirtyUpdate = _dirtyUpdate.aggregate(stateUpdate) }
        stateUpdate
      }
      else null
    }

    override def finishAndSend(): Unit = {
      val stateUpdate = prepareStateUpdate()
      // A null result means nothing changed, so nothing is sent.
      if (stateUpdate != null) _updateHandler.handleStateUpdate(stateUpdate)
    }

    override def finishAndSendWithOptions(options: StateUpdateOptions): Unit = {
      val stateUpdate = prepareStateUpdate()
      if (stateUpdate != null) _updateHandler.handleStateUpdateWithOptions(stateUpdate, options)
    }

  }

}
