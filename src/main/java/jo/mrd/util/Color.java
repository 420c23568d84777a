package jo.mrd.util;

/**
 * System colors and helper methods
 */
public final class Color {
	
	private Color() {
	}

	/**
	 * A constant representing white color
	 */
	public final static int white = createColor(255, 255, 255);

	/**
	 * A constant representing white color
	 */
	public final static int WHITE = white;

	/**
	 * A constant representing light gray color
	 */
	public final static int lightGray = createColor(192, 192, 192);

	/**
	 * A constant representing light gray color
	 */
	public final static int LIGHT_GRAY = lightGray;

	/**
	 * A constant representing gray color
	 */
	public final static int gray = createColor(128, 128, 128);

	/**
	 * A constant representing gray color
	 */
	public final static int GRAY = gray;

	/**
	 * A constant representing dark gray color
	 */
	public final static int darkGray = createColor(64, 64, 64);

	/**
	 * A constant representing dark gray color
	 */
	public final static int DARK_GRAY = darkGray;

	/**
	 * A constant representing black color
	 */
	public final static int black = createColor(0, 0, 0);

	/**
	 * A constant representing black color
	 */
	public final static int BLACK = black;

	/**
	 * A constant representing red color
	 */
	public final static int red = createColor(255, 0, 0);

	/**
	 * A constant representing red color
	 */
	public final static int RED = red;

	/**
	 * A constant representing pink color
	 */
	public final static int pink = createColor(255, 175, 175);

	/**
	 * A constant representing pink color
	 */
	public final static int PINK = pink;

	/**
	 * A constant representing orange color
	 */
	public final static int orange = createColor(255, 200, 0);

	/**
	 * A constant representing orange color
	 */
	public final static int ORANGE = orange;

	/**
	 * A constant representing yellow color
	 */
	public final static int yellow = createColor(255, 255, 0);

	/**
	 * A constant representing yellow color
	 */
	public final static int YELLOW = yellow;

	/**
	 * A constant representing green color
	 */
	public final static int green = createColor(0, 255, 0);

	/**
	 * A constant representing green color
	 */
	public final static int GREEN = green;

	/**
	 * A constant representing magenta color
	 */
	public final static int magenta = createColor(255, 0, 255);

	/**
	 * A constant representing magenta color
	 */
	public final static int MAGENTA = magenta;

	/**
	 * A constant representing cyan color
	 */
	public final static int cyan = createColor(0, 255, 255);

	/**
	 * A constant representing cyan color
	 */
	public final static int CYAN = cyan;

	/**
	 * A constant representing blue color
	 */
	public final static int blue = createColor(0, 0, 255);

	/**
	 * A constant representing blue color
	 */
	public final static int BLUE = blue;

	/**
	 * Creates new color represented by a packed int value such as
	 * 0x00FF00FF...
	 * 
	 * @param red
	 * 		value representing the red component
	 * @param green
	 * 		value representing the green component
	 * @param blue
	 * 		value representing the blue component
	 * 
	 * @return
	 * 		new integer representing a color
	 */
	public final static int createColor(final int red, final int green,
			final int blue) {
		return (red & 0xFF) << 16 | (green & 0xFF) << 8 | (blue & 0xFF) << 0;
	}

	/**
	 * Creates new color represented by a packed int value such as #FF00FF...
	 * or 0xFF00FF, 0777 or -12312
	 * 
	 * @param s
	 * 		representation of a color
	 * 
	 * @return
	 * 		new integer representing a color
	 * 
	 * @throws NumberFormatException
	 * 		if the specified string cannot be interpreted as an integer value
	 */
	public final static int createColor(final String s)
			throws NumberFormatException {
		// Only the low 24 bits of the decoded value are kept, so the alpha byte is always 0.
		// Example: "#FF00FF" gives 0xFF00FF, and "-1" gives 0xFFFFFF.
		final int c = decode0(s);
		return createColor(c >> 16 & 0xFF, c >> 8 & 0xFF, c & 0xFF);
	}

	/**
	 * Builds an integer array representing a color gradient, sometimes
	 * called a color ramp
	 * 
	 * @param startColor
	 * 		the start color (inclusive)
	 * @param endColor
	 * 		the end color (inclusive)
	 * @param steps
	 * 		number of steps in the gradient. Since the gradient color are
	 * 		zigzagged, the actual array size is 2 * steps - 2
	 * 
	 * @return
	 * 		new integer array with color gradient
	 */
	public final static int[] getZigzagGradient(final int startColor,
			final int endColor, final int steps) {
		// Both ramps run over the full range; grad1 is the same ramp reversed, so its ends repeat
		// grad0's ends and are left out below.
		final int[] grad0 = new int[steps];
		getGradient(startColor, endColor, grad0);
		final int[] grad1 = new int[steps];
		getGradient(endColor, startColor, grad1);
		// steps must be at least 2, or this size is negative. With steps = 4 the result has 6
		// entries: start, two inner colors, end, then the two inner colors in reverse.
		final int[] grad2 = new int[steps * 2 - 2];

		for (int i = 0; i < grad0.length; i++) {
			grad2[i] = grad0[i];
		}
		// Only grad1's inner entries are copied, so the sequence can repeat in a cycle without
		// doubling either end color.
		for (int i = 1; i < grad1.length - 1; i++) {
			grad2[grad0.length + i - 1] = grad1[i];
		}

		return grad2;
	}

	/**
	 * Fills the given array with color values representing the gradient from
	 * the start color to the end color
	 * 
	 * @param startColor
	 * 		the start color
	 * @param endColor
	 * 		the end color
	 * @param colors
	 * 		the color array to fill
	 */
	public final static void getGradient(final int startColor,
			final int endColor, final int[] colors) {
		final int length = colors.length;
		if (length == 0)
			return;
		if (length == 1) {
			colors[0] = startColor;
			return;
		}
		// Channels are unpacked with >>> so the alpha byte of a color with its top bit set comes
		// out as 0..255, not negative.
		final int a0 = startColor >>> 24;
		final int r0 = startColor >>> 16 & 0xFF;
		final int g0 = startColor >>> 8 & 0xFF;
		final int b0 = startColor & 0xFF;
		final int a1 = endColor >>> 24;
		final int r1 = endColor >>> 16 & 0xFF;
		final int g1 = endColor >>> 8 & 0xFF;
		final int b1 = endColor & 0xFF;
		// Steps are kept in 8.8 fixed point so fractions carry from one entry to the next.
		// Example: red from 0 to 255 over 3 entries gives a step of (255 << 8) / 2 = 32640, and
		// the middle red is 32640 >> 8 = 127.
		final int a_step = (a1 - a0 << 8) / (length - 1);
		final int r_step = (r1 - r0 << 8) / (length - 1);
		final int g_step = (g1 - g0 << 8) / (length - 1);
		final int b_step = (b1 - b0 << 8) / (length - 1);
		int a = a0 << 8;
		int r = r0 << 8;
		int g = g0 << 8;
		int b = b0 << 8;
		// The ends are written directly, so they match the inputs exactly despite rounding in the
		// steps.
		colors[0] = startColor;
		colors[length - 1] = endColor;
		for (int i = 1; i < length - 1; i++) {
			a += a_step;
			r += r_step;
			g += g_step;
			b += b_step;
			// Each shift drops the 8 fraction bits and moves the integer part into its byte: a <<
			// 16 for alpha, r << 8 for red, g unshifted for green, b >>> 8 for blue.
			colors[i] = a << 16 & 0xFF000000 | r << 8 & 0xFF0000 | g & 0xFF00
					| b >>> 8;
		}
	}
	/**
	 * Returns the RGB
	 * 
	 * @param color
	 * 		the color to decompose
	 * 
	 * @return
	 * 		the RGB color components
	 */
	public final static int getRGB(final int color) {
		return color & 0xFFFFFF;
	}

	/**
	 * Returns the transparency of the given color
	 * 
	 * @param color
	 * 		the color to examine
	 * 
	 * @return
	 * 		an integer value representing the transparency, ie either
	 * 		1 (opaque), 2 (transparent) or 3 (translucent)
	 */
	public final static int getTransparency(final int color) {
		// Colors built by createColor have alpha 0 and so report 2 here.
		final int alpha = color >> 24 & 0xFF;

		/*
		 * alpha is
		 * 
		 * opaque transparent transluscent 0xFF 0x00 0xXX
		 */

		return alpha == 0xFF ? 1
				: alpha == 0x00 ? 2 : 3;
	}

	/**
	 * Private decode method to decode a String value
	 * 
	 * @param s
	 * 		decimal, hexadecimal (0x, 0X, #) or octal (leading 0) number,
	 * 		optionally preceded by a minus sign
	 * 
	 * @return
	 * 		the decoded value
	 * 
	 * @throws NumberFormatException
	 * 		if the string cannot be decoded
	 */
	private final static Integer decode0(String s) throws NumberFormatException {
		int base = 10;
		int st = 0;
		boolean negative = false;
		if (s.startsWith("-")) {
			negative = true;
			st++;
		}
		if (s.startsWith("0x", st) || s.startsWith("0X", st)) {
			st += 2;
			base = 16;
		} else if (s.startsWith("#", st)) {
			st++;
			base = 16;
		} else if (s.startsWith("0", st) && s.length() > 1 + st) {
			st++;
			base = 8;
		}
		// A sign is accepted only before the prefix, so "0x-5" is rejected.
		if (s.startsWith("-", st))
			throw new NumberFormatException("Negative sign in wrong position");
		Integer result;
		try {
			result = Integer.valueOf(s.substring(st), base);
			result = negative ? new Integer(-result.intValue()) : result;
		} catch (NumberFormatException e) {
			String constant = negative ? new String("-" + s.substring(st)) : s
					.substring(st);
			result = Integer.valueOf(constant, base);
		}
		return result;
	}

}
