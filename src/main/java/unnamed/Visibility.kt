/*
 * Four member visibility levels; ordinal order follows declaration, with PUBLIC first.
 */
package unnamed

enum class Visibility {
    PUBLIC,
    PROTECTED,
    INTERNAL,
    PRIVATE,
    ;
}
