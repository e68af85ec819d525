package unnamed

/** A result that a source hands on. */
interface ResultBase

/** The result of a payment. */
class PayResult
