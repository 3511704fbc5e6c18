/*
 * Beacon identity as a map; a null name is left out, because the map holds only non-null values.
 */
package io.zentaza.beacon

data class Info(val id: String,
                val name: String?){
    fun toMap(): Map<String, Any> = mutableMapOf<String, Any>(
            "id" to id
    ).also {
        name?.let { name ->
            it["name"] = name
        }
    }
}
