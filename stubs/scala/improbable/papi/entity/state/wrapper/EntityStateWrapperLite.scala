// Stand-in for the engine SDK's state wrapper: the engine itself is not part of this project.
package improbable.papi.entity.state.wrapper

import com.google.protobuf.GeneratedMessage.GeneratedExtension
import schema.improbable.EntityStateProtos.{EntityComponentUpdate, EntityState}

/** Holds one entity's EntityState, which the live states read and write through it. */
class EntityStateWrapperLite {
  private var _entityState: EntityState = EntityState.getDefaultInstance

  def setComponent[T](extension: GeneratedExtension[EntityState, T], value: T): Unit =
    _entityState = _entityState.toBuilder.setExtension(extension, value).build()

  def getComponent[T](extension: GeneratedExtension[EntityState, T]): Option[T] =
    if (_entityState.hasExtension(extension)) Some(_entityState.getExtension(extension)) else None

  def applyUpdate(update: EntityComponentUpdate): Unit =
    _entityState = _entityState.toBuilder.mergeFrom(update.getEntityState).build()
}
