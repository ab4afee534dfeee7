// Stand-in for the Bong wristband SDK (vendor SDK, not served by any registry): raw band commands.
package cn.dalrerel.sdk;

import com.dalrerel.ble.x.HexCodec;

import java.util.Locale;

public class CommandApi {

    /**
     * 震动命令 26 00 00 00 41 XX，XX 为震动次数（与 CommandBuilder 相同的帧格式）
     */
    public static byte[] encodeVibrate(int times) {
        return HexCodec.hexToBytes(String.format(Locale.ENGLISH, "2600000041%02X", times & 0xFF));
    }
}
