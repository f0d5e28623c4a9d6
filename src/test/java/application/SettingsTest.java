/*
 * Checks that each control of the settings dialog changes the matching Game field and what the
 * board, panels and other dialogs show right away. open presses the settings button and returns
 * the dialog, failing if it is not showing. Every control is set through run, so its listeners
 * work on the JavaFX thread as a user's change would. url gives a card's image path, which tells
 * deck images from back images. tearDown deletes the config and saved-game files after each test.
 */
package application;

import static application.Fx.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import javafx.scene.input.MouseButton;

class SettingsTest {

	@AfterEach
	void tearDown() {
		clean();
	}

	static SettingsDialog open(MainPane M) {
		press(M.settingsBtn);
		assertTrue(M.settingsDlg.isShowing());
		return M.settingsDlg;
	}

	static String url(Card c) {
		return c.getImage().getUrl();
	}

	@Test
	void languageSwitchesEveryText() {
		MainPane M = start();
		// The statistics dialog is opened first so that its label can also be checked after the
		// switch.
		press(M.statBtn);
		SettingsDialog S = open(M);
		run(() -> S.langBox.setValue("Svenska"));
		// "Svenska" sets language index 1, which also selects the second quit image.
		assertEquals(1, M.G.lang);
		assertSame(M.quitImg[1], M.quitBtn.getImage());
		assertEquals("Poäng", M.scorePanel.lbl2.getText());
		assertEquals("Spel", M.statDlg.lblA.getText());
		assertEquals("Inställningar", S.getTitle());
		assertEquals("Kortlek", S.lblDeck.getText());
	}

	@Test
	void deckChangesTheFaceUpCards() {
		MainPane M = playing();
		SettingsDialog S = open(M);
		run(() -> S.deckBox.setValue("deck_02"));
		// A face-up card's image is read from the chosen deck folder under its cval. The face-down
		// bank card keeps back B12, so a deck change leaves the backs alone.
		assertTrue(url(M.G.cols.get(0).get(0)).endsWith("deck_02/" + M.G.cols.get(0).get(0).cval + ".png"));
		assertTrue(url(M.G.bank.get(0)).endsWith("backs/B12.png"));
	}

	@Test
	void backChangesTheFaceDownCards() {
		MainPane M = playing();
		SettingsDialog S = open(M);
		run(() -> S.backBox.setValue("B07"));
		assertTrue(url(M.G.bank.get(0)).endsWith("backs/B07.png"));
		// The reverse case: a new back changes only the face-down cards, and the columns keep
		// deck_01.
		assertTrue(url(M.G.cols.get(0).get(0)).contains("deck_01/"));
	}

	@Test
	void backgroundIsShownFromTheStartAndChanged() {
		MainPane M = start();
		// Without a config file the background number is 27, and its image is on the board from
		// the start.
		assertEquals(27, M.G.bgnr);
		assertTrue(M.B.getBackground().getImages().get(0).getImage().getUrl().endsWith("/27.png"));
		SettingsDialog S = open(M);
		run(() -> S.bgBox.setValue("26"));
		assertEquals(26, M.G.bgnr);
		assertTrue(M.B.getBackground().getImages().get(0).getImage().getUrl().endsWith("/26.png"));
	}

	@Test
	void markersGoOffAndComeBack() throws Exception {
		// S11 in column 1 fits on S12 in column 0, so a marker shows before the setting is
		// changed.
		MainPane M = layout("", "", "", "", "", "", "S12", "S11", "", "", "", "", "");
		assertTrue(M.B.cMarkers[1].isVisible());
		SettingsDialog S = open(M);
		// fire toggles the check box, so two fires turn the markers off and on again.
		run(() -> S.markBox.fire());
		assertFalse(M.G.markSw);
		assertFalse(M.B.cMarkers[1].isVisible());
		run(() -> S.markBox.fire());
		assertTrue(M.B.cMarkers[1].isVisible());
	}

	@Test
	void autoDumpHidesTheDumpIconAndDumpsAfterAMove() throws Exception {
		MainPane M = layout("H01", "", "", "", "", "", "S12", "", "", "", "", "", "");
		assertTrue(M.B.btnDump.isVisible());
		SettingsDialog S = open(M);
		run(() -> S.dumpBox.fire());
		assertFalse(M.B.btnDump.isVisible());
		click(card(M, "H01"), MouseButton.PRIMARY, 1);
		// The dump is animated, so the test waits instead of checking at once.
		waitFor(() -> M.G.dumps.get(0).size() == 1 && M.G.preview.isEmpty());
	}

	@Test
	void maxFlipsRulesTheFlipIconAndTheScorePanel() throws Exception {
		// Clicking S05 empties the bank, so the flip icon shows while flips remain.
		MainPane M = layout("S05", "", "", "", "", "", "S12", "", "", "", "", "", "");
		click(card(M, "S05"), MouseButton.PRIMARY, 1);
		assertTrue(M.B.bankFlip.isVisible());
		SettingsDialog S = open(M);
		run(() -> S.flipsBox.setValue(0));
		assertFalse(M.B.bankFlip.isVisible());
		assertEquals("0/0", M.scorePanel.flips.getText());
		run(() -> S.flipsBox.setValue(1));
		assertTrue(M.B.bankFlip.isVisible());
		assertEquals("0/1", M.scorePanel.flips.getText());
	}

	@Test
	void volumePlaysTheTestSoundAndSoundOffSilences() {
		MainPane M = start();
		SettingsDialog S = open(M);
		// Changing the volume plays the test sound, which leaves a sound thread in Game.
		run(() -> S.volSlider.setValue(-10));
		assertEquals(-10, M.G.volume, 0.001);
		assertNotNull(M.G.sthread);
		// Sound is switched off and the thread cleared in the same JavaFX task, so the null check
		// after playSound shows that no thread was started.
		run(() -> { S.soundBox.fire(); M.G.sthread = null; });
		assertFalse(M.G.soundsw);
		M.G.playSound(Game.S_TEST, true);
		assertNull(M.G.sthread);
	}

	@Test
	void resizableWindowFollowsTheSetting() {
		MainPane M = start();
		SettingsDialog S = open(M);
		run(() -> S.resizeBox.fire());
		assertFalse(M.G.resizeSw);
		assertFalse(M.stage.isResizable());
	}
}
