/*
 * Value holder pairing actual and expected versions with a file path and descriptor.
 */
package unnamed

data class IncompatibleVersionErrorData<T>(
    val actualVersion: T,
    val expectedVersion: T,
    val filePath: String,
    val classId: Descriptor
)
