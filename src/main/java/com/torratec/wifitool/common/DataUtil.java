/*
 * Static helpers that pack and unpack big-endian shorts, ints and floats at an offset in a byte
 * array, so the gateway message writers and readers agree on byte order. Callers must leave room
 * for 2 or 4 bytes past the offset, or the array access throws.
 */
package com.torratec.wifitool.common;

/**
 * Reads and writes the big-endian numbers of the gateway protocol, and reads numbers typed into
 * text fields.
 */
public class DataUtil {

    public static short byteToShort(byte[] buffer, int offset) {
        // Each byte is masked with 0xFF so its sign is not extended. For example, bytes 0x01, 0xF4
        // give 500, and values above 0x7FFF come back negative after the cast to short.
        return (short) (((buffer[offset] & 0xFF) << 8) | (buffer[offset + 1] & 0xFF));
    }

    public static int byteToInt(byte[] buffer, int offset) {
        return ((buffer[offset] & 0xFF) << 24) | ((buffer[offset + 1] & 0xFF) << 16)
                | ((buffer[offset + 2] & 0xFF) << 8) | (buffer[offset + 3] & 0xFF);
    }

    public static float byteToFloat(byte[] buffer, int offset) {
        // The four bytes are read as an int, and their bits are reinterpreted as an IEEE 754 float
        // with no numeric conversion.
        return Float.intBitsToFloat(byteToInt(buffer, offset));
    }

    public static void shortToByte(short value, byte[] buffer, int offset) {
        // The cast to byte keeps only the low 8 bits of each shift, so 500 is written as 0x01 then
        // 0xF4.
        buffer[offset] = (byte) (value >> 8);
        buffer[offset + 1] = (byte) value;
    }

    public static void intToByte(int value, byte[] buffer, int offset) {
        buffer[offset] = (byte) (value >> 24);
        buffer[offset + 1] = (byte) (value >> 16);
        buffer[offset + 2] = (byte) (value >> 8);
        buffer[offset + 3] = (byte) value;
    }

    /**
     * Empty or non-numeric text gives 0.
     */
    public static int intValue(String text) {
        try {
            // trim() lets surrounding spaces through. A null text, or a number too large for an
            // int, throws inside the try and also gives 0.
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
