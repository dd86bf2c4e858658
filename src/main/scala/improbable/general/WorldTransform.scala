/*
 * Registers the `WorldTransform` state (component id 1000) with the entity state framework. The
 * companion object builds descriptors from protobuf snapshots, from JSON or from a position, and
 * wraps incoming component updates. It also adds the component and event extensions to a protobuf
 * registry. The trait is the read-only view; its single field, `position`, is exposed by both
 * descriptors and live implementations.
 */
package improbable.general

import com.google.protobuf.ExtensionRegistry
import com.google.protobuf.util.JsonFormat
import improbable.math.Coordinates
import improbable.papi.entity.state._
import schema.improbable.EntityStateProtos.{EntityComponentUpdate, EntityState}
import schema.improbable.general.WorldTransformOuterClass.WorldTransform.{componentExtension, eventExtension}
import schema.improbable.general.WorldTransformOuterClass.WorldTransformData

object WorldTransform extends EntityStateMetaclass {
  override val componentId: Int = 1000
  override val canonicalStateName: String = "improbable.general.WorldTransform"
  /**
   * Indicates whether or not this state is synchronized.
   */
  override val isSynchronized: Boolean = true

  override def createWatcher(): EntityStateWatcher = new WorldTransformWatcher

  override def registerExtensions(registry: ExtensionRegistry): Unit = {
    // Registering both extensions lets a parser given this registry read this component's data and
    // events as typed extension fields.
    registry.add(componentExtension)
    registry.add(eventExtension)
  }

  override def extractSnapshot(msg: EntityState):  WorldTransformDescriptor = {
    new WorldTransformDescriptor(msg.getExtension(componentExtension))
  }

  override def fromJson(json: String): WorldTransformDescriptor = {
    val _builder = WorldTransformData.newBuilder()
    // Fills the builder from the JSON text; fields missing from the JSON keep their protobuf
    // defaults.
    JsonFormat.parser().merge(json, _builder)
    new WorldTransformDescriptor(_builder.build)
  }

  override def extractStateUpdate(entityId: Long, msg: EntityComponentUpdate): WorldTransformUpdate = {
    new WorldTransformUpdate(entityId, msg)
  }

  def apply(position: Coordinates): WorldTransformDescriptor = {
    WorldTransformDescriptor(position)
  }
}

trait WorldTransform extends QueryableEntityStateAccessor {
  override type WatcherType = WorldTransformWatcher


  def position: Coordinates

}
