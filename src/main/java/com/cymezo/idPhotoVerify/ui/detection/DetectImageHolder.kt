/*
 * A process-wide slot for the bitmap the detail screen displays.
 */
package com.cymezo.idPhotoVerify.ui.detection

import android.graphics.Bitmap

object DetectImageHolder {
  var bitmap: Bitmap? = null
}
