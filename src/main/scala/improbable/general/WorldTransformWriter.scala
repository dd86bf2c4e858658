package improbable.general

import improbable.papi.entity.state.UpdatableEntityState

// Writer trait for state `WorldTransform`, mixed into `WorldTransformImpl`.

trait WorldTransformWriter extends WorldTransform with UpdatableEntityState[WorldTransformUpdater]
