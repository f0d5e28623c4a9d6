/*
 * Checks the program as it starts: the window, the face-down spread of all 52 cards, the deal of a
 * new game, the statistics and about dialogs, the sound files, and the F9 and F10 keys that print
 * the game to the console. Tests start through Fx, which runs the real Main on the JavaFX thread.
 * The method named clean here calls Fx.clean after each test, so no config or saved game is left
 * for the next one.
 */
package application;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import javax.sound.sampled.AudioSystem;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import javafx.event.Event;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

class StartTest {

	@AfterEach
	void clean() {
		Fx.clean();
	}

	@Test
	void startSpreadsTheCardsThenOffersANewGame() {
		MainPane M = Fx.start();
		assertEquals("AustralianFX", M.stage.getTitle());
		assertTrue(M.stage.isShowing());
		assertFalse(M.newBtn.isVisible());
		assertFalse(M.navPanel.isVisible());
		Fx.waitFor(() -> M.newBtn.isVisible());
		assertEquals(52, M.G.origdeck.size());
		Card first = M.G.origdeck.get(0);
		assertEquals(M.B.spreadX, first.getLayoutX(), 0.01);
		// The spread puts 52 cards 10 px apart, so the last card, at index 51, lies 510 px right
		// of the first.
		assertEquals(M.B.spreadX + 510, M.G.origdeck.get(51).getLayoutX(), 0.01);
		assertFalse(first.turned);
		assertFalse(M.message.getText().isEmpty());
	}

	@Test
	void newGameDealsSevenColumnsAndTheBank() {
		MainPane M = Fx.playing();
		Game G = M.G;
		assertFalse(M.newBtn.isVisible());
		assertTrue(M.navPanel.isVisible());
		for(int col = 0; col < 7; col++) {
			// 7 columns of 4 face-up cards make 28, and the 24 face-down cards in the bank make up
			// the 52.
			assertEquals(4, G.cols.get(col).size());
			for(Card c : G.cols.get(col)) assertTrue(c.turned);
		}
		assertEquals(24, G.bank.size());
		for(Card c : G.bank) assertFalse(c.turned);
		assertEquals(Integer.toString(G.gamenr), M.scorePanel.gamenr.getText());
		assertEquals("1000", M.scorePanel.score.getText());
		assertEquals("52", M.scorePanel.left.getText());
		assertEquals("0/2", M.scorePanel.flips.getText());
		// The game clock must move off 0:00 within waitFor's limit.
		Fx.waitFor(() -> !M.scorePanel.time.getText().equals("0:00"));
	}

	@Test
	void statisticsDialogShowsAndResetsTheRecord() {
		MainPane M = Fx.start();
		Fx.run(() -> {
			// With 3 wins and 1 loss the win rate is 3 / 4, shown as "75 %".
			M.G.wins = 3; M.G.losses = 1; M.G.winStreak = 2; M.G.currStreak = -1;
			M.G.highScore = 1200; M.G.wlTrend = "1101";
		});
		Fx.press(M.statBtn);
		StatDialog d = M.statDlg;
		assertTrue(d.isShowing());
		assertEquals(M.T.get(2), d.getTitle());
		assertEquals(M.T.get(45), d.a1Label.getText());
		assertEquals("3", d.a1.getText());
		assertEquals("-1", d.s3.getText());
		assertEquals("75 %", d.h3.getText());
		assertEquals("1101", d.trend.getText());
		Fx.run(() -> d.resetBtn.fire());
		// The reset clears every count, so the sum is 0, the trend is empty and the rate reads "0
		// %".
		assertEquals(0, M.G.wins + M.G.losses + M.G.winStreak + M.G.currStreak + M.G.highScore);
		assertEquals("", M.G.wlTrend);
		assertEquals("0 %", d.h3.getText());
		Fx.run(() -> d.close());
	}

	@Test
	void aboutDialogOpensTheHelp() {
		MainPane M = Fx.start();
		Fx.press(M.aboutBtn);
		AboutDialog d = M.aboutDlg;
		assertTrue(d.isShowing());
		assertTrue(d.label1.getText().contains(Game.VERSION));
		assertTrue(d.label1.getText().contains(Game.DATE));
		assertEquals(M.T.get(41), d.label2a.getText());
		Fx.run(() -> d.helpBtn.fire());
		assertTrue(M.help.isShowing());
		assertEquals("AustralianFX " + M.T.get(43), M.help.getTitle());
		assertTrue(M.help.text.getText().contains("52"));
		Fx.run(() -> { M.help.close(); d.close(); });
	}

	@Test
	void soundsArePlayedAndWaitedFor() throws Exception {
		MainPane M = Fx.start();
		// Every sound type must open as a .wav audio stream from the sound folder.
		for(String s : M.G.sTypes) AudioSystem.getAudioInputStream(new File(M.slib + s + ".wav")).close();
		M.G.playSound(Game.S_TEST, true);
		// With true as the second argument, the sound thread has ended by the time playSound
		// returns.
		assertFalse(M.G.sthread.isAlive());
	}

	@Test
	void keysDumpTheGameToTheConsole() {
		MainPane M = Fx.playing();
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// System.out is redirected to a buffer. The finally block restores it even if sending a
		// key fails.
		System.setOut(new PrintStream(buf));
		try {
			Fx.run(() -> {
				Event.fireEvent(M.stage, new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.F9, false, false, false, false));
				Event.fireEvent(M.stage, new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.F10, false, false, false, false));
			});
		}
		finally {
			System.setOut(out);
		}
		assertTrue(buf.toString().contains("Bank: size=24"));
		// The printed game still holds 24 cards in the bank and moveNr=-1, as no move has been
		// made since the deal.
		assertTrue(buf.toString().contains("moveNr=-1"));
	}
}
