/*
 * Sends either a single photo body or a map of named parts to the service, and exposes each result
 * through its own observable holder.
 */
package com.dy.rider.viewModel

import androidx.lifecycle.MutableLiveData
import com.dy.rider.base.BaseViewModel
import com.dy.rider.http.ConnResponse
import com.dy.rider.http.RetrofitClient
import okhttp3.RequestBody

class UploadPhotoViewModel : BaseViewModel() {
    val uploadResult = MutableLiveData<String>()

    val uploadParams = MutableLiveData<ConnResponse<Any>>()

    fun uploadPhoto(params: RequestBody) {
        request({ RetrofitClient.service.uploadPhoto(params) },
            {
                uploadResult.value = it.data

            })
    }

    fun uploadParams(params: Map<String, RequestBody>) {
        request({ RetrofitClient.service.uploadParams(params) },
            {
                // Stores the whole response, not just its data, so observers can read its other
                // fields.
                uploadParams.value = it

            })
    }


}
