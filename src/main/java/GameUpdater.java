/*
 * Advances one frame of a screen-driven game loop whose current screen is an integer state read
 * from GameCanvas. update() first runs the timed work of that state: countdown, splash images,
 * menu and story-slide animation, or gameplay ticks. It then processes input, refreshes the frame
 * clock through updateTimer, and finally interprets the key stored for this frame according to the
 * state before clearing it. Menu screens share a transition phase kept on the canvas, where 1
 * slides the menu in, 2 accepts input, 3 slides it out and 0 lets handleMenuSelect pick the next
 * state from the soft key and row. Key handlers mostly fold confirming keys into 16 with soft key
 * 1 or 2 and request phase 3, so most screens change only after their slide-out ends.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class GameUpdater {
   /**
    * Canvas instance whose accessors carry the per-game state this class reads and changes; it is
    * assigned only by the constructor.
    */
   private GameCanvas game;

   public GameUpdater(GameCanvas game) {
      this.game = game;
   }

   /**
    * The state work in the switch uses the frame delta measured by the previous call, because
    * updateTimer runs only after it. The key checks at the end see whatever processInput left as
    * the pressed key and reset it to 0 afterwards, so a press is acted on in a single frame.
    */
   public final void update() {
      // Each case performs the timed part of one screen; states not listed do nothing here but
      // still reach the input and timer steps below.
      switch(GameCanvas.getState()) {
         case 1:
            this.tick();
            break;
         case 8:
            // Countdown before play: the remaining milliseconds shrink by the frame delta, and
            // once they reach zero or below they are refilled to 1000 and the step counter drops
            // by one, so each step lasts about a second of game time.
            if (this.game.getCountdown() > 0) {
               this.game.setCountdown(this.game.getCountdown() - (int)this.game.getFrameDelta());
            } else {
               this.game.setCountdown(1000);
               // The value returned by setCountdownStep is compared with 0; at zero the run clock
               // starts from the current game time, which updateCountdown measures from, and the
               // screen moves to state 9, which enters play on the next key press.
               if (this.game.setCountdownStep(this.game.getCountdownStep() - 1) == 0) {
                  GameCanvas.setClockTime(0L);
                  GameCanvas.setStartTime((int)GameCanvas.getGameTime());
                  this.game.setState(9);
               } else {
                  // glyphs of the bitmap font for the remaining countdown steps
                  String text = "";
                  if (this.game.getCountdownStep() == 1) {
                     text = "~";
                  } else if (this.game.getCountdownStep() == 2) {
                     text = "%";
                  } else if (this.game.getCountdownStep() == 3) {
                     text = "&";
                  }

                  // Steps outside 1 to 3 leave the text empty. The message is posted only when a
                  // step expires, not on every frame.
                  this.game.showMessage("", text, true, false, true, 1);
               }

               this.game.setDirty(true);
            }
            break;
         case 11:
         case 19:
            // States 11 and 19 share a case but only 11 advances: every 1500 ms of wall clock it
            // loads the next splash image and restarts its timer, and after the last image it
            // calls finishSplash. State 19 leaves on any key press, handled further down.
            if (GameCanvas.getState() == 11
               && System.currentTimeMillis() - this.game.getSplashStartTime() > 1500L) {
               if (this.game.getSplashIndex() < GameResources.splashImages.length - 1) {
                  this.game.setSplashIndex(this.game.getSplashIndex() + 1);

                  try {
                     GameCanvas.setBackgroundImage(Image.createImage(GameResources.splashImages[this.game.getSplashIndex()]));
                  } catch (IOException e) {
                     // A failed image load is only printed; the index and the timer still advance,
                     // so the sequence keeps going.
                     e.printStackTrace();
                  }

                  this.game.setSplashStartTime(System.currentTimeMillis());
                  this.game.setDirty(true);
                  this.game.repaint();
               } else {
                  this.game.finishSplash();
               }
            }
            break;
         case 2025:
         case 2028:
            this.game.setDirty(false);
            // For these two screens the redraw flag is whatever handleMenuSelect returns, and it
            // is forced off once the transition phase is back at 0.
            this.game.setDirty(this.handleMenuSelect());
            if (this.game.getTransitionPhase() == 0) {
               this.game.setDirty(false);
            }
            break;
         case 2026:
         case 2027:
            this.game.setDirty(false);
            // Level-select data is loaded once per entry; handleMenuSelect clears the flag when
            // leaving the level results or restarting progress, which forces a reload next time.
            if (!this.game.isLevelSelectLoaded()) {
               this.game.loadLevelSelect();
               this.game.setLevelSelectLoaded(true);
            }
            
            // background items are stored as pairs; -1 marks a slot that still needs a start value
            for(int i = 0; i < GameCanvas.backgroundItemCount << 1; i += 2) {
               // Only slots still at -1 are filled. With backgroundItemCount 3 the loop visits
               // indexes 0, 2 and 4, sets each first value to 0 and writes the second value at 1,
               // 3 and 5.
               if (this.game.getBackgroundItems()[i] == -1) {
                  this.game.getBackgroundItems()[i] = 0;
                  // When pointData holds exactly three entries every new slot takes the last
                  // background frame; otherwise the second value comes from GameUtil.random over 0
                  // and backgroundItemCount.
                  if (0 == this.game.pointData().length - 3) {
                     this.game.getBackgroundItems()[i + 1] = this.game.getBackgroundFrames().length - 1;
                  } else {
                     this.game.getBackgroundItems()[i + 1] = GameUtil.random(0, GameCanvas.backgroundItemCount);
                  }
               }
            }

            // Only state 2027 runs the slide animation; 2026 shares the rest of this case.
            if (GameCanvas.getState() == 2027) {
               this.animateSlide();
            }

            this.game.setDirty(this.handleMenuSelect());
            break;
         case 2:
         case 3:
         case 4:
         case 5:
         case 6:
         case 7:
         case 9:
         case 10:
         case 14:
         case 15:
         case 16:
         case 200:
         case 1001:
         case 1032:
         case 1033:
         case 1034:
         case 1035:
         case 1036:
         case 1038:
         case 2024:
         case 2088:
         case 2089:
         case 20240:
            // These screens load their shared menu resources once: the loading indicator is
            // switched on and a repaint requested before loadMenu runs, and sound 0 is started.
            // Leaving state 5 or choosing row 0 in state 2 clears the flag again, so the next
            // entry reloads.
            if (!this.game.isMenuLoaded()) {
               this.game.setDirty(false);
               GameCanvas.setLoadingVisible(true);
               this.game.repaint();
               this.game.getSoundPlayer().play(0);
               this.game.loadMenu();
               this.game.setMenuLoaded(true);
            }

            // The return value is ignored here, so these screens set the redraw flag only through
            // handleMenuSelect's own calls or the check below.
            this.handleMenuSelect();
            GameCanvas.setLoadingVisible(false);
            // State 1001 is redrawn on every frame while a background image is present.
            if (GameCanvas.getBackgroundImage() != null && GameCanvas.getState() == 1001) {
               this.game.setDirty(true);
            }
            break;
         default:
            break;
      }

      // processInput runs before the key checks below, which read only getKeyPressed.
      this.game.processInput();
      // Inactivity check: pauseStartTime is game time minus stopped time as set by the previous
      // updateTimer call, so more than 10000 ms of it since the last recorded activity marks the
      // canvas inactive.
      if (GameCanvas.getPauseStartTime() - this.game.getLastActivityTime() > 10000L) {
         this.game.setActive(false);
      }

      // The frame and step deltas computed here are the ones the next call's state work uses.
      this.updateTimer();
      // Every branch below works on the single key code stored this frame; in most screens codes 1
      // and 2 step rows, 4 and 8 step columns, and 16, 32, 64 and -128 confirm or cancel.
      if (this.game.getKeyPressed() != 0) {
         this.game.setFullRedraw(true);
         // Column menu: 4 and 8 move the column without clamping here, and resetSelection runs
         // after every key; handleMenuSelect maps columns 0 to 6 to states once the slide-out
         // finishes.
         if (GameCanvas.getState() == 1001) {
            if (this.game.getKeyPressed() == 4) {
               this.game.setColumn(this.game.getColumn() - 1);
               this.game.setDirty(true);
            } else if (this.game.getKeyPressed() == 8) {
               this.game.setColumn(this.game.getColumn() + 1);
               this.game.setDirty(true);
            } else if ((this.game.getKeyPressed() == 16 || this.game.getKeyPressed() == 64 || this.game.getKeyPressed() == 32) && this.game.getTransitionPhase() == 2) {
               this.game.setTransitionPhase(3);
            }

            this.game.resetSelection();
         }

         if (GameCanvas.getState() == 19) {
            this.game.setState(1001);
         } else if (GameCanvas.getState() == 2026) {
            // While input is locked the level selector ignores keys entirely.
            if (!this.game.isInputLocked()) {
               if (this.game.getKeyPressed() != 64 && this.game.getKeyPressed() != 16 && this.game.getKeyPressed() != 32) {
                  // -128 becomes 16 with soft key 2, which handleMenuSelect treats as leaving for
                  // state 1032.
                  if (this.game.getKeyPressed() == -128) {
                     this.game.setKeyPressed((byte)16);
                     this.game.setSoftKey(2);
                  } else if (this.game.getKeyPressed() == 4 || this.game.getKeyPressed() == 1) {
                     if (this.game.getLevel() < this.game.getMaxLevel()) {
                        this.game.setLevel(this.game.getLevel() + 1);
                     }

                     this.game.getTextLines()[0] = GameUtil.getText(7) + " " + (this.game.getLevel() + 1);
                     // Centres the title between the margins, since the shift binds after the
                     // subtractions: with screenWidth 176, margin 4 and a text width of 50, (176 -
                     // 8 - 1 - 50) >> 1 is 58, giving x 62.
                     this.game.getLineXs()[0] = this.game.getMargin() + (GameCanvas.screenWidth - (this.game.getMargin() << 1) - 1 - GameUtil.getTextWidth(this.game.getTextLines()[0], (byte)0) >> 1);
                  } else if (this.game.getKeyPressed() == 8 || this.game.getKeyPressed() == 2) {
                     if (this.game.getLevel() > 0) {
                        this.game.setLevel(this.game.getLevel() - 1);
                     }

                     this.game.getTextLines()[0] = GameUtil.getText(7) + " " + (this.game.getLevel() + 1);
                     this.game.getLineXs()[0] = this.game.getMargin() + (GameCanvas.screenWidth - (this.game.getMargin() << 1) - 1 - GameUtil.getTextWidth(this.game.getTextLines()[0], (byte)0) >> 1);
                  }
               } else {
                  // Codes 64, 16 and 32 all become 16 with soft key 1.
                  this.game.setKeyPressed((byte)16);
                  this.game.setSoftKey(1);
               }

               // A confirm in phase 2 starts the slide-out; soft key 1 also plays sound 5, and
               // handleMenuSelect then moves to state 2027.
               if (this.game.getKeyPressed() == 16 && this.game.getTransitionPhase() == 2) {
                  if (this.game.getSoftKey() == 1) {
                     this.game.getSoundPlayer().play(5);
                  }

                  this.game.setTransitionPhase(3);
               }
            }
         } else if (GameCanvas.getState() == 2027) {
            // -128 acts as soft key 2 only while slides remain (slideIndex differs from
            // slideCount); on the last slide it stays -128 and none of the checks below react to
            // it.
            if (this.game.getKeyPressed() != 64 && this.game.getKeyPressed() != 16 && this.game.getKeyPressed() != 32) {
               if (this.game.getKeyPressed() == -128
                  && this.game.getSlideIndex() != this.game.getSlideCount()) {
                  this.game.setKeyPressed((byte)16);
                  this.game.setSoftKey(2);
               }
            } else {
               this.game.setKeyPressed((byte)16);
               this.game.setSoftKey(1);
            }

            // Codes 1 and 2 scroll the dialog when it has a scroll bar; updateScrollBar clamps the
            // row and runs only when the row actually changed.
            if (this.game.hasScrollBar()) {
               if (this.game.getKeyPressed() == 1) {
                  this.game.setRow(this.game.getRow() - 1);
               } else if (this.game.getKeyPressed() == 2) {
                  this.game.setRow(this.game.getRow() + 1);
               }

               if (this.game.getScrollRow() != this.game.getRow()) {
                  this.updateScrollBar();
               }
            }

            // A confirm is accepted only when the slide has fully entered (slide phase 2) and the
            // menu is idle. With soft key 1 and slides left, slideCount is cut to the current
            // index, which makes later slideIndex < slideCount checks fail, and the slide is sent
            // out through phase 3 with its timer restarted.
            if (this.game.getKeyPressed() == 16 && this.game.getSlidePhase() == 2 && this.game.getTransitionPhase() == 2) {
               this.game.setTransitionPhase(3);
               if (this.game.getSlideIndex() < this.game.getSlideCount() && this.game.getSoftKey() != 2) {
                  this.game.setSlideCount(this.game.getSlideIndex());
                  this.game.setSlidePhase(3);
                  this.game.setSlideTimer(0);
               }
            }
         } else if (GameCanvas.getState() != 2025 && GameCanvas.getState() != 2028) {
            // State 1032: confirm keys become soft key 1, -128 soft key 2, and 1 and 2 move both
            // the row and the highlighted item through scrollSelection. The scroll bar is updated
            // only if present and the row changed.
            if (GameCanvas.getState() == 1032) {
               if (this.game.getKeyPressed() != 64 && this.game.getKeyPressed() != 16 && this.game.getKeyPressed() != 32) {
                  if (this.game.getKeyPressed() == -128) {
                     this.game.setKeyPressed((byte)16);
                     this.game.setSoftKey(2);
                  }
               } else {
                  this.game.setKeyPressed((byte)16);
                  this.game.setSoftKey(1);
               }

               if (this.game.getKeyPressed() == 1) {
                  this.game.setRow(this.game.getRow() - 1);
                  this.scrollSelection(false);
               } else if (this.game.getKeyPressed() == 2) {
                  this.game.setRow(this.game.getRow() + 1);
                  this.scrollSelection(true);
               } else if (this.game.getKeyPressed() == 16 && this.game.getTransitionPhase() == 2) {
                  this.game.setTransitionPhase(3);
               }

               if (this.game.hasScrollBar() && this.game.getScrollRow() != this.game.getRow()) {
                  this.updateScrollBar();
               }
            } else if (GameCanvas.getState() != 2024
               && GameCanvas.getState() != 1034
               && GameCanvas.getState() != 2089
               && GameCanvas.getState() != 2
               && GameCanvas.getState() != 14
               && GameCanvas.getState() != 1038
               && GameCanvas.getState() != 20240
               && GameCanvas.getState() != 16) {
               // States 2088, 200 and 15 react only while the menu is idle. A plain 16 is not
               // re-mapped here, so it keeps whichever soft key was stored last, and in state 200
               // -128 is ignored.
               if ((GameCanvas.getState() == 2088 || GameCanvas.getState() == 200 || GameCanvas.getState() == 15)
                  && this.game.getTransitionPhase() == 2) {
                  if (this.game.getKeyPressed() != 64 && this.game.getKeyPressed() != 32) {
                     if (this.game.getKeyPressed() == -128
                        && GameCanvas.getState() != 200) {
                        this.game.setKeyPressed((byte)16);
                        this.game.setSoftKey(2);
                     }
                  } else {
                     this.game.setKeyPressed((byte)16);
                     this.game.setSoftKey(1);
                  }

                  if (this.game.getKeyPressed() == 1) {
                     this.game.setRow(this.game.getRow() - 1);
                     this.scrollSelection(false);
                  } else if (this.game.getKeyPressed() == 2) {
                     this.game.setRow(this.game.getRow() + 1);
                     this.scrollSelection(true);
                  }

                  if (this.game.getKeyPressed() == 16 && this.game.getTransitionPhase() == 2) {
                     this.game.setTransitionPhase(3);
                  }
               } else if (GameCanvas.getState() != 1035 && GameCanvas.getState() != 1036 && GameCanvas.getState() != 1033) {
                  if (GameCanvas.getState() == 1) {
                     // With reversed controls, left and right are swapped before the game logic
                     // reads the key. The launch and pause branches below still take their keys.
                     if (this.game.isControlsReversed()) {
                        // swap left and right
                        if (this.game.getKeyPressed() == 4) {
                           this.game.setKeyPressed((byte)8);
                        } else if (this.game.getKeyPressed() == 8) {
                           this.game.setKeyPressed((byte)4);
                        }
                     }

                     // 16 or 32 in phase 2 launches unless the level is finished: a ball resting
                     // on the paddle is released at the current launch angle, or a ball being
                     // aimed is released when canLaunch allows. The key is cleared so no later
                     // check sees it.
                     if ((this.game.getKeyPressed() == 16 || this.game.getKeyPressed() == 32) && this.game.getTransitionPhase() == 2) {
                        if (!this.game.isLevelFinished()) {
                           if (this.game.isBallOnPaddle()) {
                              this.game.setLaunchTimer(0);
                              this.game.getBallAngles()[0] = this.game.getLaunchAngle();
                              this.game.setBallOnPaddle(false);
                              this.game.getBallActive()[this.game.getCurrentBall()] = true;
                              // A sticky paddle keeps the stuck flag, and the launch is recorded
                              // as sticky.
                              if (!this.game.isPaddleSticky()) {
                                 this.game.setBallStuck(false);
                              }

                              this.game.setStickyLaunch(this.game.isPaddleSticky());
                              this.game.setAiming(false);
                              this.game.setWaitingForLaunch(false);
                           } else if (this.game.isAiming() && this.game.canLaunch()) {
                              this.game.setAiming(false);
                              this.game.getBallActive()[this.game.getCurrentBall()] = true;
                           }
                        }

                        this.game.setKeyPressed((byte)0);
                     } else if (this.game.getKeyPressed() == -128 && this.game.getTransitionPhase() == 2) {
                        this.game.setSoftKey(2);
                        this.game.setTransitionPhase(3);
                        this.game.setPaused(true);
                        this.game.setState(14);
                        this.game.setFullRedraw(true);
                     }
                  } else if (GameCanvas.getState() != 3 && GameCanvas.getState() != 4 && GameCanvas.getState() != 7) {
                     // State 6 clears the highlight on every key, scrolls when it has a scroll bar
                     // and accepts 16, 64 or 32 in phase 2.
                     if (GameCanvas.getState() == 6) {
                        GameUtil.setHighlight(-1);
                        if (this.game.hasScrollBar()) {
                           if (this.game.getKeyPressed() == 1) {
                              this.game.setRow(this.game.getRow() - 1);
                           } else if (this.game.getKeyPressed() == 2) {
                              this.game.setRow(this.game.getRow() + 1);
                           }

                           if (this.game.getScrollRow() != this.game.getRow()) {
                              this.updateScrollBar();
                           }
                        }

                        if ((this.game.getKeyPressed() == 16 || this.game.getKeyPressed() == 64 || this.game.getKeyPressed() == 32) && this.game.getTransitionPhase() == 2) {
                           this.game.setTransitionPhase(3);
                        }
                     } else if (GameCanvas.getState() == 9) {
                        if (this.game.isMusicPaused()) {
                           this.game.getSoundPlayer().play(2);
                           this.game.setMusicPaused(false);
                        }

                        this.game.setState(1);
                        this.game.setRunning(true);
                        this.game.resetSelection();
                        this.game.setPaused(false);
                        this.game.setFullRedraw(true);
                     } else if (GameCanvas.getState() == 10) {
                        if (this.game.hasScrollBar()) {
                           if (this.game.getKeyPressed() == 1) {
                              this.game.setRow(this.game.getRow() - 1);
                           } else if (this.game.getKeyPressed() == 2) {
                              this.game.setRow(this.game.getRow() + 1);
                           }

                           if (this.game.getScrollRow() != this.game.getRow()) {
                              this.updateScrollBar();
                           }
                        }

                        if ((this.game.getKeyPressed() == 16 || this.game.getKeyPressed() == 64 || this.game.getKeyPressed() == 32) && this.game.getTransitionPhase() == 2) {
                           this.game.setTransitionPhase(3);
                        }
                     } else if (GameCanvas.getState() == 5) {
                        // Name entry: 64 becomes 16 with soft key 1 and -128 becomes 16 with soft
                        // key 2, and both stop cursor movement.
                        if (this.game.getKeyPressed() != 16 && this.game.getKeyPressed() != 32) {
                           if (this.game.getKeyPressed() == 64) {
                              this.game.setKeyPressed((byte)16);
                              this.game.setCursorMoving(false);
                              this.game.setSoftKey(1);
                           } else if (this.game.getKeyPressed() == -128) {
                              this.game.setKeyPressed((byte)16);
                              this.game.setCursorMoving(false);
                              this.game.setSoftKey(2);
                           } else if (this.game.getKeyPressed() == 4) {
                              // These column and row checks test the value before the step, so a
                              // step can take the cursor to -1; updateGridCursor at the end clamps
                              // it back to 0. Steps past the last column or row are clamped here
                              // instead.
                              if (this.game.getColumn() < 0) {
                                 this.game.setColumn(0);
                              } else {
                                 this.game.setColumn(this.game.getColumn() - 1);
                                 this.game.setCursorMoving(true);
                              }
                           } else if (this.game.getKeyPressed() == 8) {
                              if (this.game.getColumn() >= this.game.getGridColumns() - 1) {
                                 this.game.setColumn(this.game.getGridColumns() - 1);
                                 this.game.setCursorMoving(false);
                              } else {
                                 this.game.setColumn(this.game.getColumn() + 1);
                                 this.game.setCursorMoving(true);
                              }
                           } else if (this.game.getKeyPressed() == 1) {
                              if (this.game.getRow() < 0) {
                                 this.game.setRow(0);
                              } else {
                                 this.game.setRow(this.game.getRow() - 1);
                                 this.game.setCursorMoving(true);
                              }
                           } else if (this.game.getKeyPressed() == 2) {
                              if (this.game.getRow() >= this.game.getGridRows() - 1) {
                                 this.game.setRow(this.game.getGridRows() - 1);
                                 this.game.setCursorMoving(false);
                              } else {
                                 this.game.setRow(this.game.getRow() + 1);
                                 this.game.setCursorMoving(true);
                              }
                           }
                        } else {
                           // 16 or 32 appends the selected character while the name is shorter
                           // than 9, so names hold at most 9 characters; clearing the key keeps
                           // the soft-key check below from also firing.
                           if (this.game.getPlayerName().length() < 9) {
                              this.game.setPlayerName(this.game.getPlayerName() + "" + this.game.getSelectedChar());
                           }

                           this.game.setKeyPressed((byte)0);
                        }

                        // Soft key 1 starts the slide-out; handleMenuSelect then saves the score
                        // under this name.
                        if (this.game.getKeyPressed() == 16 && this.game.getTransitionPhase() == 2) {
                           if (this.game.getSoftKey() == 2) {
                              // right soft key deletes the last character
                              if (this.game.getPlayerName().length() > 0) {
                                 this.game.setPlayerName(this.game.getPlayerName().substring(0, this.game.getPlayerName().length() - 1));
                              }
                           } else {
                              this.game.setTransitionPhase(3);
                           }
                        }

                        // Called with changed true, so the cursor is re-clamped and its rectangles
                        // rebuilt after every key, even when it did not move.
                        this.updateGridCursor(false, true);
                     }
                  } else if ((this.game.getKeyPressed() == 16 || this.game.getKeyPressed() == 64 || this.game.getKeyPressed() == 32) && this.game.getTransitionPhase() == 2) {
                     this.game.setTransitionPhase(3);
                  }
               } else {
                  // States 1033, 1035 and 1036 scroll with 1 and 2 and close only on -128; the
                  // soft key is not touched.
                  if (this.game.hasScrollBar()) {
                     if (this.game.getKeyPressed() == 1) {
                        this.game.setRow(this.game.getRow() - 1);
                     } else if (this.game.getKeyPressed() == 2) {
                        this.game.setRow(this.game.getRow() + 1);
                     }

                     if (this.game.getScrollRow() != this.game.getRow()) {
                        this.updateScrollBar();
                     }
                  }

                  if (this.game.getKeyPressed() == -128 && this.game.getTransitionPhase() == 2) {
                     this.game.setTransitionPhase(3);
                  }
               }
            } else {
               // Shared handling for the eight states excluded above: confirm keys become soft key
               // 1, -128 soft key 2, and 1 and 2 move the selection.
               if (this.game.getKeyPressed() != 64 && this.game.getKeyPressed() != 16 && this.game.getKeyPressed() != 32) {
                  if (this.game.getKeyPressed() == -128) {
                     this.game.setKeyPressed((byte)16);
                     this.game.setSoftKey(2);
                  }
               } else {
                  this.game.setKeyPressed((byte)16);
                  this.game.setSoftKey(1);
               }

               if (this.game.getKeyPressed() == 1) {
                  this.game.setRow(this.game.getRow() - 1);
                  this.scrollSelection(false);
               } else if (this.game.getKeyPressed() == 2) {
                  this.game.setRow(this.game.getRow() + 1);
                  this.scrollSelection(true);
               }

               if (this.game.getKeyPressed() == 16 && this.game.getTransitionPhase() == 2) {
                  this.game.setTransitionPhase(3);
               }
            }
         } else {
            // States 2025 and 2028 only scroll and confirm; they ignore -128.
            if (this.game.hasScrollBar()) {
               if (this.game.getKeyPressed() == 1) {
                  this.game.setRow(this.game.getRow() - 1);
               } else if (this.game.getKeyPressed() == 2) {
                  this.game.setRow(this.game.getRow() + 1);
               }

               if (this.game.getScrollRow() != this.game.getRow()) {
                  this.updateScrollBar();
               }
            }

            if (this.game.getKeyPressed() == 64 || this.game.getKeyPressed() == 16 || this.game.getKeyPressed() == 32) {
               this.game.setKeyPressed((byte)16);
               this.game.setSoftKey(1);
            }

            if (this.game.getKeyPressed() == 16 && this.game.getTransitionPhase() == 2) {
               this.game.setTransitionPhase(3);
            }
         }

         // Clearing the key marks this frame's press as consumed.
         this.game.setKeyPressed((byte)0);
      }
   }

   /**
    * Runs the slide animation of state 2027. A slide is loaded once when slideIndex equals
    * loadedSlide during slide phase 1; phase 1 then moves it in from one side, phase 2 holds it
    * still, and phase 3 moves it back out before returning to phase 1 with a fresh timer.
    */
   private void animateSlide() {
      this.game.setDirty(false);
      // Slideshow data is loaded once; nothing in this class clears the flag again.
      if (!this.game.isSlideshowLoaded()) {
         this.game.loadSlideshow();
         this.game.setSlideshowLoaded(true);
      }

      // Setting loadedSlide to slideIndex + 1 further down means this block runs once per slide,
      // until slideIndex is advanced to match it.
      if (this.game.getSlideIndex() == this.game.getLoadedSlide() && this.game.getSlidePhase() == 1) {
         try {
            // Each slide n reads two entries of the level's levelSlides row: a 1-based world
            // number at 2n + 2 and a text offset at 2n + 3, which is added to 84 to get the text
            // id. For slide 1 these are entries 4 and 5.
            int worldNo = GameResources.levelSlides[this.game.getLevel()][(this.game.getSlideIndex() << 1) + 2] - 1;
            // The previous image and its graphics are released before the next image is created.
            GameCanvas.setSlideImage(null);
            GameCanvas.setSlideGraphics(null);
            GameCanvas.setSlideImage(Image.createImage(GameResources.slideImages[worldNo]));
            // direction 1 slides in from the left, 2 from the right
            if (GameResources.slideDirections[worldNo] == 1) {
               this.game.getSlideRange()[0] = (short)(-GameCanvas.getSlideImage().getWidth());
               this.game.getSlideRange()[1] = 0;
            } else if (GameResources.slideDirections[worldNo] == 2) {
               // Example for direction 2 with screenWidth 176 and an image 120 wide: the slide
               // starts at x 176 and stops at 56, flush with the right edge. Other direction
               // values keep the previous range.
               this.game.getSlideRange()[0] = (short)GameCanvas.screenWidth;
               this.game.getSlideRange()[1] = (short)(GameCanvas.screenWidth - GameCanvas.getSlideImage().getWidth());
            }

            // The last slide's dialog gets only text 76 on one soft key; earlier slides get text
            // 75 as well.
            if (this.game.getSlideIndex() == this.game.getSlideCount() - 1) {
               this.game.showDialog(
                  "", GameUtil.getText(GameResources.levelSlides[this.game.getLevel()][(this.game.getSlideIndex() << 1) + 3] + 84), true, GameUtil.getText(76), "", 4, false, false, false, 0, 2
               );
            } else {
               this.game.showDialog(
                  "",
                  GameUtil.getText(GameResources.levelSlides[this.game.getLevel()][(this.game.getSlideIndex() << 1) + 3] + 84),
                  true,
                  GameUtil.getText(76),
                  GameUtil.getText(75),
                  4,
                  false,
                  false,
                  false,
                  0,
                  2
               );
            }

            this.game
               .setSlideY(
                  (short)(
                     this.game.getFrameParts()[1][1]
                        - GameCanvas.getSlideImage().getHeight()
                        - this.game.getMargin()
                        + GameUtil.getFrameSize(GameUtil.uiSprites, 149, 1)
                        - 2
                  )
               );
            this.game.setLoadedSlide(this.game.getSlideIndex() + 1);
            this.game.setSlideTimer(0);
            this.game.setSlideVisible(true);
         } catch (IOException e) {
            e.printStackTrace();
         }
      }

      // During phase 1 the timer accumulates the frame delta and slideX is interpolated from the
      // start to the end of slideRange with the same 375 and 20 arguments used by the menu
      // transition; the phase advances only on the frame after slideX has reached the end value.
      if (this.game.getSlidePhase() == 1) {
         this.game.setSlideTimer(this.game.getSlideTimer() + (int)this.game.getFrameDelta());
         if (this.game.getSlideX() != this.game.getSlideRange()[1]) {
            this.game
               .setSlideX(
                  (short)GameUtil.interpolate(
                     this.game.getSlideRange()[0],
                     this.game.getSlideRange()[1],
                     375L,
                     this.game.getSlideTimer(),
                     20L
                  )
               );
         } else {
            this.game.setSlidePhase(this.game.getSlidePhase() + 1);
         }
      } else if (this.game.getSlidePhase() == 3) {
         // Phase 3 runs the same interpolation backwards; reaching the start position resets to
         // phase 1 with the timer at 0, ready for the next slide to load.
         this.game.setSlideTimer(this.game.getSlideTimer() + (int)this.game.getFrameDelta());
         if (this.game.getSlideX() != this.game.getSlideRange()[0]) {
            this.game
               .setSlideX(
                  (short)GameUtil.interpolate(
                     this.game.getSlideRange()[1],
                     this.game.getSlideRange()[0],
                     375L,
                     this.game.getSlideTimer(),
                     20L
                  )
               );
         } else {
            this.game.setSlidePhase(1);
            this.game.setSlideTimer(0);
         }
      }

      // The slide screen is marked dirty on every call.
      this.game.setDirty(true);
   }

   /**
    * Gameplay update for state 1. The first call only initializes the game; later calls activate
    * one waiting ball if requested, run ball and object updates getUpdateSteps() times, then
    * effects, level checks, the time-limit check and the menu transition.
    */
   public final void tick() {
      this.game.setDirty(false);
      // isGameInitialized guards initGame, so the first frame of play only sets up the game and
      // hides the loading indicator.
      if (!this.game.isGameInitialized()) {
         this.game.initGame();
         this.game.setGameInitialized(true);
         GameCanvas.setLoadingVisible(false);
         this.game.setDirty(true);
      } else {
         int step = this.game.getUpdateSteps();
         // Only the first spawned but inactive ball is activated; the pending flag is cleared even
         // if none was found.
         if (this.game.hasPendingBalls()) {
            for(int i = 0; i < this.game.getBallCount(); ++i) {
               if (this.game.getBallSpawned()[i] && !this.game.getBallActive()[i]) {
                  this.game.activateBall(i, true);
                  break;
               }
            }

            this.game.setPendingBalls(false);
         }

         this.game.setTicking(true);
         if (this.game.shouldAddBall()) {
            this.game.addBalls(1, true, false);
         }

         // The do-while runs at least once: a step count of 0 or 1 gives one pass, 3 gives three.
         do {
            this.game.updateBalls();
            this.game.updateObjects();
         } while(--step > 0);

         this.game.updateEffects();
         this.game.checkLevelState();
         // time limit reached
         if (GameCanvas.getClockTime() <= 0L && GameCanvas.getTimeLimit() > 0L) {
            // Stops the clock and switches to state 4, which the key handling sends on to state 6
            // after a confirm.
            GameCanvas.setClockRunning(false);
            this.game.setState(4);
         }

         // The return value is ignored during play.
         this.handleMenuSelect();
         this.game.setDirty(true);
      }
   }

   /**
    * Right-aligns each menu value against the right margin less 3 pixels and, with a scroll bar,
    * less the width of UI frame 142. With screenWidth 176 and margin 4 the edge is 169, so a value
    * 10 pixels wide starts at 159. Results are stored in menuValueX one index after the value's
    * own index.
    */
   public final void layoutMenu() {
      this.game.getSaveData().refresh();
      int xItemOffset = GameCanvas.screenWidth - this.game.getMargin() - 3;
      if (this.game.hasScrollBar()) {
         xItemOffset -= GameUtil.getFrameSize(GameUtil.uiSprites, 142, 0);
      }

      for(int i = 0; i < this.game.getMenuValues().length; ++i) {
         this.game.getMenuValueX()[i + 1] = xItemOffset - GameUtil.getTextWidth("" + this.game.getMenuValues()[i], (byte)0);
      }
   }

   /**
    * Keeps the character-grid cursor on a real character and rebuilds the cursor and name-box
    * rectangles. The body runs only while the cursor is moving or when changed is true; the canvas
    * is marked dirty either way.
    */
   public final void updateGridCursor(boolean include_mirror, boolean changed) {
      if (this.game.isCursorMoving() || changed) {
         if (this.game.getColumn() < 0) {
            this.game.setColumn(0);
         } else if (this.game.getColumn() > this.game.getGridColumns() - 1) {
            this.game.setColumn(this.game.getGridColumns() - 1);
            this.game.setCursorMoving(false);
         }

         if (this.game.getRow() < 0) {
            this.game.setRow(0);
         } else if (this.game.getRow() > this.game.getGridRows() - 1) {
            this.game.setRow(this.game.getGridRows() - 1);
            this.game.setCursorMoving(false);
         }

         // The grid index is the column plus the row times the column count; a partly filled last
         // row can leave it past the end of the character list.
         int i = this.game.getColumn() + this.game.getRow() * this.game.getGridColumns();
         // the last grid row may be only partly filled
         if (i >= this.game.getCharacterCount()) {
            this.game.setCursorMoving(false);
            // i minus columns times (i / columns) is i modulo columns. Example with 10 columns, 3
            // rows and 26 characters at row 2, column 8: i is 28, the column becomes 7 and the row
            // 2; since 7 is at least 26 - 20 - 1 = 5, the cursor goes to row 1, column 8, index
            // 18.
            this.game.setColumn(i - this.game.getGridColumns() * (i / this.game.getGridColumns()) - 1);
            this.game.setRow(this.game.getGridRows() - 1);
            if (this.game.getColumn()
               >= this.game.getCharacterCount() - this.game.getGridColumns() * (this.game.getCharacterCount() / this.game.getGridColumns()) - 1) {
               this.game.setRow(this.game.getRow() - 1);
               this.game.setColumn(this.game.getColumn() + 1);
            }

            i = this.game.getColumn() + this.game.getRow() * this.game.getGridColumns();
         }

         if (i < this.game.getCharacterCount()) {
            this.game.setSelectedChar(this.game.getCharacters()[i]);
         }

         // Cursor box: it starts half the padding left of the character, spans the character's
         // text width plus the padding and is two paddings tall.
         this.game.getCursorRect()[0] = this.game.getCharPositions()[i][0] - (GameCanvas.getCursorPadding() >> 1);
         this.game.getCursorRect()[1] = this.game.getCharPositions()[i][1];
         this.game.getCursorRect()[2] = GameUtil.getTextWidth("" + this.game.getSelectedChar(), (byte)0) + GameCanvas.getCursorPadding();
         this.game.getCursorRect()[3] = GameCanvas.getCursorPadding() + GameCanvas.getCursorPadding();
         // Name box width: ht is twice the size of UI frame 149 and hs the size of frame 152; the
         // space left from seven eighths of the screen is rounded down to whole hs units, then two
         // margins are removed. With screenWidth 176, ht 8, hs 6 and margin 4: 7 * 22 = 154, (154
         // - 8) / 6 = 24 units, wt = 8 + 144 - 8 = 144.
         int ht = GameUtil.getFrameSize(GameUtil.uiSprites, 149, 0) << 1;
         int hs = GameUtil.getFrameSize(GameUtil.uiSprites, 152, 0);
         int wt = ht + (7 * (GameCanvas.screenWidth >> 3) - ht) / hs * hs - (this.game.getMargin() << 1);
         // Centres the name inside the box: with that box and a name 40 pixels wide, (176 - 144)
         // >> 1 = 16 plus (144 - 40) >> 1 = 52 gives 68. Entries 2 and 4 derive a padded left edge
         // and width from it.
         this.game.getNameBoxRect()[0] = (GameCanvas.screenWidth - wt >> 1) + (wt - GameUtil.getTextWidth(this.game.getPlayerName(), (byte)0) >> 1);
         this.game.getNameBoxRect()[2] = this.game.getNameBoxRect()[0] - (GameCanvas.getCursorPadding() + 1 >> 1);
         this.game.getNameBoxRect()[4] = GameUtil.getTextWidth(this.game.getPlayerName(), (byte)0) + GameCanvas.getCursorPadding();
         if (include_mirror) {
            this.game.getNameBoxRect()[1] = -(GameCanvas.getCursorPadding() >> 1);
            this.game.getNameBoxRect()[3] = -(GameCanvas.getCursorPadding() + 1 >> 1);
            this.game.getNameBoxRect()[5] = GameCanvas.getCursorPadding() + GameCanvas.getCursorPadding();
         }
      }

      this.game.setDirty(true);
   }

   /**
    * Moves the highlighted item of a list by one and keeps the cursor rectangle's y in step. The
    * row is clamped to 0..itemCount - 1 first; selectedIndex is then stepped and clamped to the
    * same range.
    */
   public final void scrollSelection(boolean increase) {
      if (this.game.getRow() >= this.game.getItemCount()) {
         this.game.setRow(this.game.getItemCount() - 1);
      } else if (this.game.getRow() < 0) {
         this.game.setRow(0);
      }

      // The cursor moves by one line height only past the point where the list has scrolled to its
      // end. With lineCount 8 and 5 visible lines the threshold is 3: going from 3 to 4 moves it
      // down, from 2 to 3 does not, and going back from 4 to 3 moves it up, so both directions
      // shift across the same boundary.
      if (increase) {
         this.game.setSelectedIndex(this.game.getSelectedIndex() + 1);
         if (this.game.getSelectedIndex() < this.game.getItemCount()
            && this.game.getSelectedIndex() > this.game.getLineCount() - this.game.getVisibleLineCount()) {
            this.game.getCursorRect()[1] = this.game.getCursorRect()[1] + GameCanvas.getLineHeight();
         }

         if (this.game.getSelectedIndex() >= this.game.getItemCount()) {
            this.game.setSelectedIndex(this.game.getItemCount() - 1);
         }
      } else {
         this.game.setSelectedIndex(this.game.getSelectedIndex() - 1);
         if (this.game.getSelectedIndex() >= 0
            && this.game.getSelectedIndex() >= this.game.getLineCount() - this.game.getVisibleLineCount()) {
            this.game.getCursorRect()[1] = this.game.getCursorRect()[1] - GameCanvas.getLineHeight();
         }

         if (this.game.getSelectedIndex() < 0) {
            this.game.setSelectedIndex(0);
         }
      }

      this.game.setDirty(true);
   }

   /**
    * Clamps the scroll row and sets the two arrow indicators: slots 0 and 3 are 1 by default, 0 at
    * their end of the range, and 2 with a 150 timer for the direction just scrolled. scrollRow is
    * then synced to row.
    */
   public final void updateScrollBar() {
      // When every line fits there is nothing to scroll; row is then left unclamped and scrollRow
      // unchanged.
      if (this.game.getLineCount() <= this.game.getVisibleLineCount()) {
         return;
      }

      this.game.getScrollArrows()[0] = 1;
      this.game.getScrollArrows()[3] = 1;
      // Example: 10 lines with 4 visible allow rows 0 to 6; a row of 7 becomes 6 and slot 3 is set
      // to 0, but if scrollRow was 5 the move check below then sets it to 2.
      if (this.game.getRow() <= 0) {
         this.game.setRow(0);
         this.game.getScrollArrows()[0] = 0;
      } else if (this.game.getRow() > this.game.getLineCount() - this.game.getVisibleLineCount()) {
         this.game.setRow(this.game.getLineCount() - this.game.getVisibleLineCount());
         this.game.getScrollArrows()[3] = 0;
      }

      if (this.game.getRow() > this.game.getScrollRow()) {
         this.game.getScrollArrows()[3] = 2;
         this.game.getArrowTimers()[1] = 150;
      } else if (this.game.getRow() < this.game.getScrollRow()) {
         this.game.getScrollArrows()[0] = 2;
         this.game.getArrowTimers()[0] = 150;
      }

      this.game.setScrollRow(this.game.getRow());
      this.game.setScrolling(true);
      this.game.setDirty(true);
   }

   /**
    * Drives the menu slide transition and, once it is back in phase 0, chooses the next state from
    * the current state, soft key and row. It returns false only on the level-select exits, the
    * exit from slides to 2028 and saving from name entry; update uses the result as the redraw
    * flag for states 2025 to 2028.
    */
   private boolean handleMenuSelect() {
      // The timer restarts while idle or finished, so each slide starts from 0 and accumulates the
      // frame delta only during phases 1 and 3.
      if (this.game.getTransitionPhase() == 2 || this.game.getTransitionPhase() == 0) {
         this.game.setTransitionTimer(0);
      } else {
         this.game.setTransitionTimer(this.game.getTransitionTimer() + (int)this.game.getFrameDelta());
      }

      // phase 1 slides the menu in, phase 3 slides it out
      if (this.game.getTransitionPhase() == 1) {
         // Phase 1 interpolates the offset from menuSlideDistance down to 0 and moves to phase 2
         // on the frame after it reaches 0; phase 3 runs the other way and ends at phase 0.
         if (this.game.getMenuOffset() != 0) {
            this.game
               .setMenuOffset(
                  (short)GameUtil.interpolate(
                     this.game.getMenuSlideDistance(),
                     0L,
                     375L,
                     this.game.getTransitionTimer(),
                     20L
                  )
               );
         } else {
            this.game.setTransitionPhase(this.game.getTransitionPhase() + 1);
         }

         this.game.setDirty(true);
      } else if (this.game.getTransitionPhase() == 3) {
         if (this.game.getMenuOffset() != this.game.getMenuSlideDistance()) {
            this.game
               .setMenuOffset(
                  (short)GameUtil.interpolate(
                     0L,
                     this.game.getMenuSlideDistance(),
                     375L,
                     this.game.getTransitionTimer(),
                     20L
                  )
               );
         } else {
            // Reaching phase 0 here lets the dispatch below run in this same call.
            this.game.setTransitionPhase(0);
            this.game.setTransitionTimer(0);
         }

         this.game.setDirty(true);
      }

      if (this.game.getTransitionPhase() == 0) {
         // Column menu: columns 0 to 6 select their screens. Column 5 opens state 1037 only when
         // the MIDlet property MoreGames-URL and text 3 are both non-empty; otherwise it falls
         // back to 1038, the same as column 6.
         if (GameCanvas.getState() == 1001) {
            if (this.game.getColumn() == 0) {
               this.game.setState(1032);
            } else if (this.game.getColumn() == 1) {
               this.game.setState(1033);
            } else if (this.game.getColumn() == 2) {
               this.game.setState(1034);
            } else if (this.game.getColumn() == 3) {
               this.game.setState(1035);
            } else if (this.game.getColumn() == 4) {
               this.game.setState(1036);
            } else if (this.game.getColumn() == 5) {
               String moreGamesURL = DragonBricksMidlet.instance.getAppProperty("MoreGames-URL");
               if (moreGamesURL != null
                  && moreGamesURL.length() > 0
                  && GameUtil.getText(3).length() > 0) {
                  this.game.setState(1037);
               } else {
                  this.game.setState(1038);
               }
            } else if (this.game.getColumn() == 6) {
               this.game.setState(1038);
            }

            this.game.resetSelection();
         } else if (GameCanvas.getState() == 2026) {
            if (this.game.getSoftKey() == 1) {
               this.game.setState(2027);
               return false;
            }

            if (this.game.getSoftKey() == 2) {
               this.game.setState(1032);
               GameCanvas.setBackgroundImage(null);
               this.game.setMenuLoaded(false);
               return false;
            }
         } else if (GameCanvas.getState() == 2027) {
            // The slide screen leaves only once a slide has fully entered. A level past the last
            // one in save data goes to 2028; otherwise soft key 1, or soft key 2 with slides left,
            // starts the level through state 7.
            if (this.game.getSlidePhase() == 2) {
               if (this.game.getLevel() > this.game.getSaveData().levelCount - 1) {
                  this.game.setState(2028);
                  return false;
               }

               if (this.game.getSoftKey() == 2 && this.game.getSlideIndex() < this.game.getSlideCount()
                  || this.game.getSoftKey() == 1) {
                  if (!this.game.isLevelDataLoaded()) {
                     this.game.setLevelDataLoaded(true);
                  }

                  this.game.setState(7);
               }
            }
         } else if (GameCanvas.getState() == 20240) {
            // State 20240: row 0 goes to the level selector and row 1 to state 1001.
            if (this.game.getSoftKey() == 1) {
               if (this.game.getRow() == 0) {
                  this.game.setState(2026);
               } else if (this.game.getRow() == 1) {
                  this.game.setState(1001);
               }
            }
         } else if (GameCanvas.getState() == 16) {
            // State 16: confirming row 0 resets level progress and forces the level selector to
            // reload before opening it; row 1 or soft key 2 return to state 14.
            if (this.game.getSoftKey() == 1) {
               if (this.game.getRow() == 0) {
                  GameUtil.resetLevelProgress();
                  this.game.setLevelSelectLoaded(false);
                  this.game.setGameStarted(false);
                  this.game.setState(2026);
               } else if (this.game.getRow() == 1) {
                  this.game.setState(14);
               }
            } else if (this.game.getSoftKey() == 2) {
               this.game.setState(14);
            }
         } else if (GameCanvas.getState() == 2025) {
            // 2025 and 2028 pass straight through: 2025 leads to the level selector and clears the
            // first-start flag, 2028 leads to name entry in state 5.
            this.game.setState(2026);
            this.game.setFirstStart(false);
         } else if (GameCanvas.getState() == 2028) {
            this.game.setState(5);
         } else if (GameCanvas.getState() == 1032) {
            // State 1032: row 0 goes to 2025, row 1 to 2024; soft key 2 reopens the main menu.
            if (this.game.getSoftKey() == 1) {
               if (this.game.getRow() == 0) {
                  if (!this.game.isLevelDataLoaded()) {
                     this.game.setLevelDataLoaded(true);
                  }

                  this.game.setState(2025);
               } else if (this.game.getRow() == 1) {
                  this.game.setState(2024);
               }
            } else if (this.game.getSoftKey() == 2) {
               this.game.openMainMenu();
               this.game.resetSelection();
            }
         } else if (GameCanvas.getState() == 2024) {
            // State 2024: row 0 resets progress before 2025; row 1 or soft key 2 reopen the main
            // menu.
            if (this.game.getSoftKey() == 1) {
               if (this.game.getRow() == 0) {
                  this.game.resetProgress();
                  this.game.setState(2025);
               } else if (this.game.getRow() == 1) {
                  this.game.openMainMenu();
                  this.game.resetSelection();
               }
            } else if (this.game.getSoftKey() == 2) {
               this.game.openMainMenu();
               this.game.resetSelection();
            }
         } else if (GameCanvas.getState() == 1034) {
            // State 1034: rows 0 and 1 open 2088 and 2089, row 2 or soft key 2 the main menu.
            if (this.game.getSoftKey() == 1) {
               if (this.game.getRow() == 0) {
                  this.game.setState(2088);
               } else if (this.game.getRow() == 1) {
                  this.game.setState(2089);
               } else if (this.game.getRow() == 2) {
                  this.game.openMainMenu();
                  this.game.resetSelection();
               }
            } else if (this.game.getSoftKey() == 2) {
               this.game.openMainMenu();
               this.game.resetSelection();
            }
         } else {
            // 2088, 200 and 15 share the sound-setting handler in the last else branch.
            if (GameCanvas.getState() != 2088 && GameCanvas.getState() != 200 && GameCanvas.getState() != 15) {
               if (GameCanvas.getState() == 2089) {
                  // State 2089 resets save data only on soft key 1 with row 0 and returns to the
                  // main menu in every case.
                  if (this.game.getSoftKey() == 1 && this.game.getRow() == 0) {
                     this.game.getSaveData().reset();
                  }

                  this.game.openMainMenu();
                  this.game.resetSelection();
                  return true;
               }

               if (GameCanvas.getState() == 1035 || GameCanvas.getState() == 1036) {
                  this.game.openMainMenu();
                  this.game.resetSelection();
                  return true;
               }

               if (GameCanvas.getState() == 1033) {
                  // State 1033 goes to 20240 after a completed game, otherwise to the main menu.
                  if (this.game.isGameComplete()) {
                     this.game.setState(20240);
                     return true;
                  }

                  this.game.openMainMenu();
                  this.game.resetSelection();
                  return true;
               }

               // State 1038: soft key 1 with row 0 exits the game, row 1 or soft key 2 reopen the
               // main menu.
               if (GameCanvas.getState() == 1038) {
                  if (this.game.getSoftKey() == 1) {
                     if (this.game.getRow() == 0) {
                        this.game.exitGame();
                        return true;
                     }

                     if (this.game.getRow() == 1) {
                        this.game.openMainMenu();
                        this.game.resetSelection();
                     }

                     return true;
                  }

                  if (this.game.getSoftKey() == 2) {
                     this.game.openMainMenu();
                     this.game.resetSelection();
                  }

                  return true;
               }

               // States 3 and 4 lead to state 6 with the highlight cleared.
               if (GameCanvas.getState() == 3 || GameCanvas.getState() == 4) {
                  GameUtil.setHighlight(-1);
                  this.game.setState(6);
                  this.game.resetSelection();
                  return true;
               }

               if (GameCanvas.getState() == 6) {
                  // State 6 closes a level. On a win the level advances unless it is the last or a
                  // repeat, and score and lives become the running totals with the level bonus
                  // cleared.
                  if (this.game.isLevelWon()) {
                     if (this.game.getLevel() < this.game.getLastLevel() && !this.game.isLevelRepeated()) {
                        this.game.setLevel(this.game.getLevel() + 1);
                     }

                     // maxLevel grows by one when the new level passes it, and
                     // setPointActive(true) is called along with it.
                     if (this.game.getMaxLevel() < this.game.getLevel()) {
                        this.game.setMaxLevel(this.game.getMaxLevel() + 1);
                        this.game.setPointActive(true);
                     }

                     this.game.setTotalScore(this.game.getScore());
                     this.game.setTotalLives(this.game.getLives());
                     this.game.setLevelBonus(0);
                     // pointData keeps three entries per level; a 1 in the third (index 3 * level
                     // + 2) sends a non-first, non-repeated level to the slides of 2027, so level
                     // 4, for example, reads index 14. The last level in save data also goes
                     // there; otherwise the last level leads to 2028 and any other to the level
                     // selector.
                     if (this.game.getLevel() < this.game.getLastLevel()
                           && this.game.pointData()[3 * this.game.getLevel() + 2] == 1
                           && this.game.getLevel() != 0
                           && !this.game.isLevelRepeated()
                        || this.game.getLevel() == this.game.getSaveData().levelCount - 1) {
                        this.game.setLevelSelectLoaded(false);
                        this.game.setState(2027);
                     } else {
                        this.game.setLevelSelectLoaded(false);
                        if (this.game.getLevel() == this.game.getLastLevel()) {
                           this.game.setState(2028);
                        } else {
                           this.game.setState(2026);
                        }
                     }
                  } else if (this.game.isGameComplete()) {
                     // release the level data before the name entry
                     this.game.setLevelMap(null);
                     this.game.setBrickRects(null);
                     this.game.setBrickHits(null);
                     GameCanvas.setBackgroundImage(null);
                     this.game.setBrickTypes(null);
                     this.game.setBrickFrames(null);
                     this.game.setPalette(null);
                     this.game.setBonusTypes(null);
                     this.game.setBonusPositions(null);
                     this.game.setTileSet(null);
                     this.game.setBallPositions(null);
                     this.game.setBallSpeeds(null);
                     this.game.setParticles(null);
                     GameCanvas.setSlideImage(null);
                     GameCanvas.setSlideGraphics(null);
                     // Name entry follows only when the level was not won and isGameComplete is
                     // true; otherwise the state stays 6 and only the selection and save data are
                     // refreshed.
                     GameUtil.unloadLevel();
                     this.game.setState(5);
                  }

                  this.game.resetSelection();
                  this.game.getSaveData().refresh();
                  return true;
               }

               if (GameCanvas.getState() == 7) {
                  // State 7 starts the countdown of state 8 with its first second loaded.
                  this.game.setState(8);
                  this.game.resetSelection();
                  this.game.setCountdown(1000);
                  return true;
               }

               if (GameCanvas.getState() == 10) {
                  // State 10 resumes through state 9, which waits for a key.
                  this.game.setState(9);
                  this.game.resetSelection();
                  return true;
               }

               if (GameCanvas.getState() == 5) {
                  // cursorMoving is set so updateGridCursor below does its full update even though
                  // changed is false.
                  this.game.setCursorMoving(true);
                  if (this.game.getSoftKey() == 1) {
                     // Soft key 1 saves the score under the entered name, resets input, shows the
                     // loading indicator and goes to state 1033 with the menu marked for reload.
                     this.game.saveHighScore(this.game.getPlayerName(), this.game.getScore());
                     this.game.setMenuLoaded(false);
                     GameCanvas.resetInput();
                     GameCanvas.setLoadingVisible(true);
                     GameUtil.setHighlight(-1);
                     this.game.setColumn(0);
                     GameCanvas.setBackgroundImage(null);
                     this.game.setState(1033);
                     this.game.resetSelection();
                     this.game.setKeyPressed((byte)0);
                     this.game.setDirty(false);
                     return false;
                  }

                  this.updateGridCursor(false, false);
                  return true;
               }

               if (GameCanvas.getState() == 2) {
                  // State 2: soft key 1 with row 0 abandons the game for state 1001, restoring the
                  // default tiles and palette, zeroing the score and reloading the menu; row 1 or
                  // soft key 2 request a resume through state 14. Other rows and soft keys return
                  // early without marking the frame dirty.
                  if (this.game.getSoftKey() == 1) {
                     if (this.game.getRow() == 0) {
                        GameCanvas.setLoadingVisible(true);
                        this.game.setGameStarted(false);
                        this.game.setTileSet(this.game.getDefaultTileSet());
                        this.game.setPalette(this.game.getDefaultPalette());
                        this.game.setScore(0);
                        GameUtil.setHighlight(-1);
                        this.game.setState(1001);
                        this.game.setColumn(0);
                        this.game.resetSelection();
                        this.game.getSoundPlayer().play(0);
                        GameCanvas.setBackgroundImage(null);
                        this.game.setMenuLoaded(false);
                        return true;
                     }

                     if (this.game.getRow() != 1) {
                        return true;
                     }

                     this.game.setResumeRequested(true);
                     this.game.setState(14);
                     GameCanvas.resetInput();
                  } else {
                     if (this.game.getSoftKey() != 2) {
                        return true;
                     }

                     this.game.setResumeRequested(true);
                     this.game.setState(14);
                     GameCanvas.resetInput();
                  }
               } else {
                  // Any other state returns here without a redraw.
                  if (GameCanvas.getState() != 14) {
                     return true;
                  }

                  // State 14: soft key 2 or row 0 resume through state 9; rows 1, 2 and 3 open 15,
                  // 16 and 2.
                  if (this.game.getSoftKey() == 1) {
                     if (this.game.getRow() == 0) {
                        this.game.setState(9);
                     } else if (this.game.getRow() == 1) {
                        this.game.setState(15);
                     } else if (this.game.getRow() == 2) {
                        this.game.setState(16);
                     } else if (this.game.getRow() == 3) {
                        this.game.setState(2);
                     }
                  } else if (this.game.getSoftKey() == 2) {
                     this.game.setState(9);
                  }
               }
            } else {
               // Sound settings: row 0 enables sound and plays sound 0 except in state 15, row 1
               // stops and disables it; soft key 2 changes nothing.
               if (this.game.getSoftKey() == 1) {
                  if (this.game.getRow() == 0) {
                     this.game.getSoundPlayer().enabled = true;
                     if (GameCanvas.getState() != 15) {
                        this.game.getSoundPlayer().play(0);
                     }
                  } else if (this.game.getRow() == 1) {
                     this.game.getSoundPlayer().stop();
                     this.game.getSoundPlayer().enabled = false;
                  }
               }

               // A stored return state wins over the default exits, and -1 means none is stored; a
               // stored 1 is mapped to state 14 instead of going straight back to play.
               if (GameCanvas.getReturnState() != -1) {
                  if (GameCanvas.getReturnState() == 1) {
                     this.game.setState(14);
                  } else {
                     this.game.setState(GameCanvas.getReturnState());
                  }

                  GameCanvas.setReturnState(-1);
                  return true;
               }

               // Without a return state, 200 continues to state 19 with the menu marked for
               // reload, 15 goes back to 14 and 2088 to the main menu.
               if (GameCanvas.getState() == 200) {
                  this.game.setState(19);
                  this.game.setMenuLoaded(false);
                  return true;
               }

               if (GameCanvas.getState() == 15) {
                  this.game.setState(14);
                  return true;
               }

               this.game.openMainMenu();
               this.game.resetSelection();
            }

            this.game.setDirty(true);
         }
      }

      // Phases 1 to 3 always return true.
      return true;
   }

   /**
    * Measures the frame: frameDelta is the game time since the last call, and stepDelta equals it
    * only while the clock runs. While stopped, pausedDuration keeps growing, so pauseStartTime
    * (game time minus stopped time) stands still. Example: stopped at pauseStartTime 5000 until
    * game time 8000 gives pausedDuration 3000, and at 8016 pauseStartTime resumes at 5016.
    */
   public final void updateTimer() {
      this.game.setStepDelta(0L);
      this.game.setFrameDelta(GameCanvas.getGameTime() - GameCanvas.getLastFrameTime());
      GameCanvas.setLastFrameTime(GameCanvas.getGameTime());
      if (!this.game.isClockStopped()) {
         this.game.setStepDelta(this.game.getFrameDelta());
         GameCanvas.setPauseStartTime(GameCanvas.getGameTime() - GameCanvas.getPausedDuration());
      } else {
         GameCanvas.setPausedDuration(GameCanvas.getGameTime() - GameCanvas.getPauseStartTime());
      }

      // advance the game time by the wall clock time passed since the last update
      long systemTime = System.currentTimeMillis() - GameCanvas.getClockBase();
      // Example: lastClockTime 1000 and a reading of 1040 move game time forward by 40. Game time
      // advances only here, after frameDelta was taken, so each frame's delta covers the advance
      // recorded by the previous call.
      if (GameCanvas.getLastClockTime() != systemTime) {
         GameCanvas.setGameTime(GameCanvas.getGameTime() + (systemTime - GameCanvas.getLastClockTime()));
         GameCanvas.setLastClockTime(systemTime);
      }
   }

   /**
    * Sets the clock value shown on screen: the remaining time for a positive limit, the elapsed
    * time otherwise, both excluding stopped time. Example: limit 60000, start 2000, game time
    * 32000 and 5000 stopped give 60000 - 32000 + 2000 + 5000 = 35000 remaining.
    */
   public final void updateCountdown() {
      if (GameCanvas.getTimeLimit() > 0L) {
         GameCanvas.setClockTime(
            GameCanvas.getTimeLimit()
               - (int)GameCanvas.getGameTime()
               + GameCanvas.getStartTime()
               + GameCanvas.getPausedDuration()
         );
      } else {
         GameCanvas.setClockTime(
            GameCanvas.getGameTime()
               - GameCanvas.getStartTime()
               - GameCanvas.getPausedDuration()
         );
      }

      GameCanvas.formatClockText();
      // Centres the clock text on labelBoxes[3][2]: a text 31 pixels wide starts 16 pixels to its
      // left.
      this.game.labelBoxes()[3][0] = this.game.labelBoxes()[3][2] - (GameUtil.getTextWidth(GameCanvas.getClockText(), (byte)1) + 1 >> 1);
      // blink the clock during the last seconds of a time limit
      if (GameCanvas.getTimeLimit() > 999L
         && GameCanvas.getClockTime() <= 10000L) {
         // With a limit above 999 and at most 10000 ms left, the text is blanked on alternate 333
         // ms intervals, counted down by the frame delta.
         if (GameCanvas.getBlinkTimer() > 0L) {
            GameCanvas.setBlinkTimer(GameCanvas.getBlinkTimer() - this.game.getFrameDelta());
         } else {
            GameCanvas.setBlinkTimer(333L);
            GameCanvas.setBlinkOn(!GameCanvas.isBlinkOn());
         }

         if (GameCanvas.isBlinkOn()) {
            GameCanvas.setClockText("");
         }
      }

      // pendingFlags[3] is raised on every call, with or without a limit.
      this.game.pendingFlags()[3] = true;
   }
}
