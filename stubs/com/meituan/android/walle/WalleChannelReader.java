/*
 * Stand-in for the Walle channel reader (not served by any reachable registry): reads the JSON that
 * packaging wrote under id 0x71777777 into the APK Signing Block of the app's own APK.
 */
package com.meituan.android.walle;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public class WalleChannelReader {
    private static final int CHANNEL_ID = 0x71777777;

    /** The channel, or null when the APK, its signing block or the channel entry is missing. */
    public static String getChannel(Context context) {
        try (RandomAccessFile file = new RandomAccessFile(context.getPackageCodePath(), "r")) {
            byte[] bytes = new byte[(int) file.length()];
            file.readFully(bytes);
            ByteBuffer apk = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
            int eocd = bytes.length - 22;
            while (eocd >= 0 && apk.getInt(eocd) != 0x06054b50) {
                eocd--;
            }
            int centralDir = eocd < 0 ? -1 : apk.getInt(eocd + 16);
            if (centralDir < 24 || centralDir > eocd
                    || !"APK Sig Block 42".equals(new String(bytes, centralDir - 16, 16, StandardCharsets.US_ASCII))) {
                return null;
            }
            // The block's size field (before the magic) counts the pairs, itself and the magic.
            long pos = centralDir - apk.getLong(centralDir - 24);
            while (pos >= 8 && pos + 12 <= centralDir - 24) {
                long length = apk.getLong((int) pos);
                if (length < 4) {
                    return null;
                }
                if (apk.getInt((int) pos + 8) == CHANNEL_ID) {
                    String json = new String(bytes, (int) pos + 12, (int) length - 4, StandardCharsets.UTF_8);
                    return new JSONObject(json).optString("channel", null);
                }
                pos += 8 + length;
            }
        } catch (IOException | JSONException | IndexOutOfBoundsException e) {
            return null;
        }
        return null;
    }
}
