package improbable

import com.esotericsoftware.kryo.Kryo
import com.esotericsoftware.kryo.io.{Input, Output}
import com.google.protobuf.ExtensionRegistry
import improbable.papi.entity.state.{EntityStateMetaclass, EntityStateUpdate, EntityStateUpdateHandler, StateUpdateOptions}
import schema.improbable.EntityStateProtos.EntityState

import scala.collection.mutable

/** Records what a live state hands the engine, with the options where it gave some. */
class RecordingHandler extends EntityStateUpdateHandler {
  val sent = mutable.ArrayBuffer.empty[(EntityStateUpdate, Option[StateUpdateOptions])]

  override def handleStateUpdate(update: EntityStateUpdate): Unit = sent += ((update, None))

  override def handleStateUpdateWithOptions(update: EntityStateUpdate, options: StateUpdateOptions): Unit =
    sent += ((update, Some(options)))
}

object StateTestSupport {
  /** Writes the values into one Kryo stream and reads them back in order. */
  def kryoRoundTrip[T](values: T*)(implicit cls: reflect.ClassTag[T]): Seq[T] = {
    val kryo = new Kryo()
    kryo.register(cls.runtimeClass)
    val output = new Output(256, -1)
    values.foreach(kryo.writeObject(output, _))
    val input = new Input(output.toBytes)
    values.map(_ => kryo.readObject(input, cls.runtimeClass.asInstanceOf[Class[T]]))
  }

  /** The entity as the engine sends it: bytes, parsed with or without the state's extensions. */
  def parsed(state: EntityState, registeredBy: Option[EntityStateMetaclass]): EntityState = {
    val registry = ExtensionRegistry.newInstance()
    registeredBy.foreach(_.registerExtensions(registry))
    EntityState.parseFrom(state.toByteArray, registry)
  }
}
