// Stand-in for the payment provider, which can't be had here: it takes no money and answers
// unpaid. Only a test's own call may set paid.
package billing

object PaymentProvider {
    var paid = false

    /** Whether the amount was paid. */
    fun charge(amount: Double): Boolean = paid
}
