// Stand-in for the engine SDK's callback container: the engine itself is not part of this project.
package improbable.util

import improbable.Cancellable

import scala.collection.mutable

class SerializableCallbackContainer[T] extends Serializable {
  private val _callbacks = mutable.ArrayBuffer.empty[T => Unit]

  def put(callback: T => Unit): Cancellable = {
    _callbacks += callback
    () => _callbacks -= callback
  }

  /** Calls each registered callback in the order it was put; a callback may cancel itself or another. */
  def callbackAll(value: T): Unit = _callbacks.toList.foreach(_(value))
}
