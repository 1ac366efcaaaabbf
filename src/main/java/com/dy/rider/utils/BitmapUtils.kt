package com.dy.rider.utils

import android.graphics.Bitmap
import android.graphics.Matrix
import android.hardware.Camera
import java.io.File
import java.io.FileOutputStream

object BitmapUtils {
    /**
     * Camera pictures come in the sensor's landscape orientation: the back camera (id 0) is
     * turned 90° to portrait, the front camera 270° and mirrored like a selfie preview.
     */
    fun setTakePicktrueOrientation(id: Int, bitmap: Bitmap): Bitmap {
        val matrix = Matrix()
        if (id == Camera.CameraInfo.CAMERA_FACING_BACK) {
            matrix.postRotate(90f)
        } else {
            matrix.postRotate(270f)
            matrix.postScale(-1f, 1f)
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    /**
     * Writes bitmap as a JPEG to path, creating its folder when missing.
     */
    fun saveBitmap(bitmap: Bitmap, path: String) {
        val file = File(path)
        file.parentFile?.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
    }
}
