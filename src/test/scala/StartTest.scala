import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class StartTest {
  @Test def dummyMainDoesNothing(): Unit = DummyMain.main(Array.empty)
}
