/*
 * Tells which of the three DeviceType values the device is.
 */
package app.device

interface DeviceTypeProvider {
    fun detectDeviceType(): DeviceType
}
