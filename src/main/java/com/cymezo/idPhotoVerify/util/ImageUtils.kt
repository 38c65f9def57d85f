/*
 * Helpers for files, bitmaps and app metadata: building camera output paths, encoding bitmaps to
 * JPEG bytes or Base64, cropping to a square, asking the media scanner to index a file, and
 * reading the version name and distribution channel. The object holds no state of its own.
 * getChannel reads the channel from UserSession and scans the APK only when that value is empty,
 * then stores what it finds through putChannel.
 */
package com.cymezo.idPhotoVerify.util

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.net.Uri
import android.util.Base64
import android.util.Log

import com.cymezo.idPhotoVerify.AppConfig
import com.cymezo.idPhotoVerify.R

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Random
import java.util.zip.ZipFile

object ImageUtils {
    val instance: ImageUtils get() = this
    /**
     * The instance property already compiles to a JVM getInstance method, so this function is
     * renamed instanceFn to avoid a signature clash for Java callers.
     */
    @JvmName("instanceFn")
    fun getInstance(): ImageUtils = this

    /**
     * Creates the directory if needed and names the file after the current second, as
     * path/camera_<yyyyMMdd_HHmmss>.jpg. Two calls in the same second get the same name. If
     * anything throws, a random long replaces the timestamp.
     */
    @JvmStatic
    fun getFilePath(path: String): String {
        var imagePath: String
        try {
            createDirectory(File(path))
            val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
            imagePath = "camera_$timeStamp.jpg"
        } catch (e: Exception) {
            imagePath = "camera_" + Random().nextLong() + ".jpg"
        }
        return path + File.separator + imagePath
    }

    /**
     * Android's Base64.DEFAULT inserts line breaks into long output. Compression uses the default
     * quality of 100.
     */
    fun toBase64(bitmap: Bitmap, format: Bitmap.CompressFormat = Bitmap.CompressFormat.JPEG): String =
        Base64.encodeToString(
            compressToBytes(bitmap, format), Base64.DEFAULT
        )

    /**
     * Compresses into an in-memory stream and returns its bytes. Nothing is written to disk.
     */
    fun compressToBytes(bitmap: Bitmap, format: Bitmap.CompressFormat, quality: Int = 100): ByteArray =
        ByteArrayOutputStream().let {
            bitmap.compress(format, quality, it)
            it.toByteArray()
        }

    fun createCacheDir() {
        val cacheDirectory = File(AppConfig.instance.cacheDir)
        if (!cacheDirectory.exists()) {
            cacheDirectory.mkdirs()
        }
    }

    /**
     * Broadcasts a scan request so that media providers such as the gallery pick up the new file.
     */
    fun scanMediaFile(file: File, context: Context) {
        val mediaScanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        val contentUri = Uri.fromFile(file)
        mediaScanIntent.data = contentUri
        context.sendBroadcast(mediaScanIntent)
    }

    fun createDirectory(dir: File) {
        // Logs only when the directory was actually created. An existing directory, or a failed
        // mkdirs, passes silently.
        if (!dir.exists() && dir.mkdirs()) {
            LogHelper.instance.logAndroid(dir.absolutePath + " is created")
        }
    }

    /**
     * Falls back to a string resource when the package lookup fails.
     */
    fun getVersionName(context: Context): String = try {
        val pi = context.packageManager.getPackageInfo(context.packageName, 0)
        Log.i("123", pi.versionName!!)
        pi.versionName!!
    } catch (e: PackageManager.NameNotFoundException) {
        context.getString(R.string.cannot_get_version)
    }

    /**
     * The square side is the shorter dimension, taken from the top-left corner: a 400x300 bitmap
     * yields the region (0,0)-(300,300). Drawing into RGB_565 drops any alpha. The source is
     * recycled only on request and only after drawing, while the cropped bitmap is always recycled
     * once compressed.
     */
    fun cropToSquareJpeg(bmp: Bitmap, recycleSource: Boolean): ByteArray? {
        val width = if (bmp.height > bmp.width) bmp.width else bmp.height

        val height = if (bmp.height > bmp.width) bmp.width else bmp.height
        val bmpCropped = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)
        val canvas = Canvas(bmpCropped)
        canvas.drawBitmap(
            bmp, Rect(0, 0, width, height), Rect(0, 0, width, height), null
        )
        if (recycleSource) bmp.recycle()
        val byteArrayOS = ByteArrayOutputStream()
        bmpCropped.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOS)
        bmpCropped.recycle()
        val data = byteArrayOS.toByteArray()
        try {
            byteArrayOS.close()
        } catch (e: Exception) {
            // ignored
        }
        return data
    }

    fun getChannel(context: Context): String {
        val currentUserChannel = UserSession.instance.channel
        LogHelper.instance.logAndroid(currentUserChannel)
        if (currentUserChannel.isNotEmpty()) return currentUserChannel
        val apk = context.applicationInfo.sourceDir
        //从APK中读取渠道号
        var channelNumber: String = "camcap"

        var apkFile: ZipFile? = null
        try {
            apkFile = ZipFile(apk)
            val entries = apkFile.entries()
            while (entries.hasMoreElements()) {
                val element = entries.nextElement()
                val entryName = element.name
                // Matching uses contains, and the first entry in ZIP order wins.
                if (entryName.contains("META-INF/channel")) {
                    channelNumber = entryName
                    break
                }
            }

        } catch (e: IOException) {
            LogHelper.instance.logError(e)

        } finally {
            // Runs on both success and failure, so the APK file handle is released either way.
            apkFile?.closeQuietly()
        }
        // Keeps the text after the last dash: an entry named META-INF/channel-abc yields "abc".
        // Trailing empty pieces are dropped first, so a name ending in a dash still takes the last
        // non-empty part. A name with no dash, including the default, is kept whole.
        val splitArray = channelNumber.split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        channelNumber = if (splitArray.size >= 2) {
            splitArray[splitArray.size - 1]
        } else {
            channelNumber
        }
        LogHelper.instance.logAndroid(channelNumber)
        UserSession.instance.putChannel(channelNumber)
        return channelNumber
    }
}
