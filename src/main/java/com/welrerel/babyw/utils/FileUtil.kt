package com.welrerel.babyw.utils

import android.content.Context
import android.media.MediaScannerConnection
import android.os.Environment
import java.io.File
import java.net.URL

object FileUtil {
    val jiaoFuPATH: String = Environment.getExternalStorageDirectory().absolutePath + "/jiaofu/"

    interface DownloadCallBack {
        fun success()
        fun failure()
    }

    fun initJiaoFuDir() {
        File(jiaoFuPATH).mkdirs()
    }

    /** Downloads url into path on a worker thread; a partial file is removed on failure. */
    fun downloadFile(url: String, path: String, callBack: DownloadCallBack) {
        Thread {
            val file = File(path)
            val ok = try {
                URL(url).openStream().use { input -> file.outputStream().use { input.copyTo(it) } }
                true
            } catch (e: Exception) {
                file.delete()
                false
            }
            if (ok) callBack.success() else callBack.failure()
        }.start()
    }

    /** Adds the file to the media store, so galleries and scanners see it. */
    fun indexFile(cxt: Context, path: String) {
        MediaScannerConnection.scanFile(cxt, arrayOf(path), arrayOf("image/png"), null)
    }
}
