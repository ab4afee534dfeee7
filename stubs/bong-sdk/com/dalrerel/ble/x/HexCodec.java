// Stand-in for the Bong wristband SDK (vendor SDK, not served by any registry): hex text to bytes,
// used by com.dalrerel.sdk.util.CommandBuilder.
package com.dalrerel.ble.x;

public class HexCodec {

    /**
     * "2600000054" -> {0x26, 0x00, 0x00, 0x00, 0x54}. Spaces are skipped.
     */
    public static byte[] hexToBytes(String hex) {
        String s = hex.replace(" ", "");
        if (s.length() % 2 != 0) {
            throw new IllegalArgumentException("hex length must be even: " + hex);
        }
        byte[] bytes = new byte[s.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
