/*
 * Exercises the CppName state the same way as the other states' tests: the descriptor, JSON and
 * protobuf forms, Kryo, updates, aggregation, the live state and its watcher. Updates and live
 * states use entity id 7, and RecordingHandler captures every send together with any options.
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

class CppNameTest {
  @Test def valueInCode(): Unit = {
    // The companion apply yields a CppNameDescriptor, so pattern matching, equality and hashCode
    // all agree with the case class.
    val descriptor = CppName("alice")
    assertEquals("alice", descriptor.cppEntityName)
    val CppNameDescriptor(name) = descriptor
    assertEquals("alice", name)
    assertEquals(CppNameDescriptor("alice"), descriptor)
    assertEquals(CppNameDescriptor("alice").hashCode, descriptor.hashCode)
    assertNotEquals(CppName("bob"), descriptor)
  }

  @Test def fromJson(): Unit = {
    assertEquals(CppName("alice"), CppName.fromJson("""{"field1CppEntityName": "alice"}"""))
    // A missing field reads as the empty string. A truncated object or an unknown key such as
    // "name" throws.
    assertEquals("", CppName.fromJson("{}").cppEntityName)
    assertThrows(classOf[InvalidProtocolBufferException], () => CppName.fromJson("""{"field1CppEntityName": """))
    assertThrows(classOf[InvalidProtocolBufferException], () => CppName.fromJson("""{"name": "alice"}"""))
  }

  @Test def snapshot(): Unit = {
    val entity = CppName("alice").getEntityStateProtoMsg
    assertEquals(CppName("alice"), CppName.extractSnapshot(entity))
    assertEquals(CppName("alice"), CppName.extractSnapshot(parsed(entity, Some(CppName))))
    // Parsing the bytes without registering CppName's extension loses the name, leaving the empty
    // string.
    assertEquals("", CppName.extractSnapshot(parsed(entity, None)).cppEntityName)
  }

  @Test def kryo(): Unit =
    assertEquals(Seq(CppName("alice"), CppName("bob")), kryoRoundTrip(CppName("alice"), CppName("bob")))

  @Test def updates(): Unit = {
    val update = CppNameUpdate(7, Some("alice"))
    assertEquals(Some("alice"), update.cppEntityName)
    assertEquals(None, CppNameUpdate(7).cppEntityName)
    // A name state carries no entity position, so entityPosition stays None.
    assertEquals(None, update.entityPosition)
    val CppNameUpdate(entityId, name) = update
    assertEquals((7L, Some("alice")), (entityId, name))
    // The proto message carries the name but not the entity id, so the id is passed back in here.
    assertEquals(update, CppName.extractStateUpdate(7, update.protoMsg))
    assertEquals(update, CppName("alice").toUpdate(7))
    assertNotEquals(CppNameUpdate(8, Some("alice")), update)
  }

  @Test def aggregate(): Unit = {
    val older = CppNameUpdate(1, Some("alice"))
    // bob replaces alice, but the result keeps entity id 1 from the older update. An update with
    // no name leaves alice, and a WorldTransform update throws ClassCastException.
    assertEquals(CppNameUpdate(1, Some("bob")), older.aggregate(CppNameUpdate(2, Some("bob"))))
    assertEquals(older, older.aggregate(CppNameUpdate(2)))
    assertThrows(classOf[ClassCastException], () => older.aggregate(WorldTransformUpdate(1)))
  }

  @Test def liveState(): Unit = {
    val handler = new RecordingHandler
    val state = CppName("alice").toImpl(7, new EntityStateWrapperLite, handler)
    assertEquals("alice", state.cppEntityName)
    // Sending with no field set produces no handler call.
    state.update.finishAndSend()
    assertEquals(Seq(), handler.sent)

    state.update.cppEntityName("bob").finishAndSend()
    assertEquals("bob", state.cppEntityName)
    val options = new StateUpdateOptions
    state.update.cppEntityName("carol").finishAndSendWithOptions(options)
    assertEquals(Seq((CppNameUpdate(7, Some("bob")), None), (CppNameUpdate(7, Some("carol")), Some(options))), handler.sent)
    // The pending change reflects the latest send, carol. It is cleared on read, so a second read
    // gives null.
    assertEquals(CppNameUpdate(7, Some("carol")), state.getAndResetStateChange())
    assertNull(state.getAndResetStateChange())
    assertEquals(CppName("carol"), state.takeSnapshot)
    assertEquals(CppName("carol").toUpdate(7), state.asUpdate)

    // Null is refused and queues nothing, so the following empty send leaves the count at 2.
    assertThrows(classOf[IllegalArgumentException], () => state.update.cppEntityName(null))
    state.update.finishAndSend()
    assertEquals(2, handler.sent.size)
  }

  @Test def engineUpdate(): Unit = {
    val handler = new RecordingHandler
    val state = CppName("alice").toImpl(7, new EntityStateWrapperLite, handler)
    state.update.cppEntityName("bob").finishAndSend()
    state.getAndResetStateChange()
    // The engine's carol replaces the locally sent bob without queueing a change or calling the
    // handler.
    state.applyUpdateFromEngine(CppNameUpdate(7, Some("carol")))
    assertEquals("carol", state.cppEntityName)
    assertNull(state.getAndResetStateChange())
    state.update.finishAndSend()
    assertEquals(1, handler.sent.size)
    assertEquals("carol", state.cppEntityName)
  }

  @Test def watcher(): Unit = {
    val state = CppName("alice").toImpl(7, new EntityStateWrapperLite, new RecordingHandler)
    val watcher = CppName.createWatcher().asInstanceOf[CppNameWatcher]
    // With the state set first, binding delivers state.asUpdate and the name alice at once.
    watcher.watchedState = Some(state)
    assertEquals(Some("alice"), watcher.cppEntityName)
    val updates = mutable.ArrayBuffer.empty[CppNameUpdate]
    val names = mutable.ArrayBuffer.empty[String]
    val cancellables = Seq(watcher.bind(updates += _), watcher.bind.cppEntityName(names += _))
    // The empty update reaches only the update binding, and carol, sent after cancel, is seen by
    // neither binding.
    watcher.update(CppNameUpdate(7))
    watcher.update(CppNameUpdate(7, Some("bob")))
    cancellables.foreach(_.cancel())
    watcher.update(CppNameUpdate(7, Some("carol")))
    assertEquals(Seq(state.asUpdate, CppNameUpdate(7), CppNameUpdate(7, Some("bob"))), updates)
    assertEquals(Seq("alice", "bob"), names)
  }
}
