/*
 * Holds two read-only strings, paid_group and activity; as a plain class, equality compares
 * references.
 */
package com.cymezo.idPhotoVerify.model.http

class PurseOrderRespon(val paid_group: String, val activity: String)
