/*
 * Drives the running JavaFX program through the helpers in Fx and PlayTest to check how games end
 * and what lasts across a restart: a win by the last card, quitting, exit with save and resume,
 * settings persistence, resizing and the statistics kept by recordState. Each test builds its own
 * MainPane, and tearDown calls clean after each one. startKept starts the program again, and the
 * restarted MainPane is expected to read back what the earlier one wrote.
 */
package application;

import static application.Fx.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import javafx.scene.input.MouseButton;
import javafx.stage.WindowEvent;

class EndTest {

	@AfterEach
	void tearDown() {
		clean();
	}

	@Test
	void lastCardOnTheFoundationsWinsTheGame() throws Exception {
		// d is diamonds from ace to queen; swapping the leading letter builds the same run for
		// hearts, spades and clubs, e.g. H01 H02 up to H12.
		String d = "D01 D02 D03 D04 D05 D06 D07 D08 D09 D10 D11 D12";
		MainPane M = layout("", "", "H" + d.substring(1).replace(" D", " H"), "S" + d.substring(1).replace(" D", " S") + " S13",
				"C" + d.substring(1).replace(" D", " C") + " C13 H13", d, "D13", "", "", "", "", "", "");
		Game G = M.G;
		// Opening the stats dialog first means statDlg exists, so gameOver must refresh it.
		press(M.statBtn);
		// D13 is the one card still off the foundations; a double click sends it there.
		click(card(M, "D13"), MouseButton.PRIMARY, 2);
		// The game ends on the event thread, so the test polls rather than asserting at once.
		waitFor(() -> G.game_state == Game.GAMEOVER);
		assertEquals(1, G.wins);
		assertEquals(1, G.currStreak);
		assertEquals("1", G.wlTrend);
		assertEquals(String.format(M.T.get(100), G.score), M.message.getText());
		assertEquals(G.score, G.lastScore);
		assertEquals("1", M.statDlg.a1.getText());
		assertFalse(M.navPanel.isVisible());
		waitFor(() -> M.newBtn.isVisible());
		// At game over the cards are spread again, the first at the spread position.
		assertEquals(M.B.spreadX, G.origdeck.get(0).getLayoutX(), 0.01);
		press(M.newBtn);
		// A new game starts its clock at zero.
		assertEquals(0, G.elapsedTime);
	}

	@Test
	void quitEndsARunningGameAsALoss() {
		MainPane M = playing();
		Game G = M.G;
		press(M.quitBtn);
		assertEquals(Game.GAMEOVER, G.game_state);
		assertEquals(1, G.losses);
		assertEquals(-1, G.currStreak);
		assertEquals(M.T.get(102), M.message.getText());
		assertFalse(M.navPanel.isVisible());
		waitFor(() -> M.newBtn.isVisible());
		// A second quit after game over is ignored, so losses stays 1.
		press(M.quitBtn);
		assertEquals(1, G.losses);
	}

	@Test
	void exitSavesTheGameAndTheNextStartResumesIt() {
		MainPane M = playing();
		Card c = PlayTest.top(M.G.bank);
		click(c, MouseButton.PRIMARY, 1);
		PlayTest.idle(M);
		// A move undone before exit is not saved.
		click(PlayTest.top(M.G.bank), MouseButton.PRIMARY, 1);
		PlayTest.idle(M);
		press(M.navPanel.backBtn);
		// The snapshot is taken after the undo, so the resumed board must match it.
		String before = PlayTest.snap(M);
		int time = M.G.elapsedTime;
		press(M.exitBtn);
		assertFalse(M.stage.isShowing());
		File saved = new File(dir, Game.gameFileName);
		assertTrue(saved.exists());

		MainPane M2 = startKept();
		waitFor(() -> M2.G.game_state == Game.PLAYING);
		assertEquals(before, PlayTest.snap(M2));
		assertEquals(M.G.gamenr, M2.G.gamenr);
		assertTrue(M2.G.elapsedTime >= time);
		assertEquals(Integer.toString(M.G.gamenr), M2.scorePanel.gamenr.getText());
		// Resuming removes the game file, so the close request below has to write it again.
		assertFalse(saved.exists());
		press(M2.navPanel.backBtn);
		// One undo after resume reaches the deal, 24 cards in the bank and none in the preview, so
		// the move list survived the save.
		assertEquals(24, M2.G.bank.size());
		assertEquals(0, M2.G.preview.size());
		// A window close request runs exit through setOnCloseRequest and saves, like the exit
		// icon.
		run(() -> M2.stage.fireEvent(new WindowEvent(M2.stage, WindowEvent.WINDOW_CLOSE_REQUEST)));
		assertFalse(M2.stage.isShowing());
		assertTrue(saved.exists());

		clean();
		// A directory where the game file should be cannot be read, so the start shows text 21.
		saved.mkdir();
		MainPane M3 = startKept();
		waitFor(() -> M3.message.getText().equals(M3.T.get(21)));
	}

	@Test
	void everySettingSurvivesARestart() throws Exception {
		MainPane M = start();
		Game G = M.G;
		run(() -> {
			M.B.changeLang(1);
			G.wins = 4; G.losses = 2; G.winStreak = 3; G.lossStreak = 1; G.currStreak = 2;
			G.lastScore = 1100; G.highScore = 1300; G.wlTrend = "011011";
			M.stage.setX(120);
			M.stage.setY(90);
			M.stage.setWidth(1300);
			M.stage.setHeight(700);
		});
		waitFor(() -> M.sceneW == 1300 && M.sceneH == 700);
		// The window system can answer the two resizes late with an older size: wait until it has.
		Thread.sleep(500);
		waitFor(() -> M.sceneW == 1300 && M.sceneH == 700);
		run(() -> {
			G.markSw = false; G.autoDump = true; G.maxFlips = 3; G.resizeSw = false;
			M.B.changeDeck("deck_02");
			M.B.changeBack("B07");
			M.showBackground(25);
			G.soundsw = false; G.volume = -10;
			// endCleanup is run by hand so that the next start finds these values.
			G.endCleanup();
		});
		MainPane M2 = startKept();
		Game G2 = M2.G;
		assertEquals(1, M2.T.lang);
		assertSame(M2.quitImg[1], M2.quitBtn.getImage());
		assertEquals(M2.T.get(64), M2.scorePanel.lbl1.getText());
		assertEquals(String.format("%d;%d;%d;%d;%d;%d;%s", 4, 2, 3, 1, 2, 1300, "011011"), String.format("%d;%d;%d;%d;%d;%d;%s",
				G2.wins, G2.losses, G2.winStreak, G2.lossStreak, G2.currStreak, G2.highScore, G2.wlTrend));
		assertEquals(1100, G2.lastScore);
		assertEquals(120, M2.stage.getX(), 0.01);
		assertEquals(90, M2.stage.getY(), 0.01);
		assertEquals(1300, M2.getScene().getWidth(), 0.01);
		assertEquals(700, M2.getScene().getHeight(), 0.01);
		assertFalse(G2.markSw);
		assertTrue(G2.autoDump);
		assertEquals(3, G2.maxFlips);
		assertFalse(M2.stage.isResizable());
		assertTrue(G2.fronts.get(0).getUrl().endsWith("deck_02/H01.png"));
		assertTrue(G2.backside.getUrl().endsWith("backs/B07.png"));
		assertEquals(25, G2.bgnr);
		assertTrue(M2.B.getBackground().getImages().get(0).getImage().getUrl().endsWith("/25.png"));
		assertFalse(G2.soundsw);
		assertEquals(-10, G2.volume, 0.001);
	}

	@Test
	void resizingMovesTheBoardButNotBelowTheMinimum() {
		MainPane M = start();
		BoardPane B = M.B;
		waitFor(() -> M.newBtn.isVisible());
		run(() -> { M.stage.setWidth(1600); M.stage.setHeight(800); });
		waitFor(() -> M.sceneW == 1600 && M.sceneH == 800);
		assertEquals(B.spreadX, M.G.origdeck.get(0).getLayoutX(), 0.01);
		// 400 is the width above the 1200 minimum, so dumpX is 1084 plus about 381, near 1465.
		assertEquals(1084 + 400 / 1.05, B.dumpX, 0.01);
		assertTrue(B.dumpX > B.mx[6] + 80);
		press(M.newBtn);
		waitFor(() -> M.G.game_state == Game.PLAYING);
		run(() -> { M.stage.setWidth(900); M.stage.setHeight(500); });
		// 900 by 500 is below the minimum, so sceneW and sceneH stay at 1200 and 660 and the board
		// keeps that layout.
		waitFor(() -> M.sceneW == M.minScW && M.sceneH == M.minScH);
		assertEquals(B.dumpX - 7, B.dPlacer[0].getLayoutX(), 0.01);
		assertEquals(B.bankX, PlayTest.top(M.G.bank).getLayoutX(), 0.01);
		// Index 3, the fourth card of each dealt column, sits at its column's x.
		for(int col = 0; col < 7; col++) assertEquals(B.mx[col], M.G.cols.get(col).get(3).getLayoutX(), 0.01);
	}

	@Test
	void recordStateKeepsStreaksHighScoreAndTrend() {
		MainPane M = start();
		Game G = M.G;
		int[] scores = { 1200, 1100, 0, 0, 1300 };
		for(int s : scores) {
			// Scores 1200, 1100, 0, 0, 1300 give win, win, loss, loss, win: trend 11001, longest
			// streaks 2 and 2, current streak 1.
			G.game_state = s > 0 ? Game.WIN : Game.QUIT;
			G.score = s;
			G.recordState();
		}
		assertEquals("11001", G.wlTrend);
		assertEquals(2, G.winStreak);
		assertEquals(2, G.lossStreak);
		assertEquals(1, G.currStreak);
		assertEquals(1300, G.highScore);
		assertTrue(G.newHigh);
		G.game_state = Game.QUIT;
		G.score = 900;
		G.recordState();
		// A loss sets lastScore to 0 even with score 900, and turns currStreak to -1.
		assertEquals(0, G.lastScore);
		assertEquals(-1, G.currStreak);
		// After 100 more losses the trend keeps only the last 100 games, and wins stays at 3.
		for(int i = 0; i < 100; i++) G.recordState();
		assertEquals(100, G.wlTrend.length());
		assertTrue(G.wlTrend.endsWith("0000"));
		assertEquals(3, G.wins);
	}
}
