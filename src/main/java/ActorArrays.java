public final class ActorArrays {
    public static GameView getAt(int index, GameView[] actors) {
        return actors[index];
    }

    public static void tickAll(GameView[] actors) {
        for(int i = 0; i < 6; ++i) {
            if (actors[i] != null) {
                actors[i].dispose();
            }
        }

    }

    public static boolean allFinished(GameView[] actors) {
        for(int i = 0; i < 6; ++i) {
            if (actors[i] != null && !actors[i].isLoaded()) {
                return false;
            }
        }

        return true;
    }

    public static void runAll(GameView[] actors) {
        for(int i = 0; i < 6; ++i) {
            if (actors[i] != null) {
                actors[i].releaseSlot();
            }
        }

    }

    public static void pauseAll(GameView[] actors) {
        for(int i = 0; i < 6; ++i) {
            if (actors[i] != null) {
                actors[i].acquireSlot();
            }
        }

    }

    public static void resumeAll(GameView[] actors) {
        for(int i = 0; i < 6; ++i) {
            if (actors[i] != null) {
                actors[i].refresh();
            }
        }

    }

    public static GameView[] createSlots() {
        GameView[] actors = new GameView[6];

        actors['\u0002'] = new MemoryMonitor();
        return actors;
    }
}
