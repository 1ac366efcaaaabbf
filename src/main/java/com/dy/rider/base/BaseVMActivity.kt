/*
 * Activity base that creates view models wired to shared exception and login-status observers, and
 * builds OkHttp request bodies for JSON, multipart text and image uploads. createViewModel must
 * run after onCreate's setup, since the observers use this activity as lifecycle owner.
 */
package com.dy.rider.base

import androidx.lifecycle.ViewModelProvider

import com.dy.rider.utils.getSecondTimestamp
import com.dy.rider.utils.isContainChinese
import com.orhanobut.logger.Logger

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

abstract class BaseVMActivity : BaseActivity() {
    /**
     * reified VM lets the provider look up the class at the call site; each returned model already
     * has its error and login-expiry observers attached.
     */
    inline fun <reified VM : BaseViewModel> createViewModel(): VM {
        val provider =
            ViewModelProvider(this)
        val model = provider[VM::class.java]
        model.mException.observe(this, ExceptionObserver(this))
        model.loginStatusInvalid.observe(this, LoginStatusObserver(this))
        return model
    }

    open fun onError(it: Throwable) {

    }

    fun createBody(p: String): RequestBody {
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), p)
    }

    fun createBodyPart(p: String): RequestBody {
        return RequestBody.create(MediaType.parse("multipart/form-data"), p)
    }

    /**
     * The extension compiles to the same JVM signature as createBodyPart(String), so it needs a
     * different JVM name.
     */
    @JvmName("createBodyPartExt")
    fun String.createBodyPart(): RequestBody = createBodyPart(this)

    fun createJsonPart(json: String): RequestBody {
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)
    }
    fun createRequestBody(file: File): RequestBody {
        val fileBody =
            RequestBody.create(MediaType.parse("image/*"), file)
        val fileRealName = file.name

        // File names containing Chinese characters get a timestamp as base name
        val fileName:String = if (isContainChinese(fileRealName)) {
            // For "照片.jpg" indexEnd is 2, oldName is "照片" and the result is timestamp plus ".jpg";
            // with no dot the whole name is replaced.
            val indexEnd = fileRealName.indexOf(".").let { if (it < 0) fileRealName.length else it }
            val oldName = fileRealName.substring(0, indexEnd)
            val timestamp = getSecondTimestamp()
            fileRealName.replace(oldName, timestamp)
        } else {
            file.name
        }

        Logger.d("fileName = $fileName")
        // The file goes into a form part named "files" with the possibly renamed file name.
        return MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart( "files", fileName, fileBody).build()
    }
}
