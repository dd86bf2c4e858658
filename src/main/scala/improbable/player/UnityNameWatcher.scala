/*
 * Watches one entity's Unity name state and relays changes to subscribers. update delivers each
 * message to whole-update listeners and then, when present, the name to name listeners; bind adds
 * listeners after giving them the current value.
 */
package improbable.player
import improbable.papi.entity.state.EntityStateWatcher
import improbable.util.SerializableCallbackContainer
import improbable.Cancellable
class UnityNameWatcher extends EntityStateWatcher(UnityName.componentId) {
  override def bind: UnityNameBind = _bind
  private val _bind = new UnityNameBind

  private val _callbacks = new SerializableCallbackContainer[UnityNameUpdate]()
  private val _unityEntityNameCallbacks = new SerializableCallbackContainer[String]()

  def unityEntityName: Option[String] = watchedState.map(_.asInstanceOf[UnityNameImpl].unityEntityName)

  override def update(msg: improbable.papi.entity.state.EntityStateUpdate): Unit = {
    val castMsg = msg.asInstanceOf[UnityNameUpdate]
    _callbacks.callbackAll(castMsg)
    // Skipped when the update leaves the name unchanged, so name listeners see only messages
    // carrying a name.
    castMsg.unityEntityName.foreach(_unityEntityNameCallbacks.callbackAll)

  }

  class UnityNameBind extends ((UnityNameUpdate => Unit) => Cancellable) {
    def apply(callback: UnityNameUpdate => Unit): Cancellable = {
      // Existing state is replayed as an update first; with no watched state the callback is only
      // stored.
      watchedState.map(_.asUpdate.asInstanceOf[UnityNameUpdate]).foreach(callback)
      _callbacks.put(callback)
    }

    def unityEntityName(callback: String => Unit): Cancellable = {
      // The returned Cancellable comes from the container and removes this listener.
      UnityNameWatcher.this.unityEntityName.foreach(callback)
      _unityEntityNameCallbacks.put(callback)
    }
  }
}
