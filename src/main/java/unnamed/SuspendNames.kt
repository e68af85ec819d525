package unnamed

/**
 * Names used for suspend function types.
 */
object SuspendNames {
  @JvmField
  val suspendPackageFqName = QualifiedName("kotlin.suspend")

  /**
   * Built-in base package plus the short name "suspend".
   */
  @JvmField
  val suspendClassId = ClassIdentifier(
    BuiltInNames.basePackage,
    SimpleName.identifier("suspend")
  )
}
