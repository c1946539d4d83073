/*
 * Immutable width and height pair that rejects non-positive sizes and compares by value.
 */
package jp.welvimex.android.mars.core.util;

import com.talbeza.android.util.DebugLogger;

public final class Size {
	public final int width;
	public final int height;
	
	public Size(int w, int h) throws IllegalArgumentException {
		// Zero counts as invalid, so 0x10 throws just as a negative size does.
		if (w <= 0 || h <= 0) {
			throw new IllegalArgumentException("width=" + w + ", height=" + h);
		}

		width = w;
		height = h;
	}
	
	@Override
	public boolean equals(Object object) {
		if (object == null)
			return false;
		else if (this == object)
			return true;
		else if (object instanceof Size) {
			Size s2 = (Size)object;
			return width == s2.width && height == s2.height;
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		// Swaps the two 16-bit halves of width and XORs in height. For example, width 1 and height
		// 2 give 65536 ^ 2 = 65538.
		int d1 = width << 16 | width >>> 16;
		return height ^ d1;
	}
	
	@Override
	public String toString() {
		return DebugLogger.builderOf("width=").append(width).append(", height=").append(height).toString();
	}
	
}
