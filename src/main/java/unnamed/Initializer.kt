package unnamed

/** androidx.startup's initializer, under the names the initializers use. */
typealias Initializer<T> = androidx.startup.Initializer<T>

typealias j71<T> = androidx.startup.Initializer<T>
