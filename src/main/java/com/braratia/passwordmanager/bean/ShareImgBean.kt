package com.braratia.passwordmanager.bean

//分享网页
data class ShareImgBean (
    val img_url: String,
    val name: String,
    val site: String,
    val siteUrl: String,
    val text: String,
    val title: String,
    val url: String
)
