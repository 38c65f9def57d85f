/*
 * Declares a stateless singleton object with no members or behaviour.
 */
package com.cymezo.idPhotoVerify.model

object None {}
