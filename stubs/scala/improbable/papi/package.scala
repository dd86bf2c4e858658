// Stand-in for the engine SDK's entity id: the engine itself is not part of this project.
package improbable

package object papi {
  type EntityId = Long
}
