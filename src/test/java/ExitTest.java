import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ExitTest {
   @Test
   public void exitYesEndsTheMidlet() throws Exception {
      Phone.open(6);
      assertTrue(Phone.waitFor(1038));
      Phone.choose(0);
      // the frames stop: the game time stands still between two looks
      long stopped = -1L;
      // At most 50 looks, 200 ms apart, which gives about ten seconds before the assert below
      // fails.
      for(int i = 0; i < 50 && stopped != GameCanvas.getGameTime(); ++i) {
         stopped = GameCanvas.getGameTime();
         Thread.sleep(200L);
      }

      assertEquals(stopped, GameCanvas.getGameTime());
   }
}
