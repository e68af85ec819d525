/*
 * Visitor interfaces for walking a class's members and their annotations. A ClassVisitor passes
 * method and field bytes on. MemberVisitorFactory returns a MethodVisitor for a method, or a
 * ParameterMethodVisitor for a field, and these yield AnnotationVisitors. An AnnotationVisitor can
 * open nested annotations or an ArrayVisitor. Method, annotation and array visitors each finish
 * with visitEnd.
 */
package unnamed

interface ClassVisitor {

    val superType: ClassInfo

    val name: String

    fun writeMethod(visitor: MethodVisitor, bytes: ByteArray)

    val signature: JavaSignature?

    fun writeField(factory: MemberVisitorFactory, bytes: ByteArray)

    interface MemberVisitorFactory {
        fun visitMethod(owner: MemberOwner, name: String, value: Any?): MethodVisitor

        fun visitField(owner: MemberOwner, name: String): ParameterMethodVisitor
    }

    interface MethodVisitor {
        fun visitAnnotation(descriptor: JavaSignature, source: AnnotationSource): AnnotationVisitor

        fun visitEnd()
    }

    /**
     * Adds annotations for single parameters, indexed by parameter position, on top of the member
     * annotations from MethodVisitor.
     */
    interface ParameterMethodVisitor: MethodVisitor {
        fun visitParameterAnnotation(parameter: Int, descriptor: JavaSignature, source: AnnotationSource): AnnotationVisitor
    }

    interface AnnotationVisitor {

        fun visitAnnotation(owner: MemberOwner, descriptor: JavaSignature): AnnotationVisitor

        fun visitEnum(owner: MemberOwner, entry: EnumValue)

        fun visitEnumEntry(owner: MemberOwner, descriptor: JavaSignature, entry: MemberOwner)

        fun visitValue(owner: MemberOwner, value: Any?)

        fun visitArray(owner: MemberOwner): ArrayVisitor

        fun visitEnd()
    }

    interface ArrayVisitor {
        fun visitAnnotation(descriptor: JavaSignature): AnnotationVisitor

        fun visitValue(value: Any?)

        fun visitEnumEntry(descriptor: JavaSignature, entry: MemberOwner)

        fun visitEnum(entry: EnumValue)

        fun visitEnd()
    }
}
