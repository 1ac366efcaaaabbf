/*
 * Lets a rider attach photos to an order, upload them one at a time, and then submit the order
 * with the returned image strings. A photo list arrives over the event bus. It gets a trailing
 * placeholder entry and is shown in a horizontal list. The upload button walks that list by index,
 * and each upload result triggers the next call. Once the last real photo has a result, the
 * confirm button sends the order id, the image JSON and the rider's coordinates. A response then
 * closes this screen and the cargo confirmation screen.
 */
package com.dy.rider.ui.activity

import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.dy.rider.App
import com.dy.rider.R
import com.dy.rider.adapter.UploadPhotoAdapter
import com.dy.rider.base.BaseVMActivity
import com.dy.rider.bean.PhotoBean
import com.dy.rider.http.Constant
import com.dy.rider.utils.ActivityManage
import com.dy.rider.utils.PermissionListener
import com.dy.rider.utils.rePermissionsG
import com.dy.rider.utils.start
import com.dy.rider.utils.toast
import com.dy.rider.viewModel.UploadPhotoViewModel
import com.dy.rider.eventbus.PIC_LIST
import com.google.gson.Gson
import com.hjq.permissions.Permission
import com.jeremyliao.liveeventbus.LiveEventBus
import com.orhanobut.logger.Logger
import kotlinx.android.synthetic.main.activity_upload_imag.*

import java.io.File

class UploadImagActivity : BaseVMActivity(), View.OnClickListener {
    private lateinit var uploadPhotoViewModel: UploadPhotoViewModel
    /**
     * Holds the photos to upload. After each bus update it also holds one trailing placeholder,
     * which the list uses as its add-photo cell and which the completion check leaves out.
     */
    private var picLists: MutableList<PhotoBean> = mutableListOf()
    /**
     * Index of the next picLists entry to upload; only the upload result observer advances it.
     */
    private var uploadIndex: Int = 0
    /**
     * Strings returned by each upload, in upload order; sent as a JSON array on confirm.
     */
    private var imags = arrayListOf<String>()
    private lateinit var uploadPhotoAdapter: UploadPhotoAdapter
    private var orderId = ""

    override fun initView() {
        // The launching intent must carry an orderId extra, because the cast does not accept a
        // missing one.
        orderId = intent.getStringExtra("orderId") as String

        uploadPhotoViewModel = createViewModel<UploadPhotoViewModel>()
        ivUploadImgBack.setOnClickListener(this)
        llTakePhoto.setOnClickListener(this)
        tvPicUpload.setOnClickListener(this)
        tvPicSure.setOnClickListener(this)
        observe()
        initAdapter()

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivUploadImgBack -> {
                finish()
            }

            R.id.llTakePhoto -> {
                // Camera preview opens only after the storage and camera permissions are granted.
                rePermissionsG(
                    this,
                    arrayOf(Permission.Group.STORAGE, arrayOf(Permission.CAMERA)),
                    object : PermissionListener {
                        override fun onSuccess() {
                            start(this@UploadImagActivity, CameraPreviewActivity::class.java)
                        }
                    })
            }

            R.id.tvPicUpload -> {
                // Resetting the index and the results restarts the whole batch, so pressing upload
                // again re-sends every photo instead of resuming.
                uploadIndex = 0
                imags.clear()
                showLoadingView()
                upload(uploadIndex)
            }

            R.id.tvPicSure -> {
                showLoadingView()
                Logger.d("json ==== " + Gson().toJson(imags))
                // Each field goes as its own body part; images is the JSON array of upload
                // results, so two uploads give a two-element array.
                val pairs = mutableMapOf(
                    "order_id" to createBodyPart(orderId),
                    "images" to createBodyPart(Gson().toJson(imags)),
                    "user_lng" to createBodyPart(Constant.user_lng),
                    "user_lat" to createBodyPart(Constant.user_lat)
                )


                uploadPhotoViewModel.uploadParams(pairs)
            }
        }
    }

    /**
     * Starts the upload of entry i only, and the uploadResult observer continues the chain. An
     * index past the end does nothing and leaves the loading view showing.
     */
    private fun upload(i: Int) {
        if (i < picLists.size) {
            uploadPhotoViewModel.uploadPhoto(createRequestBody(picLists[i].file))
        }
    }


    private fun observe() {
        LiveEventBus
            .get(PIC_LIST, MutableList::class.java).observe(this) {

                // Each event replaces the whole list, then appends the placeholder so the add cell
                // is always last.
                picLists = (it as List<PhotoBean>).toMutableList()
                picLists.add(picLists.size, PhotoBean("tag", File("")))

                // New photos send the screen back to the upload step, hiding take-photo and
                // confirm until the uploads finish.
                cdPicUpload.visibility = View.VISIBLE
                tvPicUpload.visibility = View.VISIBLE
                llTakePhoto.visibility = View.GONE
                tvPicSure.visibility = View.GONE
                uploadPhotoAdapter.setList(picLists)

            }

        uploadPhotoViewModel.uploadResult.observe(this, { s ->
            uploadIndex++
            imags.add(s)
            // Done when the results match the list minus the placeholder. With 3 photos picLists
            // has size 4, so the third result (imags size 3) ends the chain before the placeholder
            // is reached.
            if ((picLists.size - 1) == imags.size) {
                hideLoadingView()
                toast("上传成功")
                tvPicUpload.visibility = View.GONE
                llTakePhoto.visibility = View.GONE
                tvPicSure.visibility = View.VISIBLE
            } else {
                upload(uploadIndex)
            }

        })

        uploadPhotoViewModel.uploadParams.observe(this, { response ->
            toast(response.msg)
            // Closes the cargo confirmation activity as well as this one once the submission
            // response arrives.
            ActivityManage.finish(ConfirmCargoInfoActivity::class.java)
            finish()
        })
    }

    private fun initAdapter() {
        uploadPhotoAdapter = UploadPhotoAdapter(R.layout.adapter_upload_photo_item).apply {
            addChildClickViewIds(R.id.ivPhotoDel)
            setOnItemChildClickListener { _, view, position ->
                if (view.id == R.id.ivPhotoDel) {
                    // Removing a photo shrinks picLists, so the completion check in observe then
                    // counts against the remaining photos.
                    picLists.removeAt(position)
                    uploadPhotoAdapter.setList(picLists)
                }
            }

            setOnItemClickListener { _, _, position ->
                if (position == picLists.size - 1) {
                    start(this@UploadImagActivity, CameraPreviewActivity::class.java, mapOf("picList" to picLists))
                }
            }
            addChildClickViewIds(R.id.ivUploadDel)
            setOnItemChildClickListener { _, view, position ->
                if (view.id == R.id.ivUploadDel) {
                    picLists.removeAt(position)
                    uploadPhotoAdapter.setList(picLists)
                }
            }
        }

        rvUpload.layoutManager = LinearLayoutManager(App.mInstance, LinearLayoutManager.HORIZONTAL, false)
        rvUpload.adapter = uploadPhotoAdapter
    }

    override fun getLayout() = R.layout.activity_upload_imag


}
