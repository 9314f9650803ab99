package tun.app.som.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Makes a blurred copy of what a view shows. The blur is a plain box blur over the pixels, first
 * along the rows and then along the columns, done on a scaled-down copy so it stays cheap.
 */
public class BlurBuilder {

	/**
	 * Size of the blurred copy relative to the view.
	 */
	private static final float BITMAP_SCALE = 0.4f;

	/**
	 * Pixels taken on each side of a pixel, in the scaled-down copy.
	 */
	private static final int BLUR_RADIUS = 7;

	/**
	 * The returned bitmap is smaller than the view (BITMAP_SCALE of each side) and at least 1x1;
	 * an ImageView showing it scales it back up. A view not laid out yet is drawn as 1x1.
	 */
	public static Bitmap blur(View v) {
		int width = Math.max(1, v.getWidth());
		int height = Math.max(1, v.getHeight());

		Bitmap viewBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(viewBitmap);
		v.draw(canvas);

		int smallWidth = Math.max(1, Math.round(width * BITMAP_SCALE));
		int smallHeight = Math.max(1, Math.round(height * BITMAP_SCALE));
		Bitmap smallBitmap = Bitmap.createScaledBitmap(viewBitmap, smallWidth, smallHeight, false);

		int[] pixels = new int[smallWidth * smallHeight];
		smallBitmap.getPixels(pixels, 0, smallWidth, 0, 0, smallWidth, smallHeight);

		int[] rowsBlurred = new int[pixels.length];
		for (int y = 0; y < smallHeight; y++) {
			blurLine(pixels, rowsBlurred, y * smallWidth, 1, smallWidth, BLUR_RADIUS);
		}
		for (int x = 0; x < smallWidth; x++) {
			blurLine(rowsBlurred, pixels, x, smallWidth, smallHeight, BLUR_RADIUS);
		}

		return Bitmap.createBitmap(pixels, smallWidth, smallHeight, Bitmap.Config.ARGB_8888);
	}

	/**
	 * Averages each pixel of one row or column of src with its radius neighbours on both sides
	 * and writes it to dst. The line starts at index start and its pixels are step apart; past
	 * either end the edge pixel is repeated. Each channel (alpha, red, green, blue) is averaged
	 * on its own, with a running sum over the window.
	 */
	private static void blurLine(int[] src, int[] dst, int start, int step, int length, int radius) {
		int window = 2 * radius + 1;
		int sumA = 0, sumR = 0, sumG = 0, sumB = 0;

		for (int i = -radius; i <= radius; i++) {
			int p = src[start + clamp(i, length) * step];
			sumA += p >>> 24;
			sumR += (p >> 16) & 0xff;
			sumG += (p >> 8) & 0xff;
			sumB += p & 0xff;
		}

		for (int i = 0; i < length; i++) {
			dst[start + i * step] = ((sumA / window) << 24) | ((sumR / window) << 16)
					| ((sumG / window) << 8) | (sumB / window);

			// Slide the window one pixel on: drop its first pixel and take the next one in.
			int out = src[start + clamp(i - radius, length) * step];
			int in = src[start + clamp(i + radius + 1, length) * step];
			sumA += (in >>> 24) - (out >>> 24);
			sumR += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
			sumG += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
			sumB += (in & 0xff) - (out & 0xff);
		}
	}

	private static int clamp(int index, int length) {
		return Math.min(length - 1, Math.max(0, index));
	}
}
