package com.braratia.passwordmanager.bean

//分享app参数
data class ShareDataBean (
    val down_url: String,
    val photo: String,
    val title: String,
    val url: String
)
