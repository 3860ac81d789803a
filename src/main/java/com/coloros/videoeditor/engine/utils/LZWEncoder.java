/*
 * Compresses an indexed-color pixel array with variable-width LZW and writes it in the GIF
 * image-data layout: a minimum code size byte, sub-blocks each prefixed by its length, then a zero
 * terminator. encode sets the pixel cursor and calls compressPixels, which walks the pixels
 * through a hashed string table and passes each code to outputCode. outputCode packs codes into
 * bits, widens the code size and passes finished bytes to writeByte, which buffers them into
 * packets. All of these methods share the encoder's fields.
 */
package com.coloros.videoeditor.engine.utils;

import java.io.IOException;
import java.io.OutputStream;

/**
 * <p>
 * Encodes and writes pixel data
 * </p>
 */

public class LZWEncoder {

    /**
     * Codes never exceed 12 bits, so the string table holds at most 4096 codes.
     */
    private static final int BITS = 12;
    /**
     * The hash table has 5003 slots; the index computed in compressPixels stays below 4096, inside
     * that size.
     */
    private static final int HASH_SIZE = 5003;

    private int imageWidth;
    private int imageHeight;
    private byte[] pixels;
    private int minCodeSize;
    private int remainingPixels;
    private int pixelPos;
    private int currentAccumulator;
    private int freeEntry;
    private int initialCodeSize;
    private int clearCode;
    private int codeSize;
    private int maxBits = BITS;
    private int maxTableSize = 1 << maxBits;
    private int maxCode;
    private int accumCount;
    private int bitCount;
    private int eofCode;
    private boolean clearFlag = false;
    private int hashSize = HASH_SIZE;
    private int[] hashTable = new int[hashSize];
    private int[] codeTable = new int[hashSize];
    private int[] masks = {0x0000, 0x0001, 0x0003, 0x0007, 0x000F, 0x001F, 0x003F, 0x007F, 0x00FF,
            0x01FF, 0x03FF, 0x07FF, 0x0FFF, 0x1FFF, 0x3FFF, 0x7FFF, 0xFFFF};

    private byte[] accumBuffer = new byte[256];

    LZWEncoder(int width, int height, byte[] pixels, int colorDepth) {
        imageWidth = width;
        imageHeight = height;
        this.pixels = pixels;
        // The code size is at least 2, so a colorDepth of 1 still writes 2 and starts with 3-bit
        // codes.
        minCodeSize = Math.max(2, colorDepth);
    }

    void writeByte(byte b, OutputStream outs) throws IOException {
        accumBuffer[accumCount] = b;
        accumCount++;
        // Packets are flushed at 254 bytes, so each sub-block's length fits the single length
        // byte.
        if (accumCount >= 254) {
            flushPacket(outs);
        }
    }

    /**
     * After clearing, the next free code follows the clear and end codes, and clearFlag makes
     * outputCode return to the initial width once the clear code itself has been written at the
     * current width.
     */
    void resetAndEmitClear(OutputStream outs) throws IOException {
        clearHashTable(hashSize);
        freeEntry = clearCode + 2;
        clearFlag = true;
        outputCode(clearCode, outs);
    }

    void clearHashTable(int hsize) {
        for (int i = 0; i < hsize; ++i) {
            hashTable[i] = -1;
        }
    }

    void compressPixels(int initBits, OutputStream outs) throws IOException {
        int fcode;
        int i;
        int c;
        int ent;
        int disp;
        int hsizeReg;
        int hshift;

        // Initial number of bits
        initialCodeSize = initBits;

        // Set up the necessary values
        clearFlag = false;
        codeSize = initialCodeSize;
        maxCode = maxCodeForBits(codeSize);

        // With initBits 9 (8-bit color), clearCode is 256, eofCode 257, the first free code 258,
        // and codes start 9 bits wide with maxCode 511.
        clearCode = 1 << (initBits - 1);
        eofCode = clearCode + 1;
        freeEntry = clearCode + 2;

        accumCount = 0;

        ent = readPixel();

        hshift = 0;
        // Counts the doublings of 5003 that stay below 65536 (5003, 10006, 20012, 40024, four in
        // all), giving hshift 8 - 4 = 4.
        for (fcode = hashSize; fcode < 65536; fcode *= 2) {
            ++hshift;
        }
        hshift = 8 - hshift;

        hsizeReg = hashSize;
        clearHashTable(hsizeReg);

        outputCode(clearCode, outs);

        outer_loop:
        while ((c = readPixel()) != -1) {
            // fcode uniquely encodes the pair of current prefix code ent and next pixel c; the
            // index (c << 4) ^ ent stays below 4096 because c is at most 255 and ent below 4096.
            fcode = (c << maxBits) + ent;
            i = (c << hshift) ^ ent;
            if (hashTable[i] == fcode) {
                ent = codeTable[i];
                continue;
            } else if (hashTable[i] >= 0) {
                // Collisions probe backward by hsize - i with wraparound until the key is found or
                // an empty slot (-1) is reached; index 0 uses a step of 1.
                disp = hsizeReg - i;
                if (i == 0) {
                    disp = 1;
                }
                do {
                    if ((i -= disp) < 0) {
                        i += hsizeReg;
                    }

                    if (hashTable[i] == fcode) {
                        ent = codeTable[i];
                        continue outer_loop;
                    }
                } while (hashTable[i] >= 0);
            }

            // The string ent plus c is new: ent is emitted, c starts the next string, and the pair
            // is stored in the empty slot i where the probe stopped.
            outputCode(ent, outs);
            ent = c;

            // Once all 4096 codes are used, the table is cleared and a clear code is emitted
            // instead of adding the entry.
            if (freeEntry < maxTableSize) {
                codeTable[i] = freeEntry++;
                hashTable[i] = fcode;
            } else {
                resetAndEmitClear(outs);
            }
        }

        // Put out the final code.
        outputCode(ent, outs);
        outputCode(eofCode, outs);
    }

    void encode(OutputStream os) throws IOException {
        os.write(minCodeSize);
        // The pixel cursor is set here, so pixels must hold at least width * height bytes.
        remainingPixels = imageWidth * imageHeight;
        pixelPos = 0;
        compressPixels(minCodeSize + 1, os);
        os.write(0);
    }

    void flushPacket(OutputStream outs) throws IOException {
        if (accumCount > 0) {
            outs.write(accumCount);
            outs.write(accumBuffer, 0, accumCount);
            accumCount = 0;
        }
    }

    private int readPixel() {

        // Returns -1 after width * height reads, which ends the loop in compressPixels; bytes are
        // masked to 0..255.
        if (remainingPixels == 0) {
            return -1;
        } else {
            --remainingPixels;
        }

        byte pixel = pixels[pixelPos++];

        return pixel & 0xff;
    }

    void outputCode(int pixel, OutputStream outs) throws IOException {
        // Masking keeps only the bitCount bits not yet written, and the new code goes above them,
        // so codes are packed least significant bit first.
        currentAccumulator &= masks[bitCount];

        if (bitCount > 0) {
            currentAccumulator |= (pixel << bitCount);
        } else {
            currentAccumulator = pixel;
        }

        bitCount += codeSize;

        while (bitCount >= 8) {
            writeByte((byte) (currentAccumulator & 0xFF), outs);
            currentAccumulator >>= 8;
            bitCount -= 8;
        }

        /*
         * If the next entry is going to be too big for the code size, then
         * increase it, if possible.
         */

        if (freeEntry > maxCode || clearFlag) {

            // The width grows when the next free code no longer fits: at 9 bits, freeEntry 512
            // exceeds 511 and codes become 10 bits; at 12 bits maxCode becomes 4096, which
            // freeEntry never exceeds, so the width stops there.
            if (clearFlag) {
                maxCode = maxCodeForBits(codeSize = initialCodeSize);
                clearFlag = false;
            } else {
                ++codeSize;
                if (codeSize == maxBits) {
                    maxCode = maxTableSize;
                } else {
                    maxCode = maxCodeForBits(codeSize);
                }
            }
        }

        // The end code pushes out the leftover bits as a final partial byte and writes the last
        // packet.
        if (pixel == eofCode) {
            // At EOF, write the rest of the buffer.
            while (bitCount > 0) {
                writeByte((byte) (currentAccumulator & 0xFF), outs);
                currentAccumulator >>= 8;
                bitCount -= 8;
            }

            flushPacket(outs);
        }
    }

    final int maxCodeForBits(int n) {
        return (1 << n) - 1;
    }
}
