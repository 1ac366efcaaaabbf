/*
 * Pairs a path string with a File in a mutable, Serializable data class.
 */
package com.dy.rider.bean

import java.io.File
import java.io.Serializable

data class PhotoBean(var filePath: String, var file: File) : Serializable
