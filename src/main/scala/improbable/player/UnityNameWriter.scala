/*
 * Combines the UnityName read view with updatable state through UnityNameUpdater.
 */
package improbable.player

import improbable.papi.entity.state._

trait UnityNameWriter extends UnityName with UpdatableEntityState[UnityNameUpdater]
