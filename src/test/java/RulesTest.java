/*
 * Tests single rules of play by calling the canvas's level, ball and object steps directly, on one
 * canvas shared by every test in the class. The tests that play set level 0 and call initGame
 * first to get a fresh board. They then place the ball with ballAt and step until the expected
 * change occurs or a step bound runs out.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules of play, run on the canvas while the main menu is shown, so that no frame plays them too. */
public class RulesTest {
   static GameCanvas game;

   @BeforeClass
   public static void menu() throws Exception {
      Phone.mainMenu();
      game = Phone.canvas;
   }

   /**
    * Puts ball 0 in play at a point given in whole units and stored shifted left by four bits, so
    * x 8 becomes 128. Field 3 is zeroed and field 4 takes vy.
    */
   private static void ballAt(int x, int y, int vy) {
      game.setBallOnPaddle(false);
      game.getBallActive()[0] = true;
      int[] ball = game.getBallData()[0];
      ball[1] = x << 4;
      ball[2] = y << 4;
      ball[3] = 0;
      ball[4] = vy;
   }

   @Test
   public void everyLevelLoadsWithBricksThatCanAllBeBroken() {
      for(int level = 0; level < 58; ++level) {
         String[] rows = GameUtil.getLevel(level);
         Long.parseLong(rows[0]);
         String bricks = "";
         for(int r = 1; r < rows.length; ++r) {
            assertEquals(11, rows[r].length());
            // Dots become spaces and the ends are trimmed, so a row like ..1.2b..... leaves 1 2b.
            // Once its inner spaces turn into 1 it reads 112b, which the pattern accepts.
            bricks += rows[r].replace('.', ' ').trim();
         }

         assertTrue("level " + (level + 1), bricks.length() > 0 && bricks.replace(' ', '1').matches("[123b]+"));
      }
   }

   @Test
   public void aBallBreaksABrickOrCracksOneThatTakesMoreHits() {
      game.setLevel(0);
      game.initGame();
      // Field 7 of a box holds the hits left: set to 2, the first hit leaves 1 and the second
      // leaves 0.
      game.boxes()[7][7] = 2;
      ballAt(8, 44, -24);
      for(int i = 0; i < 10 && game.boxes()[7][7] == 2; ++i) {
         game.updateBalls();
      }

      assertEquals(1, game.boxes()[7][7]);
      assertEquals(0, game.pathCount());
      assertTrue(game.getBallData()[0][4] > 0);
      ballAt(8, 44, -24);
      for(int i = 0; i < 10 && game.boxes()[7][7] == 1; ++i) {
         game.updateBalls();
      }

      assertEquals(0, game.boxes()[7][7]);
      assertEquals(60, game.getScore());
   }

   @Test
   public void aBonusBrickDropsABonusThatThePaddleCatches() {
      game.setLevel(0);
      game.initGame();
      ballAt(88, 44, -24);
      for(int i = 0; i < 10 && game.dropCount() == 0; ++i) {
         game.updateBalls();
      }

      assertEquals(1, game.dropCount());
      game.getBallActive()[0] = false;
      game.cursorPos()[0] = game.drops()[0][1];
      for(int i = 0; i < 300 && game.dropCount() > 0; ++i) {
         game.updateObjects();
      }

      assertEquals(0, game.dropCount());
      assertEquals(75, game.getScore());
   }

   @Test
   public void aLostBallCostsALifeAndTheLastOneLosesTheLevel() throws Exception {
      game.setLevel(0);
      game.initGame();
      ballAt(88, 230, 24);
      game.updateBalls();
      game.checkLevelState();
      assertEquals(2, game.getLives());
      assertTrue(game.isBallOnPaddle());
      game.setTotalLives(0);
      game.initGame();
      ballAt(88, 230, 24);
      game.updateBalls();
      game.checkLevelState();
      assertTrue(Phone.waitFor(4));
      assertTrue(game.isGameComplete());
      // Lives go back to 3 because the other tests of this class share the same canvas.
      game.setTotalLives(3);
   }

   @Test
   public void theLastBrickWinsTheLevel() throws Exception {
      game.setLevel(0);
      game.initGame();
      for(int j = 1; j < game.boxCount(); ++j) {
         game.boxes()[j][7] = 0;
      }

      // With only box 0 still standing the level is not yet won, and clearing it sets state 3.
      game.checkLevelState();
      assertTrue(!game.isLevelWon());
      game.boxes()[0][7] = 0;
      game.checkLevelState();
      assertEquals(3, GameCanvas.getState());
      assertTrue(game.isLevelWon());
   }
}
