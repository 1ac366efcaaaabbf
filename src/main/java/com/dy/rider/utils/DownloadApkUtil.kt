/*
 * Shows a non-cancelable update dialog, downloads an APK over HTTP on an AsyncTask into the
 * external cache, and then opens the system installer on it. All state sits in this object's
 * fields: the dialog views, the context, the running task, the target file and the total length.
 * showDialog must run before a download starts, because the task's progress updates and its
 * finally block use the views it sets. downApk stores the context that downloadAPK, doInBackground
 * and installApp all read. When the task returns, onPostExecute dismisses everything and starts
 * the install one second later.
 */
package com.dy.rider.utils

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider
import com.dy.rider.R
import com.dy.rider.eventbus.Bus
import com.dy.rider.eventbus.UP_PROGRESS
import com.orhanobut.logger.Logger
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Description : 下载 APK
 */
object DownloadApkUtil {

    private lateinit var clVersionUpdate: ConstraintLayout

    /**
     * Holds the running download so dismiss can cancel it; it is null when no task exists.
     */
    private var upgradeTask: UpgradeTask? = null
    /**
     * Set by downApk, so downApk must run before downloadAPK, installApp or getUriForFile.
     */
    private lateinit var mContext: Context

    //安装apk文件
    private var apkFile: File? = null
    // 文件总长度
    private var FILE_LEN = 0

    /**
     * These views stay uninitialized until showDialog runs.
     */
    private lateinit var versionDialog: Dialog
    private lateinit var tvVersionCancel: TextView
    private lateinit var tvVersionSure: TextView
    private lateinit var tvVersionProgress: TextView
    private lateinit var tvVersionUpdate: TextView
    private lateinit var llVersionOption: LinearLayout
    /**
     * Confirming passes act to downApk as its context, then hides the option row and shows the
     * progress area in its place.
     */
    fun showDialog(act: Activity, mContext: Context, url: String) {
        versionDialog = createDialog(act, R.layout.version_update_layout, cancelable = false)
        tvVersionCancel = versionDialog.findViewById(R.id.tvVersionCancel)
        tvVersionSure = versionDialog.findViewById(R.id.tvVersionSure)
        tvVersionProgress = versionDialog.findViewById(R.id.tvVersionProgress)
        tvVersionUpdate = versionDialog.findViewById(R.id.tvVersionUpdate)
        clVersionUpdate = versionDialog.findViewById(R.id.clVersionUpdate)
        llVersionOption = versionDialog.findViewById(R.id.llVersionOption)
        tvVersionCancel.setOnClickListener {
            versionDialog.dismiss()
        }
        tvVersionSure.setOnClickListener {
            downApk(act, url)
            llVersionOption.visibility = View.GONE
            clVersionUpdate.visibility = View.VISIBLE
        }
        versionDialog.show();
    }

    /**
     * 隐藏
     */
    fun dismiss() {
        // The isInitialized check lets dismiss run safely before any dialog was ever shown.
        if (this::versionDialog.isInitialized) versionDialog.dismiss()
        if (upgradeTask != null) {
            // Passing true may interrupt the background thread while it is blocked on a read.
            upgradeTask!!.cancel(true)
            upgradeTask = null
        }
    }

    /**
     * 去下载
     */
    fun downApk(mContext: Context, url: String = "") {
        DownloadApkUtil.mContext = mContext
        // From Android O, installing requires REQUEST_INSTALL_PACKAGES, so the download starts
        // only in the onSuccess callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            rePermissions(
                mContext,
                arrayOf(arrayOf(Manifest.permission.REQUEST_INSTALL_PACKAGES)),
                object : PermissionListener {
                    override fun onSuccess() {
                        downloadAPK(url)
                    }
                })
        } else {
            downloadAPK(url)
        }
    }

    /**
     * 开始下载
     * @param data 下载地址
     */
    fun downloadAPK(data: String) {
        // An empty address, which is downApk's default, shows a toast and starts no task.
        if (data.isEmpty()) {
            toast(mContext, "下载地址错误~")
            return
        }
        upgradeTask = UpgradeTask()
        upgradeTask?.execute(data)
    }

    /**
     * 安装
     */
    fun installApp() {
        if (apkFile == null)
            return
        val uri = getUriForFile(apkFile!!)
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(uri, "application/vnd.android.package-archive")
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when mContext is not an Activity; the
        // grant flags let the installer open the content URI.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
           intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        mContext.startActivity(intent)
    }

    /**
     * 获取uri
     */
    private fun getUriForFile(apkFile: File): Uri {
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            Uri.fromFile(apkFile)
        } else {
            FileProvider.getUriForFile(
                mContext, mContext.packageName + ".provider",
                apkFile
            )
        }
    }

    /**
     * 下载的异步线程
     */
    class UpgradeTask : AsyncTask<String, Int, Unit>() {

        override fun onPreExecute() {
            Logger.d("发送通知 显示进度")

        }

        /**
         * 这里是后台自动的 根据 doInBackground的返回值调用
         */
        override fun onPostExecute(result: Unit?) {
            // Runs on the main thread after doInBackground returns, including after a caught
            // error; dismiss also clears upgradeTask.
            dismiss()
            GlobalScope.launch {
                delay(1000)
                // installApp returns early when an error path set apkFile to null.
                installApp()
            }
        }

        /**
         * 更新进度
         */
        override fun onProgressUpdate(vararg values: Int?) {
            // Turns bytes into a percentage: 5,242,880 of 10,485,760 bytes gives 50.
            Bus.post(UP_PROGRESS, (values[0]!!.toFloat() / FILE_LEN * 100).toInt())
            val p = (values[0]!!.toFloat() / FILE_LEN * 100).toInt()

            val layoutParams = tvVersionUpdate.layoutParams as ConstraintLayout.LayoutParams
            // The bar width is the track width times p over 100, so a 600px track at 50 gives
            // 300px.
            layoutParams.width = (tvVersionProgress.width * p) / 100
            tvVersionUpdate.layoutParams = layoutParams
            tvVersionProgress.text = "$p%"
        }

        override fun doInBackground(vararg params: String): Unit {
            var inputStream: InputStream? = null
            var fileOutputStream: FileOutputStream? = null
            try {
                val url = URL(params[0])
                val httpURLConnection =
                    url.openConnection() as HttpURLConnection
                httpURLConnection.connectTimeout = 3000
                // A stall longer than 3 seconds throws SocketTimeoutException, which the catch
                // below handles.
                httpURLConnection.readTimeout = 3000
                if (httpURLConnection.responseCode == HttpURLConnection.HTTP_OK) {
                    inputStream = httpURLConnection.inputStream
                    //文件总长度
                    FILE_LEN = httpURLConnection.contentLength

                    //下载逻辑
                    apkFile =
                        File(mContext.externalCacheDir.toString() + "/download/rider.apk")
                    // mkdirs creates the whole path, including rider.apk, as a directory. The
                    // delete below removes that empty directory or an old file, leaving the
                    // download folder for FileOutputStream.
                    apkFile!!.mkdirs()
                    if (apkFile!!.exists()) {
                        apkFile!!.delete()
                    }
                    fileOutputStream = FileOutputStream(apkFile)
                    val buffer = ByteArray(1024 * 1024)
                    var len: Int
                    var total = 0
                    var executeNumber = 0
                    // fen is one tenth of the length, so progress is published about ten times.
                    val fen: Int = FILE_LEN / 10
                    while (inputStream!!.read(buffer).also { len = it } != -1) {
                        total += len
                        fileOutputStream!!.write(buffer, 0,  len)
                        // Each read publishes at most one step. With 10,000,000 bytes, the first
                        // read publishes, and the next publish needs a total above 1,000,000.
                        if (total > fen * executeNumber) {
                            executeNumber++
                            //发布当前已下载的长度
                            publishProgress(total )

                        }
                    }
                    fileOutputStream!!.flush()
                }
            } catch (e: java.net.SocketTimeoutException) {
                // A broken download is not installed.
                apkFile = null
                toast(mContext, "网络出错了，稍后再试~")
            } catch (e: MalformedURLException) {
                e.printStackTrace()
            } catch (e: IOException) {
                // Clearing apkFile keeps a partial file from being installed.
                apkFile = null
                Logger.d("IOException === " + e.message)
            } finally {
                // Only the streams that were actually opened get closed; the dialog is closed on
                // every path.
                fileOutputStream?.close()
                inputStream?.close()
                versionDialog.dismiss()
            }

        }
    }
}
