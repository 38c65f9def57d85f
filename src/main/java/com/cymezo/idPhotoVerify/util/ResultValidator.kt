/*
 * Passes a result with code 200 unchanged. Any other code throws a RuntimeException carrying the
 * result's error text, which ends the stream.
 */
package com.cymezo.idPhotoVerify.util

import com.cymezo.idPhotoVerify.model.http.AlgorithmResult
import io.reactivex.functions.Function

internal object ResultValidator : Function<AlgorithmResult, AlgorithmResult> {
    override fun apply(result: AlgorithmResult): AlgorithmResult {
        if (result.code == 200){
            return result
        }else{
            throw RuntimeException(result.error!!)
        }
    }
}
