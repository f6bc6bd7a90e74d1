/*
 * Checks the pause menu in state 14, reached either by the right soft key or by pause(), and its
 * rows. The first test reads the clock at pause and again after resuming, and the second walks
 * rows 1 to 3 with their no and yes answers.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PauseTest {
   @Test
   public void resumeGoesOnWithTheClockStoppedWhilePaused() throws Exception {
      Phone.play(0);
      Thread.sleep(300L);
      Phone.press(Phone.RIGHT_SOFT);
      assertTrue(Phone.waitFor(14));
      long clock = GameCanvas.getClockTime();
      Thread.sleep(1500L);
      Phone.choose(0);
      assertTrue(Phone.waitFor(9));
      Phone.press(Phone.FIRE);
      assertTrue(Phone.waitFor(1));
      assertTrue(Phone.until(() -> GameCanvas.getClockTime() != clock));
      // Although 1500 ms pass while paused, the clock must have moved on by less than 1000 from
      // its reading at pause, so paused time is not counted.
      assertTrue(GameCanvas.getClockTime() - clock < 1000L);
   }

   @Test
   public void soundRestartAndQuitRows() throws Exception {
      Phone.play(0);
      Phone.canvas.pause();
      assertTrue(Phone.waitFor(14));
      Phone.choose(1);
      assertTrue(Phone.waitFor(15));
      Phone.choose(1);
      assertTrue(Phone.waitFor(14));
      assertFalse(Phone.canvas.getSoundPlayer().enabled);
      Phone.choose(2);
      assertTrue(Phone.waitFor(16));
      Phone.choose(1);
      assertTrue(Phone.waitFor(14));
      Phone.choose(2);
      Phone.waitFor(16);
      Phone.choose(0);
      assertTrue(Phone.waitFor(2026));

      Phone.play(0);
      Phone.press(Phone.RIGHT_SOFT);
      Phone.waitFor(14);
      Phone.choose(3);
      assertTrue(Phone.waitFor(2));
      Phone.choose(1);
      assertTrue(Phone.waitFor(14));
      Phone.choose(3);
      Phone.waitFor(2);
      Phone.choose(0);
      assertTrue(Phone.waitFor(1001));
      assertEquals(0, Phone.canvas.getScore());
   }
}
