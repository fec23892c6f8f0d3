/*
 * Carries one non-null is_login Boolean flag.
 */
package com.braratia.passwordmanager.bean

data class islogindata(val is_login: Boolean)
