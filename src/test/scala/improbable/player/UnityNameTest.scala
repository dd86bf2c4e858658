/*
 * Exercises the UnityName state through each path the engine uses: building and matching the
 * descriptor, JSON and protobuf conversion, a Kryo round trip, update equality and aggregation,
 * the live state from toImpl with RecordingHandler, and the watcher's bindings. Entity id 7 is
 * used for every update and live state except in the aggregation and inequality checks.
 */
package improbable.player

import com.google.protobuf.InvalidProtocolBufferException
import improbable.RecordingHandler
import improbable.StateTestSupport.{kryoRoundTrip, parsed}
import improbable.general.WorldTransformUpdate
import improbable.papi.entity.state.StateUpdateOptions
import improbable.papi.entity.state.wrapper.EntityStateWrapperLite
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

import scala.collection.mutable

class UnityNameTest {
  @Test def valueInCode(): Unit = {
    // UnityName(...) builds a UnityNameDescriptor, so it matches, equals and hashes like one made
    // directly.
    val descriptor = UnityName("alice")
    assertEquals("alice", descriptor.unityEntityName)
    val UnityNameDescriptor(name) = descriptor
    assertEquals("alice", name)
    assertEquals(UnityNameDescriptor("alice"), descriptor)
    assertEquals(UnityNameDescriptor("alice").hashCode, descriptor.hashCode)
    assertNotEquals(UnityName("bob"), descriptor)
  }

  @Test def fromJson(): Unit = {
    assertEquals(UnityName("alice"), UnityName.fromJson("""{"field1UnityEntityName": "alice"}"""))
    // JSON uses the proto field name field1UnityEntityName. An empty object gives the empty
    // string, and a truncated object or unknown key throws InvalidProtocolBufferException.
    assertEquals("", UnityName.fromJson("{}").unityEntityName)
    assertThrows(classOf[InvalidProtocolBufferException], () => UnityName.fromJson("""{"field1UnityEntityName": """))
    assertThrows(classOf[InvalidProtocolBufferException], () => UnityName.fromJson("""{"name": "alice"}"""))
  }

  @Test def snapshot(): Unit = {
    val entity = UnityName("alice").getEntityStateProtoMsg
    assertEquals(UnityName("alice"), UnityName.extractSnapshot(entity))
    assertEquals(UnityName("alice"), UnityName.extractSnapshot(parsed(entity, Some(UnityName))))
    // Reparsed bytes keep the name only when UnityName registered its extension; otherwise the
    // field reads as the empty string.
    assertEquals("", UnityName.extractSnapshot(parsed(entity, None)).unityEntityName)
  }

  @Test def kryo(): Unit =
    // Both values go into one stream and must come back in the same order.
    assertEquals(Seq(UnityName("alice"), UnityName("bob")), kryoRoundTrip(UnityName("alice"), UnityName("bob")))

  @Test def updates(): Unit = {
    val update = UnityNameUpdate(7, Some("alice"))
    assertEquals(Some("alice"), update.unityEntityName)
    assertEquals(None, UnityNameUpdate(7).unityEntityName)
    // Only WorldTransform reports a position, so this update's entityPosition is None.
    assertEquals(None, update.entityPosition)
    val UnityNameUpdate(entityId, name) = update
    assertEquals((7L, Some("alice")), (entityId, name))
    assertEquals(update, UnityName.extractStateUpdate(7, update.protoMsg))
    assertEquals(update, UnityName("alice").toUpdate(7))
    // Updates for entity 8 and entity 7 differ even when they carry the same name.
    assertNotEquals(UnityNameUpdate(8, Some("alice")), update)
  }

  @Test def aggregate(): Unit = {
    val older = UnityNameUpdate(1, Some("alice"))
    // Aggregation keeps the older entity id, 1, with the newer name bob. An empty newer update
    // keeps alice, and a mismatched state type throws.
    assertEquals(UnityNameUpdate(1, Some("bob")), older.aggregate(UnityNameUpdate(2, Some("bob"))))
    assertEquals(older, older.aggregate(UnityNameUpdate(2)))
    assertThrows(classOf[ClassCastException], () => older.aggregate(WorldTransformUpdate(1)))
  }

  @Test def liveState(): Unit = {
    val handler = new RecordingHandler
    val state = UnityName("alice").toImpl(7, new EntityStateWrapperLite, handler)
    assertEquals("alice", state.unityEntityName)
    // A send with nothing set reaches no handler.
    state.update.finishAndSend()
    assertEquals(Seq(), handler.sent)

    state.update.unityEntityName("bob").finishAndSend()
    assertEquals("bob", state.unityEntityName)
    val options = new StateUpdateOptions
    state.update.unityEntityName("carol").finishAndSendWithOptions(options)
    assertEquals(Seq((UnityNameUpdate(7, Some("bob")), None), (UnityNameUpdate(7, Some("carol")), Some(options))), handler.sent)
    // After bob and then carol are sent, the pending change holds carol, and reading it resets it
    // to null.
    assertEquals(UnityNameUpdate(7, Some("carol")), state.getAndResetStateChange())
    assertNull(state.getAndResetStateChange())
    assertEquals(UnityName("carol"), state.takeSnapshot)
    assertEquals(UnityName("carol").toUpdate(7), state.asUpdate)

    // A null name throws IllegalArgumentException and queues nothing, so the next send adds no
    // third entry.
    assertThrows(classOf[IllegalArgumentException], () => state.update.unityEntityName(null))
    state.update.finishAndSend()
    assertEquals(2, handler.sent.size)
  }

  @Test def engineUpdate(): Unit = {
    val handler = new RecordingHandler
    val state = UnityName("alice").toImpl(7, new EntityStateWrapperLite, handler)
    state.update.unityEntityName("bob").finishAndSend()
    state.getAndResetStateChange()
    // Engine-applied carol changes the value but leaves no pending change and makes no handler
    // call.
    state.applyUpdateFromEngine(UnityNameUpdate(7, Some("carol")))
    assertEquals("carol", state.unityEntityName)
    assertNull(state.getAndResetStateChange())
    state.update.finishAndSend()
    assertEquals(1, handler.sent.size)
    assertEquals("carol", state.unityEntityName)
  }

  @Test def watcher(): Unit = {
    val state = UnityName("alice").toImpl(7, new EntityStateWrapperLite, new RecordingHandler)
    val watcher = UnityName.createWatcher().asInstanceOf[UnityNameWatcher]
    // Bindings made after this line fire immediately with state.asUpdate and with alice.
    watcher.watchedState = Some(state)
    assertEquals(Some("alice"), watcher.unityEntityName)
    val updates = mutable.ArrayBuffer.empty[UnityNameUpdate]
    val names = mutable.ArrayBuffer.empty[String]
    val cancellables = Seq(watcher.bind(updates += _), watcher.bind.unityEntityName(names += _))
    // The name binding ignores the update without a name. Cancelling both bindings stops carol
    // from being delivered.
    watcher.update(UnityNameUpdate(7))
    watcher.update(UnityNameUpdate(7, Some("bob")))
    cancellables.foreach(_.cancel())
    watcher.update(UnityNameUpdate(7, Some("carol")))
    assertEquals(Seq(state.asUpdate, UnityNameUpdate(7), UnityNameUpdate(7, Some("bob"))), updates)
    assertEquals(Seq("alice", "bob"), names)
  }
}
