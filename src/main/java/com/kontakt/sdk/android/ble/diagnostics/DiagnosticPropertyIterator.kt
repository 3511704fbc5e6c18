package com.kontakt.sdk.android.ble.diagnostics

import com.kontakt.sdk.android.ble.diagnostics.report.DiagnosticsReport

/**
 * Collects one cycle of notification frames into the properties. A report is ready only once every
 * property counts as initialized.
 */
class DiagnosticPropertyIterator {

    private var properties = newCycle()

    private val initialized = mutableSetOf<DiagnosticProperty>()

    /**
     * Index of the last matched property. It is -1 before any frame, so an empty first frame marks
     * properties[0].
     */
    private var current = -1

    // In command order: a network's RSSI follows its visibility
    private fun newCycle(): List<DiagnosticProperty> = listOf(
        IpAddress(),
        TimeSynchronization(),
        FallbackNetworkConnected(),
        MainNetworkVisible(),
        MainNetworkRssi(),
        FallbackNetworkVisible(),
        FallbackNetworkRssi(),
        Provisioning()
    )

    fun initializePropertyFromNotificationFrame(frame: NotificationFrame) {
        if (frame.length == 0) {
            // The device won't send the next property's frame: it keeps its default
            properties.getOrNull(current + 1)?.let { initialized += it }
            return
        }
        // An unknown command is ignored and leaves current unchanged. For example, command 5
        // matches nothing here.
        val index = properties.indexOfFirst { it.command == frame.commandByte }
        if (index < 0) return
        current = index
        properties[index].setValue(frame, this)
        initialized += properties[index]
    }

    /**
     * initialized is a set, so a repeated frame counts once. After a full cycle this stays true
     * until resetCycle.
     */
    fun allPropertiesInitialized() = initialized.size == properties.size

    /**
     * Each property writes its field onto the defaults in list order. An uninitialized property
     * still contributes its default.
     */
    fun produceReport() = properties.fold(DiagnosticsReport()) { report, property -> property.modifyReport(report) }

    /** The next cycle starts from the properties' defaults. */
    fun resetCycle() {
        properties = newCycle()
        initialized.clear()
    }
}
