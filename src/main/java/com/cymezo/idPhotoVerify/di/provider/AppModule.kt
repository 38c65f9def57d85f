/*
 * Binds the App given to the constructor as both App and Context, so the graph shares one
 * application object.
 */
package com.cymezo.idPhotoVerify.di.provider

import android.content.Context
import com.cymezo.idPhotoVerify.App
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
class AppModule(private val application: App) {
    @Provides
    @Singleton
    fun provideApplication(): App = application

    @Provides
    @Singleton
    fun provideContext(): Context = application

}
