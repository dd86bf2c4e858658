/*
 * Watches one entity's C++ name state and relays changes to subscribers. update fans each message
 * out to whole-update listeners, then to name listeners, while bind registers listeners after
 * handing them the current value.
 */
package improbable.player
import improbable.papi.entity.state.EntityStateWatcher
import improbable.util.SerializableCallbackContainer
import improbable.Cancellable
class CppNameWatcher extends EntityStateWatcher(CppName.componentId) {
  override def bind: CppNameBind = _bind
  private val _bind = new CppNameBind

  private val _callbacks = new SerializableCallbackContainer[CppNameUpdate]()
  private val _cppEntityNameCallbacks = new SerializableCallbackContainer[String]()

  def cppEntityName: Option[String] = watchedState.map(_.asInstanceOf[CppNameImpl].cppEntityName)

  override def update(msg: improbable.papi.entity.state.EntityStateUpdate): Unit = {
    val castMsg = msg.asInstanceOf[CppNameUpdate]
    _callbacks.callbackAll(castMsg)
    // Name listeners run only if this update includes the name field; an update without it reaches
    // whole-update listeners alone.
    castMsg.cppEntityName.foreach(_cppEntityNameCallbacks.callbackAll)

  }

  class CppNameBind extends ((CppNameUpdate => Unit) => Cancellable) {
    def apply(callback: CppNameUpdate => Unit): Cancellable = {
      // Replays existing state as an update before registering, so late subscribers still see the
      // present value.
      watchedState.map(_.asUpdate.asInstanceOf[CppNameUpdate]).foreach(callback)
      _callbacks.put(callback)
    }

    def cppEntityName(callback: String => Unit): Cancellable = {
      CppNameWatcher.this.cppEntityName.foreach(callback)
      _cppEntityNameCallbacks.put(callback)
    }
  }
}
