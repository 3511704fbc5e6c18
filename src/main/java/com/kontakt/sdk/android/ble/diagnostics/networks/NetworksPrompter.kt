/*
 * Contract for a session that is started and closed, and that reacts to characteristic changes and
 * descriptor writes.
 */
package com.kontakt.sdk.android.ble.diagnostics.networks

import com.kontakt.sdk.android.ble.connection.ChangeCharacteristicListener
import com.kontakt.sdk.android.ble.connection.WriteDescriptorListener

internal interface NetworksPrompter : ChangeCharacteristicListener, WriteDescriptorListener {
    fun start()
    fun close()
}
