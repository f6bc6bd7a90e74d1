import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The saved data, kept in one record store: the highest level reached and the high-score table,
 * ordered by score.
 */
public final class SaveData {
   /**
    * One record holds everything: the highest level as an int, then ten pairs of a name (writeUTF)
    * and a score (int).
    */
   private static final String STORE = "brickgame";
   private static final int TABLE_SIZE = 10;

   public final int levelCount;
   public int maxLevel;
   public String[] names;
   public int[] scores;

   public SaveData(int levelCount) {
      this.levelCount = levelCount;
      load();
   }

   private void load() {
      // The defaults come first, so a new or empty store leaves ten "---" entries scoring 0 and
      // level 0.
      maxLevel = 0;
      names = new String[TABLE_SIZE];
      scores = new int[TABLE_SIZE];
      for(int i = 0; i < TABLE_SIZE; ++i) {
         names[i] = "---";
      }

      try {
         // Passing true creates the store, empty, on the first run.
         RecordStore store = RecordStore.openRecordStore(STORE, true);
         if (store.getNumRecords() > 0) {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
            maxLevel = in.readInt();
            for(int i = 0; i < TABLE_SIZE; ++i) {
               names[i] = in.readUTF();
               scores[i] = in.readInt();
            }
         }

         store.closeRecordStore();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /** Writes the progress and the table to the record store, then reads them back. */
   public void refresh() {
      try {
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bytes);
         out.writeInt(maxLevel);
         for(int i = 0; i < TABLE_SIZE; ++i) {
            out.writeUTF(names[i]);
            out.writeInt(scores[i]);
         }

         byte[] data = bytes.toByteArray();
         RecordStore store = RecordStore.openRecordStore(STORE, true);
         // The first save adds the record, which becomes record 1, and later saves overwrite it.
         if (store.getNumRecords() == 0) {
            store.addRecord(data, 0, data.length);
         } else {
            store.setRecord(1, data, 0, data.length);
         }

         store.closeRecordStore();
      } catch (Exception e) {
         e.printStackTrace();
      }

      // Reloading makes the fields match the store. If writing failed, the unsaved changes are
      // lost.
      load();
   }

   /** Deletes the saved progress and scores. */
   public void reset() {
      try {
         // The load afterwards makes a new empty store and restores the defaults.
         RecordStore.deleteRecordStore(STORE);
      } catch (Exception e) {
         e.printStackTrace();
      }

      load();
   }

   /** Puts a score in its place in the table; the lowest falls off the end. */
   public void addScore(String name, int score) {
      int place = 0;
      // A score equal to one already listed goes below it. A score no higher than all ten is not
      // entered, yet the table is still saved.
      while(place < TABLE_SIZE && scores[place] >= score) {
         place++;
      }

      if (place < TABLE_SIZE) {
         // Both arrays shift together, so each name stays paired with its score.
         System.arraycopy(names, place, names, place + 1, TABLE_SIZE - place - 1);
         System.arraycopy(scores, place, scores, place + 1, TABLE_SIZE - place - 1);
         names[place] = name;
         scores[place] = score;
         GameUtil.setHighlight(place);
      }

      refresh();
   }
}
