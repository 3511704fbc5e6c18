/*
 * Holds one detected Eddystone beacon and can flatten it into a string-keyed map.
 */
package io.zentaza.beacon

data class Beacon(val id: String,
                  val namespaceID: String,
                  val instanceID: String,
                  val rssi: Int,
                  val name: String?){
    fun toMap(): Map<String, Any> = mutableMapOf<String, Any>(
            "id" to id,
            "namespace" to namespaceID,
            "instance" to instanceID,
            "rssi" to rssi
    ).also {
        // The name key is added only when name is non-null, so a map may lack it.
        name?.let { name ->
            it["name"] = name
        }
    }
}
