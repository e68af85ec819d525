/*
 * Stand-in for the Kotlin compiler, stdlib and kotlinx.coroutines internals that the library-like
 * pieces in src/main/java/unnamed (AbstractEntrySet, ClassVisitor, DelayKt, …) are built on. None
 * of them is served; each type here is the least that lets those pieces compile and run.
 */
package unnamed

// AbstractEntrySet
abstract class AbstractCollectionBase<E> : AbstractMutableCollection<E>()

// AlwaysEnabledBase
abstract class EnabledStateBase {
    open fun isEnabled(): Boolean = false
}

// ClassVisitor, ConstantDeferred
interface ClassInfo
interface JavaSignature
interface MemberOwner
interface AnnotationSource
interface EnumValue

// CollectionUtilsKt: the elements as a collection to test membership against (the stdlib's own
// convertToSetForSetOperationWith is internal to it).
fun <T> Iterable<T>.convertToSetForSetOperationWith(source: Collection<*>): Collection<T> =
    this as? Collection<T> ?: toHashSet()

// ConstantDeferred
interface Deferred {
    val value: Any?
}

abstract class DeferredBase(val source: MemberOwner, initial: Any?)

// DelayKt
interface DelaySupport

object FallbackExecutor : DelaySupport

open class MainDispatcher {
    /**
     * Always true here, so code that asks acts as if no main dispatcher were installed;
     * kotlinx.coroutines gives true only when none is found.
     */
    open fun isMissing(): Boolean = true
}

object DispatcherRegistry {
    val main = MainDispatcher()
}

fun booleanSystemProperty(name: String, defaultValue: Boolean): Boolean =
    System.getProperty(name)?.toBoolean() ?: defaultValue

// DelegatingSimpleType
interface SimpleTypeDelegate

abstract class DelegatingTypeBase(val delegate: SimpleTypeDelegate) {
    open val isNullable: Boolean get() = false
    abstract fun replaceDelegate(delegate: SimpleTypeDelegate): DelegatingTypeBase
}

// Flexibility.kt
enum class Flexibility { INFLEXIBLE, FLEXIBLE }

// IncompatibleVersionErrorData
interface Descriptor

// IndexedParametersSubstitution
interface TypeArgument

interface TypeConstructor {
    fun declarationDescriptor(): Any?
}

interface KotlinType {
    fun typeConstructor(): TypeConstructor
}

interface TypeParameter {
    fun index(): Int
    fun parameterConstructor(): Any?
}

abstract class TypeSubstitution {
    abstract fun get(key: KotlinType): TypeArgument?
    open fun isApproximateCaptured(): Boolean = false
    open fun isEmpty(): Boolean = false
}

// NullCheckKt
interface FieldHolder {
    fun field(): Any?
}

// OverrideConflictHandler
interface Member

abstract class ConflictReporter {
    open fun reportConflictPair(first: Member, second: Member) {}
    open fun reportConflictFromSuper(fromSuper: Member, fromCurrent: Member) {}
}

// PreHandlerExceptionHandler
interface ExecutionContext

interface ContextExceptionHandler {
    fun handleException(context: ExecutionContext, exception: Throwable)

    companion object Key
}

abstract class AbstractContextElement(val key: Any)

// SuspendNames
class QualifiedName(val name: String)

class SimpleName private constructor(val name: String) {
    companion object {
        fun identifier(name: String) = SimpleName(name)
    }
}

object BuiltInNames {
    val basePackage = QualifiedName("kotlin")
}

class ClassIdentifier(val packageName: QualifiedName, val name: SimpleName)

// TypeParameterResolver
interface JavaTypeParameter
interface JavaType

// TypedListValue
interface ConstantValue<T>

open class ArrayConstantValue(val value: List<ConstantValue<*>>, computeType: (Any?) -> KotlinType)
