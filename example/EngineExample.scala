/*
 * Builds one entity's states from command-line arguments and drives them the way the engine would.
 * Each argument becomes a metaclass and a descriptor. The first descriptor for each metaclass goes
 * into an EntityState that is serialized and then reparsed with every extension registered, and
 * later descriptors are replayed as engine updates. Each initial state gets a live state, a
 * watcher bound to print its field, and a handler that prints and forwards local sends to that
 * watcher. A watcher must get its state before binding, and the last loop prints each value after
 * all updates.
 */
import com.google.protobuf.ExtensionRegistry
import com.google.protobuf.TextFormat
import improbable.general.{WorldTransform, WorldTransformWatcher}
import improbable.papi.entity.state._
import improbable.papi.entity.state.wrapper.EntityStateWrapperLite
import improbable.player.{CppName, CppNameWatcher, UnityName, UnityNameWatcher}
import schema.improbable.EntityStateProtos.EntityState

import scala.collection.mutable

/**
 * Does the engine's part for one entity. Each argument is `StateName=JSON`: the first for a state
 * is its initial value, each later one an update that the engine delivers. For example:
 * improbable.player.UnityName={"field1UnityEntityName":"alice"} improbable.player.UnityName={"field1UnityEntityName":"bob"}
 */
object EngineExample {
  /**
   * Keyed by canonical name so that an argument can name its state; a name outside these three
   * fails the lookup.
   */
  val metaclasses: Map[String, EntityStateMetaclass] =
    Seq(WorldTransform, UnityName, CppName).map(metaclass => metaclass.canonicalStateName -> metaclass).toMap

  def main(args: Array[String]): Unit = {
    val entityId = 1L
    // An unknown state name throws from the lookup, malformed JSON from fromJson.
    val values = args.toSeq.map { arg =>
      // The limit of 2 keeps any '=' inside the JSON, and an argument with no '=' fails this
      // pattern with a MatchError.
      val Array(name, json) = arg.split("=", 2)
      val metaclass = metaclasses(name)
      (metaclass, metaclass.fromJson(json))
    }
    val seen = mutable.Set.empty[EntityStateMetaclass]
    // seen.add returns true only on a metaclass's first appearance, so for UnityName=alice then
    // UnityName=bob, alice lands in initial and bob in later.
    val (initial, later) = values.partition { case (metaclass, _) => seen.add(metaclass) }

    // The entity as the engine hands it to a worker: as bytes, parsed with every state's extensions.
    val entityBuilder = EntityState.newBuilder()
    initial.foreach { case (_, descriptor) => entityBuilder.mergeFrom(descriptor.getEntityStateProtoMsg) }
    val registry = ExtensionRegistry.newInstance()
    metaclasses.values.foreach(_.registerExtensions(registry))
    // Without the registry the extensions would stay unread and every snapshot would come back at
    // its default value.
    val entity = EntityState.parseFrom(entityBuilder.build().toByteArray, registry)

    val live = initial.map { case (metaclass, _) =>
      val name = metaclass.canonicalStateName
      val watcher = metaclass.createWatcher()
      val handler = new EntityStateUpdateHandler {
        override def handleStateUpdate(update: EntityStateUpdate): Unit = {
          println(s"$name update sent: ${TextFormat.shortDebugString(update.protoMsg)}")
          watcher.update(update)
        }

        override def handleStateUpdateWithOptions(update: EntityStateUpdate, options: StateUpdateOptions): Unit =
          handleStateUpdate(update)
      }
      val state = metaclass.extractSnapshot(entity).toImpl(entityId, new EntityStateWrapperLite, handler)
      // This is set before binding, so each field binding fires at once with the current value,
      // which gives the first "watcher sees" line for each state.
      watcher.watchedState = Some(state)
      val seeValue = (value: Any) => println(s"$name watcher sees: $value")
      watcher match {
        case watcher: WorldTransformWatcher => watcher.bind.position(seeValue)
        case watcher: UnityNameWatcher => watcher.bind.unityEntityName(seeValue)
        case watcher: CppNameWatcher => watcher.bind.cppEntityName(seeValue)
      }
      metaclass -> (state, watcher)
    }.toMap

    later.foreach { case (metaclass, descriptor) =>
      val update = descriptor.toUpdate(entityId)
      val (state, watcher) = live(metaclass)
      // applyUpdateFromEngine changes the value without queueing or sending a change, so the
      // watcher is told directly on the next line.
      state.applyUpdateFromEngine(update)
      watcher.update(update)
    }

    // Iterating initial prints the values in the order their states first appeared.
    initial.foreach { case (metaclass, _) =>
      val value = live(metaclass)._1 match {
        case state: WorldTransform => state.position
        case state: UnityName => state.unityEntityName
        case state: CppName => state.cppEntityName
      }
      println(s"${metaclass.canonicalStateName} is now: $value")
    }
  }
}
