/**
 * Resolves the locale code once and caches it. The Force-Locale property is parsed and matched
 * against the supported codes. If that fails, an "auto-" prefix is stripped and the rest tried
 * again; failing that, the result defaults to 2. Zero in the cache means unresolved, so a resolved
 * result is never zero.
 */
public final class LocaleResolver {
    public static short[] localeCodes;
    public static short cachedLocale;

    public static short getLocale() {
        if (cachedLocale != 0) return cachedLocale;

        ByteString forcedLocale = new ByteString(GameEngine.getAppProperty2(ByteUtil.stringToBuffer("Force-Locale")));
        cachedLocale = parseLocale(forcedLocale);

        // Code 2, which comes from "menu", is returned without matching.
        if (cachedLocale == 2) return cachedLocale;

        if (cachedLocale == 1) {
            cachedLocale = defaultLocale();
        }

        // Example: "en_GB" parses to 4101, which has no exact match but shares its low 12 bits
        // with 5, so it becomes 5.
        cachedLocale = matchLocale(cachedLocale);

        // Reached only when nothing matched; the substring from index 5 onward is parsed and
        // matched the same way.
        if (cachedLocale == 1 && forcedLocale.substring(0, 5).contentEquals(ByteUtil.stringToBuffer("auto-"))) {
            cachedLocale = parseLocale(forcedLocale.substring(5, -1));
            cachedLocale = matchLocale(cachedLocale);
        }

        if (cachedLocale == 1) {
            cachedLocale = 2;
        }

        return cachedLocale;
    }

    private static short defaultLocale() {
        return 0b0000000000000001;
    }

    private static short fallbackLocale() {
        return 5;
    }

    private static short parseLocale(ByteString name) {
        // Names shorter than two bytes yield 1, the no-match code.
        if (name.length() < 2) {
            return 0b0000000000000001;
        } else {
            name = ByteUtil.stringToBuffer(ByteUtil.bufferToString(name).toLowerCase());

            // Strip one space, underscore and dash separator each
            for(int i = 0; i < 3; ++i) {
                // Only the first occurrence of each separator is removed, so "en--us" becomes
                // "en-us", which falls through to the two-letter check and gives 5.
                byte separator = new byte[]{32, 95, 45}[i];
                int pos = name.indexOf(separator);
                if (pos != -1) {
                    name.removeBytes(pos, 1);
                }
            }

            if (name.contentEquals(ByteUtil.stringToBuffer("menu"))) {
                return 2;
            } else if (name.contentEquals(ByteUtil.stringToBuffer("engb"))) {
                return 4101;
            } else if (name.contentEquals(ByteUtil.stringToBuffer("enus"))) {
                return 8197;
            } else {
                // Other names are cut to their first two bytes, so "fr-CA" becomes "frca", then
                // "fr", and yields 8.
                name.assign(name.substring(0, 2));

                if (name.contentEquals(ByteUtil.stringToBuffer("de"))) {
                    return 4;
                } else if (name.contentEquals(ByteUtil.stringToBuffer("en"))) {
                    return 5;
                } else if (name.contentEquals(ByteUtil.stringToBuffer("es"))) {
                    return 6;
                } else if (name.contentEquals(ByteUtil.stringToBuffer("fr"))) {
                    return 8;
                } else if (name.contentEquals(ByteUtil.stringToBuffer("it"))) {
                    return 9;
                } else {
                    return 0b0000000000000001;
                }
            }
        }
    }

    private static short matchLocale(short locale) {
        short match = 1;

        // Only the first five codes are compared, so the trailing 1 in localeCodes is never
        // checked. An exact match returns at once; otherwise the last entry with equal low 12 bits
        // wins, and 1 is returned if there is none.
        for(int i = 0; i < fallbackLocale(); ++i) {
            int code = locale;
            short[] codes = localeCodes;
            if (code == codes[i]) {
                return localeCodes[i];
            }

            // Same language, different region
            if ((locale & 4095) == (localeCodes[i] & 4095)) {
                match = localeCodes[i];
            }
        }

        return match;
    }

    static {
        short[] codes = new short[6];
        codes[0] = 4;
        codes[1] = 5;
        codes[2] = 6;
        codes[3] = 8;
        codes[4] = 9;
        codes[5] = 1;
        localeCodes = codes;
        cachedLocale = 0;
    }
}
