package com.alririx.WRSGM.common.utils

import android.content.Context
import android.net.wifi.WifiManager

object DeviceUtil {

    /**
     * The connected Wi-Fi's SSID with its quotes removed ("\"Cam\"" gives "Cam"). The system's
     * "<unknown ssid>" is passed through; "" when there is no Wi-Fi information.
     */
    fun getWIFISSID(context: Context): String {
        val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
            ?: return ""
        val ssid: String? = wifiManager.connectionInfo?.ssid
        return ssid?.replace("\"", "") ?: ""
    }

    /**
     * The network id of the current Wi-Fi connection, -1 when there is none.
     */
    fun getNetworkId(context: Context): Int {
        val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
            ?: return -1
        return wifiManager.connectionInfo?.networkId ?: -1
    }
}
