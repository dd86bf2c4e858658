/*
 * Chained setter for staging a new position, plus two calls that send staged changes, one taking
 * options.
 */
package improbable.general

import improbable.math.Coordinates
import improbable.papi.entity.state.StateUpdateOptions

// Collection of updaters for state `WorldTransform`.

trait WorldTransformUpdater {
  def position(newValue: Coordinates): WorldTransformUpdater
  def finishAndSend(): Unit
  def finishAndSendWithOptions(options: StateUpdateOptions): Unit
}
