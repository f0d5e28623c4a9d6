/*
 * Drives play on the board with real mouse events sent on the JavaFX thread through the Fx
 * helpers, then checks the heaps in Game and the card positions in BoardPane. Most tests build a
 * saved game with layout so every card starts in a known heap. After each action they call idle,
 * which waits until no move, flip or dump animation is running before anything is checked. snap
 * turns the whole board into one string so the undo and redo test can compare states exactly.
 * tearDown deletes the config and saved-game files so the next test starts without them.
 */
package application;

import static application.Fx.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import javafx.animation.Animation;
import javafx.scene.input.MouseButton;

class PlayTest {

	@AfterEach
	void tearDown() {
		clean();
	}

	/**
	 * Waits until m1Timer, flipTimer and dumpTimer have all stopped, checking on the JavaFX thread
	 * through waitFor; the test fails with "timed out" after 300 checks 50 ms apart.
	 */
	static void idle(MainPane M) {
		Game G = M.G;
		waitFor(() -> G.m1Timer.getStatus() != Animation.Status.RUNNING && G.flipTimer.getStatus() != Animation.Status.RUNNING
				&& G.dumpTimer.getStatus() != Animation.Status.RUNNING);
	}

	/**
	 * The last card of a heap is its top card; an empty heap makes get(-1) throw.
	 */
	static Card top(List<Card> heap) {
		return heap.get(heap.size() - 1);
	}

	/** Every heap's cards, with each card's place and side. */
	static String snap(MainPane M) {
		// Heaps are listed as bank, preview, the four foundations and the seven columns, the same
		// order layout takes. Each card is written as cval@x,y with one decimal, and "v" is added
		// when it lies face down.
		Game G = M.G;
		List<List<Card>> heaps = new ArrayList<List<Card>>();
		heaps.add(G.bank);
		heaps.add(G.preview);
		heaps.addAll(G.dumps);
		heaps.addAll(G.cols);
		// flips and cardsLeft are part of the string, so undoing a flip or a dump is checked as
		// well as the card positions.
		String s = "flips " + G.flips + " left " + G.cardsLeft;
		for(List<Card> h : heaps) {
			s += "\n";
			for(Card c : h) s += String.format("%s@%.1f,%.1f%s ", c.cval, c.getLayoutX(), c.getLayoutY(), c.turned ? "" : "v");
		}
		return s;
	}

	@Test
	void bankCardGoesFaceUpToThePreview() {
		MainPane M = playing();
		Card c = top(M.G.bank);
		click(c, MouseButton.PRIMARY, 1);
		idle(M);
		assertEquals(List.of(c), M.G.preview);
		assertTrue(c.turned);
		assertEquals(M.B.prevY, c.getLayoutY(), 0.01);
		// The deal leaves 24 cards in the bank, so one click leaves 23.
		assertEquals(23, M.G.bank.size());
		assertFalse(M.B.bankFlip.isVisible());
	}

	@Test
	void flipReturnsThePreviewUntilMaxFlips() throws Exception {
		// The bank holds S05 under S06, and column 0 holds H13. In each round two clicks move both
		// bank cards to the preview, then the flip icon returns them face down and the score panel
		// counts the flip against a maximum of 2. On the third round the loop stops before
		// pressing, and the icon must stay hidden.
		MainPane M = layout("S05 S06", "", "", "", "", "", "H13", "", "", "", "", "", "");
		Game G = M.G;
		for(int flip = 1; flip <= 3; flip++) {
			click(top(G.bank), MouseButton.PRIMARY, 1);
			idle(M);
			click(top(G.bank), MouseButton.PRIMARY, 1);
			idle(M);
			if(flip == 3) break;
			assertTrue(M.B.bankFlip.isVisible());
			press(M.B.bankFlip);
			idle(M);
			assertEquals(2, G.bank.size());
			assertFalse(top(G.bank).turned);
			assertEquals(flip + "/2", M.scorePanel.flips.getText());
		}
		assertFalse(M.B.bankFlip.isVisible());
	}

	@Test
	void dropsLandOnEveryFittingColumnAndOthersGoBack() throws Exception {
		// The seven movers form a chain: each goes onto the card one higher of its own suit, in a
		// column the previous mover has just left. H05 carries H04 along to H06, which is why
		// column 3 ends with 3 cards when i is 4.
		MainPane M = layout("", "D01 C05", "H01 H02 H03", "", "", "",
				"S10 H09", "C10 S09", "D10 C09", "H06 D09", "S06 H05 H04", "C06 S05", "H10");
		Game G = M.G;
		BoardPane B = M.B;
		// Checks that the foundations lie well clear of column 6, so a drop near a column is not
		// read as a drop on a foundation.
		assertTrue(B.dumpX > B.mx[6] + 80);
		String[] movers = { "H09", "S09", "C09", "D09", "H05", "S05", "C05" };
		int[] targets = { 6, 0, 1, 2, 3, 4, 5 };
		for(int i = 0; i < 7; i++) {
			int col = targets[i];
			// Each drop lands 10 px right of the column and 40 px below its top, so the checks
			// below show the card snapping to mx[col] and colY + j * coldY[col].
			drag(card(M, movers[i]), B.mx[col] + 10, B.colY + 40);
			assertEquals(i == 4 ? 3 : 2, G.cols.get(col).size());
			for(int j = 0; j < G.cols.get(col).size(); j++) {
				Card d = G.cols.get(col).get(j);
				assertEquals(B.mx[col], d.getLayoutX(), 0.01);
				assertEquals(B.colY + j * B.coldY[col], d.getLayoutY(), 0.01);
			}
		}
		// A card on a column of another suit, and the preview's ace on a column where it does not
		// fit, go back.
		for(Object[] m : new Object[][] { { "H04", 6 }, { "D01", 0 } }) {
			Card c = card(M, (String) m[0]);
			double x = c.getLayoutX(), y = c.getLayoutY();
			drag(c, B.mx[(Integer) m[1]], B.colY + 40);
			assertEquals(x, c.getLayoutX(), 0.01);
			assertEquals(y, c.getLayoutY(), 0.01);
			// A refused drop shows text 22 of the translation table.
			assertEquals(M.T.get(22), M.message.getText());
		}
		// The refused ace keeps its heap mark and does not reach column 0, which keeps its two
		// cards.
		assertEquals('P', card(M, "D01").heap);
		assertEquals(2, G.cols.get(0).size());
	}

	@Test
	void cardsReachTheFoundationsFourWays() throws Exception {
		// Foundation 0 holds H01 and H02, and the bank holds H04. Four ways are tried: a drag of
		// H03, a double click on S01, the dump button, and the automatic dump after H04 is
		// clicked. The dump button moves C01, then D01 and the D02 under it.
		MainPane M = layout("H04", "", "H01 H02", "", "", "", "H03", "S01", "C01", "D02 D01", "S02 C13", "S03", "");
		Game G = M.G;
		drag(card(M, "H03"), M.B.dumpX, M.B.colY);
		idle(M);
		assertEquals(3, G.dumps.get(0).size());
		click(card(M, "S01"), MouseButton.PRIMARY, 2);
		idle(M);
		assertEquals(1, G.dumps.get(1).size());
		// A card under another stays in its column, though it fits the foundation.
		click(card(M, "S02"), MouseButton.PRIMARY, 2);
		idle(M);
		assertEquals(List.of(card(M, "S02"), card(M, "C13")), G.cols.get(4));
		press(M.B.btnDump);
		idle(M);
		assertEquals(1, G.dumps.get(2).size());
		assertEquals(2, G.dumps.get(3).size());
		Fx.run(() -> G.autoDump = true);
		click(card(M, "H04"), MouseButton.PRIMARY, 1);
		idle(M);
		assertEquals(4, G.dumps.get(0).size());
		assertEquals(0, G.preview.size());
		for(int d = 0; d < 4; d++)
			for(Card c : G.dumps.get(d)) {
				assertEquals(M.B.dumpX, c.getLayoutX(), 0.01);
				assertEquals(M.B.colY + d * M.B.dumpdY, c.getLayoutY(), 0.01);
			}
		// 4 + 1 + 1 + 2 = 8 cards are on the foundations, so 52 - 8 = 44 are left. The score gains
		// 10 per card, so 1000 + 80, less elapsedTime / 5 in integer division.
		assertEquals(44, G.cardsLeft);
		assertEquals("44", M.scorePanel.left.getText());
		assertEquals(Integer.toString(1000 + 80 - G.elapsedTime / 5), M.scorePanel.score.getText());
	}

	@Test
	void markersShowPossibleMovesAndDropTargets() throws Exception {
		// With these heaps S11 can go on S12, C02 on C01 and the preview's S10 on S11. The first
		// checks read which markers show before anything is touched.
		MainPane M = layout("", "S10", "H01", "", "C01", "", "S13 S12", "S11", "C02", "H05", "H06", "H07", "H08");
		BoardPane B = M.B;
		assertFalse(B.cMarkers[0].isVisible());
		assertTrue(B.cMarkers[1].isVisible());
		assertTrue(B.cMarkers[2].isVisible());
		assertTrue(B.pMarker.isVisible());
		assertFalse(B.dMarkers[0].isVisible());
		assertTrue(B.dMarkers[2].isVisible());
		// The card is only pressed, not released, so the markers shown while it is held can be
		// read: only the target column's marker is on.
		Fx.run(() -> mouse(card(M, "S11"), javafx.scene.input.MouseEvent.MOUSE_PRESSED, center(card(M, "S11")), MouseButton.PRIMARY, 1));
		assertTrue(B.cMarkers[0].isVisible());
		for(int col = 1; col < 7; col++) assertFalse(B.cMarkers[col].isVisible());
		assertFalse(B.dMarkers[2].isVisible());
		Fx.run(() -> M.G.markSw = false);
		drag(card(M, "S11"), B.mx[0], B.colY + 50);
		assertEquals(3, M.G.cols.get(0).size());
		for(int col = 0; col < 7; col++) assertFalse(B.cMarkers[col].isVisible());
	}

	@Test
	void rightButtonShowsTheCardAndPeeksAtTheBank() throws Exception {
		MainPane M = layout("S05 S06", "", "", "", "", "", "H13", "", "", "", "", "", "");
		click(card(M, "H13"), MouseButton.SECONDARY, 1);
		assertTrue(M.message.getText().contains("card=H13"));
		Card b = card(M, "S06");
		// A right-button press on the bank's top card shows its face, and the release turns it
		// back. The bank keeps both cards.
		Fx.run(() -> mouse(b, javafx.scene.input.MouseEvent.MOUSE_PRESSED, center(b), MouseButton.SECONDARY, 1));
		assertTrue(b.turned);
		Fx.run(() -> mouse(b, javafx.scene.input.MouseEvent.MOUSE_RELEASED, center(b), MouseButton.SECONDARY, 1));
		assertFalse(b.turned);
		assertEquals(2, M.G.bank.size());
	}

	@Test
	void everyKindOfMoveIsUndoneAndRedoneExactly() throws Exception {
		// The nine actions cover every kind of move. After each one the board string and moveNr
		// are recorded, so every state can be checked when stepping back.
		MainPane M = layout("S12", "S01", "H01", "", "C09", "",
				"D13 S13", "H06", "D12 H05 H04", "C10", "", "D10 D02", "D01");
		Game G = M.G;
		BoardPane B = M.B;
		NavPanel N = M.navPanel;
		List<String> snaps = new ArrayList<String>();
		List<Integer> nrs = new ArrayList<Integer>();
		snaps.add(snap(M));
		nrs.add(G.moveNr);
		assertTrue(N.backBtn.isDisabled());
		Runnable[] moves = {
				() -> click(top(G.bank), MouseButton.PRIMARY, 1),     // bank to preview
				() -> drag(card(M, "S12"), B.mx[0], B.colY + 80),     // preview to column
				() -> press(B.bankFlip),                                // flip
				() -> click(top(G.bank), MouseButton.PRIMARY, 1),
				() -> drag(card(M, "H05"), B.mx[1], B.colY + 40),     // a stack onto a column
				() -> drag(card(M, "C09"), B.mx[3], B.colY + 40),     // foundation to column
				() -> drag(card(M, "D01"), B.dumpX, B.colY),            // column to foundation
				() -> click(card(M, "D02"), MouseButton.PRIMARY, 2),    // double click
				() -> press(B.btnDump),                                 // S01, C09 and C10
		};
		for(Runnable m : moves) {
			m.run();
			idle(M);
			snaps.add(snap(M));
			nrs.add(G.moveNr);
		}
		assertEquals(List.of(1, 2, 2, 0), List.of(G.dumps.get(1).size(), G.dumps.get(3).size(), G.dumps.get(2).size(), G.bank.size()));
		// Back is pressed as long as moveNr is above the number recorded with the snapshot. The
		// test therefore does not depend on how many steps each action added.
		for(int i = snaps.size() - 2; i >= 0; i--) {
			while(G.moveNr > nrs.get(i)) press(N.backBtn);
			assertEquals(snaps.get(i), snap(M));
		}
		press(N.forwardBtn);
		assertEquals(snaps.get(1), snap(M));
		press(N.markBtn);
		// Moves made by the cards after the mark leave return to mark open to the mouse.
		for(int i = 1; i < moves.length; i++) {
			moves[i].run();
			idle(M);
		}
		assertEquals(snaps.get(snaps.size() - 1), snap(M));
		assertFalse(N.gomarkBtn.isDisabled());
		press(N.gomarkBtn);
		assertEquals(snaps.get(1), snap(M));
		press(N.resetBtn);
		assertEquals(snaps.get(0), snap(M));

		// A saved game keeps every kind of move: resumed, it can be undone to the start.
		press(N.resumeBtn);
		press(M.exitBtn);
		MainPane M2 = startKept();
		waitFor(() -> M2.G.game_state == Game.PLAYING);
		assertEquals(snaps.get(snaps.size() - 1), snap(M2));
		press(M2.navPanel.resetBtn);
		assertEquals(snaps.get(0), snap(M2));
	}

	@Test
	void dumpingRespacesTheLastColumns() throws Exception {
		// Column 6 holds 23 cards, so cardSpace is split into 22 gaps. When H01 goes to a
		// foundation, 22 cards and 21 gaps remain, and C04 is at index 21.
		String col = "D13 D12 D11 D10 D09 D08 D07 D06 D05 D04 D03 D02 C13 C12 C11 C10 C09 C08 C07 C06 C05 C04 H01";
		MainPane M = layout("", "", "", "", "", "", "", "", "", "", "", "", col);
		BoardPane B = M.B;
		assertEquals(B.cardSpace / 22, B.coldY[6], 0.01);
		press(B.btnDump);
		idle(M);
		assertEquals(B.cardSpace / 21, B.coldY[6], 0.01);
		assertEquals(B.colY + 21 * B.coldY[6], card(M, "C04").getLayoutY(), 0.01);
	}
}
