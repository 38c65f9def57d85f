/*
 * Declares a class with no members, fields or methods.
 */
package com.cymezo.idPhotoVerify.util

class EmptyUtil
