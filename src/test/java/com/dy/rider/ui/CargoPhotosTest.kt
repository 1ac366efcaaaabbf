package com.dy.rider.ui

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.pm.ApplicationInfo
import android.content.pm.ProviderInfo
import android.content.pm.ResolveInfo
import android.database.MatrixCursor
import android.provider.DocumentsContract
import android.provider.MediaStore
import com.dy.rider.adapter.TakePhotoAdapter
import org.robolectric.Robolectric
import android.content.Intent
import android.hardware.Camera
import android.net.Uri
import android.os.Environment
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dy.rider.AppTest
import com.dy.rider.Host
import com.dy.rider.R
import com.dy.rider.http.RetrofitClient
import com.dy.rider.ui.activity.CameraPreviewActivity
import com.dy.rider.ui.activity.ConfirmCargoInfoActivity
import com.dy.rider.ui.activity.UploadImagActivity
import com.dy.rider.widget.camera.CameraPreview
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType
import okhttp3.RequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowToast
import java.io.File

class CargoPhotosTest : AppTest() {
    /**
     * Reflection reaches the activity's private camera field. It is read again after a flip
     * because the field then holds a new camera.
     */
    private fun camera(a: CameraPreviewActivity) =
        CameraPreviewActivity::class.java.getDeclaredField("mCamera").apply { isAccessible = true }.get(a) as Camera

    private fun pickFromAlbum(a: CameraPreviewActivity, uri: Uri?) {
        a.findViewById<View>(R.id.llPreviewAlbum).performClick()
        // Host leaves the pick intent queued because it names no app class, so it is taken here.
        val pick = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_PICK, pick.action)
        // A null uri sends back a result with no data intent.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, uri?.let { Intent().setData(it) })
    }

    @Test
    fun photosAreShotPickedUploadedAndSubmitted() {
        signIn()
        Host.launch(ConfirmCargoInfoActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), ConfirmCargoInfoActivity::class.java).putExtra("orderId", "1014"))
        // Gives the order details time to arrive from the server.
        Host.run(800)
        Host.current!!.findViewById<View>(R.id.tvCargoInfoTakePhoto).performClick()
        Host.run(500)
        val upload = Host.current as UploadImagActivity
        upload.findViewById<View>(R.id.llTakePhoto).performClick()
        Host.run(500)
        val cam = Host.current as CameraPreviewActivity
        // The newest CameraPreview is the last one in the container.
        val preview = (0 until cam.findViewById<FrameLayout>(R.id.cameraPreviewLayout).childCount)
            .map { cam.findViewById<FrameLayout>(R.id.cameraPreviewLayout).getChildAt(it) }.filterIsInstance<CameraPreview>().last()
        val holder = shadowOf(preview).fakeSurfaceHolder
        // Robolectric creates no surface, so the callbacks are fired by hand. This runs
        // CameraPreview.surfaceCreated, which starts the preview.
        holder.callbacks.forEach { it.surfaceCreated(holder) }
        assertTrue(shadowOf(camera(cam)).isPreviewing)

        cam.findViewById<View>(R.id.flTakePhoto).performClick()
        Host.run(300)
        val sure = cam.findViewById<TextView>(R.id.tvPhotoSure)
        // The number in the confirm label tracks the photos collected.
        assertEquals("确定(1)", sure.text.toString())
        cam.findViewById<View>(R.id.llPreviewFlash).performClick()
        // One press of the flash button switches the camera to auto flash.
        assertEquals(Camera.Parameters.FLASH_MODE_AUTO, camera(cam).parameters.flashMode)
        val back = camera(cam)
        cam.findViewById<View>(R.id.llPreviewRever).performClick()
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, ShadowCamera.getLastOpenedCameraId())
        // the flip hands the last camera back and replaces its preview and overlay
        assertTrue(shadowOf(back).isReleased)
        assertEquals(2, cam.findViewById<FrameLayout>(R.id.cameraPreviewLayout).childCount)
        // a shot whose file cannot be opened adds nothing, and the shutter works again
        val folder = File(Environment.getExternalStorageDirectory(), "DCIM/Camera")
        val aside = File(folder.parentFile, "Camera.aside")
        folder.renameTo(aside)
        folder.writeText("")
        cam.findViewById<View>(R.id.flTakePhoto).performClick()
        assertEquals("确定(1)", sure.text.toString())
        folder.delete()
        // Restores the folder before the next shot.
        aside.renameTo(folder)
        Host.run(1100)
        cam.findViewById<View>(R.id.flTakePhoto).performClick()
        Host.run(300)
        assertEquals("确定(2)", sure.text.toString())
        val rv = cam.findViewById<RecyclerView>(R.id.rvPhoto)
        // Deletes the second shot through its own delete button, bringing the count back to one.
        rv.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.ivPhotoDel).performClick()
        assertEquals("确定(1)", sure.text.toString())

        // Any readable bytes serve as the album image here.
        val album = File(Environment.getExternalStorageDirectory(), "album.jpg").apply { writeBytes(ByteArray(64) { it.toByte() }) }
        pickFromAlbum(cam, Uri.fromFile(album))
        sure.performClick()
        // With only two photos, confirm is refused with the at-least-three-photos toast.
        assertEquals("至少选择三张照片", ShadowToast.getTextOfLatestToast())
        pickFromAlbum(cam, Uri.fromFile(album))
        assertEquals("确定(3)", sure.text.toString())
        sure.performClick()
        Host.run(300)
        assertTrue(Host.current is UploadImagActivity)
        assertEquals(4, upload.findViewById<RecyclerView>(R.id.rvUpload).adapter!!.itemCount)

        // Upload and then submit each report through a toast. After submit, the upload screen
        // finishes and no screen is current.
        upload.findViewById<View>(R.id.tvPicUpload).performClick()
        Host.run(1500)
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast())
        upload.findViewById<View>(R.id.tvPicSure).performClick()
        Host.run(1000)
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast())
        assertNull(Host.current)
        // Calls the service directly with the same order id and checks that the server answers
        // with code 0.
        val pick = runBlocking {
            RetrofitClient.service.orderCheckPick(RequestBody.create(MediaType.parse("text/plain"), "1014"))
        }
        assertEquals(0, pick.error_code)
    }

    /** The media store as the album's content URIs reach it: each image's file path by its id. */
    class MediaStoreProvider : ContentProvider() {
        /**
         * A provider that keeps no data; only query answers.
         */
        override fun onCreate() = true
        /**
         * Returns one row whose DATA is /media/<id>.jpg. The id is the first selection argument
         * when there is one, otherwise the last path segment. So media/7 maps to /media/7.jpg, and
         * a selection argument of 8 maps to /media/8.jpg.
         */
        override fun query(uri: Uri, p: Array<String>?, sel: String?, args: Array<String>?, sort: String?) =
            MatrixCursor(arrayOf(MediaStore.Images.Media.DATA)).apply { addRow(arrayOf("/media/${args?.get(0) ?: uri.lastPathSegment}.jpg")) }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, sel: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, sel: String?, args: Array<String>?) = 0
    }

    @Test
    fun albumUrisResolveToFilePaths() {
        // Registered under the media authority, so MediaStore content URIs reach it.
        Robolectric.setupContentProvider(MediaStoreProvider::class.java, "media")
        // The three document authorities are listed as resolve infos for the documents provider
        // interface, so the framework recognises their URIs as document URIs.
        val docs = listOf("com.android.providers.media.documents", "com.android.externalstorage.documents",
                "com.android.providers.downloads.documents").map { a ->
            ResolveInfo().apply { providerInfo = ProviderInfo().apply { authority = a; packageName = a; name = a
                applicationInfo = ApplicationInfo().apply { packageName = a } } }
        }
        shadowOf(RuntimeEnvironment.getApplication().packageManager)
            .addResolveInfoForIntent(Intent(DocumentsContract.PROVIDER_INTERFACE), docs)
        val cam = Host.launch(CameraPreviewActivity::class.java)
        // Eight picks yield four paths: the file URI as is, the media content URI and media
        // document through the provider, and the primary-volume document under external storage.
        // The other volume, the raw download, the resource URI and null add nothing.
        for (uri in listOf(Uri.parse("file:///sdcard/DCIM/a.jpg"), Uri.parse("content://media/external/images/media/7"),
                DocumentsContract.buildDocumentUri(docs[0].providerInfo.authority, "image:8"),
                DocumentsContract.buildDocumentUri(docs[1].providerInfo.authority, "primary:DCIM/b.jpg"),
                DocumentsContract.buildDocumentUri(docs[1].providerInfo.authority, "1A2B-3C4D:DCIM/c.jpg"),
                DocumentsContract.buildDocumentUri(docs[2].providerInfo.authority, "raw:/sdcard/Download/e.jpg"),
                Uri.parse("android.resource://com.dy.rider/drawable/d"), null)) {
            pickFromAlbum(cam, uri)
        }
        // Reads the file paths the adapter collected, in pick order.
        val paths = (cam.findViewById<RecyclerView>(R.id.rvPhoto).adapter as TakePhotoAdapter).data.map { it.filePath }
        assertEquals(listOf("/sdcard/DCIM/a.jpg", "/media/7.jpg", "/media/8.jpg",
            "${Environment.getExternalStorageDirectory()}/DCIM/b.jpg"), paths)
    }
}
