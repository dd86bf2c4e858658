/*
 * Runs the example's main with its output captured and checks the printed lines. It also checks
 * that main fails on an unknown state or bad JSON, and that DummyMain.main returns without
 * throwing.
 */
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

import java.io.ByteArrayOutputStream

class StartTest {
  @Test def exampleDrivesOneEntity(): Unit = {
    val out = new ByteArrayOutputStream
    // Console.withOut sends every println inside main into out.
    Console.withOut(out)(EngineExample.main(Array(
      """improbable.general.WorldTransform={"field1Position": {"x": 1, "y": 2, "z": 3}}""",
      """improbable.player.UnityName={"field1UnityEntityName": "alice"}""",
      """improbable.player.CppName={"field1CppEntityName": "carol"}""",
      """improbable.player.UnityName={"field1UnityEntityName": "bob"}""")))
    // The second UnityName argument is an update, so bob shows up once as a watcher line and again
    // as the final value, while alice appears only as the initial watcher line.
    assertEquals(
      """improbable.general.WorldTransform watcher sees: Coordinates(1.0,2.0,3.0)
        |improbable.player.UnityName watcher sees: alice
        |improbable.player.CppName watcher sees: carol
        |improbable.player.UnityName watcher sees: bob
        |improbable.general.WorldTransform is now: Coordinates(1.0,2.0,3.0)
        |improbable.player.UnityName is now: bob
        |improbable.player.CppName is now: carol
        |""".stripMargin, out.toString)
  }

  @Test def exampleRejectsUnknownStateAndMalformedJson(): Unit = {
    // An unknown name fails the Map lookup with NoSuchElementException, and an unterminated object
    // fails in fromJson.
    assertThrows(classOf[NoSuchElementException], () => EngineExample.main(Array("improbable.player.Nope={}")))
    assertThrows(classOf[com.google.protobuf.InvalidProtocolBufferException],
      () => EngineExample.main(Array("improbable.player.CppName={")))
  }

  @Test def dummyMainDoesNothing(): Unit = DummyMain.main(Array.empty)
}
