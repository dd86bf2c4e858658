/*
 * Exercises the WorldTransform state end to end: the descriptor value, JSON and protobuf
 * conversion, a Kryo round trip, updates and their aggregation, the live state from toImpl, and
 * its watcher. The live-state tests use entity id 7 and read what the state hands the engine from
 * RecordingHandler. The fixtures a, b and origin are all distinct, so each assertion shows which
 * value won.
 */
package improbable.general

import com.google.protobuf.InvalidProtocolBufferException
import improbable.RecordingHandler
import improbable.StateTestSupport.{kryoRoundTrip, parsed}
import improbable.math.Coordinates
import improbable.papi.entity.state.StateUpdateOptions
import improbable.papi.entity.state.wrapper.EntityStateWrapperLite
import improbable.player.UnityNameUpdate
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

import scala.collection.mutable

class WorldTransformTest {
  private val a = Coordinates(1, 2, 3)
  private val b = Coordinates(4, 5, 6)
  /**
   * The default position, which a missing or unreadable field yields.
   */
  private val origin = Coordinates(0, 0, 0)

  @Test def valueInCode(): Unit = {
    // The companion apply builds a WorldTransformDescriptor, so it equals and hashes like one
    // built directly.
    val descriptor = WorldTransform(a)
    assertEquals(a, descriptor.position)
    val WorldTransformDescriptor(position) = descriptor
    assertEquals(a, position)
    assertEquals(WorldTransformDescriptor(a), descriptor)
    assertEquals(WorldTransformDescriptor(a).hashCode, descriptor.hashCode)
    assertNotEquals(WorldTransform(b), descriptor)
  }

  @Test def fromJson(): Unit = {
    assertEquals(WorldTransform(a), WorldTransform.fromJson("""{"field1Position": {"x": 1, "y": 2, "z": 3}}"""))
    // JSON keys are proto field names such as field1Position. An empty object yields origin, and
    // an unknown key is rejected.
    assertEquals(origin, WorldTransform.fromJson("{}").position)
    assertThrows(classOf[InvalidProtocolBufferException], () => WorldTransform.fromJson("""{"field1Position": """))
    assertThrows(classOf[InvalidProtocolBufferException], () => WorldTransform.fromJson("""{"position": {}}"""))
  }

  @Test def snapshot(): Unit = {
    val entity = WorldTransform(a).getEntityStateProtoMsg
    assertEquals(WorldTransform(a), WorldTransform.extractSnapshot(entity))
    // After a byte round trip the position survives only when the extension was registered;
    // without it the snapshot falls back to origin.
    assertEquals(WorldTransform(a), WorldTransform.extractSnapshot(parsed(entity, Some(WorldTransform))))
    assertEquals(origin, WorldTransform.extractSnapshot(parsed(entity, None)).position)
  }

  @Test def kryo(): Unit =
    assertEquals(Seq(WorldTransform(a), WorldTransform(b)), kryoRoundTrip(WorldTransform(a), WorldTransform(b)))

  @Test def updates(): Unit = {
    val update = WorldTransformUpdate(7, Some(a))
    assertEquals(Some(a), update.position)
    // This state reports its position as the entity position, on both the update and the
    // descriptor.
    assertEquals(Some(a), update.entityPosition)
    assertEquals(None, WorldTransformUpdate(7).position)
    val WorldTransformUpdate(entityId, position) = update
    assertEquals((7L, Some(a)), (entityId, position))
    assertEquals(update, WorldTransform.extractStateUpdate(7, update.protoMsg))
    assertEquals(update, WorldTransform(a).toUpdate(7))
    // The entity id takes part in equality.
    assertNotEquals(WorldTransformUpdate(8, Some(a)), update)
    assertEquals(Some(a), WorldTransform(a).entityPosition)
  }

  @Test def aggregate(): Unit = {
    val older = WorldTransformUpdate(1, Some(a))
    // The newer value wins, but the older update's entity id, 1, is kept. An empty newer update
    // changes nothing, and another state's update throws.
    assertEquals(WorldTransformUpdate(1, Some(b)), older.aggregate(WorldTransformUpdate(2, Some(b))))
    assertEquals(older, older.aggregate(WorldTransformUpdate(2)))
    assertThrows(classOf[ClassCastException], () => older.aggregate(UnityNameUpdate(1)))
  }

  @Test def liveState(): Unit = {
    val handler = new RecordingHandler
    val state = WorldTransform(a).toImpl(7, new EntityStateWrapperLite, handler)
    assertEquals(a, state.position)
    // An update with no field set sends nothing to the handler.
    state.update.finishAndSend()
    assertEquals(Seq(), handler.sent)

    state.update.position(b).finishAndSend()
    assertEquals(b, state.position)
    val options = new StateUpdateOptions
    state.update.position(a).finishAndSendWithOptions(options)
    assertEquals(Seq((WorldTransformUpdate(7, Some(b)), None), (WorldTransformUpdate(7, Some(a)), Some(options))), handler.sent)
    // After sending b and then a, the pending change holds a. Reading it clears it, so the next
    // read returns null.
    assertEquals(WorldTransformUpdate(7, Some(a)), state.getAndResetStateChange())
    assertNull(state.getAndResetStateChange())
    assertEquals(WorldTransform(a), state.takeSnapshot)
    assertEquals(WorldTransform(a).toUpdate(7), state.asUpdate)

    // A null position is rejected and leaves nothing queued, so the next send is empty and the
    // count stays at 2.
    assertThrows(classOf[IllegalArgumentException], () => state.update.position(null))
    state.update.finishAndSend()
    assertEquals(2, handler.sent.size)
  }

  @Test def engineUpdate(): Unit = {
    val handler = new RecordingHandler
    val state = WorldTransform(a).toImpl(7, new EntityStateWrapperLite, handler)
    state.update.position(b).finishAndSend()
    state.getAndResetStateChange()
    // An engine update sets the value but queues no change and bypasses the handler, so only the
    // earlier local send is recorded.
    state.applyUpdateFromEngine(WorldTransformUpdate(7, Some(origin)))
    assertEquals(origin, state.position)
    assertNull(state.getAndResetStateChange())
    state.update.finishAndSend()
    assertEquals(1, handler.sent.size)
    assertEquals(origin, state.position)
  }

  @Test def watcher(): Unit = {
    val state = WorldTransform(a).toImpl(7, new EntityStateWrapperLite, new RecordingHandler)
    val watcher = WorldTransform.createWatcher().asInstanceOf[WorldTransformWatcher]
    // Setting watchedState first makes each binding fire at once: the update binding receives
    // state.asUpdate and the position binding receives a.
    watcher.watchedState = Some(state)
    assertEquals(Some(a), watcher.position)
    val updates = mutable.ArrayBuffer.empty[WorldTransformUpdate]
    val positions = mutable.ArrayBuffer.empty[Coordinates]
    val cancellables = Seq(watcher.bind(updates += _), watcher.bind.position(positions += _))
    // An update without a position reaches the update binding but not the position binding. After
    // cancel, origin reaches neither binding.
    watcher.update(WorldTransformUpdate(7))
    watcher.update(WorldTransformUpdate(7, Some(b)))
    cancellables.foreach(_.cancel())
    watcher.update(WorldTransformUpdate(7, Some(origin)))
    assertEquals(Seq(state.asUpdate, WorldTransformUpdate(7), WorldTransformUpdate(7, Some(b))), updates)
    assertEquals(Seq(a, b), positions)
  }
}
