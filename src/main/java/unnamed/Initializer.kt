package unnamed

/** androidx.startup's initializer, under the name the initializers use. */
typealias Initializer<T> = androidx.startup.Initializer<T>
