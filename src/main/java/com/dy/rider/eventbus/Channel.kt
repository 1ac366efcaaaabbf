/*
 * String keys naming the LiveEventBus channels used through Bus. A sender and its receiver must
 * use the same constant and the same value type to meet.
 */
package com.dy.rider.eventbus

/**
 * Filter channels come in plain, one and two forms, and each form has its own reset channel.
 */
const val SELECT_FILTER = "select_filter"
const val SELECT_FILTER_RESET = "select_filter_reset"
const val SELECT_FILTER_ONE  = "select_filter_one"
const val SELECT_FILTER_TWO  = "select_filter_two"
const val SELECT_FILTER_ONE_RESET  = "select_filter_one_reset"   //一天的
const val SELECT_FILTER_TWO_RESET  = "select_filter_two_reset"   //一月的

const val FILTER_PARKS = "filter_parks"
const val FILTER_TYPES = "filter_types"
const val PIC_LIST = "pic_list"
const val PIC_LIST_REVERSE = "pic_list_reverse"
const val TAB_TITLE = "tab_title"
const val TIME_FORMATTER = "time_formatter"
const val UP_PROGRESS = "up_progress"
const val VER_IDCARD = "ver_idcard"
const val VER_IDCARD_DETAIL = "ver_idcard_detail"
const val ONLINE = "online"
