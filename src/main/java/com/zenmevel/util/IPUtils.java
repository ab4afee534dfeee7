/*
 * Finds the device's IP address as text: with Wi-Fi enabled it formats the address WifiManager
 * reports, otherwise it scans the network interfaces for the first address that is neither
 * loopback nor link-local.
 */
package com.zenmevel.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class IPUtils {

	public static String getIpAddress(Context context) {
		// 获取wifi服务
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(context.WIFI_SERVICE);
		String s=null;
		// 判断wifi是否开启
		if (wifiManager.isWifiEnabled()) {
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			int ipAddress = wifiInfo.getIpAddress();
			s = intToIp(ipAddress);
		} else {
			s = getIpAddress();
		}
		return s;
	}

	/**
	 * The first octet sits in the low byte, so bytes are read low to high; for example 0x0101A8C0
	 * gives 192.168.1.1.
	 */
	private static String intToIp(int i) {

		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF)
				+ "." + (i >> 24 & 0xFF);
	}

	// 获取ip地址
	private static String getIpAddress() {
		// Stays null, and is returned as null, when no interface has a qualifying address or
		// enumeration throws.
		String s = null;
		try {
			Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces();
			while (en.hasMoreElements()) {

				NetworkInterface intf = en.nextElement();

				Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();

				while (enumIpAddr.hasMoreElements()) {

					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()
							&& !inetAddress.isLinkLocalAddress()) {
						s = inetAddress.getHostAddress();
						return s;
					}
				}
			}
		} catch (SocketException ex) {
			ex.printStackTrace();
		}
		return s;
	}

}
