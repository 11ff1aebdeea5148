/*
 * Saves a recording held as a list of raw byte blocks. The blocks are summed once to size the
 * header, the 52-byte header is written, and the blocks then follow in list order through a
 * buffered stream. I/O errors are printed rather than thrown, and the stream is closed in finally
 * either way.
 */
package com.ralvetec.tiantian.control;

import com.ralvetec.tiantian.conts.Conts;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedList;

/**
 * Writes recorded 16-bit mono PCM blocks at Conts.SampleRate as a WAV file. The header is 52
 * bytes, the size SaudioTracker skips before playing: RIFF, a 16-byte PCM fmt chunk, an empty JUNK
 * chunk, then the data chunk header.
 */
public class FormatConvertor {
	private static final int HEADER_SIZE = 52;

	public void convertAudioFiles(LinkedList<byte[]> blocks, File file) {
		// The total must be known before anything is written, because it sits in the header ahead
		// of the data.
		int dataSize = 0;
		for (byte[] block : blocks) {
			dataSize += block.length;
		}
		OutputStream out = null;
		try {
			out = new BufferedOutputStream(new FileOutputStream(file));
			out.write(getHeader(dataSize));
			for (byte[] block : blocks) {
				out.write(block);
			}
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private byte[] getHeader(int dataSize) {
		int channels = 1;
		int bits = 16;
		// Bytes per second: with one 16-bit channel this is SampleRate times 2, and the block
		// align below works out to 2 bytes per frame.
		int byteRate = Conts.SampleRate * channels * bits / 8;
		byte[] header = new byte[HEADER_SIZE];
		putString(header, 0, "RIFF");
		// The RIFF size counts everything after its first 8 bytes, that is 44 header bytes plus
		// the data, so 1000 data bytes give 1044.
		putInt(header, 4, HEADER_SIZE - 8 + dataSize);
		putString(header, 8, "WAVE");
		putString(header, 12, "fmt ");
		putInt(header, 16, 16);
		putShort(header, 20, 1); // PCM
		putShort(header, 22, channels);
		putInt(header, 24, Conts.SampleRate);
		putInt(header, 28, byteRate);
		putShort(header, 32, channels * bits / 8);
		putShort(header, 34, bits);
		putString(header, 36, "JUNK");
		// A JUNK chunk of size 0 adds only its 8-byte header, which brings the header to 52 bytes.
		putInt(header, 40, 0);
		putString(header, 44, "data");
		putInt(header, 48, dataSize);
		return header;
	}

	private void putString(byte[] header, int offset, String s) {
		// Only the first four chars are copied, one byte each, so every chunk tag must be four
		// ASCII characters.
		for (int i = 0; i < 4; i++) {
			header[offset + i] = (byte) s.charAt(i);
		}
	}

	// little-endian
	private void putInt(byte[] header, int offset, int value) {
		header[offset] = (byte) (value & 0xff);
		header[offset + 1] = (byte) ((value >> 8) & 0xff);
		header[offset + 2] = (byte) ((value >> 16) & 0xff);
		header[offset + 3] = (byte) ((value >> 24) & 0xff);
	}

	private void putShort(byte[] header, int offset, int value) {
		header[offset] = (byte) (value & 0xff);
		header[offset + 1] = (byte) ((value >> 8) & 0xff);
	}
}
