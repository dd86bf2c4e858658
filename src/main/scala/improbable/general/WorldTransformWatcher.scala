/*
 * Watches one entity's world-transform state and passes its changes to subscribers. Updates
 * arriving at update notify whole-update listeners, then position listeners; bind registers either
 * kind and replays the current state first.
 */
package improbable.general
import improbable.math._
import improbable.papi.entity.state.EntityStateWatcher
import improbable.util.SerializableCallbackContainer
import improbable.Cancellable
/** Represents the position of an entity in the world-space. */
class WorldTransformWatcher extends EntityStateWatcher(WorldTransform.componentId) {
  override def bind: WorldTransformBind = _bind
  private val _bind = new WorldTransformBind

  private val _callbacks = new SerializableCallbackContainer[WorldTransformUpdate]()
  private val _positionCallbacks = new SerializableCallbackContainer[Coordinates]()

  /** The position of this entity in the world-space. */
  def position: Option[Coordinates] = watchedState.map(_.asInstanceOf[WorldTransformImpl].position)

  override def update(msg: improbable.papi.entity.state.EntityStateUpdate): Unit = {
    val castMsg = msg.asInstanceOf[WorldTransformUpdate]
    _callbacks.callbackAll(castMsg)
    // Position listeners fire only when this update carries a position; otherwise only
    // whole-update listeners run.
    castMsg.position.foreach(_positionCallbacks.callbackAll)

  }

  class WorldTransformBind extends ((WorldTransformUpdate => Unit) => Cancellable) {
    def apply(callback: WorldTransformUpdate => Unit): Cancellable = {
      // A new subscriber first gets the current state recast as an update, so it need not wait for
      // the next change; with no state yet it is only registered.
      watchedState.map(_.asUpdate.asInstanceOf[WorldTransformUpdate]).foreach(callback)
      _callbacks.put(callback)
    }

    /** The position of this entity in the world-space. */
    def position(callback: Coordinates => Unit): Cancellable = {
      // Replays the current position, if any, before registering.
      WorldTransformWatcher.this.position.foreach(callback)
      _positionCallbacks.put(callback)
    }
  }
}
