/*
 * Maps type parameters to type arguments by position. get looks up the type's parameter and
 * returns the argument at that parameter's index.
 */
package unnamed

class IndexedParametersSubstitution(
  val parameters: Array<TypeParameter>,
  val arguments: Array<TypeArgument>,
  private val approximateCaptured: Boolean = false
) : TypeSubstitution() {

  init {
    // assert runs only when JVM assertions are enabled, so mismatched sizes can otherwise pass.
    assert(parameters.size == arguments.size) {
      "parameters=${parameters.contentToString()} args=${arguments.contentToString()}"
    }
  }

  constructor(
    parameters: List<TypeParameter>,
    argumentsList: List<TypeArgument>
  ) : this(
    parameters.toTypedArray(),
    argumentsList.toTypedArray()
  )

  override fun get(key: KotlinType): TypeArgument? {
    val parameter = (key.typeConstructor().declarationDescriptor() as? TypeParameter) ?: return null
    val index = parameter.index()
    val parameters = this.parameters

    // The index must be in range and the stored parameter must share its constructor; for example,
    // index 2 with two parameters returns null.
    if (index >= parameters.size || parameters[index].parameterConstructor() != parameter.parameterConstructor()) return null
    return arguments[index]
  }

  override fun isApproximateCaptured(): Boolean = approximateCaptured

  override fun isEmpty(): Boolean = arguments.isEmpty()
}
