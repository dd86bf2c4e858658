package improbable.player

import improbable.papi.entity.state.{EntityStateMetaclass, EntityStateWatcher, QueryableEntityStateAccessor}
import com.google.protobuf.ExtensionRegistry
import com.google.protobuf.util.JsonFormat
import schema.improbable.player.CppNameOuterClass.{CppNameData => CppNameDataProto}
import schema.improbable.EntityStateProtos.EntityComponentUpdate
import schema.improbable.EntityStateProtos.EntityState
import schema.improbable.player.CppNameOuterClass

/** Read access to the fields of the state. */
trait CppName extends QueryableEntityStateAccessor {
  override type WatcherType = CppNameWatcher

  def cppEntityName: String
}
/**
 * Serves as documentation for the expected type of the companion object for a State or Component.
 *
 * Should be mixed in by the code generation for all components and states.
 */
object CppName extends EntityStateMetaclass {

  /** Component Id of the State. */
  override val componentId: Int = 1002

  /** Fully qualified name of the state in the schema. */
  override val canonicalStateName: String = "improbable.player.CppName"

  /** True if this state is synchronised, false if it's client-authoritative. */
  override val isSynchronized: Boolean = true

  /** Creates a watcher for the type of State this metaclass describes. */
  override def createWatcher(): EntityStateWatcher = new CppNameWatcher

  /** Registers extensions on the given registry */
  override def registerExtensions(registry: ExtensionRegistry): Unit = {
    // Both extensions must be registered before parsing, or protobuf keeps this state's data as
    // unknown fields and getExtension finds nothing.
    registry.add(CppNameOuterClass.CppName.componentExtension)
    registry.add(CppNameOuterClass.CppName.eventExtension)
  }

  /** Extracts a state descriptor from a snapshot message. */
  override def extractSnapshot(msg: EntityState): CppNameDescriptor = {
    // A snapshot without this component yields the extension's default instance, never null.
    new CppNameDescriptor(msg.getExtension(CppNameOuterClass.CppName.componentExtension))
  }

  /** Creates a state descriptor from a json representation. */
  override def fromJson(json: String): CppNameDescriptor = {
    val _builder = CppNameDataProto.newBuilder()
    // Fails with InvalidProtocolBufferException on malformed JSON or unknown field names; fields
    // missing from the JSON keep their defaults.
    JsonFormat.parser().merge(json, _builder)
    new CppNameDescriptor(_builder.build())
  }

  /** Extracts a state delta from an update message. */
  override def extractStateUpdate(entityId: Long, msg: EntityComponentUpdate): CppNameUpdate = {
    new CppNameUpdate(entityId, msg)
  }

  /**
   * Shortcut to CppNameDescriptor.apply, so callers can write CppName(name).
   */
  def apply(cppEntityName: String): CppNameDescriptor = CppNameDescriptor(cppEntityName)
}
