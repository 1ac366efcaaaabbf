/*
 * Holds one immutable version record, and data class equality compares all thirteen properties.
 */
package com.dy.rider.bean

data class VersionInfoBean (
        val app_user_type: String,
        val create_time: String,
        val id: String,
        val is_del: String,
        val platform_type: String,
        val remark: String,
        val update_time: String,
        val update_user_id: String,
        val update_user_name: String,
        val url: String,
        val version: String,
        val version_code: String,
        val version_update_detail: List<String>
)
