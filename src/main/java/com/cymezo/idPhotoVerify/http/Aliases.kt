package com.cymezo.idPhotoVerify.http

/** Other names callers use for the services and for ErrorHandler's scheduler transformer. */
typealias HttpService = ApiService
typealias RxSchedulers = ErrorHandler
typealias RxTransformers = ErrorHandler
typealias HttpTools = ErrorHandler
