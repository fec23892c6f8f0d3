/*
 * Immutable single-field wrapper whose equality and hashCode depend only on pre_entrustweb_id.
 */
package com.braratia.passwordmanager.bean

data class WxSignBean(
		val pre_entrustweb_id: String   //签约bean
)
