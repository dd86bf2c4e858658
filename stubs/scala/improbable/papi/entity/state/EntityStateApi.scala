// Stand-in for the engine SDK's state API: the engine itself is not part of this project.
package improbable.papi.entity.state

import com.google.protobuf.{ExtensionRegistry, Message}
import improbable.Cancellable
import improbable.math.Coordinates
import improbable.papi.EntityId
import improbable.papi.entity.state.wrapper.EntityStateWrapperLite
import schema.improbable.EntityStateProtos.{EntityComponentUpdate, EntityState}

/** The companion object of a state: what the engine knows of it without a value. */
trait EntityStateMetaclass {
  def componentId: Int
  def canonicalStateName: String
  def isSynchronized: Boolean
  def createWatcher(): EntityStateWatcher
  def registerExtensions(registry: ExtensionRegistry): Unit
  def extractSnapshot(msg: EntityState): EntityStateDescriptor
  def fromJson(json: String): EntityStateDescriptor
  def extractStateUpdate(entityId: Long, msg: EntityComponentUpdate): EntityStateUpdate
}

trait QueryableEntityStateAccessor {
  type WatcherType <: EntityStateWatcher

  def metaclass: EntityStateMetaclass
}

/** A state's value, apart from any entity. */
trait EntityStateDescriptor extends QueryableEntityStateAccessor {
  def entityPosition: Option[Coordinates] = None
  def toUpdate(entityId: EntityId): EntityStateUpdate
  def getEntityStateProtoMsg: EntityState
  def getProtoMsg: Message
  def toImpl(entityId: EntityId, stateWrapper: EntityStateWrapperLite, updateHandler: EntityStateUpdateHandler): EntityStateImpl
}

trait EntityStateUpdate {
  def metaclass: EntityStateMetaclass
  def entityId: EntityId
  def entityPosition: Option[Coordinates] = None
  def protoMsg: EntityComponentUpdate
  def aggregate(newerStateUpdate: EntityStateUpdate): EntityStateUpdate
}

/** The live state of one entity. */
trait EntityStateImpl extends QueryableEntityStateAccessor {
  def getAndResetStateChange(): EntityStateUpdate
  def applyUpdateFromEngine(deltaData: EntityStateUpdate): Unit
  def asUpdate: EntityStateUpdate
  def takeSnapshot: EntityStateDescriptor
}

trait UpdatableEntityState[U] {
  def update: U
}

/** Where a live state sends its local changes. */
trait EntityStateUpdateHandler {
  def handleStateUpdate(update: EntityStateUpdate): Unit
  def handleStateUpdateWithOptions(update: EntityStateUpdate, options: StateUpdateOptions): Unit
}

class StateUpdateOptions

abstract class EntityStateWatcher(val componentId: Int) {
  /** Set by the host when it gives this watcher a live state to watch. */
  var watchedState: Option[EntityStateImpl] = None

  def bind: (EntityStateUpdate => Unit) => Cancellable
  def update(msg: EntityStateUpdate): Unit
}
