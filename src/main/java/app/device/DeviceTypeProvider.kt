package app.device

interface DeviceTypeProvider {
    fun detectDeviceType(): DeviceType
}

typealias ConnectivityChecker = DeviceTypeProvider
