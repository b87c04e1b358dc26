/*
 * The three kinds of device a DeviceTypeProvider can report.
 */
package app.device

enum class DeviceType { TV, TABLET, MOBILE }
