/*
 * Adapts a list-taking function to an RxJava Action by calling it with the list fixed at
 * construction.
 */
package com.cymezo.documentPhoto.main

import io.reactivex.functions.Action

internal class InvokeWithListAction(val action: (List<Any>) -> Unit, val list: List<Any>) : Action {
    override fun run() {
        action(list)
    }
}
