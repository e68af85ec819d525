/*
 * A list constant whose type is the fixed type passed in, which the lambda hands to
 * ArrayConstantValue.
 */
package unnamed

class TypedListValue(
  value: List<ConstantValue<*>>,
  val type: KotlinType
) : ArrayConstantValue(value, { type })
