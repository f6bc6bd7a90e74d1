import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;

/** Test helper: starts the MIDlet in the emulator with no window, presses keys and waits for states. */
final class Phone {
   static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
   static GameCanvas canvas;

   static GameCanvas start() throws InterruptedException {
      // The emulator starts once per JVM. Later calls reuse the static canvas.
      if (canvas == null) {
         Headless.main(new String[] {"--usesystemclassloader", "DragonBricksMidlet"});
         // Waits up to 100 × 50 ms, five seconds, for the MIDlet to show its canvas. If it never
         // does, canvas stays null.
         for(int i = 0; i < 100 && canvas == null; ++i) {
            Thread.sleep(50L);
            canvas = DragonBricksMidlet.instance == null ? null : (GameCanvas)Display.getDisplay(DragonBricksMidlet.instance).getCurrent();
         }
      }

      return canvas;
   }

   /** Presses a key once the screen has settled, so that GameUpdater takes it. */
   static void press(int keyCode) throws InterruptedException {
      // A key pressed before this holds may be lost. In state 2027 the slide must also be at phase
      // 2, and state 19 takes keys at any phase.
      until(() -> canvas.getTransitionPhase() == 2 && (GameCanvas.getState() != 2027 || canvas.getSlidePhase() == 2)
            || GameCanvas.getState() == 19);
      canvas.keyPressed(keyCode);
      // held until two frames have advanced the game time, so that one of them has taken the key
      for(int frame = 0; frame < 2; ++frame) {
         // The time is read afresh for each frame, so that two distinct advances are awaited.
         long time = GameCanvas.getGameTime();
         until(() -> GameCanvas.getGameTime() != time);
      }

      canvas.keyReleased(keyCode);
   }

   /** Waits, for ten seconds at most, until the condition holds, and tells whether it does. */
   static boolean until(BooleanSupplier condition) throws InterruptedException {
      for(int i = 0; i < 1000 && !condition.getAsBoolean(); ++i) {
         Thread.sleep(10L);
      }

      // The condition is read once more, so a change at the last moment still counts.
      return condition.getAsBoolean();
   }

   static boolean waitFor(int state) throws InterruptedException {
      return until(() -> GameCanvas.getState() == state);
   }

   /** The option rows of the dialog as ScreenPainter draws them: those below the title, scrolled. */
   static String shownOptions() {
      String[] lines = canvas.getTextLines();
      String shown = "";
      // Example: with 1 title line, 3 visible lines, scroll row 0 and lines {title, Yes, No}, the
      // result is "Yes|No|". Rows stop at the end of the text.
      for(int j = canvas.getTitleLineCount(); j < canvas.getVisibleLineCount() && j + canvas.getScrollRow() < lines.length; ++j) {
         shown += lines[j + canvas.getScrollRow()] + "|";
      }

      return shown;
   }

   /** Goes from the start, or from anywhere after the title, to the main menu. */
   static void mainMenu() throws InterruptedException {
      start();
      // States 11 and 12 pass by themselves. They are waited out before deciding how to reach the
      // menu.
      while(GameCanvas.getState() == 11 || GameCanvas.getState() == 12) {
         Thread.sleep(10L);
      }

      // State 200 is left with LEFT_SOFT on its first row, which keeps the sound on, then FIRE
      // from 19.
      if (GameCanvas.getState() == 200) {
         press(LEFT_SOFT);
         waitFor(19);
         press(FIRE);
      } else if (GameCanvas.getState() != 1001) {
         canvas.openMainMenu();
      }

      waitFor(1001);
   }

   /** Opens entry column of the main menu. */
   static void open(int column) throws InterruptedException {
      mainMenu();
      // RIGHT wraps round the columns: StartTest goes from 6 to 0 to 1.
      while(canvas.getColumn() != column) {
         press(RIGHT);
      }

      press(FIRE);
   }

   /** Starts a level from the main menu and waits until it is played. */
   static void play(int level) throws InterruptedException {
      mainMenu();
      // Sets the level directly instead of picking it on the map. The same 7, 9, 1 path then
      // follows as in PlayTest.
      canvas.setMaxLevel(level);
      canvas.setLevel(level);
      canvas.setState(7);
      press(FIRE);
      waitFor(9);
      press(FIRE);
      waitFor(1);
   }

   /** Breaks every brick of the level played, then goes on from the won level and its results. */
   static boolean win() throws InterruptedException {
      for(int j = 0; j < canvas.boxCount(); ++j) {
         // Entry 7 of a box is its remaining hits; 0 leaves it broken, as RulesTest shows.
         canvas.boxes()[j][7] = 0;
      }

      // Both waits must succeed for won to stay true.
      boolean won = waitFor(3);
      press(FIRE);
      won &= waitFor(6);
      press(FIRE);
      return won;
   }

   /** Picks row of the menu shown and confirms it with the left soft key. */
   static void choose(int row) throws InterruptedException {
      // Rows are counted from the top, so the menu must open on row 0.
      for(int i = 0; i < row; ++i) {
         press(DOWN);
      }

      press(LEFT_SOFT);
   }
}
