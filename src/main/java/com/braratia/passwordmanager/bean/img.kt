/*
 * Carries a single boot_img_url string; the lowercase class name is used as declared.
 */
package com.braratia.passwordmanager.bean

data class img(val boot_img_url: String)
