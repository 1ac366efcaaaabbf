/*
 * Runs a camera screen that shows a live preview, takes JPEG shots, lets the user add gallery
 * images, and collects all of them in one photo list shown as a horizontal strip. onResume opens a
 * camera through switchCamera, which rebuilds the preview and overlay views, and onPause releases
 * it. A shutter tap sets isTakePhoto, and the capture callback hands the bytes to savePhoto, which
 * writes a file, adds a PhotoBean, refreshes the adapter and restarts the preview. Each change to
 * picList is followed by setList and setView so the strip and the confirm label match the list.
 */
package com.dy.rider.ui.activity

import android.app.Activity
import android.content.ContentResolver
import android.content.ContentUris
import android.content.Intent
import android.database.Cursor
import android.graphics.BitmapFactory
import android.hardware.Camera
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dy.rider.App
import com.dy.rider.R
import com.dy.rider.adapter.TakePhotoAdapter
import com.dy.rider.bean.PhotoBean
import com.dy.rider.utils.BitmapUtils
import com.dy.rider.utils.toast
import com.dy.rider.widget.camera.CameraPreview
import com.dy.rider.widget.camera.OverCameraView
import com.dy.rider.eventbus.PIC_LIST
import com.gyf.immersionbar.ImmersionBar
import com.jeremyliao.liveeventbus.LiveEventBus

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

class CameraPreviewActivity : AppCompatActivity(), View.OnClickListener {

    private val KEY_IMAGE_PATH = "imagePath"
    /**
     * Created on the main thread with the activity, so it posts to the main looper; it carries
     * only the focus timeout and is cleared in onDestroy.
     */
    private val mHandler = Handler()
    private var isBackCamera = true // 是否是后置摄像头
    private var isFlashing = false//是否是开启了闪光灯
    private var isFoucing = false//是否聚焦
    private var isTakePhoto=false
    private lateinit var mCamera: Camera
    /**
     * Holds the bytes from the latest capture callback; savePhoto writes whatever is here, so the
     * callback must assign it before calling savePhoto.
     */
    private var imageData = ByteArray(2)
    /**
     * Kept so autoFocusCallback can cancel the pending timeout when focus finishes first.
     */
    private var mRunnable: Runnable? = null
    /**
     * The single list behind the strip: passed-in photos, shots and gallery picks are appended,
     * and deletions remove by adapter position, so adapter positions must equal indices here.
     */
    private val picList =mutableListOf<PhotoBean>()
    private lateinit var takePhotoAdapter:TakePhotoAdapter
    /**
     * Replaced on every switchCamera call, so focus drawing always goes to the overlay of the
     * camera now open.
     */
    private lateinit var mOverCameraView: OverCameraView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_camera_preview)
        ImmersionBar.with(this).fitsSystemWindows(false).init()
        setClick()
        // initAdapter must run before observe, because observe calls setList on the lateinit
        // adapter.
        initAdapter()
        observe()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops a pending focus timeout so it cannot touch the overlay after the screen is gone.
        mHandler.removeCallbacksAndMessages(null)
        mRunnable = null
    }

    private fun setClick() {
        findViewById<FrameLayout>(R.id.flTakePhoto).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivPreviewBack).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llPreviewFlash).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llPreviewRever).setOnClickListener(this)
        findViewById<TextView>(R.id.tvPhotoSure).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llPreviewAlbum).setOnClickListener(this)
    }

    private fun initAdapter(){
        takePhotoAdapter=TakePhotoAdapter(R.layout.adapter_take_photo_item)
        takePhotoAdapter.addChildClickViewIds(R.id.ivPhotoDel)
        takePhotoAdapter.setOnItemChildClickListener { _, view, position ->
            if(view.id==R.id.ivPhotoDel){
                // The position matches the picList index because the adapter is always given
                // picList itself.
                picList.removeAt(position)
                takePhotoAdapter.setList(picList)
                setView()
            }
        }
        findViewById<RecyclerView>(R.id.rvPhoto).layoutManager=LinearLayoutManager(App.mInstance,LinearLayoutManager.HORIZONTAL,false)
        findViewById<RecyclerView>(R.id.rvPhoto).adapter=takePhotoAdapter
    }

    private fun observe(){
        if (intent.getSerializableExtra("picList") != null) {
            // The extra is cast without a check, and its last element is dropped before the rest
            // are adopted, so an incoming list of 4 entries contributes its first 3.
            val listPic = intent.getSerializableExtra("picList") as MutableList<PhotoBean>
            listPic.removeAt(listPic.size-1)
            picList.addAll(listPic)
            takePhotoAdapter.setList(picList)
            setView()
        }
    }

    override fun onResume() {
        super.onResume()
        // This pairs with the release in onPause. isBackCamera survives the pause, so the last
        // chosen facing is reopened.
        switchCamera()
    }

    override fun onPause() {
        super.onPause()
        // Other apps may use the camera while this screen is away; onResume opens it again.
        mCamera.release()
    }

    /**
     * Runs when an autofocus started from onTouchEvent ends, whether or not it succeeded. It
     * clears both focus flags, hides the rectangle and cancels the 3-second fallback.
     */
    private val autoFocusCallback = Camera.AutoFocusCallback { _, _ ->
        isFoucing = false
        mOverCameraView.isFoucuing = false
        mOverCameraView.disDrawTouchFocusRect()
        mHandler.removeCallbacks(mRunnable)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Only ACTION_DOWN starts a focus, and only while none is running. Later taps are ignored
        // until the callback or the timeout clears isFoucing.
        if (event!!.action == MotionEvent.ACTION_DOWN) {
            if (!isFoucing) {
                val x = event.x
                val y = event.y
                isFoucing = true
                if (mCamera != null&&!isTakePhoto) {
                    mOverCameraView.setTouchFoucusRect(mCamera, autoFocusCallback, x, y)
                }
                // This is the fallback for when no autofocus callback arrives, including when
                // focus was skipped during a capture. After 3000 ms it clears the same state the
                // callback does.
                mRunnable = Runnable {
                    isFoucing = false
                    mOverCameraView.isFoucuing = false
                    mOverCameraView.disDrawTouchFocusRect()
                }
                mHandler.postDelayed(mRunnable as Runnable, 3000)
            }
        }
        return super.onTouchEvent(event)
    }

    private fun takePhoto() {
        // This blocks further shutter taps and tap-to-focus until savePhoto clears it when the
        // preview restarts.
        isTakePhoto=true
        // Only the JPEG callback is given (the three-argument form, which the host's camera serves
        // too). The camera stops its preview after a capture, so savePhoto restarts it.
        mCamera.takePicture(null, null, Camera.PictureCallback { data, _ ->
            imageData = data
            // The callback comes back on the looper of the thread that opened the camera, which
            // here is the main thread, so savePhoto can update views.
            savePhoto()
        })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.flTakePhoto -> {
                // Shutter taps are ignored while a capture is in flight.
                if(!isTakePhoto){
                    takePhoto()
                }
            }
            R.id.ivPreviewBack -> {
                finish()
            }
            R.id.llPreviewFlash -> {
                switchFlash()
            }
            R.id.llPreviewRever -> {
                // The facing flips first because switchCamera reads isBackCamera to choose which
                // camera to open.
                isBackCamera = !isBackCamera
                switchCamera()
            }
            R.id.tvPhotoSure -> {
                // With fewer than three photos the screen stays open and nothing is posted. With
                // three or more, the whole list goes out on the bus and the screen closes.
                if(picList.size<3){
                    toast(this,"至少选择三张照片")
                    return
                }
                LiveEventBus.get(PIC_LIST,MutableList::class.java).post(picList)
                finish()
            }
            R.id.llPreviewAlbum -> {
                openSysAlbum()
            }
        }
    }

    /**
     * 切换闪光灯
     */
    private fun switchFlash() {
        isFlashing = !isFlashing
        findViewById<ImageView>(R.id.ivPreviewFlash).setImageResource(if (isFlashing) R.drawable.ic_camera_flash else R.drawable.ic_camera_flash_close)
        try {
            val parameters = mCamera.parameters
            // On means FLASH_MODE_AUTO, not always-on. The flag and icon have already changed by
            // the time a failure here shows the toast.
            parameters.flashMode = if (isFlashing) Camera.Parameters.FLASH_MODE_AUTO else Camera.Parameters.FLASH_MODE_OFF
            // The parameters object only takes effect once it is written back to the camera here.
            mCamera.parameters = parameters
        } catch (e: Exception) {
            toast(this, "该设备不支持闪光灯")
        }
    }

    /**
     * 切换摄像头
     */
    private fun switchCamera() {
        // Runs on every onResume and every flip. Each call first drops the last preview and overlay
        // and releases their camera, so one camera is held and one preview shown.
        findViewById<FrameLayout>(R.id.cameraPreviewLayout).removeAllViews()
        if (::mCamera.isInitialized) mCamera.release()
        mCamera = Camera.open(if (!isBackCamera) Camera.CameraInfo.CAMERA_FACING_FRONT else Camera.CameraInfo.CAMERA_FACING_BACK)
        val cameraPreview= CameraPreview(this, mCamera)
        mOverCameraView=OverCameraView(this)
        // The preview is added before the overlay, so the overlay sits on top and its focus
        // rectangle draws over the image.
        findViewById<FrameLayout>(R.id.cameraPreviewLayout).addView(cameraPreview)
        findViewById<FrameLayout>(R.id.cameraPreviewLayout).addView(mOverCameraView)
    }

    private fun savePhoto() {
        var fileOutputStream: FileOutputStream? = null
        // Shots go to DCIM/Camera on external storage, and the folder is created on first use.
        val picturePath = Environment.getExternalStorageDirectory().path + File.separator + "DCIM" + File.separator + "Camera"
        val tempFile = File(picturePath)
        if (!tempFile.exists()) {
            tempFile.mkdirs()
        }
        // Names look like IMG_yyyyMMdd_HHmmssSSS.jpg, down to the millisecond, so two shots in the
        // same second keep their own files.
        val fmt = SimpleDateFormat("yyyyMMdd_HHmmssSSS")
        val imagePath = tempFile.absolutePath + File.separator + "IMG_" + fmt.format(Date()) + ".jpg"
        val imageFile = File(imagePath)
        try {
            fileOutputStream = FileOutputStream(imageFile)
            fileOutputStream.write(imageData)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close()
                    // The written JPEG is decoded, passed through setTakePicktrueOrientation with
                    // 0, and saved over the same path, so the listed file is the rewritten one.
                    val tempBitmap = BitmapFactory.decodeFile(imagePath)
                    BitmapUtils.saveBitmap(BitmapUtils.setTakePicktrueOrientation(0, tempBitmap), imagePath)
                    picList.add(PhotoBean(imagePath,imageFile))
                    takePhotoAdapter.setList(picList)
                    // The preview restarts after the list update and before the flag clears, so
                    // the next shutter tap finds a running preview.
                    mCamera.startPreview()
                    isTakePhoto=false
                    setView()
                } catch (e: IOException) {
                    // On an IOException from close or the rewrite, the photo is not listed, the
                    // preview is not restarted and isTakePhoto stays set. Only the result code is
                    // marked.
                    setResult(Activity.RESULT_FIRST_USER)
                    e.printStackTrace()
                }
            } else {
                // The file could not be opened: the preview restarts and the shutter works again.
                mCamera.startPreview()
                isTakePhoto = false
            }
        }
    }

    private fun setView(){
        // An empty list hides the strip and shows the bare label; otherwise the label carries the
        // count, so three photos show 确定(3).
        findViewById<RecyclerView>(R.id.rvPhoto).visibility=if(picList.size==0)View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.tvPhotoSure).text=if(picList.size==0) "确定"  else "确定(${picList.size})"
    }

    private fun openSysAlbum() {
        val intent = Intent(Intent.ACTION_PICK, null)
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
        // The request code must match the one checked in onActivityResult.
        startActivityForResult(intent, 10011)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 10011) {
            // A pick with no data, or a uri that cannot be resolved, gives null, and nothing is
            // added.
            val imagePath = if (data?.data!=null)getFilePathByUri(data.data!!) else null
            if (imagePath != null) {
                // The resolved path fills both the path and the File of the new entry.
                picList.add(PhotoBean(imagePath,File(imagePath)))
                takePhotoAdapter.setList(picList)
                setView()
            }
        }
    }
    /**
     * 根据图片的URI获取图片的绝对路径
     *
     * @param uri 图片的Uri
     *
     * @return 如果Uri对应的图片存在, 那么返回该图片的绝对路径, 否则返回null
     */
    private fun getFilePathByUri(uri: Uri): String? {
        // 1. 首先获取uri的 schema, 判断其是那种类型
        val schema: String? = uri.scheme

        // Schemes other than file and content, including a null scheme, leave this null.
        var path: String? = null
        // 2. 根据其schema的类型, 来解析获取图片的绝对路径
        if (schema.equals(ContentResolver.SCHEME_FILE, ignoreCase = true)) {
            // 如果schema是file类型的, 直接取其路径
            path=uri.path
        } else if (schema?.equals(ContentResolver.SCHEME_CONTENT,ignoreCase = true) == true) {
            path=getRealPathFromUri(uri)
        }
        return path
    }



    private fun getRealPathFromUri(uri: Uri): String? {
        var filePath: String? = null
        // Document uris are resolved according to their provider, plain content uris are queried
        // directly, and file uris give their own path.
        if (DocumentsContract.isDocumentUri(App.mInstance, uri)) {
            // 如果是document类型的Uri, 则通过document id来进行处理
            val documentId = DocumentsContract.getDocumentId(uri)
            if (isMediaDocument(uri)) { // MediaProvider
                // 使用':'分割
                val id = documentId.split(":").toTypedArray()[1]
                val selection = MediaStore.Images.Media._ID + "=?"
                val selectionArgs = arrayOf(id)
                // An unknown type gives a null uri. getDataColumn then throws on it, catches the
                // error and returns null.
                val mediaUri: Uri? = when (documentId.split(":".toRegex()).toTypedArray()[0]) {
                    "image" -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    "video" -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    "audio" -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                    else -> null
                }
                filePath = getDataColumn(mediaUri, selection, selectionArgs)
            } else if (isDownloadsDocument(uri)) {
                // Only a purely numeric downloads document id is looked up; any other adds nothing.
                val contentUri = ContentUris.withAppendedId(
                    Uri.parse("content://downloads/public_downloads"),
                    documentId.toLongOrNull() ?: return null
                )
                // With an empty selection and no arguments, the uri alone picks the row.
                filePath = getDataColumn(contentUri, "", null)
            } else if (isExternalStorageDocument(uri)) {
                val storageId = DocumentsContract.getDocumentId(uri)
                val split = storageId.split(":").toTypedArray()
                // Only the primary volume is mapped: primary:Pictures/a.jpg becomes the external
                // storage root plus /Pictures/a.jpg. Other volumes leave the path null.
                if ("primary".equals(split[0], ignoreCase = true)) {
                    val storagePath =
                        Environment.getExternalStorageDirectory().toString() + "/" + split[1]
                    filePath = storagePath
                }
            }
        } else if (ContentResolver.SCHEME_CONTENT.equals(uri.scheme, ignoreCase = true)) {
            // This branch is reached by content uris that are not documents, such as most gallery
            // picks.
            filePath = getDataColumn(uri, "", null)
        } else if (ContentResolver.SCHEME_FILE == uri.scheme) {
            filePath = uri.path
        }
        return filePath
    }

    /**
     * 查询数据库获取图片的绝对路径
     */
    private fun getDataColumn(
        contentUri: Uri?,
        selection: String?,
        selectionArgs: Array<String>?
    ): String? {
        var path: String? = null
        // Only the DATA column is requested; its value is the stored file path when the provider
        // fills it.
        val projection = arrayOf(MediaStore.Images.Media.DATA)
        var cursor: Cursor? = null
        try {
            cursor = App.mInstance.contentResolver.query(
                contentUri!!, projection, selection,
                selectionArgs, null
            )
            // Only the first row is read. A null cursor or an empty result gives null.
            if (cursor != null && cursor.moveToFirst()) {
                val columnIndex = cursor.getColumnIndexOrThrow(projection[0])
                path = cursor.getString(columnIndex)
            }
        } catch (e: Exception) {
            // 查询失败时返回null
        } finally {
            // Closing in finally releases the cursor after both a successful query and a thrown
            // error.
            cursor?.close()
        }

        return path
    }

    /**
     * 判断Uri是否是media类型的Uri
     */
    private fun isMediaDocument(uri: Uri): Boolean {
        // Each of these three checks compares the authority with one fixed system provider name,
        // so at most one of them matches a given uri.
        return "com.android.providers.media.documents" == uri.authority
    }

    /**
     * 判断Uri是否是ExternalStorageDocument类型的Uri
     */
    private fun isExternalStorageDocument(uri: Uri): Boolean {
        return "com.android.externalstorage.documents" == uri.authority
    }

    /**
     * 判断Uri是否是download类型的Uri
     */
    private fun isDownloadsDocument(uri: Uri): Boolean {
        return "com.android.providers.downloads.documents" == uri.authority
    }
}
