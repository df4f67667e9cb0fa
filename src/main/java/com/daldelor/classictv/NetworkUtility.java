/*
 * Builds the MAC addresses from the Java network interfaces named eth0 and wlan0. Each byte is
 * formatted as two upper-case hex digits, and the bytes are joined with colons.
 */
package com.daldelor.classictv;

import android.content.Context;

import java.net.NetworkInterface;
import java.util.Vector;

/** The device's MAC addresses, wired (eth0) before wireless (wlan0), as AA:BB:CC:DD:EE:FF. */
public class NetworkUtility {

    public static String[] getMacAddresses(Context context) throws Exception {
        Vector<String> macs = new Vector<>();
        for (String name : new String[]{"eth0", "wlan0"}) {
            // getByName gives null for an interface the device does not have, and that interface
            // is skipped.
            NetworkInterface nif = NetworkInterface.getByName(name);
            byte[] address = nif == null ? null : nif.getHardwareAddress();
            if (address == null) {
                continue;
            }
            StringBuilder mac = new StringBuilder();
            for (byte b : address) {
                // Each byte becomes two digits, with the separator added only after the first. For
                // example, the bytes 0x0A and 0xFF give "0A:FF".
                mac.append(mac.length() == 0 ? "" : ":").append(String.format("%02X", b));
            }
            macs.add(mac.toString());
        }
        // If neither interface has an address, the result is an empty array rather than null.
        return macs.toArray(new String[0]);
    }
}
