/*
 * Runs a brick-breaking game on one full-screen canvas: a thread started by start() loops about
 * every 30 ms, asks GameUpdater to advance, and repaints into an off-screen buffer that paint()
 * copies to the display in one step. Key events become bit flags. pendingKey keeps the latest
 * press until processInput() hands it to the frame, and heldKeys keeps what is still down for the
 * paddle. setState() switches the numbered screen, clears the old dialog and restarts the soft key
 * slide-in. loadMenu() then builds the new screen's dialog through TextLayout. During play (state
 * 1), initGame() turns a level map into brick rectangles, and updateBalls(), updateObjects(),
 * updateEffects() and checkLevelState() advance them; ScreenPainter reads the resulting arrays
 * through the accessors. init() must run before start(), because the loop, paint() and resetClip()
 * all use what init() creates.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game's one canvas: holds the state that GameUpdater advances, TextLayout lays out and
 * ScreenPainter draws, runs the frame loop on its own thread and turns key events into the key
 * flags GameUpdater reads (1 up, 2 down, 4 left, 8 right, 16 fire, 32 other keys, 64 left soft
 * key, -128 right soft key). Play coordinates are kept in 1/16 pixels (cameraShift()).
 */
public final class GameCanvas extends Canvas implements Runnable {
   /**
    * Filled from the canvas size in init(); static so the painter and layout code can read them
    * without an instance.
    */
   public static int screenWidth;
   public static int screenHeight;
   /**
    * Height of the top band: updateBalls() bounces a ball down once it rises within 2 pixels of
    * it.
    */
   public static final int headerHeight = 14;
   public static final int backgroundItemCount = 0;
   public static final int pairCount = 0;
   public static final String menuImageName = "menu.png";
   /**
    * Clip rectangle in pixels: resetClip() sets it to the whole screen, clearClip() sets all four
    * values to zero.
    */
   public static int clipX, clipY, clipW, clipH;
   /**
    * Camera offset, which refreshCamera() sets back to zero.
    */
   public static int offsetX, offsetY;
   /**
    * Top-left corner at which the level map is drawn, set by syncPoints() so that the current
    * level's point sits in the middle of the screen.
    */
   public static int originX, originY;

   /**
    * SaveData is sized with this, and loadLevelSelect() lays out LEVELS + 2 points and marks
    * levels 0 to LEVELS on the map.
    */
   private static final int LEVELS = 58;
   private static final int MAX_BALLS = 3;
   /**
    * Ball speed in 1/16 pixels per physics step; aimBall() splits it into x and y parts by the
    * launch angle.
    */
   private static final int BALL_SPEED = 24;
   /**
    * Brick size and top edge are in pixels, and COLUMNS caps how many characters of each map row
    * become bricks.
    */
   private static final int BRICK_W = 16, BRICK_H = 8, BRICK_TOP = 24, COLUMNS = 11;
   /**
    * Indexed by paddleSize: 0 is the normal paddle, 1 is the wide one from bonus 2, and 2 is the
    * one from bonus 4.
    */
   private static final int[] PADDLE_WIDTHS = {24, 36, 24};
   /**
    * Letters offered on the name entry screen: 36 characters in a 9-column grid, which gives 4
    * rows.
    */
   private static final String CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

   /**
    * Number of the current screen. run(), paint(), processInput() and loadMenu() all branch on it,
    * and only setState() changes it.
    */
   private static int state;
   private static Image backgroundImage, slideImage, backBuffer, mapImage;
   private static Graphics slideGraphics, backGraphics;
   /**
    * Timing values advanced by other classes through the accessors at the bottom; clockTime is the
    * time left on the level in milliseconds.
    */
   private static long gameTime, lastFrameTime, pauseStartTime, pausedDuration, clockBase, lastClockTime;
   private static long clockTime, timeLimit, blinkTimer;
   private static int startTime, returnState = -1, effectCount, extraCount;
   private static boolean blinkOn, clockRunning, loadingVisible;
   private static String clockText = "";
   /**
    * Each effect is an int array {type, x, y, start, anim, a, b}; addEffect() drops new ones once
    * all 16 slots are taken.
    */
   private static Object[] effects = new Object[16], extras = new Object[4];
   private static Image[] slotImages = new Image[2];
   /**
    * For each soft key: x of its left cap, x where its label starts and x where the label ends, as
    * filled in by syncPending().
    */
   private static int[][] slotPos = new int[2][3];
   /**
    * Element 0 is set by syncPending() to the y at which the soft key row starts.
    */
   private static int[] slotSizes = {0, 2, 2};
   /**
    * Written on the key event thread and read and cleared once per frame by processInput(), so a
    * press is seen by exactly one frame.
    */
   private static byte pendingKey;
   /**
    * Bit set of the positive key flags currently held; updateObjects() reads bits 4 and 8 to move
    * the paddle.
    */
   private static int heldKeys;

   private GameUpdater updater;
   private TextLayout layout;
   private ScreenPainter painter;
   private MusicPlayer soundPlayer = new MusicPlayer();
   private SaveData saveData;
   private Font font;

   /**
    * Screen, menu, slideshow and play flags. dirty, fullRedraw and refresh decide whether run()
    * repaints at all.
    */
   private boolean dirty, fullRedraw, refresh, active = true, menuLoaded, levelSelectLoaded, slideshowLoaded, gameInitialized,
         gameStarted, firstStart = true, levelDataLoaded, paused, musicPaused, running, ticking, scrolling, scrollBar,
         panelVisible, panelReady, slotsPending, resumeRequested, selectionChanged, cursorMoving, slideVisible,
         pointActive, levelFinished, levelWon, gameComplete, ballOnPaddle, ballStuck, stickyLaunch, aiming,
         waitingForLaunch, pendingBalls, sticky, animResult, barResult, barDone, barReady;
   private byte keyPressed;
   /**
    * level is zero-based; getLevelNumber() adds one for display. lives and totalLives start at 3,
    * and pathCount starts at -1, meaning an empty paths list.
    */
   private int softKey, column, row, selectedIndex, scrollRow, savedSelection, selectionTicks, transitionPhase,
         transitionTimer, splashIndex, countdown, countdownStep, level, slideIndex, loadedSlide, slidePhase, slideCount,
         slideTimer, lineCount, titleLineCount, visibleLineCount, textTop, framePartCount, frameRightIndex, score, lives = 3,
         totalScore, totalLives = 3, levelBonus, launchTimer, launchAngle = 60, currentBall, addBallCount, paddleSize,
         reverseTimer, wideTimer, dropCount, boxCount, pathCount = -1, mapLevel = -1;
   private short menuOffset, slideX, slideY;
   private long splashStartTime, frameDelta, stepDelta, lastActivityTime;
   private char selectedChar = 'A';
   private String playerName = "";
   private String[] textLines = {""}, slotTexts = {"", ""}, coverLabels;
   private int[] lineXs = new int[1], scrollArrows = new int[6], cursorRect = new int[4], cursorIcon = new int[3],
         textArea = new int[4], arrowTimers = new int[2], nameBoxRect = new int[6], coverPos = new int[2],
         menuValues = new int[0], menuValueX = new int[1], ballAngles = new int[MAX_BALLS], cursorPos = new int[5],
         pointData = new int[3], dropIcons = {20, 21, 22, 23, 24}, brickHits, bonusTypes, palette, defaultPalette = {0};
   /**
    * Each brickRects row holds left, top, right and bottom at indexes 1 to 4 in 1/16 pixels, hits
    * left at 7 and sprite frame at 10. Each ballData row holds position at 1 and 2 and velocity at
    * 3 and 4. Each bonusPositions row holds type, x and y.
    */
   private int[][] frameParts = new int[256][3], textPositions = new int[4][5], charPositions = new int[CHARACTERS.length()][2], gridCells = new int[6][3],
         brickRects = new int[0][11], bonusPositions = new int[8][3], paths = new int[1][3], ballData = new int[MAX_BALLS][8],
         bolls = {{-1, 0, 0}};
   /**
    * A ball counts as in play while it is active or spawned; checkLevelState() only takes a life
    * when every ball is neither.
    */
   private boolean[] dirtyRegions = new boolean[4], ballActive = new boolean[MAX_BALLS], ballSpawned = new boolean[MAX_BALLS];
   private short[] slideRange = new short[2];
   private char[] characters = CHARACTERS.toCharArray();
   private int[] backgroundItems = new int[0], backgroundFrames = new int[0];
   private String[] itemIds = new String[0], levelMap;
   private byte[] brickTypes, brickFrames;
   private Object particles, tileSet, defaultTileSet;
   private int[] hudValues = {-1, -1, -1};
   private int[] captionRect = new int[4], blockInfo = new int[3], dashData = {0}, animPos = new int[2];

   /**
    * Full-screen mode is set here so that getWidth() and getHeight(), read later in init(), give
    * the whole display.
    */
   public GameCanvas() {
      setFullScreenMode(true);
   }

   /** Loads the text table, sprite sheet and tracks, opens the saved data and shows the first splash picture. */
   public final void init() {
      screenWidth = getWidth();
      screenHeight = getHeight();
      // Every frame is drawn into this buffer and copied to the screen by a single drawImage() in
      // paint().
      backBuffer = Image.createImage(screenWidth, screenHeight);
      backGraphics = backBuffer.getGraphics();
      font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
      GameUtil.init(font);
      // Seven labels for the cover screen; setColumn() wraps its index modulo 7 so it always picks
      // one of them.
      coverLabels = new String[] {
         GameUtil.getText(10), GameUtil.getText(11), GameUtil.getText(12), GameUtil.getText(13), GameUtil.getText(14),
         GameUtil.getText(3), GameUtil.getText(16)
      };
      // The player gets one slot per track. Tracks 0 and 2 are added with -1 as the third
      // argument, and every other track with 1.
      soundPlayer.allocate(GameResources.musicTracks.length);
      for(int i = 0; i < GameResources.musicTracks.length; ++i) {
         soundPlayer.addTrack(GameResources.musicTracks[i], 0, i == 0 || i == 2 ? -1 : 1);
      }

      saveData = new SaveData(LEVELS);
      // GameUpdater is created before TextLayout, because the layout takes the updater.
      updater = new GameUpdater(this);
      layout = new TextLayout(this, updater);
      painter = new ScreenPainter(this);
      clockBase = System.currentTimeMillis();
      // If the first splash picture cannot be read, only the stack trace is printed and
      // backgroundImage stays null.
      try {
         backgroundImage = Image.createImage(GameResources.splashImages[0]);
      } catch (IOException e) {
         e.printStackTrace();
      }

      // State 11 is the first splash screen, which paint() draws with paintMessage().
      state = 11;
      splashStartTime = System.currentTimeMillis();
      // resetClip() writes to backGraphics, so it has to come after the buffer is created above.
      resetClip();
      dirty = true;
   }

   /**
    * running is set before the thread starts, so that run() does not find it false and return at
    * once.
    */
   public final void start() {
      running = true;
      new Thread(this).start();
   }

   /** The phone paused the MIDlet: a running level goes to the pause menu as with the right soft key. */
   public final void pause() {
      // Only a level in progress switches to the pause menu (14); in every state the music is
      // stopped.
      if (state == 1) {
         softKey = 2;
         paused = true;
         setState(14);
      }

      soundPlayer.stop();
      musicPaused = true;
   }

   /**
    * Frame loop: update, then the level countdown while playing, then a repaint only if a flag
    * asks for one, then sleep until the frame has taken about 30 ms.
    */
   public void run() {
      while(running) {
         long frameStart = System.currentTimeMillis();
         try {
            updater.update();
            if (state == 1 && clockRunning) {
               updater.updateCountdown();
            }

            // serviceRepaints() waits for paint() to finish, so the next update never changes
            // state while the buffer is being drawn.
            if (dirty || fullRedraw || refresh) {
               repaint();
               serviceRepaints();
            }
         } catch (Exception e) {
            e.printStackTrace();
         }

         // Aims for 30 ms per frame with at least a 5 ms sleep: a 22 ms frame sleeps 8 ms, and a
         // 40 ms frame sleeps 5 ms.
         long rest = 30L - (System.currentTimeMillis() - frameStart);
         try {
            Thread.sleep(rest > 5L ? rest : 5L);
         } catch (InterruptedException e) {
            return;
         }
      }
   }

   /**
    * Chooses a painter by state, with the loading screen taking priority over all of them, then
    * copies the finished buffer to the screen.
    */
   protected void paint(Graphics g) {
      Graphics b = backGraphics;
      if (loadingVisible) {
         painter.paintTitle(b);
      } else if (state == 11 || state == 12 || state == 19) {
         painter.paintMessage(b);
      } else if (state == 1001) {
         painter.paintCover(b);
      } else if (state == 2026 || state == 2027) {
         // The map screen (2026) needs only the map; the slideshow (2027) also needs a slide
         // picture. Until then nothing new is drawn, and the buffer from the previous frame is
         // copied again.
         if (levelSelectLoaded && (state == 2026 || slideImage != null)) {
            painter.paintPlayfield(b);
         }
      } else if (state == 1) {
         painter.paintGame(b);
      } else {
         painter.paint(b);
      }

      // Only refresh is cleared here; dirty and fullRedraw are left for the accessors to clear.
      refresh = false;
      g.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
   }

   /**
    * Coming back on screen forces a full redraw, because run() repaints only while one of its
    * three flags is set.
    */
   protected void showNotify() {
      refresh = true;
      fullRedraw = true;
   }

   /**
    * Hiding the canvas goes through pause(), so a level in progress lands in the pause menu and
    * the music stops.
    */
   protected void hideNotify() {
      pause();
   }

   /**
    * A second press before the next frame replaces the first. The right soft key's flag, -128, is
    * negative, so it is never added to heldKeys.
    */
   protected void keyPressed(int keyCode) {
      byte key = keyFlag(keyCode);
      pendingKey = key;
      if (key > 0) {
         heldKeys |= key;
      }
   }

   /**
    * Clears the released key's bit; the right soft key was never set, so it is skipped here too.
    */
   protected void keyReleased(int keyCode) {
      byte key = keyFlag(keyCode);
      if (key > 0) {
         heldKeys &= ~key;
      }
   }

   /**
    * Turns a key code into one flag bit: codes -6 and -7 give the soft key flags, the game actions
    * up, down, left, right and fire give 1, 2, 4, 8 and 16, and any other key gives 32.
    */
   private byte keyFlag(int keyCode) {
      if (keyCode == -6) {
         return 64;
      } else if (keyCode == -7) {
         return -128;
      }

      int action = 0;
      try {
         // getGameAction() can throw IllegalArgumentException for a code it does not know; action
         // then stays 0, matches no game action and gives the flag 32.
         action = getGameAction(keyCode);
      } catch (IllegalArgumentException e) {
      }

      if (action == UP) {
         return 1;
      } else if (action == DOWN) {
         return 2;
      } else if (action == LEFT) {
         return 4;
      } else if (action == RIGHT) {
         return 8;
      } else {
         return (byte)(action == FIRE ? 16 : 32);
      }
   }

   /** Hands the key pressed since the last frame to GameUpdater. */
   public final void processInput() {
      keyPressed = pendingKey;
      pendingKey = 0;
      if (keyPressed != 0) {
         // Any key press records the pause start time as the time of last activity and marks the
         // player active.
         lastActivityTime = pauseStartTime;
         active = true;
      }

      // a slide that has slid out makes way for the next one, or ends the slideshow
      if (state == 2027 && slidePhase == 1 && slideX == slideRange[0] && loadedSlide == slideIndex + 1 && transitionPhase == 0) {
         // levelSlides[level][1] is the number of slides; after the last one, a level beyond
         // saveData.levelCount - 1 goes to 2028, and any other level goes to its intro (7).
         if (slideIndex + 1 < GameResources.levelSlides[level][1]) {
            slideIndex++;
            slideCount = GameResources.levelSlides[level][1];
         } else {
            setState(level > saveData.levelCount - 1 ? 2028 : 7);
         }
      }
   }

   // ---------------------------------------------------------------- states and screens

   public static int getState() {
      return state;
   }

   /**
    * Every change of screen drops the old dialog and starts the soft key slide-in from one footer
    * height away. Some states also do work here: 3 and 4 end the level, 8 starts a countdown, 1037
    * opens a web page, and 2025, 2028, 2026 and 2027 set up their screens.
    */
   public final void setState(int newState) {
      state = newState;
      // menuLoaded is cleared so that the new screen's dialog gets built, which loadMenu() does.
      menuLoaded = false;
      transitionPhase = 1;
      transitionTimer = 0;
      menuOffset = (short)getMenuSlideDistance();
      resetSelection();
      panelVisible = false;
      // the last screen's dialog is gone until the new one is laid out
      framePartCount = lineCount = titleLineCount = visibleLineCount = 0;
      textLines = new String[] {"", ""};
      textArea[0] = textArea[1] = textArea[2] = textArea[3] = 0;
      fullRedraw = true;
      dirty = true;
      if (newState == 3 || newState == 4) {
         levelFinished = true;
         levelWon = newState == 3;
         gameComplete = newState == 4;
         clockRunning = false;
         if (levelWon) {
            // The time bonus is the remaining clock in tenths of a second: 12,345 ms left gives
            // 123 points, and a level without a time limit gives none.
            levelBonus = timeLimit > 0L ? (int)(clockTime / 100L) : 0;
            score += levelBonus;
         }
      } else if (newState == 8) {
         // State 8 counts down from step 3 and shows a two-column message with no soft keys.
         countdownStep = 3;
         showMessage("", "&", true, false, true, 1);
      } else if (newState == 1037) {
         try {
            // Opens the address given in the MoreGames-URL application property; if the request
            // fails, the stack trace is printed and the main menu opens anyway.
            DragonBricksMidlet.instance.platformRequest(DragonBricksMidlet.instance.getAppProperty("MoreGames-URL"));
         } catch (Exception e) {
            e.printStackTrace();
         }

         openMainMenu();
      } else if (newState == 2025) {
         // The dialog with text 40 appears only while firstStart is set; otherwise setState(2026)
         // switches straight to the map, and the return keeps the rest of this call from running
         // on the new state.
         if (!firstStart) {
            setState(2026);
            return;
         }

         showDialog("", GameUtil.getText(40), false, GameUtil.getText(20), "", 0, false, false, false, 0, 0);
      } else if (newState == 2028) {
         gameComplete = true;
         showDialog("", GameUtil.getText(41), false, GameUtil.getText(20), "", 0, false, false, false, 0, 0);
      } else if (newState == 2026 || newState == 2027) {
         // Both the map and the slideshow start with slideshowLoaded false.
         slideshowLoaded = false;
      }
   }

   /** Builds the dialog of the current menu state. */
   public final void loadMenu() {
      String yesNo = GameUtil.getText(22) + "\n" + GameUtil.getText(23);
      String select = GameUtil.getText(20);
      String back = GameUtil.getText(21);
      if (state == 1001) {
         loadCover();
      } else if (state == 200 || state == 2088 || state == 15) {
         // The sound question (200) has no back label, while 2088 and 15 offer one.
         showDialog(GameUtil.getText(25), GameUtil.getText(26), false, select, state == 200 ? "" : back, 4, false, false, true, 0, 0);
      } else if (state == 1032) {
         showDialog(GameUtil.getText(10), GameUtil.getText(30), false, select, back, 4, false, false, false, 0, 0);
      } else if (state == 1033) {
         // High score table: one body line per score, made from menuValues.length - 1 newlines,
         // with names and values then placed by layoutMenu().
         itemIds = saveData.names;
         menuValues = saveData.scores;
         menuValueX = new int[menuValues.length + 1];
         String rows = "";
         for(int i = 1; i < menuValues.length; ++i) {
            rows = rows + "\n";
         }

         showDialog(GameUtil.getText(11), rows, false, "", back, 0, false, false, false, 0, 0);
         // Values line up with the first line below the title.
         menuValueX[0] = lineXs[titleLineCount];
         updater.layoutMenu();
      } else if (state == 1034) {
         showDialog(GameUtil.getText(12), GameUtil.getText(32), false, select, back, 5, false, false, false, 0, 0);
      } else if (state == 1035 || state == 1036) {
         showDialog(GameUtil.getText(state == 1035 ? 13 : 14), GameUtil.getText(state == 1035 ? 33 : 34), false, "", back, 0, false, false, false, 0, 0);
      } else if (state == 1038 || state == 2089 || state == 2024 || state == 16 || state == 2) {
         int title = state == 1038 ? 35 : state == 2089 ? 36 : state == 2024 ? 37 : state == 16 ? 38 : 39;
         // All five yes/no questions share the same layout; only 16 and 2 are laid out as
         // transitions.
         showDialog(GameUtil.getText(title), yesNo, state == 16 || state == 2, select, back, 4, false, false, false, 0, 0);
      } else if (state == 20240) {
         gameComplete = false;
         showDialog(GameUtil.getText(42), GameUtil.getText(43), false, select, "", 4, false, false, false, 0, 0);
      } else if (state == 14) {
         musicPaused = true;
         showDialog(GameUtil.getText(44), GameUtil.getText(45), true, select, back, 6, false, false, false, 0, 0);
         // Clears any earlier request to resume, so the pause menu starts fresh.
         resumeRequested = false;
      } else if (state == 7) {
         musicPaused = true;
         // The level is built before its intro dialog, so it is ready to play as soon as the
         // dialog closes.
         initGame();
         gameInitialized = true;
         showDialog(GameUtil.getText(7) + " " + (level + 1), GameUtil.getText(46), true, GameUtil.getText(47), "", 0, false, false, false, 0, 0);
      } else if (state == 9) {
         showMessage("", GameUtil.getText(24), true, false, true, 0);
      } else if (state == 3 || state == 4) {
         showDialog("", GameUtil.getText(state == 3 ? 48 : 49), true, select, "", 0, false, true, false, 0, 0);
      } else if (state == 6) {
         showDialog(GameUtil.getText(50), GameUtil.getText(51) + " " + levelBonus + "\n" + GameUtil.getText(52) + " " + score, true, select, "", 0, false, false, false, 0, 0);
      } else if (state == 5) {
         int columns = getGridColumns();
         // Each grid cell is the width of 'W' plus 6, and the grid is centred. With 'W' 9 pixels
         // wide on a 176-pixel screen, cells are 15 pixels, the grid starts at (176 - 135) / 2 =
         // 20, and character 10 (column 1, row 1) sits at x = 20 + 15 + 3 = 38, one line height
         // down.
         int cell = font.charWidth('W') + 6;
         for(int i = 0; i < characters.length; ++i) {
            charPositions[i][0] = (screenWidth - columns * cell >> 1) + i % columns * cell + 3;
            charPositions[i][1] = i / columns * getLineHeight();
         }

         column = 0;
         row = 0;
         playerName = "";
         // the name box and the grid are placed below the text top, which the layout adds
         updater.updateGridCursor(true, true);
         showDialog("", "\n\n\n\n", false, GameUtil.getText(53), GameUtil.getText(54), 0, false, false, false, 0, 0);
      }
   }

   public final void openMainMenu() {
      setState(1001);
   }

   /**
    * The cover shows the menu picture with label 20 on the left soft key and none on the right;
    * setColumn() centres the currently chosen label again.
    */
   private void loadCover() {
      backgroundImage = GameUtil.getImage(menuImageName);
      slotTexts = new String[] {GameUtil.getText(20), ""};
      slotsPending = true;
      setColumn(column);
   }

   /** The last splash picture has been shown: the banner (12) follows. */
   public final void finishSplash() {
      // Dropping the splash picture lets it be freed before the banner (12) is shown.
      backgroundImage = null;
      setState(12);
   }

   /** The banner has ended and the packed pictures are loaded: the sound question (200) follows. */
   public final void startGame() {
      backgroundImage = GameUtil.getImage("logo.png");
      setState(200);
   }

   public final void exitGame() {
      // The loop stops after its current frame, and the music stops before the MIDlet is
      // destroyed.
      running = false;
      soundPlayer.stop();
      DragonBricksMidlet.instance.destroyApp(true);
   }

   /**
    * Progress goes back to the first level. levelSelectLoaded is cleared because the map marks are
    * drawn from maxLevel and have to be drawn again.
    */
   public final void resetProgress() {
      saveData.maxLevel = 0;
      saveData.refresh();
      level = 0;
      totalScore = 0;
      totalLives = 3;
      firstStart = true;
      levelSelectLoaded = false;
   }

   /**
    * Stores the entry, then resets the carried score and lives so that the next game starts from 0
    * points and 3 lives.
    */
   public final void saveHighScore(String name, int finalScore) {
      saveData.addScore(name, finalScore);
      totalScore = 0;
      totalLives = 3;
   }

   /**
    * The soft key labels are only stored here; syncPending() renders them on a later frame because
    * slotsPending is set.
    */
   public final void showDialog(String title, String message, boolean isTransition, String leftLabel, String rightLabel, int optionCount,
         boolean fullScreen, boolean twoColumn, boolean isCursor, int menuX, int menuY) {
      slotTexts = new String[] {leftLabel, rightLabel};
      slotsPending = true;
      // a new dialog slides its soft keys in again before it takes a key
      transitionPhase = 1;
      transitionTimer = 0;
      menuOffset = (short)getMenuSlideDistance();
      // the scroll arrows of an earlier dialog are gone unless this one scrolls
      scrollArrows[0] = scrollArrows[3] = 0;
      layout.layoutMessage(title, message, optionCount, isTransition, fullScreen, twoColumn, menuX, menuY, isCursor);
   }

   /**
    * A message is a dialog with no soft key labels and no options.
    */
   public final void showMessage(String title, String message, boolean isTransition, boolean fullScreen, boolean twoColumn, int menuY) {
      showDialog(title, message, isTransition, "", "", 0, fullScreen, twoColumn, false, 0, menuY);
   }

   /**
    * The name entry screen (5) has no highlight bar, so there only the soft keys are marked for
    * rendering.
    */
   public final void refreshLayout() {
      if (state == 5) {
         slotsPending = true;
         return;
      }

      // the highlight is centred on the panel and starts just left of the option lines
      cursorRect[0] = lineCount > titleLineCount ? lineXs[titleLineCount] - getLineHeight() : textArea[0];
      cursorRect[2] = textArea[2] - 2 * (cursorRect[0] - textArea[0]);
      cursorRect[3] = getLineHeight();
      slotsPending = true;
   }

   /**
    * row and selectedIndex are always set together and kept equal.
    */
   public final void resetSelection() {
      row = 0;
      selectedIndex = 0;
   }

   public final void setSelection(int selection) {
      row = selection;
      selectedIndex = selection;
   }

   public final int getItemCount() {
      return lineCount - titleLineCount;
   }

   // ---------------------------------------------------------------- level map and slides

   /** Loads the map picture and its points: x, y and kind for each level, then one spare triple. */
   public final void loadLevelSelect() {
      GameUtil.clearCache();
      pointData = new int[3 * (LEVELS + 2)];
      for(int i = 0; i <= LEVELS + 1; ++i) {
         int lane = i / 8;
         int step = lane % 2 == 0 ? i % 8 : 7 - i % 8;
         pointData[3 * i] = 16 + step * 20;
         pointData[3 * i + 1] = 24 + lane * 24;
         pointData[3 * i + 2] = i < GameResources.levelSlides.length ? GameResources.levelSlides[i][0] : 0;
      }

      // The starting level is never beyond the furthest level reached.
      if (level > saveData.maxLevel) {
         level = saveData.maxLevel;
      }

      // the levels are marked on the map, those reached in their own colour
      Image map = GameUtil.getImage("map.png");
      // The map is copied into a mutable image because only mutable images have a Graphics to draw
      // the marks on.
      mapImage = Image.createImage(map.getWidth(), map.getHeight());
      Graphics g = mapImage.getGraphics();
      g.drawImage(map, 0, 0, Graphics.TOP | Graphics.LEFT);
      clipW = map.getWidth();
      clipH = map.getHeight();
      for(int i = 0; i <= LEVELS; ++i) {
         // Frame 51 marks the levels up to maxLevel and frame 50 marks the rest.
         GameUtil.drawSprite(g, GameUtil.uiSprites, i <= saveData.maxLevel ? 51 : 50, pointData[3 * i], pointData[3 * i + 1]);
      }

      resetClip();
      // -1 can never equal level, so needsSync() returns true and syncPoints() centres the map on
      // the chosen level.
      mapLevel = -1;
      textLines = new String[] {""};
      showMessage("", GameUtil.getText(7) + " " + (level + 1), false, false, true, 1);
      // The labels are set after showMessage(), which would otherwise leave both soft keys blank.
      slotTexts = new String[] {GameUtil.getText(47), GameUtil.getText(21)};
   }

   /** Starts the slideshow of the chosen level with its first picture. */
   public final void loadSlideshow() {
      slideImage = null;
      slideIndex = 0;
      loadedSlide = 0;
      slidePhase = 1;
      slideTimer = 0;
      slideCount = GameResources.levelSlides[level][1];
   }

   /**
    * Centres the map on the current level, then clamps it so that no area outside the map shows.
    * On a 176-pixel screen with a point at x 156 and a map 240 wide, originX = 88 - 156 = -68,
    * which is clamped to 176 - 240 = -64.
    */
   public final void syncPoints() {
      mapLevel = level;
      originX = screenWidth / 2 - pointData[3 * level];
      originY = screenHeight / 2 - pointData[3 * level + 1];
      Image map = playfieldImage();
      originX = Math.max(screenWidth - map.getWidth(), Math.min(0, originX));
      originY = Math.max(screenHeight - map.getHeight(), Math.min(0, originY));
   }

   public final boolean needsSync() {
      return mapLevel != level;
   }

   public static Image playfieldImage() {
      return mapImage;
   }

   // ---------------------------------------------------------------- play

   /** Lays out the chosen level: its bricks, the paddle with a ball on it, the HUD and the clock. */
   public final void initGame() {
      levelMap = GameUtil.getLevel(level);
      timeLimit = Long.parseLong(levelMap[0].trim()) * 1000L;
      int count = 0;
      for(int r = 1; r < levelMap.length; ++r) {
         for(int c = 0; c < levelMap[r].length(); ++c) {
            count += levelMap[r].charAt(c) != '.' ? 1 : 0;
         }
      }

      brickRects = new int[count][11];
      brickHits = new int[count];
      brickTypes = new byte[count];
      bonusTypes = new int[count];
      brickFrames = new byte[] {0, 1, 2, 3, 4};
      int n = 0;
      for(int r = 1; r < levelMap.length; ++r) {
         for(int c = 0; c < levelMap[r].length() && c < COLUMNS; ++c) {
            char ch = levelMap[r].charAt(c);
            if (ch != '.') {
               brickTypes[n] = (byte)(ch == 'b' ? 4 : ch - '0');
               brickHits[n] = ch == 'b' ? 1 : ch - '0';
               bonusTypes[n] = ch == 'b' ? GameUtil.random(1, 6) : 0;
               int[] b = brickRects[n++];
               b[1] = c * BRICK_W << 4;
               b[2] = BRICK_TOP + (r - 1) * BRICK_H << 4;
               b[3] = b[1] + (BRICK_W << 4);
               b[4] = b[2] + (BRICK_H << 4);
               b[7] = brickHits[n - 1];
               // The sprite frame comes from brickFrames, indexed by the brick's type.
               b[10] = brickFrames[brickTypes[n - 1]];
            }
         }
      }

      boxCount = count;
      pathCount = -1;
      // a brick cracks at most twice: at three hits and at two
      paths = new int[2 * count + 1][3];
      dropCount = 0;
      effectCount = 0;
      // Score and lives carry over from the previous level through the totals.
      score = totalScore;
      lives = totalLives;
      paddleSize = 0;
      sticky = false;
      reverseTimer = 0;
      wideTimer = 0;
      addBallCount = 0;
      levelFinished = false;
      levelWon = false;
      gameComplete = false;
      gameStarted = true;
      paused = false;
      pausedDuration = 0L;
      pauseStartTime = gameTime;
      clockTime = timeLimit;
      clockRunning = true;
      formatClockText();
      // The paddle starts centred 16 pixels above the bottom: a 24-pixel paddle on a 176-pixel
      // screen has its left edge at 76, stored as 1216.
      cursorPos[0] = (screenWidth - PADDLE_WIDTHS[0]) / 2 << 4;
      cursorPos[1] = screenHeight - 16 << 4;
      cursorPos[4] = PADDLE_WIDTHS[0] << 4;
      resetBalls();
      slideImage = GameUtil.getImage("ingame.png");
      tileSet = slideImage;
      defaultTileSet = slideImage;
      palette = defaultPalette;
      // the HUD: two halves of its bar, then four dividers drawn over the labels
      for(int i = 0; i < 6; ++i) {
         // The bar halves use frame 30 at x 0 and 88, and the dividers use frame 32 at x 43, 87,
         // 131 and 175.
         gridCells[i][0] = i < 2 ? 30 : 32;
         gridCells[i][1] = i < 2 ? i * 88 : (i - 1) * 44 - 1;
      }

      // Four label boxes, 44 pixels apart, each 40 wide from y 3, with their value drawn 20 pixels
      // further right. All are marked dirty so the first frame draws all of them.
      for(int i = 0; i < 4; ++i) {
         textPositions[i][1] = 3;
         textPositions[i][3] = 40;
         textPositions[i][0] = textPositions[i][4] = i * 44 + 2;
         textPositions[i][2] = i * 44 + 22;
         dirtyRegions[i] = true;
      }

      // -1 never equals a real value, so the next refreshHud() marks all three numbers changed.
      hudValues[0] = hudValues[1] = hudValues[2] = -1;
   }

   /**
    * Leaves no ball in play, holds ball 0 on the paddle waiting for launch, and picks a new launch
    * angle of at least 60 degrees.
    */
   private void resetBalls() {
      for(int i = 0; i < MAX_BALLS; ++i) {
         ballActive[i] = false;
         ballSpawned[i] = false;
         ballData[i][7] = 5;
      }

      currentBall = 0;
      ballOnPaddle = true;
      ballStuck = true;
      aiming = false;
      waitingForLaunch = true;
      launchAngle = 60 + GameUtil.random(0, 60);
      placeHeldBall();
   }

   private void placeHeldBall() {
      // The held ball sits centred on the paddle, 3 pixels above its top. Its zero velocity is
      // what updateBalls() later takes as the sign of a fresh launch.
      ballData[currentBall][1] = cursorPos[0] + (cursorPos[4] >> 1);
      ballData[currentBall][2] = cursorPos[1] - (3 << 4);
      ballData[currentBall][3] = ballData[currentBall][4] = 0;
   }

   /**
    * Angles are in degrees: 90 goes straight up, below 90 goes right and above 90 goes left. At 30
    * degrees the velocity is (20, -12).
    */
   private void aimBall(int i, int angle) {
      ballAngles[i] = angle;
      double a = Math.toRadians(angle);
      ballData[i][3] = (int)(BALL_SPEED * Math.cos(a));
      ballData[i][4] = -(int)(BALL_SPEED * Math.sin(a));
      // Keeps the upward speed at 6 or more, so that a shallow angle such as 170 degrees, where 24
      // * sin is about 4, still climbs at 6 per step.
      if (ballData[i][4] > -6) {
         ballData[i][4] = -6;
      }
   }

   public final void activateBall(int i, boolean on) {
      ballActive[i] = on;
   }

   /** Adds up to count balls beside the first active one, each at its own angle. */
   public final void addBalls(int count, boolean pending, boolean onPaddle) {
      addBallCount--;
      int from = -1;
      for(int i = 0; i < MAX_BALLS; ++i) {
         if (ballActive[i]) {
            from = i;
            break;
         }
      }

      for(int i = 0; i < MAX_BALLS && count > 0 && from >= 0; ++i) {
         if (!ballActive[i] && !ballSpawned[i]) {
            ballData[i][1] = ballData[from][1];
            ballData[i][2] = ballData[from][2];
            aimBall(i, 30 + GameUtil.random(0, 120));
            ballSpawned[i] = true;
            // Balls added as pending are spawned but stay inactive until they are activated.
            pendingBalls |= pending;
            ballActive[i] = !pending;
            count--;
         }
      }
   }

   /**
    * Extra balls are only added while a ball is in flight, not while one sits on the paddle or is
    * being aimed.
    */
   public final boolean shouldAddBall() {
      return addBallCount > 0 && !ballOnPaddle && !aiming;
   }

   /** One physics step for every ball: walls, paddle, bricks and the bottom edge. */
   public final void updateBalls() {
      launchTimer += 10;
      if (ballOnPaddle || aiming) {
         placeHeldBall();
      }

      for(int i = 0; i < MAX_BALLS; ++i) {
         if (!ballActive[i]) {
            continue;
         }

         int[] b = ballData[i];
         // a ball just launched from the paddle sets off at its launch angle
         if ((b[3] | b[4]) == 0) {
            aimBall(i, ballAngles[i]);
         }

         // The position before the move decides which side of a brick was struck.
         int px = b[1], py = b[2];
         b[1] += b[3];
         b[2] += b[4];
         // Side walls are 2 pixels in from the edges. A ball is turned only while it moves
         // outward, so a ball still inside the margin after bouncing is not flipped back.
         if (b[1] < 2 << 4 && b[3] < 0 || b[1] > screenWidth - 2 << 4 && b[3] > 0) {
            b[3] = -b[3];
         }

         if (b[2] < headerHeight + 2 << 4 && b[4] < 0) {
            b[4] = -b[4];
         }

         int left = cursorPos[0], top = cursorPos[1];
         // A paddle hit needs the ball moving down with its bottom at or past the paddle top,
         // while its previous bottom was no more than 6 pixels below that top; a 2-pixel tolerance
         // applies on each side.
         if (b[4] > 0 && b[2] + (2 << 4) >= top && py + (2 << 4) <= top + (6 << 4) && b[1] >= left - (2 << 4)
               && b[1] <= left + cursorPos[4] + (2 << 4)) {
            // The angle goes from 150 at the paddle's left end to 30 at its right end. On a
            // 24-pixel paddle (384), a hit 6 pixels from the left gives 150 - 120 * 96 / 384 =
            // 120, a shot up and to the left.
            int angle = 150 - 120 * (b[1] - left) / Math.max(1, cursorPos[4]);
            aimBall(i, Math.max(30, Math.min(150, angle)));
            // The ball is lifted above the paddle so it cannot be caught again on the next step.
            b[2] = top - (2 << 4);
            // A sticky paddle catches the ball: it leaves play, becomes the held ball and is aimed
            // again from a reset launch timer.
            if (sticky && !aiming) {
               ballActive[i] = false;
               ballSpawned[i] = false;
               currentBall = i;
               aiming = true;
               launchTimer = 0;
            }
         }

         // Only bricks with hits left take part, and the break lets at most one brick be struck
         // per step.
         for(int j = 0; j < boxCount; ++j) {
            int[] r = brickRects[j];
            if (r[7] > 0 && b[1] >= r[1] && b[1] < r[3] && b[2] >= r[2] && b[2] < r[4]) {
               // If the ball came from beyond the brick's left or right edge it bounces sideways;
               // otherwise it bounces vertically.
               if (px < r[1] || px >= r[3]) {
                  b[3] = -b[3];
               } else {
                  b[4] = -b[4];
               }

               hitBrick(j);
               break;
            }
         }

         // A ball past the bottom edge is lost; checkLevelState() takes a life once no ball is
         // left in play.
         if (b[2] > screenHeight << 4) {
            ballActive[i] = false;
            ballSpawned[i] = false;
         }
      }
   }

   /**
    * Each hit is worth 10 points. A brick that survives shows its next frame and adds a crack
    * entry; a destroyed one is worth 40 more, leaves an effect at its centre and may drop its
    * bonus.
    */
   private void hitBrick(int j) {
      int[] r = brickRects[j];
      r[7]--;
      score += 10;
      if (r[7] > 0) {
         r[10] = brickFrames[r[7]];
         // pathCount starts at -1, so the pre-increment fills slot 0 first.
         paths[++pathCount][0] = 25;
         paths[pathCount][2] = j;
         return;
      }

      score += 40;
      // Halving the sum of the two edges gives the centre, and the extra shift of 4 turns it into
      // pixels: edges 768 and 1024 give 1792 >> 5 = 56.
      addEffect(5, r[1] + r[3] >> 5, r[2] + r[4] >> 5, (int)gameTime, 4, 0, 0);
      // Crack entries of the destroyed brick are set to -1 so they no longer point at it.
      for(int k = 0; k <= pathCount; ++k) {
         if (paths[k][2] == j) {
            paths[k][2] = -1;
         }
      }

      // At most 8 bonuses fall at a time; a bonus from a further brick is not dropped.
      if (bonusTypes[j] > 0 && dropCount < bonusPositions.length) {
         bonusPositions[dropCount][0] = bonusTypes[j];
         bonusPositions[dropCount][1] = r[1] + (3 << 4);
         bonusPositions[dropCount++][2] = r[2];
      }
   }

   /** Moves the paddle with the held keys and the falling bonuses, and applies those it catches. */
   public final void updateObjects() {
      // Right gives +1 and left gives -1, so holding both keeps the paddle still.
      int dir = ((heldKeys & 8) != 0 ? 1 : 0) - ((heldKeys & 4) != 0 ? 1 : 0);
      if (isControlsReversed()) {
         dir = -dir;
      }

      cursorPos[4] = PADDLE_WIDTHS[paddleSize] << 4;
      // The paddle moves 40 units (2.5 pixels) per step and is clamped so it stays fully on
      // screen.
      cursorPos[0] = Math.max(0, Math.min(screenWidth - PADDLE_WIDTHS[paddleSize] << 4, cursorPos[0] + dir * 40));
      for(int j = 0; j < dropCount; ++j) {
         int[] d = bonusPositions[j];
         // Each bonus falls 12 units (0.75 pixels) per step.
         d[2] += 12;
         boolean caught = d[2] + (6 << 4) >= cursorPos[1] && d[2] <= cursorPos[1] + (6 << 4) && d[1] + (10 << 4) >= cursorPos[0]
               && d[1] <= cursorPos[0] + cursorPos[4];
         if (caught) {
            applyBonus(d[0]);
         }

         // A caught or fallen bonus is removed by shifting the rest down. Its array is parked at
         // the end for reuse, and j is stepped back so that the entry moved into this slot is
         // checked too.
         if (caught || d[2] > screenHeight << 4) {
            System.arraycopy(bonusPositions, j + 1, bonusPositions, j, dropCount - j - 1);
            bonusPositions[--dropCount] = d;
            j--;
         }
      }
   }

   /**
    * Each bonus is worth 25 points. Types 1 to 5 give an extra life, a wide paddle for 15000, two
    * extra balls, a sticky paddle in size 2, and reversed controls for 8000, with both times
    * counted down in stepDelta units.
    */
   private void applyBonus(int type) {
      score += 25;
      if (type == 1) {
         lives++;
      } else if (type == 2) {
         paddleSize = 1;
         wideTimer = 15000;
      } else if (type == 3) {
         addBallCount = 2;
      } else if (type == 4) {
         sticky = true;
         paddleSize = 2;
      } else if (type == 5) {
         reverseTimer = 8000;
      }
   }

   /**
    * Both timers count down by the last step's length. Only the wide paddle is undone here; the
    * reversed controls end when isControlsReversed() sees the timer at zero or below.
    */
   public final void updateEffects() {
      wideTimer -= (int)stepDelta;
      reverseTimer -= (int)stepDelta;
      if (paddleSize == 1 && wideTimer <= 0) {
         paddleSize = 0;
      }
   }

   /** All bricks gone: won (3). Every ball lost: a life, or lost (4) when none is left. */
   public final void checkLevelState() {
      // Once a level has ended, the check stops, so setState(3) or setState(4) happens only once
      // per level.
      if (levelFinished) {
         return;
      }

      int left = 0;
      for(int j = 0; j < boxCount; ++j) {
         left += brickRects[j][7] > 0 ? 1 : 0;
      }

      // All bricks gone is checked first, so a level cleared with its last ball wins rather than
      // losing a life.
      if (left == 0) {
         setState(3);
         return;
      }

      for(int i = 0; i < MAX_BALLS; ++i) {
         if (ballActive[i] || ballSpawned[i]) {
            return;
         }
      }

      // A life is only taken when no ball is in play and none is held or being aimed. Losing also
      // takes away the paddle bonuses, and the ball goes back on the paddle.
      if (!ballOnPaddle && !aiming) {
         if (lives == 0) {
            setState(4);
         } else {
            lives--;
            paddleSize = 0;
            sticky = false;
            resetBalls();
         }
      }
   }

   /**
    * One step per 10 units of stepDelta, clamped to 1 to 10: 35 gives 3, 4 gives 1 and 250 gives
    * 10.
    */
   public final int getUpdateSteps() {
      return (int)Math.min(10L, Math.max(1L, stepDelta / 10L));
   }

   public final boolean canLaunch() {
      return launchTimer > 200;
   }

   public final boolean isControlsReversed() {
      return reverseTimer > 0;
   }

   public final boolean isLevelRepeated() {
      return level < saveData.maxLevel;
   }

   public final boolean isGameComplete() {
      return gameComplete;
   }

   /** Marks the HUD numbers that changed since they were last drawn. */
   public final void refreshHud() {
      int[] now = {score, lives, getLevelNumber()};
      for(int i = 0; i < 3; ++i) {
         if (now[i] != hudValues[i]) {
            hudValues[i] = now[i];
            dirtyRegions[i] = true;
         }
      }
   }

   public final void refreshCamera() {
      offsetX = 0;
      offsetY = 0;
   }

   public final int getLevelNumber() {
      return level + 1;
   }

   // ---------------------------------------------------------------- soft keys

   /** Renders the soft key labels into their pictures and places them in the bottom corners. */
   public final void syncPending() {
      slotsPending = false;
      int h = getLineHeight();
      slotSizes[0] = screenHeight - h;
      for(int j = 0; j < 2; ++j) {
         int w = Math.max(1, GameUtil.getTextWidth(slotTexts[j], (byte)0));
         slotImages[j] = Image.createImage(w, h);
         Graphics g = slotImages[j].getGraphics();
         g.setColor(0x930301);
         g.fillRect(0, 0, w, h);
         GameUtil.drawText(g, 0, 1, slotTexts[j], 0);
         int cap = GameUtil.getFrameSize(GameUtil.uiSprites, 157, 0);
         slotPos[j][0] = j == 0 ? 0 : screenWidth - w - 2 * cap;
         slotPos[j][1] = slotPos[j][0] + cap;
         slotPos[j][2] = slotPos[j][1] + w;
      }
   }

   public final boolean hasPendingSync() {
      return slotsPending;
   }

   // ---------------------------------------------------------------- clock and clip

   public static void formatClockText() {
      long seconds = Math.max(0L, clockTime) / 1000L;
      clockText = seconds / 60L + ":" + (seconds % 60L < 10L ? "0" : "") + seconds % 60L;
   }

   public static void resetInput() {
      pendingKey = 0;
      heldKeys = 0;
   }

   public static void resetClip() {
      clipX = 0;
      clipY = 0;
      clipW = screenWidth;
      clipH = screenHeight;
      backGraphics.setClip(0, 0, screenWidth, screenHeight);
   }

   public static void clearClip() {
      clipX = clipY = clipW = clipH = 0;
   }

   /**
    * Static so that code without the canvas can add effects; an effect added while all slots are
    * full is lost.
    */
   public static void addEffect(int type, int x, int y, int start, int anim, int a, int b) {
      if (effectCount < effects.length) {
         effects[effectCount++] = new int[] {type, x, y, start, anim, a, b};
      }
   }

   /**
    * Text height plus a 2-pixel gap is the height of every dialog line, soft key and grid row.
    */
   public static int getLineHeight() {
      return GameUtil.getTextHeight() + getLineGap();
   }

   public static int getLineGap() {
      return 2;
   }

   public static int getCursorPadding() {
      return 4;
   }

   public static int getCursorOffsetY() {
      return -1;
   }

   public static long animTime() {
      return gameTime;
   }

   public static Graphics getGraphics() {
      return backGraphics;
   }

   /**
    * Soft keys slide in from exactly one footer height, which is one line plus 2 pixels.
    */
   public final int getMenuSlideDistance() {
      return getFooterHeight();
   }

   public final int getFooterHeight() {
      return getLineHeight() + 2;
   }

   public final int getHeaderShift() {
      return 0;
   }

   public final int getTextPadding() {
      return 6;
   }

   public final int getMargin() {
      return 4;
   }

   public final int getGridColumns() {
      return 9;
   }

   /**
    * Rows needed for the name grid, rounded up: 36 characters give (36 + 8) / 9 = 4 rows.
    */
   public final int getGridRows() {
      return (characters.length + 8) / 9;
   }

   /**
    * Shifting by 4 converts between pixels and the 1/16 pixel units used for play coordinates.
    */
   public final int cameraShift() {
      return 4;
   }

   public final int iconIndex() {
      return paddleSize;
   }

   public final int barHeight() {
      return 8;
   }

   public final int bottomOffset() {
      return 8;
   }

   public final boolean isCursorOn() {
      return true;
   }

   public final boolean isCursorLocked() {
      return true;
   }

   /**
    * The paddle cursor is ready while a ball sits on the paddle or is being aimed.
    */
   public final boolean isCursorReady() {
      return ballOnPaddle || aiming;
   }

   public final boolean hasGrid() {
      return true;
   }

   public final int gridRows() {
      return gridCells.length;
   }

   /**
    * The furthest level reached and the count of levels reached so far.
    */
   public final int pointIndex() {
      return saveData.maxLevel;
   }

   public final int pointTotal() {
      return saveData.maxLevel + 1;
   }

   public final int getMaxLevel() {
      return saveData.maxLevel;
   }

   public final void setMaxLevel(int maxLevel) {
      saveData.maxLevel = maxLevel;
   }

   public final int getLastLevel() {
      return LEVELS;
   }

   /**
    * On the cover screen, the column wraps so that -1 becomes 6 and 7 becomes 0, and the label is
    * centred three lines above the bottom. In other states the value is stored unchanged.
    */
   public final void setColumn(int column) {
      if (state == 1001) {
         column = (column + 7) % 7;
         coverPos[0] = screenWidth - GameUtil.getTextWidth(coverLabels[column], (byte)0) >> 1;
         coverPos[1] = screenHeight - 3 * getLineHeight();
      }

      this.column = column;
   }

   public final void setSplashIndex(int splashIndex) {
      this.splashIndex = splashIndex;
   }

   // ---------------------------------------------------------------- plain accessors

   public static Image getBackgroundImage() { return backgroundImage; }
   public static void setBackgroundImage(Image image) { backgroundImage = image; }
   public static Image getSlideImage() { return slideImage; }
   public static void setSlideImage(Image image) { slideImage = image; }
   public static void setSlideGraphics(Graphics g) { slideGraphics = g; }
   public static Image getBackBuffer() { return backBuffer; }
   public static long getGameTime() { return gameTime; }
   public static void setGameTime(long time) { gameTime = time; }
   public static long getLastFrameTime() { return lastFrameTime; }
   public static void setLastFrameTime(long time) { lastFrameTime = time; }
   public static long getPauseStartTime() { return pauseStartTime; }
   public static void setPauseStartTime(long time) { pauseStartTime = time; }
   public static long getPausedDuration() { return pausedDuration; }
   public static void setPausedDuration(long time) { pausedDuration = time; }
   public static long getClockBase() { return clockBase; }
   public static long getLastClockTime() { return lastClockTime; }
   public static void setLastClockTime(long time) { lastClockTime = time; }
   public static long getClockTime() { return clockTime; }
   public static void setClockTime(long time) { clockTime = time; }
   public static int getStartTime() { return startTime; }
   public static void setStartTime(int time) { startTime = time; }
   public static long getTimeLimit() { return timeLimit; }
   public static void setClockRunning(boolean on) { clockRunning = on; }
   public static String getClockText() { return clockText; }
   public static void setClockText(String text) { clockText = text; }
   public static long getBlinkTimer() { return blinkTimer; }
   public static void setBlinkTimer(long time) { blinkTimer = time; }
   public static boolean isBlinkOn() { return blinkOn; }
   public static void setBlinkOn(boolean on) { blinkOn = on; }
   public static int getReturnState() { return returnState; }
   public static void setReturnState(int s) { returnState = s; }
   public static void setLoadingVisible(boolean on) { loadingVisible = on; }
   public static Object[] effects() { return effects; }
   public static int effectCount() { return effectCount; }
   public static void setEffectCount(int n) { effectCount = n; }
   public static Object[] extras() { return extras; }
   public static int extraCount() { return extraCount; }
   public static void setExtraCount(int n) { extraCount = n; }
   public static Image[] slotImages() { return slotImages; }
   public static int[][] slotPos() { return slotPos; }
   public static int[] slotSizes() { return slotSizes; }

   public final boolean isDirty() { return dirty; }
   public final void setDirty(boolean on) { dirty = on; }
   public final boolean isFullRedraw() { return fullRedraw; }
   public final void setFullRedraw(boolean on) { fullRedraw = on; }
   public final void setRefresh(boolean on) { refresh = on; }
   public final void setActive(boolean on) { active = on; }
   public final long getLastActivityTime() { return lastActivityTime; }
   public final byte getKeyPressed() { return keyPressed; }
   public final void setKeyPressed(byte key) { keyPressed = key; }
   public final int getSoftKey() { return softKey; }
   public final void setSoftKey(int key) { softKey = key; }
   public final int getColumn() { return column; }
   public final int getRow() { return row; }
   public final void setRow(int row) { this.row = row; }
   public final int getSelectedIndex() { return selectedIndex; }
   public final void setSelectedIndex(int index) { selectedIndex = index; }
   public final int getScrollRow() { return scrollRow; }
   public final void setScrollRow(int row) { scrollRow = row; }
   public final void setScrolling(boolean on) { scrolling = on; }
   public final boolean hasScrollBar() { return scrollBar; }
   public final void setScrollable(boolean on) { scrollBar = on; }
   public final int[] getScrollArrows() { return scrollArrows; }
   public final int[] getArrowTimers() { return arrowTimers; }
   public final int[] getCursorRect() { return cursorRect; }
   public final int[] getCursorIcon() { return cursorIcon; }
   public final int getSavedSelection() { return savedSelection; }
   public final boolean shouldRestoreSelection() { return resumeRequested; }
   public final void setResumeRequested(boolean on) { resumeRequested = on; }
   public final void setSelectionTicks(int ticks) { selectionTicks = ticks; }
   public final void setSelectionChanged(boolean on) { selectionChanged = on; }
   public final int getTransitionPhase() { return transitionPhase; }
   public final void setTransitionPhase(int phase) { transitionPhase = phase; }
   public final int getTransitionTimer() { return transitionTimer; }
   public final void setTransitionTimer(int time) { transitionTimer = time; }
   public final short getMenuOffset() { return menuOffset; }
   public final void setMenuOffset(short offset) { menuOffset = offset; }
   public final boolean isMenuLoaded() { return menuLoaded; }
   public final void setMenuLoaded(boolean on) { menuLoaded = on; }
   public final MusicPlayer getSoundPlayer() { return soundPlayer; }
   public final SaveData getSaveData() { return saveData; }
   public final long getSplashStartTime() { return splashStartTime; }
   public final void setSplashStartTime(long time) { splashStartTime = time; }
   public final int getSplashIndex() { return splashIndex; }
   public final long getFrameDelta() { return frameDelta; }
   public final void setFrameDelta(long delta) { frameDelta = delta; }
   public final void setStepDelta(long delta) { stepDelta = delta; }
   /**
    * Returns the pause flag.
    */
   public final boolean isClockStopped() { return paused; }
   public final void setPaused(boolean on) { paused = on; }
   public final boolean isMusicPaused() { return musicPaused; }
   public final void setMusicPaused(boolean on) { musicPaused = on; }
   public final void setRunning(boolean on) { running = on; }
   public final int getCountdown() { return countdown; }
   public final void setCountdown(int time) { countdown = time; }
   public final int getCountdownStep() { return countdownStep; }
   /**
    * Returns the step just set.
    */
   public final int setCountdownStep(int step) { return countdownStep = step; }
   public final String[] getTextLines() { return textLines; }
   public final void setTextLines(String[] lines) { textLines = lines; }
   public final int[] getLineXs() { return lineXs; }
   public final void setLineXs(int[] xs) { lineXs = xs; }
   public final int getLineCount() { return lineCount; }
   public final void setLineCount(int n) { lineCount = n; }
   public final int getTitleLineCount() { return titleLineCount; }
   public final void setTitleLineCount(int n) { titleLineCount = n; }
   public final int getVisibleLineCount() { return visibleLineCount; }
   public final void setVisibleLineCount(int n) { visibleLineCount = n; }
   public final int getTextTop() { return textTop; }
   public final void setTextTop(int y) { textTop = y; }
   public final int[][] getFrameParts() { return frameParts; }
   public final int getFramePartCount() { return framePartCount; }
   public final void setFramePartCount(int n) { framePartCount = n; }
   public final void setFrameRightIndex(short i) { frameRightIndex = i; }
   public final int getFrameRightIndex() { return frameRightIndex; }
   public final int[] getTextArea() { return textArea; }
   public final boolean isPanelVisible() { return panelVisible; }
   public final void setPanelVisible(boolean on) { panelVisible = on; }
   public final boolean isPanelReady() { return panelReady; }
   public final void setPanelDone(boolean on) { panelReady = on; }
   public final String[] slotTexts() { return slotTexts; }
   public final String[] coverLabels() { return coverLabels; }
   public final int[] coverPos() { return coverPos; }
   public final int[][] labelBoxes() { return textPositions; }
   public final boolean[] pendingFlags() { return dirtyRegions; }
   public final int[] getMenuValues() { return menuValues; }
   public final int[] getMenuValueX() { return menuValueX; }
   public final String[] itemIds() { return itemIds; }
   public final int[] getNameBoxRect() { return nameBoxRect; }
   public final int[][] getCharPositions() { return charPositions; }
   public final int getCharacterCount() { return characters.length; }
   public final char[] getCharacters() { return characters; }
   public final char getSelectedChar() { return selectedChar; }
   public final void setSelectedChar(char c) { selectedChar = c; }
   public final String getPlayerName() { return playerName; }
   public final void setPlayerName(String name) { playerName = name; }
   public final boolean isCursorMoving() { return cursorMoving; }
   public final void setCursorMoving(boolean on) { cursorMoving = on; }
   public final boolean isLevelSelectLoaded() { return levelSelectLoaded; }
   public final void setLevelSelectLoaded(boolean on) { levelSelectLoaded = on; }
   public final int[] getBackgroundItems() { return backgroundItems; }
   public final int[] getBackgroundFrames() { return backgroundFrames; }
   public final int[] pointData() { return pointData; }
   public final int pointCursor() { return level; }
   /**
    * Each call returns a new empty array, as does pointNames().
    */
   public final int[] pointSlots() { return new int[0]; }
   public final String[] pointNames() { return new String[0]; }
   public final boolean isPointActive() { return pointActive; }
   /**
    * Input is locked exactly while a map point is active.
    */
   public final boolean isInputLocked() { return pointActive; }
   public final void setPointActive(boolean on) { pointActive = on; }
   public final int getLevel() { return level; }
   public final void setLevel(int level) { this.level = level; }
   public final void setFirstStart(boolean on) { firstStart = on; }
   public final void setGameStarted(boolean on) { gameStarted = on; }
   public final boolean isLevelDataLoaded() { return levelDataLoaded; }
   public final void setLevelDataLoaded(boolean on) { levelDataLoaded = on; }
   public final boolean isSlideshowLoaded() { return slideshowLoaded; }
   public final void setSlideshowLoaded(boolean on) { slideshowLoaded = on; }
   public final int getSlideIndex() { return slideIndex; }
   public final int getLoadedSlide() { return loadedSlide; }
   public final void setLoadedSlide(int i) { loadedSlide = i; }
   public final int getSlidePhase() { return slidePhase; }
   public final void setSlidePhase(int phase) { slidePhase = phase; }
   public final int getSlideCount() { return slideCount; }
   public final void setSlideCount(int n) { slideCount = n; }
   public final short[] getSlideRange() { return slideRange; }
   public final short getSlideX() { return slideX; }
   public final void setSlideX(short x) { slideX = x; }
   public final int getSlideY() { return slideY; }
   public final void setSlideY(short y) { slideY = y; }
   public final int getSlideTimer() { return slideTimer; }
   public final void setSlideTimer(int time) { slideTimer = time; }
   public final void setSlideVisible(boolean on) { slideVisible = on; }
   public final boolean isGameInitialized() { return gameInitialized; }
   public final void setGameInitialized(boolean on) { gameInitialized = on; }
   public final void setTicking(boolean on) { ticking = on; }
   public final boolean isLevelFinished() { return levelFinished; }
   public final boolean isLevelWon() { return levelWon; }
   public final int getScore() { return score; }
   public final void setScore(int score) { this.score = score; }
   public final int getLives() { return lives; }
   public final void setTotalScore(int score) { totalScore = score; }
   public final void setTotalLives(int lives) { totalLives = lives; }
   public final void setLevelBonus(int bonus) { levelBonus = bonus; }
   public final boolean[] getBallActive() { return ballActive; }
   public final int getBallCount() { return MAX_BALLS; }
   public final boolean[] getBallSpawned() { return ballSpawned; }
   public final int[] getBallAngles() { return ballAngles; }
   public final int[][] getBallData() { return ballData; }
   public final int[][] bolls() { return bolls; }
   public final int bollCount() { return 0; }
   public final int getCurrentBall() { return currentBall; }
   public final int getLaunchAngle() { return launchAngle; }
   public final void setLaunchTimer(int time) { launchTimer = time; }
   public final boolean isBallOnPaddle() { return ballOnPaddle; }
   public final void setBallOnPaddle(boolean on) { ballOnPaddle = on; }
   public final void setBallStuck(boolean on) { ballStuck = on; }
   public final boolean isPaddleSticky() { return sticky; }
   public final void setStickyLaunch(boolean on) { stickyLaunch = on; }
   public final boolean isAiming() { return aiming; }
   public final void setAiming(boolean on) { aiming = on; }
   public final void setWaitingForLaunch(boolean on) { waitingForLaunch = on; }
   public final boolean hasPendingBalls() { return pendingBalls; }
   public final void setPendingBalls(boolean on) { pendingBalls = on; }
   public final int[] cursorPos() { return cursorPos; }
   public final int[][] boxes() { return brickRects; }
   public final int boxCount() { return boxCount; }
   public final int selectedBox() { return -1; }
   public final boolean selectedActive() { return true; }
   public final int[][] paths() { return paths; }
   public final int pathCount() { return pathCount; }
   public final int[][] drops() { return bonusPositions; }
   public final int dropCount() { return dropCount; }
   public final int[] dropIcons() { return dropIcons; }
   public final int[][] gridCells() { return gridCells; }
   public final void setLevelMap(String[] map) { levelMap = map; }
   /**
    * null gives an empty brick array, and boxCount goes to 0, so until initGame() sets it again no
    * brick is hit or counted and checkLevelState() finds none left.
    */
   public final void setBrickRects(int[][] rects) { brickRects = rects == null ? new int[0][11] : rects; boxCount = 0; }
   public final void setBrickHits(int[] hits) { brickHits = hits; }
   public final void setBrickTypes(byte[] types) { brickTypes = types; }
   public final void setBrickFrames(byte[] frames) { brickFrames = frames; }
   public final void setPalette(int[] palette) { this.palette = palette; }
   public final int[] getDefaultPalette() { return defaultPalette; }
   public final void setBonusTypes(int[] types) { bonusTypes = types; }
   /**
    * null gives 8 empty bonus slots, and the falling count restarts at 0.
    */
   public final void setBonusPositions(int[][] drops) { bonusPositions = drops == null ? new int[8][3] : drops; dropCount = 0; }
   public final void setTileSet(Object tiles) { tileSet = tiles; }
   public final Object getDefaultTileSet() { return defaultTileSet; }
   /**
    * null gives fresh ball rows of 8 values each.
    */
   public final void setBallPositions(int[][] balls) { ballData = balls == null ? new int[MAX_BALLS][8] : balls; }
   /**
    * These values are the angles in degrees that aimBall() reads; null gives zeros.
    */
   public final void setBallSpeeds(int[] speeds) { ballAngles = speeds == null ? new int[MAX_BALLS] : speeds; }
   public final void setParticles(Object particles) { this.particles = particles; }
   public final boolean hasCaption() { return false; }
   public final int[] captionRect() { return captionRect; }
   public final boolean hasBlock() { return false; }
   public final int[] blockInfo() { return blockInfo; }
   public final int modeA() { return 0; }
   public final int[] dashData() { return dashData; }
   public final boolean isAnimating() { return false; }
   public final void setAnimResult(boolean on) { animResult = on; }
   public final int animParam() { return -1; }
   public final int animParam2() { return -1; }
   public final int[] animPos() { return animPos; }
   public final int slideOffset() { return 0; }
   public final boolean isPhaseA() { return false; }
   public final boolean isPhaseB() { return false; }
   public final boolean hasTimedBar() { return false; }
   public final boolean isBarReady() { return barReady; }
   public final void setBarReady(boolean on) { barReady = on; }
   public final void setBarResult(boolean on) { barResult = on; }
   public final void setBarDone(boolean on) { barDone = on; }
}
