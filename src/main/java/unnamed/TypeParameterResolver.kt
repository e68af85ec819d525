/*
 * Contract that maps a Java type parameter to a type; NullTypeParameterResolver resolves none and
 * always returns null.
 */
package unnamed

interface TypeParameterResolver {
    fun resolveTypeParameter(javaTypeParameter: JavaTypeParameter): JavaType?

    object NullTypeParameterResolver: TypeParameterResolver {
        override fun resolveTypeParameter(javaTypeParameter: JavaTypeParameter): JavaType? {
            return null
        }
    }
}
