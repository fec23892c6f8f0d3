package com.braratia.passwordmanager.bean

//分享链接
data class ShareUrlBean(
        val img_url: String,
        val name: String,
        val text: String,
        val title: String,
        val url: String
)
