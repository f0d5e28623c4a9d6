/*
 * Builds a grid of choice boxes, check boxes and a volume slider, each preset from Game's current
 * values, and applies each change the moment it is made. One action handler tells the controls
 * apart by event source and pushes the new value into Game, BoardPane, the score panel or the
 * stage. The deck, card back and background lists come from the names found under res/, so a new
 * file there becomes a new choice. setTexts relabels everything from Texts and runs again after a
 * language change.
 */
package application;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.Slider;
import javafx.scene.layout.GridPane;
import javafx.stage.Stage;

/**
 * The settings dialog. Each setting takes effect at once; the config keeps it.
 */
public class SettingsDialog extends Stage {

	MainPane M;
	Game G;
	Texts T;
	Label lblLang = new Label(), lblDeck = new Label(), lblBack = new Label(), lblBg = new Label();
	Label lblFlips = new Label(), lblVolume = new Label();
	ChoiceBox<String> langBox = new ChoiceBox<String>();
	ChoiceBox<String> deckBox = new ChoiceBox<String>();
	ChoiceBox<String> backBox = new ChoiceBox<String>();
	ChoiceBox<String> bgBox = new ChoiceBox<String>();
	ChoiceBox<Integer> flipsBox = new ChoiceBox<Integer>();
	CheckBox markBox = new CheckBox(), dumpBox = new CheckBox(), soundBox = new CheckBox(), resizeBox = new CheckBox();
	/**
	 * Range -40 to 6 dB; the constructor replaces the start value 0 with G.volume.
	 */
	Slider volSlider = new Slider(-40, 6, 0);

	public SettingsDialog(MainPane mainPane) {

		M = mainPane;
		G = M.G;
		T = M.T;
		initOwner(M.stage);

		langBox.getItems().addAll("English", "Svenska");
		// The language number is the item's position, so this order must match Texts: 0 English, 1
		// Swedish.
		langBox.getSelectionModel().select(G.lang);
		// Deck folders are the entries in res/ whose names start with deck_; the empty suffix
		// keeps the whole name, e.g. deck_02.
		deckBox.getItems().addAll(find("", "deck_", ""));
		deckBox.setValue(G.deckName);
		backBox.getItems().addAll(find("backs", "", ".png"));
		backBox.setValue(G.backName);
		bgBox.getItems().addAll(find("backgrounds", "", ".png"));
		// Background files are named by number, e.g. 25.png, so the int is turned into the same
		// text.
		bgBox.setValue(Integer.toString(G.bgnr));
		for(int i = 0; i <= 5; i++) flipsBox.getItems().add(i);
		flipsBox.setValue(G.maxFlips);
		markBox.setSelected(G.markSw);
		dumpBox.setSelected(G.autoDump);
		soundBox.setSelected(G.soundsw);
		resizeBox.setSelected(G.resizeSw);
		volSlider.setValue(G.volume);
		volSlider.setShowTickLabels(true);
		volSlider.setMajorTickUnit(10);

		for(ChoiceBox<?> box : new ChoiceBox<?>[] { langBox, deckBox, backBox, bgBox, flipsBox }) box.setOnAction(changed);
		for(CheckBox box : new CheckBox[] { markBox, dumpBox, soundBox, resizeBox }) box.setOnAction(changed);
		volSlider.valueProperty().addListener(volumeListener);
		// Listening to valueChanging as well catches the end of a drag, when the value stops
		// changing without a new value.
		volSlider.valueChangingProperty().addListener(volumeListener);

		GridPane g = new GridPane();
		g.setHgap(16);
		g.setVgap(8);
		g.setPadding(new Insets(14));
		g.addRow(0, lblLang, langBox);
		g.addRow(1, lblDeck, deckBox);
		g.addRow(2, lblBack, backBox);
		g.addRow(3, lblBg, bgBox);
		g.addRow(4, lblFlips, flipsBox);
		g.add(markBox, 0, 5, 2, 1);
		g.add(dumpBox, 0, 6, 2, 1);
		g.add(resizeBox, 0, 7, 2, 1);
		g.add(soundBox, 0, 8, 2, 1);
		g.addRow(9, lblVolume, volSlider);
		setScene(new Scene(g));
		setResizable(false);
		setTexts();
	}

	/**
	 * The names in res/folder that start with prefix and end with suffix, without the suffix.
	 */
	private ArrayList<String> find(String folder, String prefix, String suffix) {
		ArrayList<String> names = new ArrayList<String>();
		String[] files = new File(M.cDir + "res/" + folder).list();
		if(files != null) {
			for(String f : files) {
				// Only the suffix is cut: B07.png gives B07, while a matched prefix stays in the
				// name.
				if(f.startsWith(prefix) && f.endsWith(suffix)) names.add(f.substring(0, f.length() - suffix.length()));
			}
		}
		// Sorted because File.list returns names in no set order.
		Collections.sort(names);
		return names;
	}

	public void setTexts() {
		setTitle(T.get(3));
		lblLang.setText(T.get(104));
		lblDeck.setText(T.get(105));
		lblBack.setText(T.get(106));
		lblBg.setText(T.get(107));
		lblFlips.setText(T.get(110));
		markBox.setText(T.get(108));
		dumpBox.setText(T.get(109));
		soundBox.setText(T.get(111));
		lblVolume.setText(T.get(112));
		resizeBox.setText(T.get(113));
		// Label lengths change with the language, so the window is refitted.
		sizeToScene();
	}

	EventHandler<ActionEvent> changed = new EventHandler<ActionEvent>() {
		@Override
		public void handle(ActionEvent e) {
			Object s = e.getSource();
			if(s == langBox) {
				M.B.changeLang(langBox.getItems().indexOf(langBox.getValue()));
				setTexts();
			}
			else if(s == deckBox) M.B.changeDeck(deckBox.getValue());
			else if(s == backBox) M.B.changeBack(backBox.getValue());
			else if(s == bgBox) M.showBackground(Integer.parseInt(bgBox.getValue()));
			else if(s == flipsBox) {
				// The new limit applies to a running game too; flips already used stay counted.
				G.maxFlips = flipsBox.getValue();
				M.scorePanel.setFlips();
				// As previewCard shows it: the bank is empty and flips are left.
				M.B.bankFlip.setVisible(G.game_state == Game.PLAYING && G.bank.size() == 0 && G.flips < G.maxFlips);
			}
			else if(s == markBox) {
				G.markSw = markBox.isSelected();
				// Turning markers off clears them at once; turning them on during a game lets
				// checkAll set them again.
				if(!G.markSw) M.B.clearMarkers();
				else if(G.game_state == Game.PLAYING) G.checkAll();
			}
			else if(s == dumpBox) {
				G.autoDump = dumpBox.isSelected();
				// The dump button is needed only while auto dump is off.
				M.B.btnDump.setVisible(!G.autoDump);
			}
			else if(s == soundBox) G.soundsw = soundBox.isSelected();
			else if(s == resizeBox) {
				G.resizeSw = resizeBox.isSelected();
				// Applied to the stage at once as well as stored for the next start.
				M.stage.setResizable(G.resizeSw);
			}
		}
	};

	/**
	 * The volume is set, and the test sound played, once the slider is let go.
	 */
	ChangeListener<Object> volumeListener = new ChangeListener<Object>() {
		@Override
		public void changed(ObservableValue<? extends Object> o, Object oldValue, Object newValue) {
			// A click on the track changes the value with valueChanging false, so it acts at once;
			// during a drag every step is skipped.
			if(volSlider.isValueChanging()) return;
			// The slider holds a double; Game keeps a float.
			G.volume = (float) volSlider.getValue();
			G.playSound(Game.S_TEST, false);
		}
	};
}
