/*
 * Returns true exactly when field() on this holder yields null.
 */
package unnamed

/**
 * 判断字段是否为空。
 */
fun FieldHolder.isFieldNull(): Boolean {
    return field() == null
}
