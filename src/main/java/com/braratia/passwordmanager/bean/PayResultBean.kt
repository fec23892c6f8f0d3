package com.braratia.passwordmanager.bean

/**
 * The map that the Alipay SDK's payV2 returns: resultStatus, result and memo.
 */
class PayResultBean(private val rawResult: Map<String, String>?) {

    /**
     * Null when payV2 gave no map or the map has no such key.
     */
    fun getResultStatus(): String? = rawResult?.get("resultStatus")

    fun getResult(): String? = rawResult?.get("result")

    override fun toString(): String = "resultStatus={${getResultStatus()}};memo={${rawResult?.get("memo")}};result={${getResult()}}"
}
