package com.cymezo.idPhotoVerify.di

/**
 * Marks a field that Gson neither writes nor reads (NetworkModule's exclusion strategy).
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class Exclude
