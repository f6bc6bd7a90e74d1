import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game's static helpers: the text table, text drawing and wrapping, the sprite sheet and its
 * frame table, animations, the packed pictures, the level archives, interpolation and random
 * numbers. Resources are plain files: /text.txt (number, tab, text), /sprites.txt (frame x y w h
 * in /sprites.png) and the *.anm2 files (animation id, then frame dx dy ms for each step).
 */
public final class GameUtil {
   public static Image uiSprites;

   private static Font font;
   private static String[] texts = new String[0];
   private static short[][] frames = new short[0][];
   private static Hashtable animations = new Hashtable();
   private static Hashtable startTimes = new Hashtable();
   private static Hashtable images = new Hashtable();
   private static byte[] packData;
   private static String levelFile;
   private static Vector levelBlocks;
   private static Random random = new Random();
   private static int highlight = -1;

   /** Reads the text table, the frame table and the sprite sheet. */
   public static void init(Font textFont) {
      font = textFont;
      String[] lines = readLines("/text.txt");
      for(int i = 0; i < lines.length; ++i) {
         int tab = lines[i].indexOf('\t');
         int id = Integer.parseInt(lines[i].substring(0, tab));
         // Ids may come in any order and leave gaps. The table grows to the highest id plus one,
         // and gaps stay null, which getText turns into "".
         if (id >= texts.length) {
            String[] grown = new String[id + 1];
            System.arraycopy(texts, 0, grown, 0, texts.length);
            texts = grown;
         }

         StringBuffer text = new StringBuffer(lines[i].substring(tab + 1));
         // A backslash followed by n in the file becomes a real line break. Each pass searches
         // again from the start, after the earlier replacements.
         for(int k = text.toString().indexOf("\\n"); k >= 0; k = text.toString().indexOf("\\n")) {
            text.delete(k, k + 2).insert(k, '\n');
         }

         texts[id] = text.toString();
      }

      lines = readLines("/sprites.txt");
      // Frame numbers in /sprites.txt must be below 512. Each entry holds x, y, width and height
      // in the sheet.
      frames = new short[512][];
      for(int i = 0; i < lines.length; ++i) {
         int[] v = numbers(lines[i]);
         frames[v[0]] = new short[] {(short)v[1], (short)v[2], (short)v[3], (short)v[4]};
      }

      try {
         uiSprites = Image.createImage("/sprites.png");
      } catch (IOException e) {
         e.printStackTrace();
      }
   }

   /** The lines of a text resource, without blank lines and # comments. */
   static String[] readLines(String name) {
      Vector lines = new Vector();
      try {
         InputStream in = GameUtil.class.getResourceAsStream(name);
         byte[] data = new byte[in.available()];
         new DataInputStream(in).readFully(data);
         in.close();
         String all = new String(data, "UTF-8");
         for(int start = 0, end; start < all.length(); start = end + 1) {
            end = all.indexOf('\n', start);
            end = end < 0 ? all.length() : end;
            String line = all.substring(start, end);
            // Dropping a trailing carriage return lets files with CRLF line ends read the same.
            line = line.endsWith("\r") ? line.substring(0, line.length() - 1) : line;
            if (line.trim().length() > 0 && !line.startsWith("#")) {
               lines.addElement(line);
            }
         }
      } catch (IOException e) {
         e.printStackTrace();
      }

      String[] result = new String[lines.size()];
      lines.copyInto(result);
      return result;
   }

   private static int[] numbers(String line) {
      Vector parts = new Vector();
      for(int start = 0, end; start < line.length(); start = end + 1) {
         end = line.indexOf(' ', start);
         end = end < 0 ? line.length() : end;
         // Runs of spaces give no empty parts, so "3  4" reads as 3 and 4.
         if (end > start) {
            parts.addElement(line.substring(start, end));
         }
      }

      int[] v = new int[parts.size()];
      for(int i = 0; i < v.length; ++i) {
         v[i] = Integer.parseInt((String)parts.elementAt(i));
      }

      return v;
   }

   public static String getText(int id) {
      return id < texts.length && texts[id] != null ? texts[id] : "";
   }

   // The bitmap font draws ~, % and & as the large countdown digits 1, 2 and 3.
   private static String glyphs(String text) {
      return text.replace('~', '1').replace('%', '2').replace('&', '3');
   }

   public static int getTextWidth(String text, byte fontId) {
      return font.stringWidth(glyphs(text));
   }

   public static int getTextHeight() {
      return font.getHeight();
   }

   /** Draws text in font 0 (light, for dialogs) or 1 (dark, for the HUD). */
   public static void drawText(Graphics g, int x, int y, String text, int fontId) {
      int color = g.getColor();
      g.setFont(font);
      // The caller's color is put back after drawing.
      g.setColor(fontId == 0 ? 0xffffff : 0x202020);
      g.drawString(glyphs(text), x, y, Graphics.TOP | Graphics.LEFT);
      g.setColor(color);
   }

   /** Splits text at its line breaks and between words so that no line is wider than width. */
   public static String[] wrapText(String text, byte fontId, int width) {
      Vector lines = new Vector();
      // Using <= gives an empty text, or a text that ends in a line break, a final empty line.
      for(int start = 0, end; start <= text.length(); start = end + 1) {
         end = text.indexOf('\n', start);
         end = end < 0 ? text.length() : end;
         String rest = text.substring(start, end);
         while(getTextWidth(rest, fontId) > width) {
            int cut = rest.length();
            // Backs up to the last space before the cut, or drops one character at a time when
            // there is none past the first character. The cut never goes below 1, so every pass
            // takes at least one character, and the loop ends even when one character is wider
            // than width.
            while(cut > 1 && getTextWidth(rest.substring(0, cut), fontId) > width) {
               cut = rest.lastIndexOf(' ', cut - 1) > 0 ? rest.lastIndexOf(' ', cut - 1) : cut - 1;
            }

            lines.addElement(rest.substring(0, cut));
            // trim drops the space left at the cut.
            rest = rest.substring(cut).trim();
         }

         lines.addElement(rest);
      }

      String[] result = new String[lines.size()];
      lines.copyInto(result);
      return result;
   }

   public static int getFrameSize(Image sheet, int frame, int dimension) {
      // dimension 0 is the width and 1 the height. A frame missing from the table measures 0.
      return frames[frame] == null ? 0 : frames[frame][2 + dimension];
   }

   /** Draws one frame of a sprite sheet, inside the canvas' clip window. */
   public static void drawSprite(Graphics g, Image sheet, int frame, int x, int y) {
      short[] f = frames[frame];
      if (f == null || sheet == null) {
         return;
      }

      // The clip is the canvas window cut down to the frame's rectangle. The whole sheet is then
      // drawn shifted so that the frame's corner lands at x, y, and only that frame shows.
      g.setClip(GameCanvas.clipX, GameCanvas.clipY, GameCanvas.clipW, GameCanvas.clipH);
      g.clipRect(x, y, f[2], f[3]);
      g.drawImage(sheet, x - f[0], y - f[1], Graphics.TOP | Graphics.LEFT);
      flushLayer(g);
   }

   public static void flushLayer(Graphics g) {
      g.setClip(GameCanvas.clipX, GameCanvas.clipY, GameCanvas.clipW, GameCanvas.clipH);
   }

   private static int[] animation(String file, String id) {
      if (!animations.containsKey(file)) {
         String[] lines = readLines(file);
         for(int i = 0; i < lines.length; ++i) {
            int[] v = numbers(lines[i]);
            // Steps come in fours: frame, dx, dy and duration in ms.
            int[] steps = new int[v.length - 1];
            System.arraycopy(v, 1, steps, 0, steps.length);
            animations.put(file + "#" + v[0], steps);
         }

         // The file name itself marks the file as read, so a file without a requested id is not
         // read again.
         animations.put(file, file);
      }

      return (int[])animations.get(file + "#" + id);
   }

   /**
    * Draws the step of an animation due at time, counted from start (or, with -1, from the first
    * call since the last reset). A finished animation that does not loop returns false.
    */
   public static boolean drawAnimation(Graphics g, String id, String file, int x, int y, long time, int start, boolean loop) {
      int[] steps = animation(file, id);
      if (steps == null) {
         return false;
      }

      String key = file + "#" + id;
      long begin = start;
      // The first call with -1 stores time as the start for this file and id. Later calls reuse it
      // until it is reset or a non-looping run ends.
      if (start == -1) {
         Long first = (Long)startTimes.get(key);
         if (first == null) {
            first = new Long(time);
            startTimes.put(key, first);
         }

         begin = first.longValue();
      }

      int total = 0;
      // The durations sit at every fourth place, starting at 3.
      for(int i = 3; i < steps.length; i += 4) {
         total += steps[i];
      }

      long elapsed = time - begin;
      // Forgetting the start lets the next call with -1 play the animation from its beginning.
      if (!loop && elapsed >= total) {
         startTimes.remove(key);
         return false;
      }

      // With durations 100, 100 and 200 a loop lasts 400 ms, and 950 ms elapsed is 150 ms in,
      // which falls in the second step. Math.max keeps an all-zero animation from a modulo by
      // zero. A time before the start draws the first step.
      elapsed %= Math.max(1, total);
      for(int i = 0; i < steps.length; i += 4) {
         elapsed -= steps[i + 3];
         if (elapsed < 0L) {
            drawSprite(g, uiSprites, steps[i], x + steps[i + 1], y + steps[i + 2]);
            break;
         }
      }

      return true;
   }

   public static boolean drawBanner(Graphics g, String id, int x, int y, long time, int start, boolean loop) {
      return drawAnimation(g, id, "/banner.anm2", x, y, time, start, loop);
   }

   public static void resetAnimation(String id, String file, long time) {
      startTimes.remove(file + "#" + id);
   }

   public static void clearCache() {
      startTimes.clear();
   }

   /** Reads one picture out of a pack: entries of a name, a length and the picture's bytes. */
   public static void loadResource(String pack, String name) {
      try {
         // The pack is read once and kept until releaseAll, so later calls read the same bytes
         // whatever pack they name.
         if (packData == null) {
            InputStream in = GameUtil.class.getResourceAsStream("/" + pack);
            packData = new byte[in.available()];
            new DataInputStream(in).readFully(packData);
            in.close();
         }

         DataInputStream in = new DataInputStream(new ByteArrayInputStream(packData));
         // A name not in the pack stores nothing, and getImage then reads the picture from its own
         // file.
         while(in.available() > 0) {
            // Each entry is the name as written by writeUTF, the length as a four-byte int, then
            // that many picture bytes.
            String entry = in.readUTF();
            int length = in.readInt();
            if (entry.equals(name)) {
               // A byte-array stream's available() is the count still unread, so this offset is
               // where the picture bytes start.
               images.put(name, Image.createImage(packData, packData.length - in.available(), length));
               return;
            }

            in.skip(length);
         }
      } catch (IOException e) {
         e.printStackTrace();
      }
   }

   public static void releaseAll() {
      // Pictures already made from the pack stay in the image table.
      packData = null;
   }

   /** A picture read from the pack, or else from its own resource file. */
   public static Image getImage(String name) {
      // A picture that fails to load gives null and is tried again on the next call.
      Image image = (Image)images.get(name);
      if (image == null) {
         try {
            image = Image.createImage("/" + name);
            images.put(name, image);
         } catch (IOException e) {
            e.printStackTrace();
         }
      }

      return image;
   }

   /**
    * The time limit in seconds, then the brick rows of a level, from the archive that holds it:
    * blocks that start with "level NUMBER SECONDS", ten to an archive.
    */
   public static String[] getLevel(int level) {
      // Ten levels go to an archive, so level 23 is the fourth block of the third archive. Blocks
      // count in file order, and the NUMBER in the header is not read.
      String file = GameResources.levelArchives[level / 10];
      // An archive is read again only when a level from another archive is asked for.
      if (!file.equals(levelFile)) {
         levelBlocks = new Vector();
         String[] lines = readLines(file);
         for(int i = 0; i < lines.length; ++i) {
            if (lines[i].startsWith("level")) {
               levelBlocks.addElement(new Vector());
               ((Vector)levelBlocks.lastElement()).addElement(lines[i].substring(lines[i].lastIndexOf(' ') + 1));
            } else {
               ((Vector)levelBlocks.lastElement()).addElement(lines[i]);
            }
         }

         levelFile = file;
      }

      Vector block = (Vector)levelBlocks.elementAt(level % 10);
      String[] rows = new String[block.size()];
      block.copyInto(rows);
      return rows;
   }

   public static void unloadLevel() {
      levelFile = null;
      levelBlocks = null;
   }

   /** Drops the loaded level, so that a restarted level is read again with all its bricks. */
   public static void resetLevelProgress() {
      unloadLevel();
   }

   /** Goes from from to to over duration ms; the last minStep of the way is taken at once. */
   public static long interpolate(long from, long to, long duration, long time, long minStep) {
      // Going from 0 to 100 over 1000 ms, time 250 gives 25. With minStep 10, time 950 gives 95,
      // which is within 10 of the end, so 100 is returned.
      long value = time >= duration ? to : from + (to - from) * time / duration;
      return Math.abs(to - value) < minStep ? to : value;
   }

   public static int random(int min, int max) {
      // The result runs from min to max - 1, so max must be greater than min.
      return min + random.nextInt(max - min);
   }

   public static void setHighlight(int row) {
      highlight = row;
   }
}
