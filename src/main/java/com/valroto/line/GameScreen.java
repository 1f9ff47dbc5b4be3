/*
 * Drives the game's screens as a state machine keyed on the inherited byte `state`: splash, cover,
 * main menu, help, about, sound choice, level select, loading, play with a pause menu, story
 * scroll, intro animation, fail screen and exit screen. `handleKey` turns bitmask key flags into
 * state changes, `render` draws the current state and some states advance themselves from there,
 * and `update` drives loading and game ticks. Every transition made through `setState` runs that
 * state's entry work, then clears the image cache, so images are reloaded on demand. Play itself
 * is delegated to the static `LineGame` created in the constructor and shared through `getGame`.
 */
package com.valroto.line;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.GameCanvas;
import unnamed.GameUtil;
import unnamed.MainCanvas;
import unnamed.TextBox;

public final class GameScreen extends BaseScreen {
   /**
    * Main menu item codes; the selected code picks both the action in `handleKey` and the row of
    * menuw.png that `drawMenuItem` shows.
    */
   private int[] menuItems;
   private int menuIndex;
   /**
    * Pause menu item codes 0 to 3 (resume, sound, help, quit); `drawPauseMenu` draws row `i` of
    * pausew.png, which matches `pauseItems[i]` because the codes run in order.
    */
   private int[] pauseItems;
   private int pauseIndex;
   /**
    * While true, state 14 shows and drives the pause menu instead of passing keys to the game and
    * ticking it.
    */
   private boolean paused;
   /**
    * Zero-based level index in 0..8, wrapped in `handleKey`; the screen shows it plus one, and it
    * is passed to `game.setStage` when loading begins.
    */
   private int selectedLevel;
   private ParticleSystem particles;
   /**
    * Percent for the loading screen, stepped by 10 in `update` and read by `render` to size the
    * bar.
    */
   private int loadProgress;
   /**
    * Shared with other classes through `getGame`; each new `GameScreen` replaces it.
    */
   private static LineGame game = null;
   private int frameCount;
   /**
    * Pixels the story image in state 101 has scrolled up; reset on entering that state.
    */
   private int scrollOffset;
   /**
    * Intro animation clock for state 38, advanced by 2 each rendered frame and reset when the
    * intro ends or is skipped.
    */
   private int introTimer;
   private long lastTick;

   public GameScreen() {
      // Item values map one to one onto menu actions and rows of menuw.png.
      this.menuItems = new int[] {0, 1, 2, 3, 4, 5, 6};
      this.menuIndex = 0;
      this.pauseItems = new int[] {0, 1, 2, 3};
      this.pauseIndex = 0;
      this.paused = false;
      this.selectedLevel = 0;
      this.particles = null;
      this.loadProgress = 0;
      this.frameCount = 0;
      this.scrollOffset = 0;
      this.introTimer = 0;
      this.lastTick = 0L;
      // Without a splash, the first screen is the sound choice, whose keys then lead to the main
      // menu.
      if (engine.hasSplash()) {
         this.setState((byte)1);
      } else {
         this.setState((byte)7);
      }

      game = new LineGame(this);
   }

   /**
    * Dispatches a key bitmask by current state; `hasFlag` tests it against masks, so one mask can
    * cover several keys and the order of the tests decides which wins.
    */
   public final void handleKey(int key) {
      switch(this.state) {
      case 1:
         handleSplashKey(key);
         break;
      case 2:
         if (key == 0) {
            return;
         }

         this.setState((byte)3);
         break;
      case 3:
         if (!isExitDialogShown()) {
            if (hasFlag(key, 4112)) {
               // Adding the length before the modulo keeps the index non-negative: from 0 with 7
               // items, (0 - 1 + 7) % 7 = 6, so the cursor wraps to the last item.
               this.menuIndex = (this.menuIndex - 1 + this.menuItems.length) % this.menuItems.length;
               return;
            }

            if (hasFlag(key, 8256)) {
               this.menuIndex = (this.menuIndex + 1) % this.menuItems.length;
               return;
            }

            if (hasFlag(key, 49184)) {
               switch(this.menuItems[this.menuIndex]) {
               case 0:
                  game.setMode(1);
                  this.setState((byte)101);
                  return;
               case 1:
                  game.setMode(0);
                  this.setState((byte)16);
                  return;
               case 2:
                  this.openLink(this.engine.getLinkUrl(), true);
                  break;
               case 3:
                  this.setState((byte)7);
                  return;
               case 4:
                  this.setState((byte)4);
                  return;
               case 5:
                  this.setState((byte)5);
                  return;
               case 6:
                  this.setExitDialogShown(true);
                  return;
               }
            }
         } else if (hasFlag(key, 32768)) {
            // Confirming the exit dialog shows the exit screen (state 109) rather than quitting at
            // once.
            this.setState((byte)109);
            return;
         } else if (hasFlag(key, 65536)) {
            this.setExitDialogShown(false);
            return;
         }

         return;
      case 4:
         if (hasFlag(key, 1028)) {
            this.layer.scrollUp();
            return;
         } else if (hasFlag(key, 2304)) {
            this.layer.scrollDown();
            return;
         } else if (hasFlag(key, 65536)) {
            this.layer.close();
            if (this.paused) {
               // Assigned directly rather than through `setState(14)`, whose entry work calls
               // `setPaused(false)`; this way the game returns to the pause menu it came from.
               this.state = 14;
               return;
            } else {
               this.setState((byte)3);
               return;
            }
         }

         return;
      case 5:
         if (hasFlag(key, 1028)) {
            this.layer.scrollUp();
            return;
         }

         if (hasFlag(key, 2304)) {
            this.layer.scrollDown();
            return;
         }

         if (hasFlag(key, 65536)) {
            this.setState((byte)3);
            this.layer.close();
            return;
         }

         return;
      case 7:
         if (hasFlag(key, 32768)) {
            GameCanvas.getSoundManager().setSoundEnabled(true);
            playSound("/bg.mid", -1);
            if (this.paused) {
               this.state = 14;
               return;
            } else {
               this.setState((byte)3);
               return;
            }
         } else if (hasFlag(key, 65536)) {
            GameCanvas.getSoundManager().setSoundEnabled(false);
            GameCanvas.getSoundManager().stop();
            if (this.paused) {
               this.state = 14;
               return;
            } else {
               this.setState((byte)3);
               return;
            }
         }

         return;
      case 13:
         return;
      case 14:
         // A non-negative selection with value 2 is handled as a prompt: confirming leaves play,
         // cancelling calls `reset`.
         if (this.getSelection() >= 0) {
            if (this.getSelection() == 2) {
               if (hasFlag(key, 49184)) {
                  this.setPaused(false);
                  // Passing through state 21 makes `setState` record the stage score before the
                  // jump to the main menu.
                  this.setState((byte)21);
                  this.setState((byte)3);
                  this.reset();
                  return;
               }

               if (hasFlag(key, 65536)) {
                  this.reset();
                  return;
               }
            }
         } else if (this.paused) {
            if (this.isQuitDialogShown()) {
               if (hasFlag(key, 32768)) {
                  this.setQuitDialogShown(false);
                  this.setState((byte)3);
               } else if (hasFlag(key, 65536)) {
                  this.setQuitDialogShown(false);
               }
            } else if (hasFlag(key, 2304)) {
               // Moves the pause cursor down, wrapping from the last row to 0; the branch below is
               // its mirror.
               this.pauseIndex = this.pauseIndex != this.pauseItems.length - 1 ? this.pauseIndex + 1 : 0;
            } else if (hasFlag(key, 1028)) {
               this.pauseIndex = this.pauseIndex == 0 ? this.pauseItems.length - 1 : this.pauseIndex - 1;
            } else if (hasFlag(key, 16416)) {
               switch(this.pauseItems[this.pauseIndex]) {
               case 0:
                  this.setPaused(false);
                  break;
               case 1:
                  this.setState((byte)7);
                  break;
               case 2:
                  this.setState((byte)4);
                  break;
               case 3:
                  // The score is recorded when the quit prompt opens, before the player confirms
                  // or cancels it.
                  ScoreStore.getInstance().recordScore(game.getStage(), game.getScore());
                  this.setQuitDialogShown(true);
               }
            }
         } else {
            // The pause key is taken here only while the game's own menu is closed; otherwise the
            // key goes to `game.keyPressed`.
            if (!game.isMenuOpen() && hasFlag(key, 32768)) {
               this.setPaused(true);
               return;
            }

            game.keyPressed(key);
         }

         return;
      case 15:
         if (hasFlag(key, 65536)) {
            this.setState((byte)3);
            return;
         }

         return;
      case 16:
         if (game.getMode() == 1) {
            if (hasFlag(key, 4112)) {
               // Nine levels wrap both ways, for example from 0 back to 8; the other mode has no
               // level choice.
               this.selectedLevel = (this.selectedLevel - 1 + 9) % 9;
            } else if (hasFlag(key, 8256)) {
               this.selectedLevel = (this.selectedLevel + 1) % 9;
            }
         }

         if (hasFlag(key, 49184)) {
            // Confirming starts loading (state 13), whose entry sets the game stage from
            // `selectedLevel` in mode 1.
            this.setState((byte)13);
            return;
         } else {
            if (hasFlag(key, 65536)) {
               this.setState((byte)3);
            }

            return;
         }
      case 21:
         if (hasFlag(key, 65536)) {
            this.setState((byte)3);
            return;
         } else {
            if (hasFlag(key, 32768)) {
               this.setState((byte)16);
            }

            return;
         }
      case 38:
         if (hasFlag(key, 32768)) {
            this.setState((byte)16);
            this.introTimer = 0;
            return;
         }

         return;
      case 40:
         if (hasFlag(key, 65536)) {
            if (this.paused) {
               this.state = 14;
               return;
            } else {
               this.setState((byte)3);
               return;
            }
         }

         return;
      case 101:
         if (hasFlag(key, 49184)) {
            this.setState((byte)16);
            return;
         } else if (hasFlag(key, 65536)) {
            this.setState((byte)3);
            return;
         }

         return;
      case 109:
         if (GameUtil.hasFlag(key, 32768)) {
            this.openLink(this.engine.getLinkUrl(), true);
            return;
         }

         if (GameUtil.hasFlag(key, 65536)) {
            MainCanvas.requestExit();
            return;
         }
      }

   }

   /**
    * Draws the current state, and for splash, intro and story also advances them, so those screens
    * move on only while frames are being rendered.
    */
   public final void render(Graphics g) {
      int centerX;
      int width;
      int halfWidth;
      int height;
      String hint;
      switch(this.state) {
      case 1:
         // When the splash reports it is done, background music starts looping and the main menu
         // opens.
         if (drawSplash(g, true)) {
            playSound("/bg.mid", -1);
            this.setState((byte)3);
         }
         break;
      case 2:
         GameUtil.drawImageSafe(g, GameUtil.loadImage("/cover.png"), 0, 0, 0);
         // The hint is drawn only on frames where the random value is above 0, so it flickers.
         if (GameUtil.randomInt(0, 3) > 0) {
            g.setFont(GameUtil.smallFont);
            g.setColor(16777215);
            hint = GameMidlet.getGameCanvas().hasPointerEvents() ? "点击屏幕继续" : "按任意键继续";
            // Anchor 33 is `Graphics.HCENTER | Graphics.BOTTOM`, which places the hint centred 10
            // pixels above the bottom edge.
            g.drawString(hint, this.screenWidth / 2, this.screenHeight - 10, 33);
         }
         break;
      case 3:
         if (isExitDialogShown()) {
            this.drawExitDialog(g);
         } else {
            drawImage(g, "/cover.png");
            centerX = this.screenWidth >> 1;
            GameUtil.drawImageSafe(g, GameUtil.loadImage("/menubg.png"), centerX, this.screenHeight, 17);
            this.particles.render(g);
            // Only the selected menu item is drawn, with the bar's arrow halves closing in on it
            // from 100 pixels apart.
            drawMenuItem(g, this.menuItems[this.menuIndex], centerX, 260);
            drawBar(g, centerX, 258, 100, true);
         }
         break;
      case 4:
         drawBackground(g);
         this.layer.paint(g);
         this.drawSoundIcons(g);
         this.drawArrows(g, (byte)-1, (byte)1);
         break;
      case 5:
         drawBackground(g);
         this.layer.paint(g);
         this.drawSoundIcons(g);
         this.drawArrows(g, (byte)-1, (byte)1);
         break;
      case 7:
         drawBackground(g);
         GameUtil.drawImageSafe(g, GameUtil.loadImage("/sound.png"), this.screenWidth >> 1, 100, 17);
         break;
      case 13:
         drawImage(g, "/pause.png");
         Image progress;
         width = (progress = GameUtil.loadImage("/process.png")).getWidth();
         GameUtil.drawImageSafe(g, progress, (this.screenWidth - width) / 2, 100, 0);
         int barWidth = (progress = GameUtil.loadImage("/process1.png")).getWidth();
         int barX = (this.screenWidth - barWidth) / 2;
         // The filled width scales with progress over the image width minus 2: with a 102-pixel
         // bar at 50 percent, 50 * 100 / 100 = 50 pixels are shown.
         GameUtil.drawRegionAnchored(g, progress, 0, 0, this.loadProgress * (barWidth - 2) / 100, progress.getHeight(), 0, barX, 100, 0);
         g.setColor(16711680);
         g.setFont(GameCanvas.getInstance().getFont());
         g.drawString((new StringBuffer(String.valueOf(this.loadProgress))).append("% 载入中。。。").toString(), this.screenWidth >> 1, 90, 33);
         break;
      case 14:
         if (this.paused) {
            this.drawPauseMenu(g);
         } else {
            game.paint(g);
            if (this.state == 14 && !game.isMenuOpen()) {
               this.drawArrows(g, (byte)2, (byte)-1);
            }
         }
         break;
      case 15:
      case 17:
      case 18:
      case 19:
      case 20:
      case 22:
      case 23:
      case 24:
      case 25:
      case 26:
      case 27:
      case 28:
      case 29:
      case 30:
      case 31:
      case 32:
      case 33:
      case 34:
      case 35:
      case 36:
      case 37:
      case 39:
      case 41:
      case 42:
      case 43:
      case 44:
      case 45:
      case 46:
      case 47:
      case 48:
      case 49:
      case 50:
      case 51:
      case 52:
      case 53:
      case 54:
      case 55:
      case 56:
      case 57:
      case 58:
      case 59:
      case 60:
      case 61:
      case 62:
      case 63:
      case 64:
      case 65:
      case 66:
      case 67:
      case 68:
      case 69:
      case 70:
      case 71:
      case 72:
      case 73:
      case 74:
      case 75:
      case 76:
      case 77:
      case 78:
      case 79:
      case 80:
      case 81:
      case 82:
      case 83:
      case 84:
      case 85:
      case 86:
      case 87:
      case 88:
      case 89:
      case 90:
      case 91:
      case 92:
      case 93:
      case 94:
      case 95:
      case 96:
      case 97:
      case 98:
      case 99:
      case 100:
      case 102:
      case 103:
      case 104:
      case 105:
      case 106:
      case 107:
      case 108:
      default:
         break;
      case 16:
         drawBackground(g);
         centerX = this.screenWidth >> 1;
         if (game.getMode() == 1) {
            Image arrows = GameUtil.loadImage("/di.png");
            halfWidth = arrows.getWidth() / 2;
            height = arrows.getHeight();
            GameUtil.drawRegionAnchored(g, arrows, 0, 0, halfWidth, height, 0, centerX - 20, 30, 24);
            GameUtil.drawRegionAnchored(g, arrows, halfWidth, 0, halfWidth, height, 0, centerX + 20, 30, 20);
            // Shows the level number one-based next to that level's stored score and a preview of
            // its pattern.
            GameData.drawNumber(g, this.selectedLevel + 1, GameUtil.loadImage("/gatenum.png"), centerX, 32, 17);
            drawBar(g, centerX, 38, 150, true);
            GameUtil.drawNumber(g, GameUtil.loadImage("/add.png"), true, ScoreStore.getInstance().getScore(this.selectedLevel), centerX, 73, 17);
            game.drawStagePreview(g, GameData.patterns[this.selectedLevel], 4, centerX, 90);
         } else {
            GameUtil.drawImageSafe(g, GameUtil.loadImage("/menubg.png"), centerX, 70, 17);
            GameUtil.drawImageSafe(g, GameUtil.loadImage("/max.png"), centerX, 140, 17);
            // Score slot 9 lies past the nine level slots 0..8 and holds this mode's single
            // record.
            GameData.drawNumber(g, ScoreStore.getInstance().getScore(9), GameUtil.loadImage("/add.png"), centerX, 170, 17);
         }

         this.drawArrows(g, (byte)0, (byte)1);
         break;
      case 21:
         setupClip(g, 0);
         Image failImage = GameUtil.loadImage("/fail.png");
         drawArrows(g, (byte)5, (byte)1);
         GameUtil.drawImageSafe(g, failImage, this.screenWidth >> 1, 100, 17);
         break;
      case 38:
         g.setColor(0);
         g.fillRect(0, 0, this.screenWidth, this.screenHeight);
         g.setColor(16777215);
         g.drawString("跳过", 0, this.screenHeight, 36);
         // The clock runs in steps of 2 and the intro ends once it passes 180, so it lasts 91
         // frames; past 120 only the final image is shown.
         if (this.introTimer > 120) {
            GameUtil.drawImageSafe(g, GameUtil.loadImage("/startamin.png"), this.screenWidth >> 1, this.screenHeight >> 1, 3);
         } else {
            height = GameUtil.loadImage("/cg2.png").getHeight();
            Image strip;
            if (this.introTimer < 60) {
               g.drawImage(GameUtil.loadImage("/cg2.png"), 100, 66, 0);
            } else {
               g.drawImage(GameUtil.loadImage("/cg21.png"), 100, 66, 0);
               if (this.introTimer < 70) {
                  // Between 60 and 69 the cg2 image flies off 20 pixels right and 5 up per tick:
                  // at 64 it is drawn at (180, 46).
                  g.drawImage(GameUtil.loadImage("/cg2.png"), 100 + 20 * (this.introTimer - 60), 66 - 5 * (this.introTimer - 60), 0);
               }
            }

            int stripHeight = (strip = GameUtil.loadImage("/cg1.png")).getHeight();
            // The offset is the clock modulo cg2's height. When it falls inside cg1, cg1 is drawn
            // in two pieces, from the offset down and then from its top, so the strip scrolls and
            // wraps.
            int offset = this.introTimer % height;
            if (offset < stripHeight) {
               GameUtil.drawRegionAnchored(g, strip, 0, offset, strip.getWidth(), stripHeight - offset, 0, 100, 66, 24);
               GameUtil.drawRegionAnchored(g, strip, 0, 0, strip.getWidth(), height - (stripHeight - offset), 0, 100, stripHeight + 66 - offset, 24);
            }
         }

         this.introTimer += 2;
         if (this.introTimer > 180) {
            this.setState((byte)16);
            this.introTimer = 0;
         }
         break;
      case 40:
         return;
      case 101:
         GameUtil.drawLoadedImage(g, "/pause.png");
         g.setClip(0, 80, this.screenWidth, 100);
         // The clip keeps the story image inside a 100-pixel band from y 80 while it rises one
         // pixel per frame.
         g.drawImage(GameUtil.loadImage("/jqwz.png"), this.screenWidth >> 1, 80 - this.scrollOffset + 20, 17);
         g.setClip(0, 0, this.screenWidth, this.screenHeight);
         // Post-increment compares the old offset, so the level select opens on the frame after
         // the offset passes the image height.
         if (this.scrollOffset++ > GameUtil.loadImage("/jqwz.png").getHeight()) {
            this.setState((byte)16);
         }

         this.drawArrows(g, (byte)5, (byte)1);
         break;
      case 109:
         drawExitScreen(g);
      }

   }

   /**
    * Draws the two halves of jiant.png `spread` pixels apart around `centerX`, jittered in
    * opposite directions so they pulse. With `inward` the left half sits on the left, pointing at
    * the centre; otherwise the halves swap sides.
    */
   private static void drawBar(Graphics g, int centerX, int y, int spread, boolean inward) {
      Image arrow = GameUtil.loadImage("/jiant.png");
      int jitter = GameUtil.randomInt(-1, 1);
      int halfWidth = arrow.getWidth() >> 1;
      if (!inward) {
         GameUtil.drawRegionAnchored(g, arrow, 0, 0, halfWidth, arrow.getHeight(), 0, centerX + spread / 2 + jitter, y, 17);
         GameUtil.drawRegionAnchored(g, arrow, halfWidth, 0, halfWidth, arrow.getHeight(), 0, centerX - spread / 2 - jitter, y, 17);
      } else {
         GameUtil.drawRegionAnchored(g, arrow, 0, 0, halfWidth, arrow.getHeight(), 0, centerX - spread / 2 + jitter, y, 17);
         GameUtil.drawRegionAnchored(g, arrow, halfWidth, 0, halfWidth, arrow.getHeight(), 0, centerX + spread / 2 - jitter, y, 17);
      }
   }

   /**
    * menuw.png holds seven equal rows, one per item code: with a 140-pixel image, rows are 20
    * pixels high and code 3 starts at y 60.
    */
   private static void drawMenuItem(Graphics g, int index, int x, int y) {
      GameUtil.drawImageSafe(g, GameUtil.loadImage("/menubg1.png"), x, y - 20, 17);
      Image words = GameUtil.loadImage("/menuw.png");
      int rowHeight = words.getHeight() / 7;
      GameUtil.drawRegionAnchored(g, words, 0, rowHeight * index, words.getWidth(), rowHeight, 0, x, y, 17);
   }

   /**
    * Fills the screen with the common background, then adds per-state arrow hints and, for some
    * states, a title taken from the menu word rows.
    */
   private void drawBackground(Graphics g) {
      GameUtil.drawImageSafe(g, GameUtil.loadImage("/commbg.png"), 0, 0, 0);
      int titleIndex = -1;
      switch(this.state) {
      case 4:
         titleIndex = 4;
         this.drawArrows(g, (byte)-1, (byte)1);
         break;
      case 5:
         titleIndex = 5;
         this.drawArrows(g, (byte)-1, (byte)1);
         break;
      case 7:
         this.drawArrows(g, (byte)6, (byte)7);
         break;
      case 15:
         titleIndex = 3;
         this.drawArrows(g, (byte)-1, (byte)1);
         break;
      case 16:
         this.drawArrows(g, (byte)0, (byte)1);
         break;
      case 40:
         titleIndex = 2;
         this.drawArrows(g, (byte)-1, (byte)1);
      }

      if (titleIndex != -1) {
         drawMenuItem(g, titleIndex, this.screenWidth >> 1, 0);
      }

   }

   /**
    * Assigns the state, then runs its entry work. Direct writes to `state` elsewhere skip this
    * work and the cache clear.
    */
   public final void setState(byte newState) {
      this.state = newState;
      switch(this.state) {
      case 3:
         if (this.particles == null) {
            this.particles = new ParticleSystem();
         }

         // Entering the menu always clears pause and resets `frameCount`, so later state 14 key
         // handling starts unpaused.
         this.particles.populate(2);
         this.setPaused(false);
         this.frameCount = 0;
         break;
      case 4:
         if (this.layer == null) {
            this.layer = new TextBox();
         }

         // Help text is laid out in a box inset 20 pixels from the sides, from y 45, leaving 25
         // pixels at the bottom for scroll icons; scrolling restarts at the first line.
         this.layer.setContent(this.engine.getHelpText(), GameUtil.smallFont, 20, 45, this.screenWidth - 40, this.screenHeight - 70, 0);
         this.layer.setScrollLine(0);
         break;
      case 5:
         if (this.layer == null) {
            this.layer = new TextBox();
         }

         this.layer.setContent(this.engine.getAboutText(), GameUtil.smallFont, 20, 45, this.screenWidth - 40, this.screenHeight - 70, 0);
         this.layer.setScrollLine(0);
         break;
      case 13:
         // Only mode 1 sets a chosen stage; for the other mode the game keeps its current stage.
         if (game.getMode() == 1) {
            game.setStage(this.selectedLevel);
         }

         this.loadProgress = 0;
         break;
      case 14:
         this.setPaused(false);
         break;
      case 21:
         ScoreStore.getInstance().recordScore(game.getStage(), game.getScore());
         break;
      case 101:
         this.scrollOffset = 0;
         break;
      case 109:
         prepareExitScreen();
      }

      // Runs on every transition, so images loaded for the old state are dropped and reloaded by
      // the new one's drawing.
      GameUtil.clearImageCache();
      System.gc();
   }

   /**
    * In state 13 the progress is handed to the game, then stepped by 10. The update that sees 100
    * moves to play, so from 0 the load takes eleven updates.
    */
   public final void update() {
      if (this.state == 13) {
         game.setState(this.loadProgress);
         if (this.loadProgress >= 100) {
            this.loadProgress = 100;
            this.setState((byte)14);
         } else {
            this.loadProgress += 10;
         }
      } else if (this.state == 14 && !this.paused) {
         // Game time advances only in state 14 while unpaused; the pause menu and every other
         // state freeze it.
         game.tick();
      }

      long now = System.currentTimeMillis();
      if (now - this.lastTick >= 1500L) {
         this.lastTick = now;
      }

   }

   private void drawPauseMenu(Graphics g) {
      if (this.isQuitDialogShown()) {
         this.drawQuitDialog(g);
      } else {
         drawImage(g, "/pause.png");
         int centerX = this.screenWidth >> 1;
         int y = 90;

         for(int i = 0; i < this.pauseItems.length; ++i) {
            Image words;
            int wordsWidth = (words = GameUtil.loadImage("/pausew.png")).getWidth();
            int rowHeight = words.getHeight() / 4;
            if (i == this.pauseIndex) {
               // The highlighted row gets the outward bar, 90 pixels wide, just above its text;
               // rows are 33 pixels apart from y 90.
               drawBar(g, this.screenWidth >> 1, y - 2, 90, false);
            }

            GameUtil.drawRegionAnchored(g, words, 0, i * rowHeight, wordsWidth, rowHeight, 0, centerX, y, 17);
            y += 33;
         }

      }
   }

   /**
    * The pause cursor resets on every pause or resume, so the menu always opens on its first row.
    */
   private void setPaused(boolean paused) {
      this.paused = paused;
      this.pauseIndex = 0;
   }

   /**
    * Draws the scroll hints for the text box: xx.png left of centre while it can scroll down,
    * ss.png right of centre while it can scroll up.
    */
   private void drawSoundIcons(Graphics g) {
      if (this.layer.canScrollDown()) {
         GameUtil.drawImageSafe(g, GameUtil.loadImage("/xx.png"), (this.screenWidth >> 1) - 10, this.screenHeight - 2, 33);
      }

      if (this.layer.canScrollUp()) {
         GameUtil.drawImageSafe(g, GameUtil.loadImage("/ss.png"), (this.screenWidth >> 1) + 10, this.screenHeight - 2, 33);
      }

   }

   public static LineGame getGame() {
      return game;
   }
}
