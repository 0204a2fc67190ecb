/*
 * Exposes a cropped rectangle of a camera frame to ZXing as a LuminanceSource, treating the
 * frame's leading bytes as one grey value per pixel with a row stride of dataWidth. The
 * constructor checks the crop fits; getRow, getMatrix and toBitmap all start at offset (top + y) *
 * dataWidth + left and take width bytes per row.
 */
package com.aldelin.sgcp.util.contact.camera;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;

public final class YuvFrameSource extends LuminanceSource {

	private final byte[] data;
	private final int dataWidth;
	private final int dataHeight;
	private final int left;
	private final int top;

	public YuvFrameSource(byte[] yuvData, int dataWidth, int dataHeight, int left, int top, int width, int height) {
		super(width, height);

		// For a 640x480 frame, left 100 with width 600 reaches column 700 and is rejected.
		if (left + width > dataWidth || top + height > dataHeight) {
			throw new IllegalArgumentException("Crop rectangle does not fit within image data.");
		}

		this.data = yuvData;
		this.dataWidth = dataWidth;
		this.dataHeight = dataHeight;
		this.left = left;
		this.top = top;
	}

	public Bitmap toBitmap() {
        final int width = getWidth();
        final int height = getHeight();
        final int area = width * height;
        final byte[] matrix = this.data;
        final int[] pixels = new int[area];
        int inputOffset = top * dataWidth + left;
        for (int y = 0; y < height; y++) {
            int outputOffset = y * width;
            for (int x = 0; x < width; x++) {
                // Masking turns the signed byte into 0 to 255.
                final int grey = matrix[inputOffset + x] & 0xff;
                // Multiplying by 0x010101 copies grey into red, green and blue; grey 0x80 gives
                // 0xFF808080, an opaque mid grey.
                pixels[outputOffset + x] = 0xFF000000 | (grey * 0x00010101);
            }
            inputOffset += dataWidth;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

	@Override
	public byte[] getMatrix() {
		int width = getWidth();
		int height = getHeight();

		// A full-frame crop returns the frame array itself, not a copy, so writing to the result
		// changes the frame data.
		if (width == dataWidth && height == dataHeight) {
			return data;
		}

		byte[] matrix = new byte[width * height];
		byte[] yuv = data;
		int inputOffset = top * dataWidth + left;
		// When the crop spans the full width its rows are contiguous, so one copy of width *
		// height bytes from the start offset suffices.
		if (width == dataWidth) {
			System.arraycopy(yuv, inputOffset, matrix, 0, width * height);
			return matrix;
		}

		for (int y = 0; y < height; y++) {
			int outputOffset = y * width;
			System.arraycopy(yuv, inputOffset, matrix, outputOffset, width);
			inputOffset += dataWidth;
		}
		return matrix;
	}

	@Override   
	public byte[] getRow(int y, byte[] row) {
		if (y < 0 || y >= getHeight()) {
			throw new IllegalArgumentException("Requested row is outside the image: " + y);
		}
		int width = getWidth();
		// A caller-supplied row is reused if long enough; otherwise a new array is allocated and
		// returned.
		if (row == null || row.length < width) {
			row = new byte[width];
		}
		int offset = (y + top) * dataWidth + left;
		System.arraycopy(data, offset, row, 0, width);
		return row;
	}

	@Override
	public boolean isCropSupported() {
		return true;
	}

}
