package unnamed

/**
 * 地理位置
 */
data class LocationData(var longitude: Double = 0.0,
                        var latitude: Double = 0.0,
                        var province: String? = null,
                        var city: String? = null,
                        var area: String? = null,
                        var street: String? = null,
                        var address: String? = null,
                        var district: String? = null)
