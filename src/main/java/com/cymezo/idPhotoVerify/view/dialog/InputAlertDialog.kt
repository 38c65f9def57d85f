/*
 * Shared bounds for dialog input content length, from 0 to 30.
 */
package com.cymezo.idPhotoVerify.view.dialog

const val CONTENT_MAX : Int = 30

const val CONTENT_MIN : Int = 0
