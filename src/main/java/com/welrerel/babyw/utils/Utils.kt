package com.welrerel.babyw.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.widget.Toast
import java.io.File

object Utils {

    /** A mainland mobile number: 11 digits starting 13 to 19. */
    fun checkCellphone(phone: String): Boolean = phone.matches(Regex("^1[3-9]\\d{9}$"))

    /** 1 is male; 0 and 2 are female; anything else is not set. */
    fun coverSexString(sex: Int): String = when (sex) {
        1 -> "男"
        0, 2 -> "女"
        else -> "未设置"
    }

    fun isSpecialChar(str: String): Boolean =
        Regex("[`~!@#$%^&*()+=|{}':;,\\\\\\[\\].<>/?！￥…（）—【】‘；：”“’。，、？\"]").containsMatchIn(str)

    /** True for any character outside the basic plane or among the symbol and dingbat blocks. */
    fun containsEmoji(str: String): Boolean = str.codePoints().anyMatch {
        it > 0xFFFF || it in 0x2600..0x27BF || it in 0x2B00..0x2BFF || it in 0xFE00..0xFE0F || it == 0x200D
    }

    fun jumpBrowserByUrl(url: String, act: Activity) {
        try {
            act.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(act, "没有可以打开链接的浏览器", Toast.LENGTH_LONG).show()
        }
    }

    /** Puts the saved code in the gallery and opens WeChat's scanner; false when there is no saved code. */
    fun saveWXCodeAndScan(cxt: Context, path: String): Boolean {
        if (path.isEmpty() || !File(path).exists()) return false
        FileUtil.indexFile(cxt, path)
        jumpWXCodeScan(cxt)
        return true
    }

    /** Dates the gallery entry now, so the code is the first picture the scanner's album shows. */
    fun updateQrcodeToHead(cxt: Context, path: String, title: String, uri: Uri?) {
        if (uri == null || !File(path).exists()) return
        val values = ContentValues()
        val now = System.currentTimeMillis() / 1000
        values.put(MediaStore.Images.Media.TITLE, title)
        values.put(MediaStore.Images.Media.DATE_ADDED, now)
        values.put(MediaStore.Images.Media.DATE_MODIFIED, now)
        try {
            cxt.contentResolver.update(uri, values, null, null)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** The gallery Uri of the image file at path, or null when the gallery does not hold it. */
    fun findImageUri(path: String, act: Activity): Uri? {
        if (path.isEmpty()) return null
        val images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        act.contentResolver.query(images, arrayOf(MediaStore.Images.Media._ID),
            MediaStore.Images.Media.DATA + "=?", arrayOf(path), null)?.use {
            if (it.moveToFirst()) return ContentUris.withAppendedId(images, it.getLong(0))
        }
        return null
    }

    fun jumpWXCodeScan(cxt: Context) {
        val intent = Intent()
        intent.component = ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI")
        intent.putExtra("LauncherUI.From.Scaner.Shortcut", true)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.action = Intent.ACTION_VIEW
        try {
            cxt.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Handler(Looper.getMainLooper()).post { Toast.makeText(cxt, "请先安装微信", Toast.LENGTH_LONG).show() }
        }
    }
}
