/**
 * Static settings helpers; applyPreset switches a fixed group of cooldowns on or off.
 */
public final class SettingsDefaults {
    public static int getVersion() {
        return 2;
    }

    public static int passThrough(int level) {
        return level;
    }

    /**
     * A non-zero enabled sets cooldowns 9, 11, 12, 13 and 15 to 1, 3, 5, 4 and 2. Zero sets all
     * five to 0. result is returned unchanged.
     */
    public static int applyPreset(int enabled, int result) {
        GameEngine game = GameApp.current();

        if (enabled != 0) {
            game.setCooldown(9, 1);
            game.setCooldown(11, 3);
            game.setCooldown(12, 5);
            game.setCooldown(13, 4);
            game.setCooldown(15, 2);
        } else {
            game.setCooldown(9, 0);
            game.setCooldown(11, 0);
            game.setCooldown(12, 0);
            game.setCooldown(13, 0);
            game.setCooldown(15, 0);
        }

        return result;
    }
}
