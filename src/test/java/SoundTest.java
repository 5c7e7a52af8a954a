/*
 * Checks the sound and vibration switches in the running MIDlet. After startup ends, each test
 * dispatches a switch code and then calls SoundController directly, under the MIDlet's lock so no
 * frame runs in between. Sound is judged by whether a player target was set. Vibration is seen
 * through a proxy Device that records the vibrate duration and forwards every call to the real
 * device.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.junit.Test;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

/**
 * The sound and vibration switches (the startup prompt's -83/-84, the options' -93/-94) decide
 * whether SoundController makes players and whether Display.vibrate runs.
 */
public class SoundTest {

    /**
     * Polls up to 200 times at 50 ms, about ten seconds, for the startup sequence to clear;
     * assertNull then fails with a message if it never did.
     */
    static void waitForStartup() throws InterruptedException {
        for (int i = 0; i < 200 && GameApp.current().state2.startupSequence != null; i++) {
            Thread.sleep(50);
        }
        assertNull("startup finished", GameApp.current().state2.startupSequence);
    }

    @Test
    public void soundOffMakesNoPlayerSoundOnDoes() throws InterruptedException {
        thesimspool midlet = StartTest.startMidlet();
        waitForStartup();
        SoundController sound = GameApp.current().getCamera();
        // The shown menu screen (a ListScreen) loads the menu sounds, ids 0-3.
        for (int i = 0; i < 100 && !sound.sequence.isSecondReady(); i++) {
            Thread.sleep(50);
        }
        assertTrue(sound.sequence.isSecondReady());

        // The frame loop runs under the MIDlet's lock.
        synchronized (midlet) {
            GameApp.current().getHud().dispatch(-84);
            // Drops any player made before the switch went off, so the null target below comes
            // from this playSound alone.
            sound.releasePlayer();
            sound.playSound(2);
            assertNull(sound.channel.target);

            GameApp.current().getHud().dispatch(-83);
            sound.playSound(2);
            assertNotNull(sound.channel.target);
            // MicroEmulator made a MIDI player for the placeholder sound.
            assertNotNull(sound.channel.queue.player.player);
        }
    }

    @Test
    public void vibrationFollowsItsSwitch() throws InterruptedException {
        thesimspool midlet = StartTest.startMidlet();
        waitForStartup();
        final Device device = DeviceFactory.getDevice();
        // An unchanged -1 shows that no call reached vibrate; a call stores its duration here.
        final int[] vibrated = {-1};
        DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(),
                new Class[] {Device.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if (method.getName().equals("vibrate")) {
                            vibrated[0] = ((Integer) args[0]).intValue();
                        }
                        // Forwards every call, vibrate included, to the previous device, so the
                        // emulator keeps working as before.
                        return method.invoke(device, args);
                    }
                }));
        try {
            synchronized (midlet) {
                SoundController sound = GameApp.current().getCamera();
                GameApp.current().getHud().dispatch(-94);
                sound.setEffect(700);
                assertEquals(-1, vibrated[0]);

                GameApp.current().getHud().dispatch(-93);
                sound.setEffect(700);
                assertEquals(700, vibrated[0]);
            }
        } finally {
            // Puts the original device back even when an assertion fails, so later tests do not
            // run through the proxy.
            DeviceFactory.setDevice(device);
        }
    }
}
