/**
 * Body is empty, so running this entry point does nothing.
 */
object DummyMain extends App {

}
