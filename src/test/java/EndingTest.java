/*
 * Drives the end of the last level through the Phone helpers and checks the stored high-score
 * table. One test wins level 57 with a total score of 500 and enters a name, and the other fills a
 * reset table with eleven scores.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EndingTest {
   @Test
   public void winningTheLastLevelLeadsToNameEntryAndTheSavedTable() throws Exception {
      Phone.mainMenu();
      Phone.canvas.setTotalScore(500);
      Phone.play(57);
      assertTrue(Phone.win());
      assertTrue(Phone.waitFor(2028));
      Phone.press(Phone.FIRE);
      assertTrue(Phone.waitFor(5));
      Phone.press(Phone.FIRE);
      Phone.press(Phone.RIGHT);
      Phone.press(Phone.FIRE);
      Phone.press(Phone.FIRE);
      Phone.press(Phone.RIGHT_SOFT);
      assertTrue(Phone.until(() -> "AB".equals(Phone.canvas.getPlayerName())));
      Phone.press(Phone.LEFT_SOFT);
      assertTrue(Phone.waitFor(1033));
      assertTrue(Phone.until(() -> Phone.canvas.itemIds().length > 0 && "AB".equals(Phone.canvas.itemIds()[0])));
      // Reopening SaveData reads the stored table, so 500 in row 0 shows the score was saved and
      // not only shown.
      assertEquals(500, new SaveData(58).scores[0]);
      Phone.press(Phone.RIGHT_SOFT);
      assertTrue(Phone.waitFor(20240));
      Phone.choose(0);
      assertTrue(Phone.waitFor(2026));
   }

   @Test
   public void theTableKeepsTheTenBestScoresInOrder() throws Exception {
      Phone.start();
      SaveData table = new SaveData(58);
      table.reset();
      // Sorted, these give P1 900, P7 800, P5 700, P2 300, P3 300, then down to P6 20 and P4 10.
      // The eleventh score, 10, falls off, and the equal 300s keep their order of entry, P2 before
      // P3.
      int[] scores = {50, 900, 300, 300, 10, 700, 20, 800, 60, 40, 30};
      for(int i = 0; i < scores.length; ++i) {
         table.addScore("P" + i, scores[i]);
      }

      SaveData reopened = new SaveData(58);
      assertEquals("P1", reopened.names[0]);
      assertEquals("P2", reopened.names[3]);
      assertEquals("P3", reopened.names[4]);
      assertEquals(20, reopened.scores[9]);
      assertEquals(10, reopened.scores.length);
   }
}
