package com.braratia.passwordmanager.bean

//版本更新
data class UpdataBean (
    val code: Int,
    val data: UpdataData,
    val msg: String
)
