import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * The stage banks (gamelib readers 13-18): the player-setup screens and the table choice bind the
 * SpriteBank of their stage into their backdrop (SlotManager.bindSlot -> SpriteBank.onInit/applyState)
 * and take keys once it is loaded.
 */
public class BanksTest {

    /** Waits (frames run on the game's own thread) until the head screen is shown and its bank is bound. */
    private static PopupScreen waitBound(thesimspool midlet, Class type) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            synchronized (midlet) {
                Widget2 screen = StartTest.head();
                if (type.isInstance(screen) && StartTest.hub().commandSink.lastScene == screen) {
                    PopupScreen popup = (PopupScreen) screen;
                    SpriteBank bank = SlotManager.getInstance().findSlot(popup.currentState().stage);
                    if (!popup.pendingRefresh && bank.container == popup.backdrop && bank.isLoaded()) {
                        return popup;
                    }
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError(type.getName() + " not shown with its stage bank");
    }

    private static void press(PoolCanvas canvas, int gameAction) throws InterruptedException {
        canvas.keyPressed(canvas.getKeyCode(gameAction));
        canvas.keyReleased(canvas.getKeyCode(gameAction));
        Thread.sleep(100);
    }

    @Test
    public void playerSetupShowsTheBankColoursAndAChosenColourLoadsItsFrame() throws InterruptedException {
        thesimspool midlet = StartTest.startMidlet();
        StartTest.waitStacked();
        synchronized (midlet) {
            if (StartTest.head() instanceof ZoomMenuItem) {
                StartTest.hub().dispatch(-106);
            }
            // -5, -26, -6 popped: -39 (the host's ActorScreen) is next.
            for (int i = 0; i < 3; i++) {
                StartTest.hub().dispatch(-106);
            }
        }
        ActorScreen actors = (ActorScreen) waitBound(midlet, ActorScreen.class);
        PoolCanvas canvas = StartTest.canvasOf(midlet);
        StageState state = SlotManager.getInstance().activeSlot;
        SpriteBank bank = SlotManager.getInstance().refresh();
        Image before;
        synchronized (midlet) {
            // The colour row (item 2) shows sprite 0's five tile colours of the bank.
            ItemList colours = ItemList.from(actors.itemList.getItem(2).childAt(1));
            for (int i = 0; i < colours.size(); i++) {
                ColorWidget swatch = (ColorWidget) ((SceneNode2) colours.getItem(i).childAt(0)).childAt(0);
                short[] tile = bank.getTiles(0, i);
                assertEquals(tile[0] << 16 | tile[1] << 8 | tile[2],
                        swatch.color[0] << 16 | swatch.color[1] << 8 | swatch.color[2]);
            }
            assertEquals(0, state.bank.getValue(0));
            before = bank.sprites[0].getImage();
        }
        // Down to the colour row, into its list, one to the right, chosen (-32): the bank reloads frame 1.
        press(canvas, Canvas.DOWN);
        press(canvas, Canvas.DOWN);
        press(canvas, Canvas.FIRE);
        press(canvas, Canvas.RIGHT);
        press(canvas, Canvas.FIRE);
        synchronized (midlet) {
            assertEquals(1, state.bank.getValue(0));
            assertSame(bank.sprites[0], ((SpriteFrame) bank.animators[1].tileSet).frameImage);
            // Holder 0's image is rebuilt from the chosen frame's data (the blank 1x1 image).
            assertNotSame(before, bank.sprites[0].getImage());
            assertEquals(1, bank.sprites[0].getImage().getWidth());
            // Back: the next setup screen, -44 RoundScreen.
            StartTest.hub().dispatch(-97);
        }
        RoundScreen round = (RoundScreen) waitBound(midlet, RoundScreen.class);
        press(canvas, Canvas.FIRE);
        synchronized (midlet) {
            assertNotSame(round, StartTest.head());
        }
    }

    @Test
    public void theTableChoiceBindsTheChosenStagesBank() throws InterruptedException {
        thesimspool midlet = StartTest.startMidlet();
        // The startup has stacked its screens (SlotManager.setup has run).
        StartTest.waitStacked();
        synchronized (midlet) {
            StartTest.hub().dispatch(-54);
        }
        PopupScreen tables = waitBound(midlet, SelectionScreen.class);
        SlotManager slots = SlotManager.getInstance();
        int first = slots.fallbackSlot.stage;
        // The choice never opens on the player's own stage.
        assertTrue(first != slots.activeSlot.stage);
        PoolCanvas canvas = StartTest.canvasOf(midlet);
        ItemList list = (ItemList) tables.worker.childAt(1);
        for (int i = 0; i < 6 && (list.currentIndex == first || list.currentIndex == slots.activeSlot.stage); i++) {
            press(canvas, Canvas.DOWN);
        }
        press(canvas, Canvas.FIRE);
        int chosen;
        synchronized (midlet) {
            chosen = list.currentIndex;
            assertEquals(chosen, slots.fallbackSlot.stage);
        }
        assertTrue(chosen != first);
        waitBound(midlet, SelectionScreen.class);
        synchronized (midlet) {
            assertTrue(slots.findSlot(first).container != tables.backdrop);
        }
    }
}
