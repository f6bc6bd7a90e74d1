/*
 * Follows the start from state 11 through 12 and 200, answers the question at 200 with its second
 * row so the sound ends up off, and checks that column moves wrap: LEFT reaches 6, and two RIGHTs
 * go 6, 0, 1.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
   @Test
   public void startsThroughSplashBannerAndSoundQuestionToTheMainMenu() throws Exception {
      GameCanvas canvas = Phone.start();
      assertEquals(11, GameCanvas.getState());
      assertTrue(Phone.waitFor(12));
      assertTrue(Phone.waitFor(200));
      Phone.press(Phone.DOWN);
      Phone.press(Phone.LEFT_SOFT);
      assertTrue(Phone.waitFor(19));
      assertEquals(false, canvas.getSoundPlayer().enabled);
      Phone.press(Phone.FIRE);
      assertTrue(Phone.waitFor(1001));
      Phone.press(Phone.LEFT);
      assertTrue(Phone.until(() -> canvas.getColumn() == 6));
      Phone.press(Phone.RIGHT);
      Phone.press(Phone.RIGHT);
      assertTrue(Phone.until(() -> canvas.getColumn() == 1));
   }
}
