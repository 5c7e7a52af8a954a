/**
 * Maps one byte to an int of flag bits and tests single bits of such an int. categoryOf first
 * checks a few exact byte values and then falls through ascending unsigned ranges; each isBitN
 * reports whether the bit with value N is set.
 */
public final class CharClassifier {
	private static int toUnsigned(byte value) {
		return value & 0xFF;
	}

	private static boolean hasBits(int flags, int mask) {
		return (flags & mask) != 0;
	}

	public static boolean isBit32(int flags) {
		return CharClassifier.hasBits(flags, 32);
	}

	public static boolean isBit8(int flags) {
		return CharClassifier.hasBits(flags, 8);
	}

	public static boolean isBit16(int flags) {
		return CharClassifier.hasBits(flags, 16);
	}

	public static int categoryOf(byte C) {
		int FLAGS;
		// The range tests use the unsigned value, so bytes 128 to 255 reach the upper ranges. For
		// example, byte 200 falls in 192..255 and gives 644.
		int i = CharClassifier.toUnsigned(C);
		if (C == 0) {
			FLAGS = 14;
		} else if (C == 32 || C == 29 || C == 9) {
			FLAGS = 14;
		} else if (C == 13 || C == 10 || C == 13) {
			FLAGS = 30;
		} else if (C == 31) {
			FLAGS = 32;
		} else if (C == 13) {
			FLAGS = 30;
		} else if (i <= 47) {
			FLAGS = 2180;
		} else if (i <= 57) {
			FLAGS = 1156;
		} else if (i <= 64) {
			FLAGS = 2180;
		} else if (i <= 90) {
			FLAGS = 644;
		} else if (i <= 96) {
			FLAGS = 2180;
		} else if (i <= 122) {
			FLAGS = 644;
		} else if (i <= 191) {
			FLAGS = 2180;
		} else if (i <= 255) {
			FLAGS = 644;
		} else {
			FLAGS = 2180;
		}
		return FLAGS;
	}

	public static boolean isBit4(int flags) {
		return CharClassifier.hasBits(flags, 4);
	}

	public static boolean isBit2(int flags) {
		return CharClassifier.hasBits(flags, 2);
	}
}
