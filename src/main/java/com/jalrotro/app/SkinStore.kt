/*
 * SkinStore copies picked images into private storage and remembers each image's path under a key.
 */
package com.jalrotro.app

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import java.io.File
import java.io.FileOutputStream

// 自定义形象存取：把所选图片复制到应用私有目录，按 key 记录路径。
class SkinStore(private val context: Context) {
    /**
     * The folder is created when the store is built, so save() can write into it at once.
     */
    private val dir = File(context.filesDir, "skin").apply { mkdirs() }
    private val prefs: SharedPreferences = context.getSharedPreferences("jalrotro_skin", Context.MODE_PRIVATE)

    /**
     * The file is always named with .jpg, whatever the format of the source, and saving again
     * under the same name overwrites it. If the stream can't be opened, or any step throws, save
     * returns null and leaves the recorded path as it was.
     */
    fun save(name: String, uri: Uri): String? = runCatching {
        val f = File(dir, "$name.jpg")
        context.contentResolver.openInputStream(uri)?.use { input ->
            FileOutputStream(f).use { output -> input.copyTo(output) }
        } ?: return null
        // Because apply() writes to disk in the background, path() can see the new value straight
        // away.
        prefs.edit().putString(name, f.absolutePath).apply()
        f.absolutePath
    }.getOrNull()

    /**
     * This returns null for a name that was never saved, and it does not check that the file still
     * exists.
     */
    fun path(name: String): String? = prefs.getString(name, null)
}
