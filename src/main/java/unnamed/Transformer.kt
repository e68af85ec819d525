/*
 * A single abstract method, so a Kotlin lambda can be passed wherever a Transformer is expected.
 */
package unnamed

/** Turns what a request read into the value it was asked for. */
fun interface Transformer<I, O> {
    fun apply(t: I): O
}
