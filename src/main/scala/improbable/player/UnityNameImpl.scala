/*
 * Live, writable state of the UnityName component for one entity. The current value lives in the
 * shared state wrapper, which is seeded from the initial descriptor at construction, and each read
 * goes back to the wrapper. Local edits go through the nested updater, which buffers a pending
 * name and turns a real change into an update. It merges that update into the wrapper, records it
 * for getAndResetStateChange and passes it to the update handler. Updates from the engine are
 * merged the same way but are not recorded.
 */
package improbable.player

import scala.collection.JavaConverters._
import improbable.papi.entity.state._
import improbable.papi.EntityId
import improbable.papi.entity.state.wrapper.{EntityStateWrapperLite}

import schema.improbable.player.UnityNameOuterClass

import schema.improbable.EntityStateProtos

case class UnityNameImpl(
  private val _entityId: EntityId,
  private val _stateWrapper: EntityStateWrapperLite,
  private val _initialValue: UnityNameDescriptor,
  private val _updateHandler: EntityStateUpdateHandler)
  extends EntityStateImpl
    with UnityNameWriter {

  override val metaclass = UnityName

  private def _protoMsg: UnityNameOuterClass.UnityNameData = _stateWrapper.getComponent(UnityNameOuterClass.UnityName.componentExtension).get
  // This must run at construction, before any read, so that _protoMsg finds the component in the
  // wrapper.
  _stateWrapper.setComponent(UnityNameOuterClass.UnityName.componentExtension, _initialValue._protoMsg)

  // Local changes accumulated until getAndResetStateChange is called.
  private var _dirtyUpdate: UnityNameUpdate = null

  private class UnityNameUpdaterImpl extends UnityNameUpdater
  {

    private val _stateImpl = UnityNameImpl.this

    /**
     * Pending value set by unityEntityName(newValue); it is compared with the wrapper state only
     * when an update is prepared.
     */
    private var _backing: UnityNameData = new UnityNameData(_stateImpl._initialValue._protoMsg)

    def _applyUpdate(update: UnityNameUpdate) = {
      // An engine update that leaves out the name keeps the pending value, so an unsent local edit
      // survives it.
      _backing = new UnityNameData(update.unityEntityName.getOrElse(_backing.unityEntityName))
      _stateImpl._internalMerge(update)
    }

    override def unityEntityName(newValue: String): UnityNameUpdater =
    {
      if (newValue == null) {
        throw new IllegalArgumentException("Tried to set state field `unityEntityName` to null!");
      }
      _backing = _backing.copy(unityEntityName = newValue)

      this
    }
    /**
     * Returns null when nothing differs. For example, with state Bob, setting Bob yields no
     * update, while setting Ann yields one that carries only the name Ann.
     */
    private def prepareStateUpdate(): UnityNameUpdate = {
      var hasChanged: Boolean = false
      val fieldsToClear = Set.empty[Int]
      val _dataBuilder = UnityNameOuterClass.UnityNameData.newBuilder()

      if (_backing.unityEntityName != _stateImpl.unityEntityName) {
        hasChanged = true
        _dataBuilder.setField1UnityEntityName(_backing.unityEntityName)
      }

      val stateUpdate: UnityNameUpdate = if (hasChanged) {
        new UnityNameUpdate(
          _entityId = _entityId,
          _protoMsg = EntityStateProtos.EntityComponentUpdate.newBuilder()
            .addAllFieldsToClear(fieldsToClear.map(Int.box).asJava)
            .setEntityState(EntityStateProtos.EntityState.newBuilder()
              .setExtension(UnityNameOuterClass.UnityName.componentExtension, _dataBuilder.build()))
        )
      } else null

      if (stateUpdate != null) {
        _stateImpl._internalMerge(stateUpdate)
        // Successive local changes are folded together, the newer value winning, until
        // getAndResetStateChange takes them.
        _dirtyUpdate = if (_dirtyUpdate == null) stateUpdate else _dirtyUpdate.aggregate(stateUpdate)
      }

      stateUpdate
    }

    override def finishAndSend(): Unit = {
      val stateUpdate = prepareStateUpdate()

      if (stateUpdate != null) {
        _updateHandler.handleStateUpdate(stateUpdate)
      }
    }
    override def finishAndSendWithOptions(options: StateUpdateOptions): Unit = {
      val stateUpdate = prepareStateUpdate()

      if (stateUpdate != null) {
        _updateHandler.handleStateUpdateWithOptions(stateUpdate, options)
      }
    }
  }

  private val _internalUpdater = new UnityNameUpdaterImpl

  override val update: UnityNameUpdater = _internalUpdater

  /**
   * Returns null if no local change was made since the last call.
   */
  override def getAndResetStateChange(): UnityNameUpdate = {
    val result = this._dirtyUpdate
    this._dirtyUpdate = null
    result
  }

  override def applyUpdateFromEngine(deltaData: EntityStateUpdate): Unit = {
    this._internalUpdater._applyUpdate(deltaData.asInstanceOf[UnityNameUpdate])
  }

  override def asUpdate: EntityStateUpdate = {
    takeSnapshot.toUpdate(_entityId)
  }
  override def takeSnapshot: UnityNameDescriptor = new UnityNameDescriptor(_protoMsg)

  private def _internalMerge(update: UnityNameUpdate): Unit =
  {
    this._stateWrapper.applyUpdate(update.protoMsg)
  }

  override def unityEntityName: String = _protoMsg.getField1UnityEntityName()
}
