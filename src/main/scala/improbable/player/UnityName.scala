/*
 * Describes the UnityName component, which holds one string name, to the entity state framework.
 * The UnityName trait is the read view that both snapshots and live state extend. Its companion
 * supplies the component id and protobuf extension registration, and turns protobuf or JSON input
 * into descriptors and updates.
 */
package improbable.player

import improbable.papi.entity.state._

import com.google.protobuf.ExtensionRegistry

import com.google.protobuf.util.JsonFormat

import schema.improbable.player.UnityNameOuterClass

import schema.improbable.EntityStateProtos

trait UnityName extends QueryableEntityStateAccessor
{
  override type WatcherType = UnityNameWatcher

  def unityEntityName: String
}

// Metaclass object for the UnityName component.
object UnityName extends EntityStateMetaclass
{

  override val componentId: Int = 1001
  override val canonicalStateName: String = "improbable.player.UnityName"

  override val isSynchronized: Boolean = true

  override def createWatcher(): EntityStateWatcher = new UnityNameWatcher()

  /**
   * Registering both extensions lets protobuf parsing of EntityState messages recognize this
   * component's data and its events.
   */
  override def registerExtensions(registry: ExtensionRegistry): Unit = {
    registry.add(UnityNameOuterClass.UnityName.componentExtension)
    registry.add(UnityNameOuterClass.UnityName.eventExtension)
  }

  override def extractSnapshot(msg: EntityStateProtos.EntityState): UnityNameDescriptor = {
    new UnityNameDescriptor(msg.getExtension(UnityNameOuterClass.UnityName.componentExtension))
  }

  /**
   * A field the JSON leaves out stays unset, and malformed JSON makes the parser throw.
   */
  override def fromJson(json: String): UnityNameDescriptor = {
    val _builder = UnityNameOuterClass.UnityNameData.newBuilder()
    JsonFormat.parser.merge(json, _builder)
    new UnityNameDescriptor(_builder.build())
  }

  override def extractStateUpdate(entityId: Long, msg: EntityStateProtos.EntityComponentUpdate): UnityNameUpdate = {
    new UnityNameUpdate(entityId, msg)
  }

  def apply(unityEntityName: String): UnityNameDescriptor = UnityNameDescriptor(unityEntityName)
}
