/*
 * Chainable setter for a pending name, which either finish method sends.
 */
package improbable.player

import improbable.papi.entity.state._

trait UnityNameUpdater {

  def unityEntityName(newValue: String): UnityNameUpdater

  def finishAndSend(): Unit
  def finishAndSendWithOptions(options: StateUpdateOptions): Unit
}
