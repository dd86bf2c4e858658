// Stand-in for the engine SDK's Cancellable: the engine itself is not part of this project.
package improbable

trait Cancellable {
  def cancel(): Unit
}
