/*
 * Keeps the live `WorldTransform` state of one entity inside an `EntityStateWrapperLite`, seeding
 * it from the initial descriptor on construction. Reads of `position` always go to the wrapper,
 * while writes go through the nested updater. Setters stage values in a private backing copy, and
 * `finishAndSend` diffs that copy against the wrapper. It then merges any change into the wrapper,
 * adds it to a pending update for `getAndResetStateChange`, and hands it to the update handler.
 * Updates from the engine pass through the same updater, so its backing copy follows them too.
 */
package improbable.general

import improbable.math.Coordinates
import improbable.papi.EntityId
import improbable.papi.entity.state.{EntityStateImpl, EntityStateUpdate, EntityStateUpdateHandler, StateUpdateOptions}
import improbable.papi.entity.state.wrapper.EntityStateWrapperLite
import schema.improbable.EntityStateProtos.{EntityComponentUpdate, EntityState}
import schema.improbable.general.WorldTransformOuterClass
import schema.improbable.general.WorldTransformOuterClass.WorldTransform.componentExtension

// Internal representation of the state.
case class WorldTransformImpl(private val _entityId: EntityId,
                              private val _stateWrapper: EntityStateWrapperLite,
                              private val _initialValue: WorldTransformDescriptor,
                              private val _updateHandler: EntityStateUpdateHandler) extends EntityStateImpl with WorldTransformWriter {
  import scala.collection.JavaConverters._
  override val metaclass = WorldTransform
  // Runs during construction, so the wrapper holds the component before `_protoMsg`'s `.get` is
  // ever called.
  _stateWrapper.setComponent(componentExtension, _initialValue._protoMsg)

  /**
   * Read afresh from the wrapper on every call; it reflects both engine updates and locally sent
   * ones.
   */
  private def _protoMsg: WorldTransformOuterClass.WorldTransformData = _stateWrapper.getComponent(componentExtension).get

  /**
   * Aggregate of locally sent updates since the last reset; null means nothing is pending.
   */
  private var _dirtyUpdate : WorldTransformUpdate = null

  /**
   * Hands out the pending changes once and clears them, so a second call with no sends in between
   * returns null.
   */
  override def getAndResetStateChange(): WorldTransformUpdate = {
    val result = _dirtyUpdate
    _dirtyUpdate = null
    result
  }

  override def applyUpdateFromEngine(deltaData: EntityStateUpdate): Unit = {
    // The cast means an update of any other type throws a ClassCastException here.
    _internalUpdater._applyUpdate(deltaData.asInstanceOf[WorldTransformUpdate])
  }

  override def asUpdate: EntityStateUpdate = takeSnapshot.toUpdate(_entityId)

  override def takeSnapshot: WorldTransformDescriptor = new WorldTransformDescriptor(_protoMsg)

  private def _internalMerge(update: WorldTransformUpdate): Unit = {
    _stateWrapper.applyUpdate(update.protoMsg)
  }

  override def position : Coordinates = new Coordinates(_protoMsg.getField1Position)

  /**
   * Must be initialized before `update` on the next line, which would otherwise capture null.
   */
  private val _internalUpdater = new WorldTransformUpdaterImpl

  override val update: WorldTransformUpdater = _internalUpdater

  private class WorldTransformUpdaterImpl extends WorldTransformUpdater {
    private val _stateImpl = WorldTransformImpl.this
    /**
     * Staging copy that the setters modify; it starts from the initial descriptor's message.
     */
    private var _backing = new WorldTransformData(_stateImpl._initialValue._protoMsg)

    def _applyUpdate(update: WorldTransformUpdate): Unit = {
      // Fields absent from the engine update keep their staged value; for example, an update whose
      // `position` is None leaves `_backing.position` unchanged.
      _backing = new WorldTransformData(
        position = update.position.getOrElse(_backing.position)
      )
      _stateImpl._internalMerge(update)
    }

    override def position(newValue: Coordinates) : WorldTransformUpdater = {
      // Null is rejected at the setter rather than at send time.
      if (newValue == null) throw new IllegalArgumentException("Tried to set state field `position` to null!")
      _backing = _backing.copy(position = newValue)
      this
    }

    private def prepareStateUpdate() : WorldTransformUpdate = {
      var hasChanged = false
      val fieldsToClear = Set.empty[Int]
      val _dataBuilder = WorldTransformOuterClass.WorldTransformData.newBuilder()

      // Only a staged value that differs from the wrapper's goes into the update, so setting the
      // current position sends nothing.
      if (_backing.position != _stateImpl.position) {
        hasChanged = true
        _dataBuilder.setField1Position(_backing.position._protoMsg)
      }

      // Null tells both send methods to skip the handler.
      if (!hasChanged) return null

      val stateUpdate = new WorldTransformUpdate(_entityId, EntityComponentUpdate.newBuilder()
        .addAllFieldsToClear(fieldsToClear.map(int2Integer).asJava)
        .setEntityState(EntityState.newBuilder()
          .setExtension(componentExtension, _dataBuilder.build)))
      // Merged locally before sending, so `position` shows the change at once and a repeat
      // `finishAndSend` with no new setter call finds no difference.
      _stateImpl._internalMerge(stateUpdate)
      // For example, two sends with different positions leave one pending update holding the later
      // position.
      _dirtyUpdate = if (_dirtyUpdate != null) _dirtyUpdate.aggregate(stateUpdate) else stateUpdate
      stateUpdate
    }

    override def finishAndSend(): Unit = {
      val stateUpdate = prepareStateUpdate()
      if (stateUpdate != null) _updateHandler.handleStateUpdate(stateUpdate)
    }

    override def finishAndSendWithOptions(options: StateUpdateOptions): Unit = {
      val stateUpdate = prepareStateUpdate()
      if (stateUpdate != null) _updateHandler.handleStateUpdateWithOptions(stateUpdate, options)
    }
  }

}
