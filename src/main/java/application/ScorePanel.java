/*
 * Shows one row of five caption labels, each followed by a bold value label read from Game. setAll
 * refreshes every value, while setScore, setFlips and setTime refresh just the part that changed.
 */
package application;

import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;

/**
 * The score panel in the toolbar row: game number, score, flips, time and cards left.
 */
public class ScorePanel extends HBox {

	MainPane M;
	Label lbl1 = new Label(), lbl2 = new Label(), lbl3 = new Label(), lbl4 = new Label(), lbl5 = new Label();
	Label gamenr = new Label(), score = new Label(), flips = new Label(), time = new Label(), left = new Label();

	public ScorePanel(MainPane mainPane) {

		M = mainPane;
		setSpacing(6);
		setAlignment(Pos.CENTER_LEFT);
		getChildren().addAll(lbl1, gamenr, lbl2, score, lbl3, flips, lbl4, time, lbl5, left);
		// USE_PREF_SIZE keeps the labels from shrinking into ellipses when the toolbar row runs
		// short of width.
		for(Label l : new Label[] { lbl1, lbl2, lbl3, lbl4, lbl5 }) l.setMinWidth(Region.USE_PREF_SIZE);
		for(Label l : new Label[] { gamenr, score, flips, time, left }) {
			l.setStyle("-fx-font-weight: bold");
			l.setMinWidth(Region.USE_PREF_SIZE);
		}
	}

	public void setScore() {
		score.setText(Integer.toString(M.G.score));
		left.setText(Integer.toString(M.G.cardsLeft));
	}

	public void setFlips() {
		// Shown as used over allowed, e.g. 2/3.
		flips.setText(M.G.flips + "/" + M.G.maxFlips);
	}

	public void setTime() {
		// elapsedTime counts seconds: 125 shows as 2:05.
		time.setText(String.format("%d:%02d", M.G.elapsedTime / 60, M.G.elapsedTime % 60));
	}

	public void setAll() {
		gamenr.setText(Integer.toString(M.G.gamenr));
		setScore();
		setFlips();
		setTime();
	}
}
