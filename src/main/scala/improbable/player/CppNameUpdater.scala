/*
 * Declares a chainable field setter and finish methods that apply and send the buffered change.
 */
package improbable.player

import improbable.papi.entity.state._

/** Updater for the [[CppName]] state. */
trait CppNameUpdater {

  def cppEntityName(newValue: String): CppNameUpdater
  def finishAndSend(): Unit

  def finishAndSendWithOptions(options: StateUpdateOptions): Unit

}
