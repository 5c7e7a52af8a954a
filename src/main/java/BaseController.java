/**
 * Abstract controller that routes input to one PointTracker at a time and holds a Container for
 * input and a FlaggedModel for display, both taken from a SerialReader. enterState runs the
 * onEnter hook and refreshes every slot through the subclass's processSlot. It then picks the
 * fallback tracker when the game state is playing-like with stats enabled, and the first handler
 * otherwise.
 */
public abstract class BaseController extends NullHandler {

    public abstract void prepare();
    public abstract boolean isReady();
    public abstract void processSlot(int index);
    public abstract void finish();
    public abstract void tick();
    public abstract void setSlot(int index, boolean selectedState);
    public abstract void setActive2(boolean active);

    /**
     * Indices 0 to 15 pick from handlers, 17 picks fallback and 18 clears the selection. 16 and
     * anything above 18 leave current unchanged, and a negative index throws
     * ArrayIndexOutOfBoundsException.
     */
    public final void selectHandler(int index) {

        if (index < 16) {

            current = handlers[index];

        } else if (index == 17) {

            current = fallback;

        } else if (index == 18) {

            current = null;

        }

    }

    public final void setInputEnabled(boolean state) {

        inputState.setEnabled(state);

    }

    public final void enterState() {

        onEnter();
        refreshAllSlots();

        if (context.isPlayingLike() && GameScreen2.getInstance2().getStats().enabled) {

            selectHandler(17);

        } else {

            selectHandler(0);

        }

    }

    public final void applyLayoutOffset() {

        // Example: an anchor position of 65536 gives 82 * 65536 >> 16 = 82, so x becomes 89; the
        // short casts keep only the low 16 bits.
        short x = (short) 7;

        short diff = (short) FixedMath.shiftRight(16, FixedMath.multiply(82, context.current.anchor.position));

        x = (short) (x + diff);

        display.setPosition(
            x,
            display.y
        );

    }

    public final void refreshAllSlots() {

        // The slot count is read once before the loop, and onRefresh runs only after every slot
        // has been processed.
        int k = context.controller.slotCount;
        for (int index = 0; index < k; index++) {
            processSlot(index);
        }
        onRefresh();

    }

    /**
     * @param index0 index
     * @return mapped index
     */
    public static int mapSlotIndex(int index0, boolean type) {

        int index1;

        // Indices of 16 and above give 5. With type set, 0 stays 0, 1 to 7 and negatives give 1, 8
        // gives 3, and 9 to 15 give 2; without it, 9 to 15 drop by 8 and the rest pass through.
        // Example: 12 maps to 2 with type and to 4 without.
        if (index0 >= 16) {

            index1 = 5;

        } else {

            if (type) {

                int slot = index0;

                int mapped = 0;

                switch (slot) {

                    case 0:
                        break;

                    default:

                        if (slot >= 8) {

                            if (slot == 8) {

                                mapped = 3;

                            } else {

                                mapped = 2;

                            }

                        } else {

                            mapped = 1;

                        }

                        break;

                }

                index1 = mapped;

            } else {

                if (index0 >= 9) {
                    index1 = index0 - 8;
                } else {
                    index1 = index0;
                }

            }

        }

        return index1;

    }

    public void clearState() {

        // onClear runs while current, inputState and display still hold their values.
        onClear();
        current = null;
        inputState = null;
        display = null;

    }


    public void render(ClippedSprite g) {

        super.render(g);

    }

    public void loadResources(SerialReader h) {

        // Object slots 3 and 4 of the reader hold the input container and the display model.
        inputState = Container.fromObject(h.getObject(3));
        display = FlaggedModel.fromObject(h.getObject(4));

    }

    public PointTracker current, fallback;

    @SuppressWarnings("WeakerAccess")
    public boolean[] pressed = new boolean[6];

    @SuppressWarnings("WeakerAccess")
    public GameState context;
    public PointTracker[] handlers = new PointTracker[16];

    public Container inputState;
    public FlaggedModel display;

    public static boolean isSupported() {

        return false;

    }

    public BaseController(GameState context) {

        this.context = context;

    }

}
