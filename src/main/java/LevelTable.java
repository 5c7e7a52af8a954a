/**
 * Holds the five allowed levels 4, 5, 6, 8 and 9, plus a current level. setCurrent keeps the
 * current level inside that set and falls back to 5 for any other value. indexOf gives a level's
 * position, or -1 when the level is absent.
 */
public final class LevelTable {
    public short[] levels = null;
    public short current = (short) 5;

    public LevelTable() {
        short[] defaults = new short[5];
        defaults[0] = (short) 4;
        defaults[1] = (short) 5;
        defaults[2] = (short) 6;
        defaults[3] = (short) 8;
        defaults[4] = (short) 9;
        this.levels = new short[5];

        for (int i = 0; i < 5; i++) {
            this.levels[i] = defaults[i];
        }
    }

    public static int count() {
        return 5;
    }

    public final int indexOf(short level) {
        for (int i = 0; i < 5; ++i) {
            if (level == this.levels[i]) {
                return i;
            }
        }

        return -1;
    }

    public final short levelAt(int index) {
        return this.levels[index];
    }

    public final void setCurrent(short level) {
        if (this.indexOf(level) != -1) {
            this.current = level;
        } else {
            this.current = (short) 5;
        }
    }

    public static short defaultLevel() {
        return LocaleResolver.getLocale();
    }
}
