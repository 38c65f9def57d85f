/*
 * Holds a normal and an urgent print price as plain integers set once at construction.
 */
package com.cymezo.idPhotoVerify.model.http

class PrintPrice(normal: Int, urgent: Int) {
    val normal = normal
    val urgent = urgent
}
