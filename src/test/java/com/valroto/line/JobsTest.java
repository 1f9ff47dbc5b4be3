/*
 * Tests the game by driving the running MIDlet: setUp starts and resumes the loop, installs a new
 * Random in GameUtil and takes the current GameScreen. Keys go in through press, and waitFor or
 * waitForState poll until the screen reaches the expected state. hold and resume bracket direct
 * field writes made through get, set and Board, so no frame runs while a board or menu is being
 * set up. Name ordering puts the sound prompt check first and the exit test last, because the exit
 * test ends the MIDlet. A listener on the emulator's messages records the text the phone shows.
 */
package com.valroto.line;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import java.util.Random;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

import unnamed.GameCanvas;
import unnamed.GameUtil;
import unnamed.TextBox;

/**
 * One test a job, played with the phone's key codes through the running MIDlet's loop. The order
 * matters only at the ends: the game opens on the sound prompt, and the last test leaves it.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsTest {
	/**
	 * Null only until the first setUp registers the message listener; it is then set to "" so
	 * later setUps do not add another listener.
	 */
	private static String link = null;

	private GameScreen screen;

	@Before
	public void setUp() throws Exception {
		// Each test runs start then resume, so a test that ended while the loop was held still
		// begins with it running.
		start();
		resume();
		set(GameUtil.class, null, "random", new Random());
		screen = Board.screen();
		if (link == null) {
			link = "";
			Message.addListener(new MessageListener() {
				public void showMessage(int level, String title, String text, Throwable throwable) {
					link = text;
				}
			});
		}
	}

	private int state() {
		return screen.state;
	}

	/**
	 * The assertion after the wait reports the expected and actual state when the wait ends
	 * without a match.
	 */
	private void waitForState(final int state) throws Exception {
		waitFor(new Condition() {
			public boolean holds() {
				return state() == state;
			}
		});
		assertEquals(state, state());
	}

	/** Opens the main menu on one item. */
	private void menu(int item) throws Exception {
		// The loop is held so no frame runs between setting the state and setting menuIndex.
		hold();
		screen.setState((byte) 3);
		set(GameScreen.class, screen, "menuIndex", new Integer(item));
		resume();
	}

	/** Starts a classic game, then holds the loop for the test to lay out the board. */
	private void play() throws Exception {
		// Menu item 1 and two SELECT presses reach state 14. The loop is then held so a test can
		// lay its board before any frame changes it.
		menu(1);
		press(SELECT);
		press(SELECT);
		waitForState(14);
		hold();
	}

	/** Presses a key and waits for the phone to be handed the suite's link. */
	private void pressForLink(int key) throws Exception {
		// Reset before pressing, so an earlier message cannot satisfy this wait.
		link = "";
		press(key);
		waitFor(new Condition() {
			public boolean holds() {
				return link.endsWith("http://localhost/");
			}
		});
		assertTrue(link.endsWith("http://localhost/"));
	}

	private Object player() throws Exception {
		// Reads the private player field by reflection; null means no music is playing.
		return get(GameCanvas.class, GameCanvas.getInstance(), "player");
	}

	@Test
	public void a_opensOnTheSoundPromptAtTheScreenSize() throws Exception {
		waitForState(7);
		assertEquals(240, screen.screenWidth);
		assertEquals(320, screen.screenHeight);
	}

	@Test
	public void b_soundPromptTurnsTheMusicOnAndOff() throws Exception {
		// Menu item 3 leads to state 7. LEFT_SOFT must turn sound on and leave a player, and
		// RIGHT_SOFT must turn sound off and clear it.
		menu(3);
		press(SELECT);
		waitForState(7);
		press(LEFT_SOFT);
		waitForState(3);
		assertTrue(GameCanvas.getSoundManager().isSoundOn());
		assertNotNull(player());
		menu(3);
		press(SELECT);
		press(RIGHT_SOFT);
		waitForState(3);
		assertFalse(GameCanvas.getSoundManager().isSoundOn());
		assertNull(player());
	}

	@Test
	public void c_menuWrapsAndOpensHelpAndAbout() throws Exception {
		menu(0);
		// LEFT from item 0 wraps to 6. Five RIGHT presses then go 0, 1, 2, 3, 4, and SELECT on
		// item 4 reaches state 4.
		press(LEFT);
		assertEquals(6, get(GameScreen.class, screen, "menuIndex"));
		press(RIGHT);
		press(RIGHT);
		press(RIGHT);
		press(RIGHT);
		press(RIGHT);
		press(SELECT);
		waitForState(4);
		StringBuffer shown = new StringBuffer();
		Vector lines = (Vector) get(TextBox.class, screen.layer, "lines");
		for (int i = 0; i < lines.size(); i++) {
			shown.append(lines.elementAt(i));
		}
		// Newlines are dropped here because setContent drops them while keeping every other
		// character, so joining the lines must rebuild the text.
		assertEquals(GameCanvas.getInstance().getHelpText().replace("\n", ""), shown.toString());
		press(RIGHT_SOFT);
		waitForState(3);
		press(RIGHT);
		press(SELECT);
		waitForState(5);
		// lines is the same Vector the text box refills with removeAllElements, so the reference
		// taken for the help text now holds the about text.
		assertEquals(GameCanvas.getInstance().getAboutText().substring(0, 5), lines.elementAt(0).toString().substring(0, 5));
		press(RIGHT_SOFT);
		waitForState(3);
	}

	@Test
	public void d_stageModePlaysTheChosenShape() throws Exception {
		menu(0);
		press(SELECT);
		waitForState(101);
		press(SELECT);
		waitForState(16);
		// LEFT from the first level wraps to 8. Two RIGHT presses then lead to the stage the next
		// assertion expects to be 1.
		press(LEFT);
		assertEquals(8, get(GameScreen.class, screen, "selectedLevel"));
		press(RIGHT);
		press(RIGHT);
		press(SELECT);
		waitForState(14);
		hold();
		assertEquals(1, Board.game().getStage());
		int holes = 0;
		// Board.at returns -2 for a hole, so this counts holes.
		for (int i = 0; i < 81; i++) {
			holes += Board.at(i / 9, i % 9) == -2 ? 1 : 0;
		}
		assertEquals(4, holes);
		assertEquals(7, Board.balls());
	}

	@Test
	public void e_classicModePlaysTheFullBoard() throws Exception {
		play();
		assertEquals(9, Board.game().getStage());
		assertEquals(7, Board.balls());
	}

	@Test
	public void f_aBallMovesAlongItsPathAndThePreviewDrops() throws Exception {
		play();
		// The preview has no colour 0, so a ball of colour 0 can only be the one that moved.
		Board.lay(Board.with(new int[][] {{0, 0, 2}, {8, 1, 0}}), 1, 2, 3);
		// The cursor starts on the colour 0 ball at (8, 1). UP, UP, RIGHT moves it to (6, 2), the
		// target.
		Board.set("cursorRow", new Integer(8));
		Board.set("cursorCol", new Integer(1));
		resume();
		press(SELECT);
		press(UP);
		press(UP);
		press(RIGHT);
		press(SELECT);
		waitFor(new Condition() {
			public boolean holds() throws Exception {
				return Board.at(6, 2) == 0;
			}
		});
		hold();
		assertEquals(0, Board.at(6, 2));
		// (8, 1) may now hold a dropped preview ball, so only colour 0 is ruled out there.
		assertTrue(Board.at(8, 1) != 0);
		// The two laid balls plus three dropped preview balls make 5.
		assertEquals(5, Board.balls());
		assertFalse(Board.game().isMenuOpen());
	}

	/** Four of colour 1 in row 4, a fifth below the gap at (4, 4), and one ball that stays. */
	private static final String LINE = Board.with(new int[][] {{0, 0, 2}, {4, 0, 1}, {4, 1, 1}, {4, 2, 1}, {4, 3, 1}, {8, 4, 1}});

	/**
	 * Moving the ball at (8, 4) up four rows to (4, 4) completes five of colour 1 across row 4,
	 * columns 0 to 4.
	 */
	private void moveTheFifthIn() throws Exception {
		play();
		Board.lay(LINE, 0, 0, 0);
		Board.set("cursorRow", new Integer(8));
		resume();
		press(SELECT);
		press(UP);
		press(UP);
		press(UP);
		press(UP);
		press(SELECT);
	}

	@Test
	public void g_fiveInARowClearAndScore() throws Exception {
		moveTheFifthIn();
		waitFor(new Condition() {
			public boolean holds() throws Exception {
				return Board.game().getScore() > 0;
			}
		});
		hold();
		// Clearing the five balls must score 10. After 6 more frames only the ball at (0, 0) is
		// left.
		assertEquals(10, Board.game().getScore());
		Board.frames(6);
		assertEquals(1, Board.balls());
	}

	@Test
	public void h_theWheelOpensAfterAClearAndAppliesItsResult() throws Exception {
		moveTheFifthIn();
		waitFor(new Condition() {
			public boolean holds() {
				return Board.game().isMenuOpen();
			}
		});
		assertTrue(Board.game().isMenuOpen());
		script(1);
		press(SELECT);
		TextBox text = (TextBox) Board.get("textBox");
		// The wheel's text box must open with GameData.messages[1], and the second SELECT must
		// raise the score from 10 to 30.
		assertEquals(GameData.messages[1], ((Vector) get(TextBox.class, text, "lines")).elementAt(0));
		press(SELECT);
		assertFalse(Board.game().isMenuOpen());
		assertEquals(30, Board.game().getScore());
	}

	@Test
	public void i_aFullBoardEndsTheGameAndRecordsTheScore() throws Exception {
		play();
		StringBuffer board = new StringBuffer();
		for (int i = 0; i < 81; i++) {
			// Index 41 is row 4, column 5, the only empty cell, next to the centre cursor at (4,
			// 4). SELECT, RIGHT, SELECT moves the centre ball into it.
			board.append(i == 41 ? '.' : (char) ('0' + ((i / 9) * 2 + i % 9) % 5));
		}
		Board.lay(board.toString(), 0, 0, 0);
		Board.set("score", new Integer(500));
		resume();
		press(SELECT);
		press(RIGHT);
		press(SELECT);
		waitForState(21);
		// The classic mode's best score is stored under key 9, the stage e_ expects.
		assertEquals(500, ScoreStore.getInstance().getScore(9));
		press(LEFT_SOFT);
		waitForState(16);
	}

	@Test
	public void j_pauseOffersHelpAndQuitRecordsTheScore() throws Exception {
		play();
		Board.set("score", new Integer(600));
		resume();
		press(LEFT_SOFT);
		assertEquals(Boolean.TRUE, get(GameScreen.class, screen, "paused"));
		press(DOWN);
		press(DOWN);
		press(SELECT);
		waitForState(4);
		press(RIGHT_SOFT);
		waitForState(14);
		assertEquals(Boolean.TRUE, get(GameScreen.class, screen, "paused"));
		press(DOWN);
		press(SELECT);
		assertTrue(screen.isQuitDialogShown());
		assertEquals(600, ScoreStore.getInstance().getScore(9));
		press(RIGHT_SOFT);
		assertFalse(screen.isQuitDialogShown());
		waitForState(14);
		press(SELECT);
		press(LEFT_SOFT);
		waitForState(3);
	}

	@Test
	public void k_bestScoresSurviveANewLoad() throws Exception {
		// Clearing the singleton forces getScore to come from a freshly loaded store.
		ScoreStore.getInstance().recordScore(3, 700);
		set(ScoreStore.class, null, "instance", null);
		assertEquals(700, ScoreStore.getInstance().getScore(3));
	}

	@Test
	public void l_anInterruptionPausesUntilAKey() throws Exception {
		menu(4);
		((GameMidlet) GameCanvas.getInstance().getMidlet()).pauseApp();
		// The first SELECT is expected only to end the pause, leaving state 3; the second opens
		// menu item 4.
		press(SELECT);
		waitForState(3);
		press(SELECT);
		waitForState(4);
	}

	@Test
	public void m_moreGamesHandsTheLinkToThePhone() throws Exception {
		menu(2);
		pressForLink(SELECT);
		waitForState(3);
	}

	@Test
	public void z_exitAsksThenOffersTheLinkAndEnds() throws Exception {
		// SELECT on item 6 shows the exit dialog and RIGHT_SOFT cancels it. SELECT then LEFT_SOFT
		// confirms and must reach state 109.
		menu(6);
		press(SELECT);
		assertTrue(screen.isExitDialogShown());
		press(RIGHT_SOFT);
		assertFalse(screen.isExitDialogShown());
		press(SELECT);
		press(LEFT_SOFT);
		waitForState(109);
		pressForLink(LEFT_SOFT);
		// The MIDlet is captured before RIGHT_SOFT ends it, so the wait can detect the emulator's
		// current MIDlet changing.
		final MIDlet game = GameCanvas.getInstance().getMidlet();
		press(RIGHT_SOFT);
		waitFor(new Condition() {
			public boolean holds() {
				return MIDletBridge.getCurrentMIDlet() != game;
			}
		});
		assertTrue(MIDletBridge.getCurrentMIDlet() != game);
	}
}
