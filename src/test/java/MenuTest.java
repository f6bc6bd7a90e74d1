/*
 * Walks main-menu entries 1 to 5 through Phone.open, which presses RIGHT until the column matches
 * and then FIRE, and checks each screen by its state number. Choices go through Phone.choose,
 * which presses DOWN once per row and confirms with the left soft key, so choose(0) takes the
 * first row.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MenuTest {
   @Test
   public void highScoresListTheSavedTableAndBackReturnsToTheMainMenu() throws Exception {
      Phone.mainMenu();
      // Only the top row is asserted, since the store is shared and earlier tests can leave other
      // scores in it; until polls until the screen shows 700 first.
      Phone.canvas.getSaveData().addScore("ANNA", 700);
      Phone.open(1);
      assertTrue(Phone.waitFor(1033));
      assertTrue(Phone.until(() -> Phone.canvas.getMenuValues().length > 0 && Phone.canvas.getMenuValues()[0] == 700));
      assertEquals("ANNA", Phone.canvas.itemIds()[0]);
      Phone.press(Phone.RIGHT_SOFT);
      assertTrue(Phone.waitFor(1001));
   }

   @Test
   public void settingsTurnTheSoundOffAndOnAndResetTheSavedData() throws Exception {
      Phone.open(2);
      assertTrue(Phone.waitFor(1034));
      Phone.choose(0);
      assertTrue(Phone.waitFor(2088));
      Phone.choose(1);
      assertTrue(Phone.waitFor(1001));
      // From the question that row 0 opens, row 1 turns the sound off and row 0 turns it back on,
      // and both return to state 1001.
      assertFalse(Phone.canvas.getSoundPlayer().enabled);
      Phone.open(2);
      Phone.choose(0);
      Phone.waitFor(2088);
      Phone.choose(0);
      assertTrue(Phone.waitFor(1001));
      assertTrue(Phone.canvas.getSoundPlayer().enabled);

      Phone.canvas.setMaxLevel(5);
      Phone.canvas.getSaveData().addScore("BOB", 300);
      Phone.open(2);
      Phone.choose(1);
      assertTrue(Phone.waitFor(2089));
      Phone.choose(0);
      assertTrue(Phone.waitFor(1001));
      // A fresh SaveData proves the reset reached the store: the level raised to 5 and BOB's 300
      // are both back to 0.
      SaveData reopened = new SaveData(58);
      assertEquals(0, reopened.maxLevel);
      assertEquals(0, reopened.scores[0]);
   }

   @Test
   public void helpScrollsItsTextAndAQuestionAfterItShowsYesAndNoWithoutArrows() throws Exception {
      Phone.open(3);
      assertTrue(Phone.waitFor(1035));
      assertTrue(Phone.until(Phone.canvas::hasScrollBar));
      // Arrow 0 is clear while the text is at scroll row 0, and one DOWN moves it to row 1.
      assertEquals(0, Phone.canvas.getScrollArrows()[0]);
      Phone.press(Phone.DOWN);
      assertTrue(Phone.until(() -> Phone.canvas.getScrollRow() == 1));
      Phone.press(Phone.RIGHT_SOFT);
      assertTrue(Phone.waitFor(1001));

      // a question after it shows Yes and No below its title, and no arrows of the help
      Phone.open(2);
      Phone.choose(1);
      assertTrue(Phone.waitFor(2089));
      assertTrue(Phone.until(() -> Phone.shownOptions().equals("Yes|No|")));
      assertEquals(0, Phone.canvas.getScrollArrows()[0] + Phone.canvas.getScrollArrows()[3]);
      Phone.choose(1);
      assertTrue(Phone.waitFor(1001));
      Phone.open(4);
      assertTrue(Phone.waitFor(1036));
   }

   @Test
   public void moreGamesWithoutAnAddressAsksToExitAndNoStays() throws Exception {
      Phone.open(5);
      assertTrue(Phone.waitFor(1038));
      Phone.choose(1);
      assertTrue(Phone.waitFor(1001));
   }
}
