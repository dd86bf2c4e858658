package improbable.player

import improbable.papi.entity.state.UpdatableEntityState

/** Representation of the state for writing */
trait CppNameWriter extends CppName with UpdatableEntityState[CppNameUpdater] {

}
