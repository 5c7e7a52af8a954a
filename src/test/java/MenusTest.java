import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;

import javax.microedition.midlet.MIDlet;

import org.junit.AfterClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The options, reset, about and shop screens, run in MicroEmulator with the
 * application properties of a JAD (--propertiesjad), as the README starts the game.
 */
public class MenusTest {

    private static thesimspool midlet;
    private static String startedWith;

    /** Starts the MIDlet (once per property set) and waits until the startup sequence is done. */
    private static synchronized thesimspool start(String products) throws Exception {
        if (midlet != null && products.equals(startedWith)) {
            return midlet;
        }
        stop();
        File jad = File.createTempFile("menus", ".jad");
        jad.deleteOnExit();
        FileWriter out = new FileWriter(jad);
        out.write("MIDlet-1: thesimspool, , thesimspool\nMIDlet-Name: thesimspool\nMIDlet-Vendor: test\n"
                + "MIDlet-Version: 1.0\nMicroEdition-Profile: MIDP-2.0\nMicroEdition-Configuration: CLDC-1.1\n"
                + (products.length() > 0 ? "MG_PRODUCTS: " + products + "\n" : ""));
        out.close();
        midlet = StartTest.startMidlet("--propertiesjad", jad.getPath());
        startedWith = products;
        for (int i = 0; i < 100; i++) {
            synchronized (midlet) {
                if (GameApp.current().state2.startupSequence == null) {
                    return midlet;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("startup did not finish");
    }

    /** Ends a running game MIDlet (saves and exits, -96), so that no other frame loop drives the engine. */
    @AfterClass
    public static void stop() {
        MIDlet current = MIDletBridge.getCurrentMIDlet();
        if (current instanceof thesimspool && !((thesimspool) current).finished) {
            synchronized (current) {
                GameApp.current().restartGame();
            }
        }
        midlet = null;
    }

    /** Dispatches a code and waits until the screen it opens has run its controller. */
    private static Widget2 open(int code) throws InterruptedException {
        synchronized (midlet) {
            StartTest.hub().dispatch(code);
        }
        for (int i = 0; i < 100; i++) {
            Thread.sleep(50);
            synchronized (midlet) {
                EventSink sink = GameApp.current().state2.eventSink;
                Widget2 head = LinkedQueues.head(GameApp.current().state2.nodeList);
                if (sink.lastScene == head && head.count == 3 && sink.currentScene == null && sink.nextScene == null) {
                    return head;
                }
            }
        }
        throw new AssertionError("screen " + code + " did not open");
    }

    @Test
    public void anOptionChoiceIsDispatchedAndTakesEffect() throws Exception {
        start("");
        MenuItem options = (MenuItem) open(-10);
        synchronized (midlet) {
            boolean before = Settings.isSound();
            // The sound list (object 4): item 1 is "on" (-83), item 0 "off" (-84).
            ItemList sound = ItemList.from(options.reader.getObject(4));
            sound.selectIndex(before ? 0 : 1);
            options.isKeyPressed(-82);
            assertEquals(!before, Settings.isSound());
        }
    }

    @Test
    public void confirmingTheResetClearsTheStatistics() throws Exception {
        start("");
        FrameStats stats = GameApp.current().getInput();
        synchronized (midlet) {
            stats.hits[1] = 4;
        }
        ToolbarItem confirm = (ToolbarItem) open(-64);
        synchronized (midlet) {
            ToggleItem yes = ToggleItem.castFrom(confirm.reader.getObject(6));
            assertEquals(-65, yes.groupId);
            confirm.isKeyPressed(yes.groupId);
            assertEquals(0, stats.getTotal(1));
        }
    }

    @Test
    public void theAboutScreenMarksAVersionThatDiffersFromTheJad() throws Exception {
        start("");
        SetupPacketSender about = (SetupPacketSender) open(-12);
        synchronized (midlet) {
            String shown = ByteUtil.bufferToString(((TextWrapper) about.screen.getSlot(0)).text);
            assertTrue(shown, shown.endsWith("-Error"));
            // Under the version, the game's name.
            assertEquals("Pool", ByteUtil.bufferToString(((TextWrapper) about.screen.getSlot(1)).text));
        }
    }

    @Test
    public void theShopListsOnlyTheNamedProductsInTheirOrder() throws Exception {
        start("balls1, zz, cue1");
        synchronized (midlet) {
            assertTrue(GameApp.current().getAnimations().isEnabled());
        }
        SlotScreen shop = (SlotScreen) open(-15);
        synchronized (midlet) {
            assertEquals(2, shop.slotCount);
            assertEquals("balls1", ByteUtil.bufferToString(shop.slots[0].vertexBuf));
            assertEquals("cue1", ByteUtil.bufferToString(shop.slots[1].vertexBuf));
        }
    }

    @Test
    public void withoutProductsTheShopEntryIsHidden() throws Exception {
        start("");
        synchronized (midlet) {
            // The device has a store (Platform.getImplType), but no product is named.
            assertFalse(GameApp.current().getAnimations().isEnabled());
        }
        StartScreen menu = (StartScreen) open(-103);
        synchronized (midlet) {
            assertEquals(-1, SlotUtil.indexOfItem(menu.itemList, -15));
        }
    }

    /**
     * In a game, the app's pause (-98 -> PanelController.onReset -> -9) opens the in-game menu: its
     * options (-66) lack reset and language, abandon (-14, yes = -28) returns to the main menu, whose
     * exit (-96) ends the MIDlet.
     */
    @Test
    public void theInGameMenuLeadsToOptionsAndAbandonAndTheMenuExits() throws Exception {
        start("");
        synchronized (midlet) {
            GameState.setCurrentPlayer(1);
            GameState.setCurrentLevel(0);
        }
        PanelController game = (PanelController) open(-99);
        PoolCanvas canvas = StartTest.canvasOf(midlet);
        // The right soft key sends the game screen's -9, the in-game menu; -102 re-shows the head.
        synchronized (midlet) {
            canvas.keyPressed(-7);
            canvas.keyReleased(-7);
        }
        SimpleScreen menu = (SimpleScreen) open(-102);
        assertEquals(-27, menu.itemList.getItem(0).groupId);
        MenuItem options = (MenuItem) open(-66);
        synchronized (midlet) {
            assertEquals(-1, SlotUtil.indexOfItem(options.itemList, -64));
            assertEquals(-1, SlotUtil.indexOfItem(options.itemList, -4));
        }
        assertTrue(open(-97) == menu);
        assertTrue(open(-27) == game);
        open(-98);
        ToolbarItem abandon = (ToolbarItem) open(-14);
        assertEquals(-28, ToggleItem.castFrom(abandon.reader.getObject(6)).groupId);
        assertTrue(open(-28) instanceof StartScreen);
        synchronized (midlet) {
            StartTest.hub().dispatch(-96);
            assertTrue(midlet.finished);
        }
        stop();
    }
}
