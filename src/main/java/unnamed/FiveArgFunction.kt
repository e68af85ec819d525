package unnamed

/**
 * Adds type parameters P1 to P5 to Function and declares no members.
 */
interface FiveArgFunction<P1, P2, P3, P4, P5, R> : Function<R>
