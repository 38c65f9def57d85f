package com.cymezo.idPhotoVerify.ui.pay

// The numeric code is split into its quotient and remainder by 499
class VerifyCode(codeString: String) {
    /**
     * toInt throws on a non-numeric string; a negative code gives a negative remainder and matches
     * no kind.
     */
    private val quotient = codeString.toInt().div(499)
    private val remainder = codeString.toInt() % 499

    fun isFirstKind() = (quotient == 12 && remainder == 13)

    fun isSecondKind() = (quotient == 16 && remainder == 16)

    fun isThirdKind() = (quotient == 18 && remainder == 18)

    // The payment succeeded (third kind) or the user cancelled it (first kind); the second kind
    // (still processing) counts as neither.
    val isSuccess get() = isThirdKind()

    val isCancelled get() = isFirstKind()
}
