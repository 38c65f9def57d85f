package com.cymezo.idPhotoVerify.view

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

/**
 * The web page view of the web screens.
 */
class VivoWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : WebView(context, attrs)
