/*
 * Starts SplashScreenExample.main, polls Frame.getFrames for up to 10 s until a showing frame with
 * the splash title appears, then checks that at least 1.5 s passed, the frame's size and its first
 * label's text.
 */
import static org.junit.Assert.*;

import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.JFrame;
import javax.swing.JLabel;

import modbusmaster.Gui;

import org.junit.Test;

public class SplashScreenExampleTest {

    @Test
    public void opensItsFrameAfterTheDelay() throws Exception {
        long start = System.currentTimeMillis();
        SplashScreenExample.main(new String[0]);
        // The one-element array carries the found frame out of the polling lambda.
        final JFrame[] frame = new JFrame[1];
        Gui.waitFor("splash frame", () -> {
            for (Frame f : Frame.getFrames()) {
                if (f.isShowing() && "Splash Screen Example!".equals(f.getTitle())) {
                    frame[0] = (JFrame) f;
                }
            }
            return frame[0] != null;
        }, 10000);
        assertTrue(System.currentTimeMillis() - start >= 1500);
        assertEquals(new Dimension(200, 100), frame[0].getSize());
        assertEquals("Welcome to JavaJazzUp", Gui.find(frame[0].getContentPane(), JLabel.class, null).getText());
        frame[0].dispose();
    }
}
