/*
 * Plays levels through the running frame loop: from the map into a level, a win that unlocks the
 * next one, a win that leads into slides, and a timeout that loses. Phone.win clears every brick
 * by setting field 7 of each box to 0, then presses FIRE through states 3 and 6.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayTest {
   @Test
   public void aLevelFromTheMapIsPlayedAndWonAndOpensTheNextLevel() throws Exception {
      Phone.open(0);
      assertTrue(Phone.waitFor(1032));
      Phone.choose(1);
      assertTrue(Phone.waitFor(2024));
      Phone.choose(0);
      assertTrue(Phone.waitFor(2025));
      Phone.press(Phone.LEFT_SOFT);
      assertTrue(Phone.waitFor(2026));
      Phone.press(Phone.LEFT_SOFT);
      assertTrue(Phone.waitFor(2027));
      Phone.press(Phone.LEFT_SOFT);
      assertTrue(Phone.until(() -> Phone.canvas.getSlideIndex() == 1));
      Phone.press(Phone.RIGHT_SOFT);
      assertTrue(Phone.waitFor(7));
      Phone.press(Phone.FIRE);
      assertTrue(Phone.waitFor(8));
      assertTrue(Phone.waitFor(9));
      Phone.press(Phone.FIRE);
      assertTrue(Phone.waitFor(1));
      Phone.press(Phone.FIRE);
      assertTrue(Phone.until(() -> !Phone.canvas.isBallOnPaddle()));
      int paddle = Phone.canvas.cursorPos()[0];
      Phone.press(Phone.LEFT);
      assertTrue(Phone.until(() -> Phone.canvas.cursorPos()[0] < paddle));

      assertTrue(Phone.win());
      assertTrue(Phone.waitFor(2026));
      assertEquals(1, Phone.canvas.getLevel());
      // The saved maximum level is polled rather than read once, so the check waits until the
      // store shows level 1.
      assertTrue(Phone.until(() -> new SaveData(58).maxLevel == 1));
   }

   @Test
   public void winningANewLevelThatHasAStoryShowsItsSlides() throws Exception {
      // the map, where a player comes from, loads the kind of each level
      Phone.mainMenu();
      // Clearing the flag and then waiting for it to be set again makes sure the map has just
      // reloaded before level 8 is played.
      Phone.canvas.setLevelSelectLoaded(false);
      Phone.canvas.setState(2026);
      assertTrue(Phone.until(Phone.canvas::isLevelSelectLoaded));
      Phone.play(8);
      assertTrue(Phone.win());
      assertTrue(Phone.until(() -> GameCanvas.getState() != 6));
      assertEquals(2027, GameCanvas.getState());
      assertEquals(9, Phone.canvas.getLevel());
   }

   @Test
   public void aLevelWhoseTimeRunsOutIsLost() throws Exception {
      Phone.play(1);
      assertTrue(GameCanvas.getTimeLimit() > 0L);
      // Moves the start back so that the elapsed time passes the limit by 1000: with game time
      // 50000 and limit 30000, the start becomes 19000 and 31000 has passed.
      GameCanvas.setStartTime((int)(GameCanvas.getGameTime() - GameCanvas.getTimeLimit() - 1000L));
      assertTrue(Phone.waitFor(4));
      assertTrue(Phone.until(Phone.canvas::isGameComplete));
   }
}
