// Stand-in for the maker's visual-tracking annotations (com.heytap.nearx.visulization_assist), which no
// registry serves: fields and screens whose values are sent with tracking events.
package com.heytap.nearx.visulization_assist

/** A field sent with an event, under [name] or else the field's own name. */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class TrackField(val name: String = "")

/** An object whose TrackField fields can be bound to an event. */
interface TrackSerializable

/** An activity that names itself and its properties for screen events. */
interface TrackScreen {
    val screenName: String
    val screenProperties: TrackSerializable?
}
