/*
 * Adds a check for whether a Flexibility value is anything other than INFLEXIBLE.
 */
package unnamed

val Flexibility.isFlexible: Boolean
    get() = this != Flexibility.INFLEXIBLE
