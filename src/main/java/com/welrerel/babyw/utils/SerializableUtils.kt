package com.welrerel.babyw.utils

import com.welrerel.babyw.App
import java.io.File
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

/** Keeps objects in the app's files, one file per name. */
object SerializableUtils {
    private fun file(name: String) = File(App.sContext!!.filesDir, name)

    fun inputSerializableFile(obj: Serializable, name: String) {
        ObjectOutputStream(file(name).outputStream()).use { it.writeObject(obj) }
    }

    /** The object saved under name, or null when there is none or it can't be read. */
    fun outputSerializableFile(name: String): Any? = try {
        ObjectInputStream(file(name).inputStream()).use { it.readObject() }
    } catch (e: Exception) {
        null
    }

    fun deleteSerializableFile(name: String) {
        file(name).delete()
    }
}
