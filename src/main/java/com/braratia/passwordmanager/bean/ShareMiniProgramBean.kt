/*
 * Groups six immutable string fields, including a path, into one value.
 */
package com.braratia.passwordmanager.bean

data class ShareMiniProgramBean(
    val img_url: String,
    val name: String,
    val path: String,
    val text: String,
    val title: String,
    val url: String
)
