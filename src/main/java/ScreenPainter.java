/*
 * Draws each game screen from the state of one GameCanvas and its static fields, picking what to
 * draw from the canvas state number. paint is the per-frame entry: it sets the clip, draws either
 * a partial or a full game frame, blanks other screens, and then draws the frame parts, text panel
 * and name slots. paintGame, paintTitle, paintPlayfield, paintCover and paintMessage each draw one
 * screen. Drawing also changes game state: it removes finished effects from the shared lists, runs
 * follow-up actions when some animations end, and clears the dirty, refresh, redraw and
 * pending-label flags, so a second paint in the same frame draws less.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Draws every screen of the game from state held by the GameCanvas it was built with. It keeps no
 * drawing state of its own; it reads state and clears redraw flags on the screen after drawing.
 */
public final class ScreenPainter {

    /**
     * Set once by the constructor. Every read and every flag change goes through this canvas, so
     * the painter and the game logic share one copy of the state.
     */
    private GameCanvas game;

    public ScreenPainter(GameCanvas screen) {
        this.game = screen;
    }

    /**
     * Draws the full game frame in back-to-front layers: map, one-shot effects, upper grid rows
     * and labels, boxes, paths, lower grid rows, balls, overlay, cursor, extra effects, drops,
     * block, then any changed labels. It ends by clearing the refresh and dirty flags.
     */
    public final void paintGame(Graphics g) {
        // The camera is refreshed before the offsets and camera shift are read below, so a dirty
        // frame is drawn with the new view.
        if (game.isDirty()) game.refreshCamera();
        // Anchor 20 is TOP|LEFT in MIDP Graphics. World offsets are shifted right by the camera
        // shift, so with shift 1 an offsetX of 40 draws at x 20.
        g.drawImage(GameCanvas.getSlideImage(), GameCanvas.offsetX >> game.cameraShift(), GameCanvas.offsetY >> game.cameraShift(), 20);
        if (GameCanvas.effectCount() > 0) {
            for (int j = 0; j < GameCanvas.effectCount(); j++) {
                // Each effect is an int array: e[0] becomes the animation name, e[1] and e[2] the
                // position, e[3] the seventh argument, and e[4] selects the animation file from
                // effectAnimations.
                int[] e = (int[]) GameCanvas.effects()[j];
                boolean pr = true;
                if (e == null) continue;
                // Only an effect with e[0] 5 and e[4] 4 is drawn here. Every other entry keeps pr
                // true and stays in the list untouched.
                if (e[0] == 5 && e[4] == 4) pr = GameUtil.drawAnimation(g, e[0] + "", GameResources.effectAnimations[e[4]], e[1], e[2], GameCanvas.animTime(), e[3], true);
                // A false result from drawAnimation removes the entry. The later entries shift
                // down one slot and the count drops by one, so the entry moved into slot j is not
                // drawn until the next frame.
                if (pr == false) {
                    GameCanvas.effects()[j] = null;
                    for (int f = j; f < GameCanvas.effectCount() - 1; f++) GameCanvas.effects()[f] = GameCanvas.effects()[f + 1];
                    GameCanvas.setEffectCount(GameCanvas.effectCount() - 1);
                }
            }
        }
        if (game.hasGrid()) {
            // Draws every grid row except the last two. Each row holds a sprite frame in [0] and a
            // screen position in [1] and [2], with no camera shift.
            for (int j = 0; j < game.gridRows() - 2; j++) GameUtil.drawSprite(g, GameUtil.uiSprites, game.gridCells()[j][0], game.gridCells()[j][1], game.gridCells()[j][2]);
            int o = 0;
            g.setColor(16707021);
            // Label rows hold the text x in [0] and y in [1]. Text goes one pixel right and two
            // pixels up from them: rows 0, 1 and 2 show score, lives and level.
            GameUtil.drawText(g, game.labelBoxes()[o][0] + 1, game.labelBoxes()[o][1] - 2, game.getScore() + "", 1);
            GameUtil.drawText(g, game.labelBoxes()[o + 1][0] + 1, game.labelBoxes()[o + 1][1] - 2, game.getLives() + "", 1);
            GameUtil.drawText(g, game.labelBoxes()[o + 2][0] + 1, game.labelBoxes()[o + 2][1] - 2, game.getLevelNumber() + "", 1);
        }
        game.refreshHud();
        for (int j = 0; j < game.boxCount(); j++) {
            // Boxes with a value of 0 or less in [7] are skipped. The selected box is hidden
            // unless selectedActive is true.
            if (game.boxes()[j][7] <= 0) continue;
            // A box row holds its sprite frame in [10] and its top-left corner in [1] and [2], in
            // world units shifted by the camera.
            if (game.selectedBox() != j || game.selectedActive()) GameUtil.drawSprite(g, GameUtil.uiSprites, game.boxes()[j][10], game.boxes()[j][1] >> game.cameraShift(), game.boxes()[j][2] >> game.cameraShift());
        }
        // The bound pathCount + 1 makes the loop include index pathCount. A path's [2] is a box
        // index, or -1 for an empty slot, and the path sprite [0] is drawn at that box's corner.
        for (int j = 0; j < game.pathCount() + 1; j++) if (game.paths()[j][2] != -1) GameUtil.drawSprite(g, GameUtil.uiSprites, game.paths()[j][0], game.boxes()[game.paths()[j][2]][1] >> game.cameraShift(), game.boxes()[game.paths()[j][2]][2] >> game.cameraShift());
        GameCanvas.resetClip();
        for (int j = game.gridRows() - 4; j < game.gridRows(); j++) GameUtil.drawSprite(g, GameUtil.uiSprites, game.gridCells()[j][0], game.gridCells()[j][1], game.gridCells()[j][2]);
        game.refreshHud();
        // The ball loop also includes index bollCount. Slots with -1 in [0] are empty.
        for (int j = 0; j < game.bollCount() + 1; j++) if (game.bolls()[j][0] != -1) GameUtil.drawAnimation(g, "5", "/boll.anm2", game.bolls()[j][1] >> game.cameraShift(), game.bolls()[j][2] >> game.cameraShift(), GameCanvas.animTime(), -1, true);
        GameCanvas.resetClip();
        // The overlay is drawn with drawSprites true, so the active balls are drawn here as well.
        paintOverlay(g, true);
        game.refreshHud();
        // The cursor animation needs three conditions. Because + binds tighter than >>, x is
        // (cursorPos[0] + cursorPos[4]/2) >> shift: x 100, width 20 and shift 1 give 55.
        if (game.isCursorOn() && game.isCursorLocked() && game.isCursorReady()) GameUtil.drawAnimation(g, "7", "/boll.anm2", game.cursorPos()[0] + (game.cursorPos()[4] >> 1) >> game.cameraShift(), game.cursorPos()[1] >> game.cameraShift(), GameCanvas.animTime(), -1, true);
        if (GameCanvas.extraCount() > 0) {
            for (int j = 0; j < GameCanvas.extraCount(); j++) {
                // Extras use the same layout as effects. An entry with e[3] -1 is drawn looping
                // with pr left true, so this loop never removes it.
                int[] e = (int[]) GameCanvas.extras()[j];
                boolean pr = true;
                if (e == null) continue;
                if (e[3] != -1) pr = GameUtil.drawAnimation(g, e[0] + "", GameResources.effectAnimations[e[4]], e[1], e[2], GameCanvas.animTime(), e[3], false);
                else GameUtil.drawAnimation(g, e[0] + "", GameResources.effectAnimations[e[4]], e[1], e[2], GameCanvas.animTime(), -1, true);
                // When a timed extra ends, its e[0] and e[4] pair picks a follow-up before the
                // entry is removed the same way as in the effect loop. (12,0) shows the panel,
                // (4,2) shows it and selects e[1], (3,0) activates ball e[5], and (8,1) spawns an
                // effect at box e[6].
                if (pr == false) {
                    if (e[0] == 12 && e[4] == 0) game.setPanelVisible(true);
                    else if (e[0] == 4 && e[4] == 2) {
                        game.setPanelVisible(true);
                        game.setSelection(e[1]);
                    } else if (e[0] == 3 && e[4] == 0) game.getBallActive()[e[5]] = true;
                    else if (e[0] == 8 && e[4] == 1) {
                        int req = e[6];
                        // The box center is corner + half the span, then camera-shifted. For x
                        // from 40 to 60 with shift 1: 40 + (20 >> 1) = 50, and 50 >> 1 = 25.
                        GameCanvas.addEffect(3, game.boxes()[req][1] + (game.boxes()[req][3] - game.boxes()[req][1] >> 1) >> game.cameraShift(), game.boxes()[req][2] + (game.boxes()[req][4] - game.boxes()[req][2] >> 1) >> game.cameraShift(), (int) GameCanvas.animTime(), 0, e[5], 0);
                    }
                    GameCanvas.extras()[j] = null;
                    for (int f = j; f < GameCanvas.extraCount() - 1; f++) GameCanvas.extras()[f] = GameCanvas.extras()[f + 1];
                    GameCanvas.setExtraCount(GameCanvas.extraCount() - 1);
                }
            }
        }
        // A drop's [0] is its kind and [1] and [2] its position. Kind 17 is only an animation.
        // Other kinds draw the icon dropIcons[kind - 1], so kind 1 uses index 0.
        for (int j = 0; j < game.dropCount(); j++) {
            if (game.drops()[j][0] == 17) GameUtil.drawAnimation(g, "5", "/exterier.anm2", game.drops()[j][1] >> game.cameraShift(), game.drops()[j][2] >> game.cameraShift(), GameCanvas.animTime(), -1, true);
            else {
                GameUtil.drawSprite(g, GameUtil.uiSprites, game.dropIcons()[game.drops()[j][0] - 1], game.drops()[j][1] >> game.cameraShift(), game.drops()[j][2] >> game.cameraShift());
                // Kinds 11 and up, except 16, add bonus animation "8". Kinds below 11, except 10,
                // add "7".
                if (game.drops()[j][0] >= 11) {
                    if (game.drops()[j][0] != 16) GameUtil.drawAnimation(g, "8", "/bonus.anm2", game.drops()[j][1] >> game.cameraShift(), game.drops()[j][2] >> game.cameraShift(), GameCanvas.animTime(), -1, true);
                } else {
                    if (game.drops()[j][0] != 10) GameUtil.drawAnimation(g, "7", "/bonus.anm2", game.drops()[j][1] >> game.cameraShift(), game.drops()[j][2] >> game.cameraShift(), GameCanvas.animTime(), -1, true);
                }
            }
        }
        if (game.hasBlock()) GameUtil.drawAnimation(g, game.blockInfo()[0] + "", "/block.anm2", game.blockInfo()[1] >> game.cameraShift(), game.blockInfo()[2] >> game.cameraShift(), GameCanvas.animTime(), -1, true);
        GameUtil.flushLayer(g);
        GameCanvas.resetClip();
        // Each pending flag marks one label row: 0 score, 1 lives, 2 level, 3 clock. A set flag
        // has its background filled, its text redrawn and the flag cleared, so it is drawn once.
        if (game.pendingFlags()[0] || game.pendingFlags()[1] || game.pendingFlags()[2] || game.pendingFlags()[3]) {
            g.setColor(16707021);
            GameCanvas.resetClip();
            // The Graphics clip is set to the stored clip rectangle, so label redraws outside that
            // rectangle do not show.
            g.setClip(GameCanvas.clipX, GameCanvas.clipY, GameCanvas.clipW, GameCanvas.clipH);
            if (game.pendingFlags()[0]) {
                // The background box starts at [4] + 1 and one pixel above [1]. It is [3] wide and
                // one line plus two pixels high, so it covers the text drawn two pixels up.
                g.fillRect(game.labelBoxes()[0][4] + 1, game.labelBoxes()[0][1] - 1, game.labelBoxes()[0][3], GameCanvas.getLineHeight() + 2);
                GameUtil.drawText(g, game.labelBoxes()[0][0] + 1, game.labelBoxes()[0][1] - 2, game.getScore() + "", 1);
                game.pendingFlags()[0] = false;
            }
            if (game.pendingFlags()[1]) {
                g.fillRect(game.labelBoxes()[1][4] + 1, game.labelBoxes()[1][1] - 1, game.labelBoxes()[1][3], GameCanvas.getLineHeight() + 2);
                GameUtil.drawText(g, game.labelBoxes()[1][0] + 1, game.labelBoxes()[1][1] - 2, game.getLives() + "", 1);
                game.pendingFlags()[1] = false;
            }
            if (game.pendingFlags()[2]) {
                g.fillRect(game.labelBoxes()[2][4] + 1, game.labelBoxes()[2][1] - 1, game.labelBoxes()[2][3], GameCanvas.getLineHeight() + 2);
                GameUtil.drawText(g, game.labelBoxes()[2][0] + 1, game.labelBoxes()[2][1] - 2, game.getLevelNumber() + "", 1);
                game.pendingFlags()[2] = false;
            }
            if (game.pendingFlags()[3]) {
                g.fillRect(game.labelBoxes()[3][4] + 1, game.labelBoxes()[3][1] - 1, game.labelBoxes()[3][3], GameCanvas.getLineHeight() + 2);
                GameUtil.drawText(g, game.labelBoxes()[3][0] + 1, game.labelBoxes()[3][1] - 2, GameCanvas.getClockText(), 1);
                game.pendingFlags()[3] = false;
            }
        }
        GameCanvas.resetClip();
        // After these flags are cleared, the next paintGame skips refreshCamera unless the game
        // marks the frame dirty again.
        game.setRefresh( false);
        game.setDirty(false);
    }

    /**
     * Fills the screen black and centers one line of text. The line is text 31, padded with two
     * spaces on each side.
     */
    public final void paintTitle(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        String splash = "  " + GameUtil.getText(31) + "  ";
        int tw = GameUtil.getTextWidth(splash, (byte) 0);
        // Centered by halving: screen width 176 and text width 80 give x 88 - 40 = 48. The y is
        // half a line above the middle.
        GameUtil.drawText(g, (GameCanvas.screenWidth >> 1) - (tw >> 1), (GameCanvas.screenHeight >> 1) - (GameCanvas.getLineHeight() >> 1), splash, 0);
        // Sets a full redraw, so the next paint draws the frame parts and the text panel again.
        game.setFullRedraw( true);
    }

    /**
     * pointData is a flat list of triples (x, y, flag) relative to originX and originY. The active
     * point is animated once and is made inactive when its animation ends, or when the cursor is
     * on the last point.
     */
    public final void paintPlayfield(Graphics g) {
        if (game.needsSync()) game.syncPoints();
        g.drawImage(GameCanvas.playfieldImage(), 0, 0, 20);
        // The bound length - 3 leaves out the last triple. A length of 12 visits j 0, 3 and 6.
        for (int j = 0; j < game.pointData().length - 3; j += 3) {
            if (game.isPointActive() && j / 3 == game.pointIndex()) {
                // A flag of 1 picks animation "8", any other value picks "9". Both are
                // non-looping, so a false return marks the end.
                if (game.pointData()[j + 2] == 1) {
                    if (!GameUtil.drawAnimation(g, "8", "/point.anm2", game.pointData()[j] + GameCanvas.originX, game.pointData()[j + 1] + GameCanvas.originY, GameCanvas.animTime(), -1, false)) game.setPointActive(false);
                } else {
                    if (!GameUtil.drawAnimation(g, "9", "/point.anm2", game.pointData()[j] + GameCanvas.originX, game.pointData()[j + 1] + GameCanvas.originY, GameCanvas.animTime(), -1, false)) game.setPointActive(false);
                }
            } else if (game.pointCursor() == game.pointTotal() - 1) game.setPointActive(false);
        }
        if (GameCanvas.getState() == 2026) {
            int j = 0;
            // While a point is active, j -3 moves the x and y reads back one triple. The marker
            // then sits on the previous point, but the flag is still read from the cursor's own
            // triple: cursor 2 reads x from index 3 instead of 6.
            if (game.isPointActive()) j = -3;
            if (game.pointCursor() < game.pointTotal()) {
                if (game.pointData()[3 * game.pointCursor() + 2] == 1) {
                    if (game.isPointActive()) GameUtil.drawAnimation(g, "7", "/point.anm2", game.pointData()[3 * game.pointCursor() + j] + GameCanvas.originX, game.pointData()[3 * game.pointCursor() + 1 + j] + GameCanvas.originY, GameCanvas.animTime(), -1, true);
                    else GameUtil.drawAnimation(g, "6", "/point.anm2", game.pointData()[3 * game.pointCursor() + j] + GameCanvas.originX, game.pointData()[3 * game.pointCursor() + 1 + j] + GameCanvas.originY, GameCanvas.animTime(), -1, true);
                } else GameUtil.drawAnimation(g, "7", "/point.anm2", game.pointData()[3 * game.pointCursor() + j] + GameCanvas.originX, game.pointData()[3 * game.pointCursor() + 1 + j] + GameCanvas.originY, GameCanvas.animTime(), -1, true);
            }
            // pointSlots holds pairs of (point index, name index), pairCount pairs in all. When a
            // pair's animation ends, it is reset and both entries are set to -1.
            for (j = 0; j < GameCanvas.pairCount << 1; j += 2) {
                if (!GameUtil.drawAnimation(g, game.pointNames()[game.pointSlots()[j + 1]], "/point.anm2", game.pointData()[3 * game.pointSlots()[j]] + GameCanvas.originX, game.pointData()[3 * game.pointSlots()[j] + 1] + GameCanvas.originY, GameCanvas.animTime(), -1, false)) {
                    GameUtil.resetAnimation(game.pointNames()[game.pointSlots()[j + 1]], "/point.anm2", GameCanvas.animTime());
                    game.pointSlots()[j] = -1;
                    game.pointSlots()[j + 1] = -1;
                }
            }
        }
        // State 2027 draws the slide image at its own position. If the panel is visible and ready,
        // it also redraws the text area, two pixels larger on each side, through the canvas's own
        // Graphics, then clears the panel flag.
        if (GameCanvas.getState() == 2027) {
            g.drawImage(GameCanvas.getSlideImage(), game.getSlideX(), game.getSlideY(), 20);
            if (game.isPanelVisible() && game.isPanelReady()) {
                GameCanvas.resetClip();
                GameCanvas.getGraphics().setColor(14767401);
                GameCanvas.getGraphics().fillRect(game.getTextArea()[0] - 2, game.getTextArea()[1] - 2, game.getTextArea()[2] + 4, game.getTextArea()[3] + 4);
                paintMenu( GameCanvas.getGraphics());
                game.setPanelDone(false);
            }
            // A 3-pixel-high strip at frame part 0's y is stored in the shared clip fields. Then
            // frame part 0 and the right frame part are drawn, and resetClip is called.
            GameCanvas.clipX = 0;
            GameCanvas.clipY = game.getFrameParts()[0][1];
            GameCanvas.clipW = GameCanvas.screenWidth;
            GameCanvas.clipH = 3;
            GameUtil.drawSprite(g, GameUtil.uiSprites, game.getFrameParts()[0][2], game.getFrameParts()[0][0], game.getFrameParts()[0][1]);
            GameUtil.drawSprite(g, GameUtil.uiSprites, game.getFrameParts()[game.getFrameRightIndex()][2], game.getFrameParts()[game.getFrameRightIndex()][0], game.getFrameParts()[game.getFrameRightIndex()][1]);
            GameCanvas.resetClip();
        }
        // Every playfield frame ends with the text area, menu and name slots on top, then clears
        // dirty.
        g.setColor(14767401);
        g.fillRect(game.getTextArea()[0], game.getTextArea()[1], game.getTextArea()[2], game.getTextArea()[3]);
        paintMenu(g);
        paintNames(g);
        game.setDirty(false);
    }

    /**
     * Draws the background if one is loaded. The cover animation is centered horizontally one line
     * below the label, and the label for the current column is drawn at coverPos.
     */
    public final void paintCover(Graphics g) {
        if (GameCanvas.getBackgroundImage() != null) g.drawImage(GameCanvas.getBackgroundImage(), 0, 0, 20);
        GameUtil.drawAnimation(g, "1", "/cover.anm2", GameCanvas.screenWidth >> 1, game.coverPos()[1] + GameCanvas.getLineHeight(), GameCanvas.animTime(), -1, true);
        GameUtil.drawText(g, game.coverPos()[0], game.coverPos()[1], game.coverLabels()[game.getColumn()], 0);
        paintNames(g);
    }

    public final void paintMessage(Graphics g) {
        // State 11 fills the canvas with the current splash color and centers the background
        // image. Because of precedence, (screenWidth - imageWidth) is halved as a whole.
        if (GameCanvas.getState() == 11) {
            g.setColor(GameResources.splashColors[game.getSplashIndex()]);
            g.fillRect(0, 0, game.getWidth(), game.getHeight());
            if (GameCanvas.getBackgroundImage() != null) g.drawImage(GameCanvas.getBackgroundImage(), GameCanvas.screenWidth - GameCanvas.getBackgroundImage().getWidth() >> 1, GameCanvas.screenHeight - GameCanvas.getBackgroundImage().getHeight() >> 1, 20);
            game.setDirty(false);
            return;
        }
        // State 19 wraps text 24 to the screen width less 4 and draws it bottom-up from the last
        // line. Each step moves up one line height.
        if (GameCanvas.getState() == 19) {
            if (GameCanvas.getBackgroundImage() != null) g.drawImage(GameCanvas.getBackgroundImage(), 0, 0, 20);
            String[] ln = GameUtil.wrapText(GameUtil.getText(24), (byte) 0, GameCanvas.screenWidth - 4);
            int ls = 0;
            if (ln.length == 1) ls = 1;
            else if (ln.length == 2) ls = 1;
            for (int j = 0; j < ln.length; j++) {
                int ly = GameCanvas.screenHeight - 2 - (j + ls) * GameCanvas.getLineHeight();
                int lx = GameCanvas.screenWidth - GameUtil.getTextWidth(ln[ln.length - 1 - j], (byte) 0) >> 1;
                GameUtil.drawText(g, lx, ly, ln[ln.length - 1 - j], 0);
            }
            game.setDirty(false);
            return;
        }
        // State 12 shows a banner on white. Once drawBanner returns false, three images are
        // loaded, the loaded data is released and cleared, and the game starts. Any other state
        // draws nothing here.
        if (GameCanvas.getState() == 12) {
            g.setColor( 255, 255, 255);
            g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            if (!GameUtil.drawBanner(g, "1", GameCanvas.screenWidth >> 1, 0, GameCanvas.animTime(), -1, false)) {
                GameUtil.loadResource("gfx.obj", "logo.png");
                GameUtil.loadResource("gfx.obj", "ingame.png");
                GameUtil.loadResource("gfx.obj", GameCanvas.menuImageName);
                GameUtil.releaseAll();
                GameUtil.clearCache();
                game.startGame();
            }
        }
    }

    /**
     * Draws up to two name slots, skipping any slot with empty text. Each slot is left cap 157,
     * its image, then right cap 158, all on row slotSizes[0] offset by the menu offset.
     */
    private void paintNames(Graphics g) {
        if (game.hasPendingSync()) game.syncPending();
        GameCanvas.resetClip();
        for (int j = 0; j < 2; j++) {
            if (game.slotTexts()[j].equals("")) continue;
            int bx = 1;
            // slotSizes[1] and slotSizes[2] are column indexes into each slot's row of slotPos.
            // Slot 0 puts its image at column 1, and slot 1 puts it one column before its right
            // cap.
            if (j != 0) bx = GameCanvas.slotSizes()[j + 1] - 1;
            GameUtil.drawSprite(g, GameUtil.uiSprites, 157, GameCanvas.slotPos()[j][0], GameCanvas.slotSizes()[0] + game.getMenuOffset());
            g.drawImage(GameCanvas.slotImages()[j], GameCanvas.slotPos()[j][bx], GameCanvas.slotSizes()[0] + game.getMenuOffset(), 20);
            GameUtil.drawSprite(g, GameUtil.uiSprites, 158, GameCanvas.slotPos()[j][GameCanvas.slotSizes()[j + 1]], GameCanvas.slotSizes()[0] + game.getMenuOffset());
        }
    }

    private void paintMenu(Graphics g) {
        if (GameCanvas.getState() == 1032 || GameCanvas.getState() == 1034 || GameCanvas.getState() == 14 || GameCanvas.getState() == 20240 || GameCanvas.getState() == 1038 || GameCanvas.getState() == 2 || GameCanvas.getState() == 2089 || GameCanvas.getState() == 16 || GameCanvas.getState() == 2024) {
            int oy = 0;
            if (game.getTextLines()[1].indexOf("menu?") != -1 || game.getTextLines()[1].indexOf("juego") != -1) oy = GameCanvas.getLineHeight();
            g.setColor(9634561);
            g.fillRect(game.getCursorRect()[0], game.getCursorRect()[1] + oy, game.getCursorRect()[2], game.getCursorRect()[3]);
        } else if ((GameCanvas.getState() == 2088 || GameCanvas.getState() == 15 || GameCanvas.getState() == 200) && game.getCursorIcon()[0] == 1) GameUtil.drawText(g, game.getCursorRect()[0] + game.getCursorIcon()[1], game.getCursorRect()[1] + game.getCursorIcon()[2], ">", 0);
        // Title lines are never scrolled. They always take the top rows of the text area.
        for (int j = 0; j < game.getTitleLineCount(); j++) GameUtil.drawText(g, game.getLineXs()[j], game.getTextTop() + GameCanvas.getLineHeight() * j, game.getTextLines()[j], 0);
        if (game.isPanelVisible()) {
            for (int j = game.getTitleLineCount(); j < game.getVisibleLineCount(); j++) GameUtil.drawText(g, game.getLineXs()[j + game.getScrollRow()], game.getTextTop() + GameCanvas.getLineHeight() * j, game.getTextLines()[j + game.getScrollRow()], 0);
            // Each arrow slot picks a sprite by state: 1 or 2 in [0] picks 142 or 144 at [1] and
            // [2], and 1 or 2 in [3] picks 143 or 180 at [4] and [5]. Any other value draws
            // nothing.
            if (game.getScrollArrows()[0] == 1) GameUtil.drawSprite(g, GameUtil.uiSprites, 142, game.getScrollArrows()[1], game.getScrollArrows()[2]);
            else if (game.getScrollArrows()[0] == 2) GameUtil.drawSprite(g, GameUtil.uiSprites, 144, game.getScrollArrows()[1], game.getScrollArrows()[2]);
            if (game.getScrollArrows()[3] == 1) GameUtil.drawSprite(g, GameUtil.uiSprites, 143, game.getScrollArrows()[4], game.getScrollArrows()[5]);
            else if (game.getScrollArrows()[3] == 2) GameUtil.drawSprite(g, GameUtil.uiSprites, 180, game.getScrollArrows()[4], game.getScrollArrows()[5]);
        } else for (int j = game.getTitleLineCount(); j < game.getLineCount(); j++) GameUtil.drawText(g, game.getLineXs()[j], game.getTextTop() + GameCanvas.getLineHeight() * j, game.getTextLines()[j], 0);
        if (GameCanvas.getState() == 1033) {
            // State 1033 adds two columns for each visible row. With eight visible lines and two
            // titles there are 6 rows, and row j reads data index j + scrollRow at screen row j +
            // 2.
            int cnt = game.getVisibleLineCount() - game.getTitleLineCount();
            for (int j = 0; j < cnt; j++) {
                GameUtil.drawText(g, game.getMenuValueX()[0], game.getTextTop() + GameCanvas.getLineHeight() * (j + game.getTitleLineCount()), game.itemIds()[j + game.getScrollRow()], 0);
                GameUtil.drawText(g, game.getMenuValueX()[j + 1 + game.getScrollRow()], game.getTextTop() + GameCanvas.getLineHeight() * (j + game.getTitleLineCount()), game.getMenuValues()[j + game.getScrollRow()] + "", 0);
            }
        } else if (GameCanvas.getState() == 5) {
            g.setColor(9634561);
            // State 5 draws the name box, the name, the cursor bar and then each selectable
            // character at its own position.
            g.fillRect(game.getNameBoxRect()[2], game.getNameBoxRect()[3], game.getNameBoxRect()[4], game.getNameBoxRect()[5]);
            GameUtil.drawText(g, game.getNameBoxRect()[0], game.getNameBoxRect()[1], game.getPlayerName(), 0);
            g.setColor(9634561);
            g.fillRect(game.getCursorRect()[0], game.getCursorRect()[1], game.getCursorRect()[2], game.getCursorRect()[3]);
            for (int j = 0; j < game.getCharacterCount(); j++) GameUtil.drawText(g, game.getCharPositions()[j][0], game.getCharPositions()[j][1], game.getCharacters()[j] + "", 0);
        }
    }

    /**
     * Draws the bottom bar, cursor icon and balls in one of four cases. The cases depend on
     * whether the cursor is on and locked, then on modeA, then on isAnimating. With drawSprites
     * false, balls are skipped.
     */
    private void paintOverlay(Graphics g, boolean drawSprites) {
        // The caption sprite sits at the rectangle's far corner, shifted as a whole. For x 20 and
        // width 30 with shift 1, it is drawn at 25.
        if (game.hasCaption()) GameUtil.drawSprite(g, GameUtil.uiSprites, 261, game.captionRect()[0] + game.captionRect()[2] >> game.cameraShift(), game.captionRect()[1] + game.captionRect()[3] >> game.cameraShift());
        if (game.isCursorOn() && game.isCursorLocked()) {
            if (game.modeA() != 0) {
                GameUtil.drawSprite(g, GameUtil.uiSprites, 109, 0, GameCanvas.screenHeight - game.bottomOffset());
                // dashData[0] is the exclusive end index, followed by x,y pairs. The pair at j
                // uses frame frameSeqA[j >> 1], so j 1 and j 3 take frames 0 and 1.
                for (int j = 1; j < game.dashData()[0]; j += 2) GameUtil.drawSprite(g, GameUtil.uiSprites, GameResources.frameSeqA[j >> 1], game.dashData()[j], game.dashData()[j + 1]);
                GameUtil.drawSprite(g, GameUtil.uiSprites, 139 + game.iconIndex(), game.cursorPos()[0] >> game.cameraShift(), game.cursorPos()[1] >> game.cameraShift());
                if (drawSprites) {
                    game.refreshHud();
                    for (int j = 0; j < game.getBallCount(); j++) if (game.getBallActive()[j]) GameUtil.drawAnimation(g, game.getBallData()[j][7] + "", "/boll.anm2", game.getBallData()[j][1] >> game.cameraShift(), game.getBallData()[j][2] >> game.cameraShift(), GameCanvas.animTime(), -1, true);
                }
                GameCanvas.resetClip();
            } else {
                if (game.isAnimating()) {
                    // The non-looping bar animation result is handed to the game. If isAnimating
                    // is false after that, dashData[0] is set to 0 and the dash loop below draws
                    // nothing.
                    game.setAnimResult(GameUtil.drawAnimation(g, "6", "/exterier.anm2", 0, GameCanvas.screenHeight - game.bottomOffset(), GameCanvas.animTime(), game.animParam(), false));
                    if (!game.isAnimating()) game.dashData()[0] = 0;
                    for (int j = 1; j < game.dashData()[0]; j += 2) GameUtil.drawSprite(g, GameUtil.uiSprites, GameResources.frameSeqA[j >> 1], game.dashData()[j], game.dashData()[j + 1]);
                    GameUtil.drawAnimation(g, "2", "/exterier.anm2", 0, GameCanvas.screenHeight - game.bottomOffset(), GameCanvas.animTime(), game.animParam(), false);
                    GameUtil.drawSprite(g, GameUtil.uiSprites, 139 + game.iconIndex(), game.cursorPos()[0] >> game.cameraShift(), (game.cursorPos()[1] >> game.cameraShift()) + game.slideOffset());
                    if (drawSprites) {
                        game.refreshHud();
                        for (int j = 0; j < game.getBallCount(); j++) {
                            if (!game.getBallActive()[j]) continue;
                            int sy = 0;
                            // Balls, like the cursor icon, move by slideOffset only when both
                            // phase flags are set and the cursor is locked.
                            if (game.isPhaseA() && game.isPhaseB() && game.isCursorLocked()) sy = game.slideOffset();
                            GameUtil.drawAnimation(g, game.getBallData()[j][7] + "", "/boll.anm2", game.getBallData()[j][1] >> game.cameraShift(), (game.getBallData()[j][2] >> game.cameraShift()) + sy, GameCanvas.animTime(), -1, true);
                        }
                    }
                    GameCanvas.resetClip();
                } else {
                    GameUtil.drawAnimation(g, "1", "/exterier.anm2", 0, GameCanvas.screenHeight - game.barHeight() + 2, GameCanvas.animTime(), -1, true);
                    GameUtil.drawSprite(g, GameUtil.uiSprites, 139 + game.iconIndex(), game.cursorPos()[0] >> game.cameraShift(), (game.cursorPos()[1] >> game.cameraShift()) + game.slideOffset());
                    if (drawSprites) {
                        game.refreshHud();
                        for (int j = 0; j < game.getBallCount(); j++) {
                            if (!game.getBallActive()[j]) continue;
                            int sy = 0;
                            if (game.isPhaseA() && game.isPhaseB() && game.isCursorLocked()) sy = game.slideOffset();
                            GameUtil.drawAnimation(g, game.getBallData()[j][7] + "", "/boll.anm2", game.getBallData()[j][1] >> game.cameraShift(), (game.getBallData()[j][2] >> game.cameraShift()) + sy, GameCanvas.animTime(), -1, true);
                        }
                    }
                    GameCanvas.resetClip();
                    if (game.hasTimedBar()) {
                        // The bar sound plays once per ready flag, because the flag is cleared
                        // right after play.
                        if (game.isBarReady()) {
                            game.getSoundPlayer().play(1);
                            game.setBarReady(false);
                        }
                        // The timed bar's result is stored first. Then barDone is set from
                        // hasTimedBar read again.
                        game.setBarResult(GameUtil.drawAnimation(g, "3", "/exterier.anm2", game.animPos()[0], game.animPos()[1], GameCanvas.animTime(), game.animParam2(), false));
                        game.setBarDone(!game.hasTimedBar());
                    }
                    GameUtil.drawAnimation(g, "7", "/exterier.anm2", -game.barHeight() / 3, GameCanvas.screenHeight - game.barHeight() / 2 + 2, GameCanvas.animTime(), -1, true);
                }
            }
        } else {
            // When the cursor is off or unlocked, the plain bar and the balls are drawn. With no
            // timed bar, only animation "7" follows and the method returns early.
            GameUtil.drawAnimation(g, "1", "/exterier.anm2", 0, GameCanvas.screenHeight - game.barHeight() + 2, GameCanvas.animTime(), -1, true);
            if (drawSprites) {
                game.refreshHud();
                for (int j = 0; j < game.getBallCount(); j++) {
                    if (!game.getBallActive()[j]) continue;
                    int sy = 0;
                    if (game.isPhaseA() && game.isPhaseB() && game.isCursorLocked()) sy = game.slideOffset();
                    GameUtil.drawAnimation(g, game.getBallData()[j][7] + "", "/boll.anm2", game.getBallData()[j][1] >> game.cameraShift(), (game.getBallData()[j][2] >> game.cameraShift()) + sy, GameCanvas.animTime(), -1, true);
                }
            }
            GameCanvas.resetClip();
            if (!game.hasTimedBar()) {
                GameUtil.drawAnimation(g, "7", "/exterier.anm2", -game.barHeight() / 3, GameCanvas.screenHeight - game.barHeight() / 2 + 2, GameCanvas.animTime(), -1, true);
                return;
            } else game.setBarResult(GameUtil.drawAnimation(g, "3", "/exterier.anm2", game.animPos()[0], game.animPos()[1], GameCanvas.animTime(), game.animParam2(), false));
            game.setBarDone(!game.hasTimedBar());
            GameUtil.drawAnimation(g, "7", "/exterier.anm2", -game.barHeight() / 3, GameCanvas.screenHeight - game.barHeight() / 2 + 2, GameCanvas.animTime(), -1, true);
        }
    }

    public final void paint(Graphics g) {
        // A full redraw and screens 2026 and 2027 use the full clip. Other screens clear the clip
        // first.
        if (game.isFullRedraw() || GameCanvas.getState() == 2026 || GameCanvas.getState() == 2027) GameCanvas.resetClip();
        else GameCanvas.clearClip();
        // These eleven states are the in-game screens. States 2026 and 2027 are left as they are,
        // and every other state gets its clip rectangle filled black.
        if (GameCanvas.getState() == 6 || GameCanvas.getState() == 16 || GameCanvas.getState() == 7 || GameCanvas.getState() == 8 || GameCanvas.getState() == 4 || GameCanvas.getState() == 3 || GameCanvas.getState() == 9 || GameCanvas.getState() == 2 || GameCanvas.getState() == 10 || GameCanvas.getState() == 14 || GameCanvas.getState() == 15) {
            if (!game.isFullRedraw()) {
                // On game screens outside a full redraw, only the map and overlay are drawn inside
                // the stored clip rectangle. The full game frame is drawn only in a full redraw.
                g.setClip(GameCanvas.clipX, GameCanvas.clipY, GameCanvas.clipW, GameCanvas.clipH);
                g.drawImage(GameCanvas.getSlideImage(), GameCanvas.offsetX >> game.cameraShift(), GameCanvas.offsetY >> game.cameraShift(), 20);
                paintOverlay(g, false);
            } else paintGame(g);
        } else if (GameCanvas.getState() != 2026 && GameCanvas.getState() != 2027) {
            g.setColor(0);
            g.fillRect(GameCanvas.clipX, GameCanvas.clipY, GameCanvas.clipW, GameCanvas.clipH);
        }
        // A full redraw draws every frame part and the whole text panel. Without one, the panel is
        // redrawn only when it is visible and ready, and that clears its flag.
        if (game.isFullRedraw()) {
            for (int j = 0; j < game.getFramePartCount(); j++) GameUtil.drawSprite(g, GameUtil.uiSprites, game.getFrameParts()[j][2], game.getFrameParts()[j][0], game.getFrameParts()[j][1]);
            g.setColor(14767401);
            g.fillRect(game.getTextArea()[0], game.getTextArea()[1], game.getTextArea()[2], game.getTextArea()[3]);
            paintMenu(g);
        } else if (game.isPanelVisible() && game.isPanelReady()) {
            GameCanvas.resetClip();
            g.setColor(14767401);
            g.fillRect(game.getTextArea()[0], game.getTextArea()[1], game.getTextArea()[2], game.getTextArea()[3]);
            paintMenu(g);
            game.setPanelDone(false);
        }
        // Name slots are drawn on every screen except 2026, 2027 and 9. The full-redraw and dirty
        // flags are cleared last, so a later call draws the partial frame.
        if (GameCanvas.getState() != 2026 && GameCanvas.getState() != 2027 && GameCanvas.getState() != 9) paintNames(g);
        game.setFullRedraw(false);
        game.setDirty(false);
    }
}
