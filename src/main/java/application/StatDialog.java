/*
 * Lays the statistics out as a two-column grid of captions and values under four bold headings,
 * with the trend string spanning both columns. update copies every counter from Game into the
 * value labels, so the labels show old numbers until it runs; MainPane calls it when the dialog
 * opens and at game over. The reset button zeroes Game's counters in place and refreshes the view.
 */
package application;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.stage.Stage;

/**
 * The statistics dialog. Its texts are set by BoardPane.changeLang, its values by update.
 */
public class StatDialog extends Stage {

	MainPane M;
	Label lblA = new Label(), lblS = new Label(), lblH = new Label(), lblT = new Label();
	Label a1Label = new Label(), a2Label = new Label();
	Label s1Label = new Label(), s2Label = new Label(), s3Label = new Label();
	Label h1Label = new Label(), h2Label = new Label(), h3Label = new Label();
	Label a1 = new Label(), a2 = new Label(), s1 = new Label(), s2 = new Label(), s3 = new Label();
	Label h1 = new Label(), h2 = new Label(), h3 = new Label(), trend = new Label();
	Button resetBtn = new Button();

	public StatDialog(MainPane mainPane) {

		M = mainPane;
		initOwner(M.stage);

		GridPane g = new GridPane();
		g.setHgap(16);
		g.setVgap(5);
		g.setPadding(new Insets(14));
		g.addRow(0, lblA);
		g.addRow(1, a1Label, a1);
		g.addRow(2, a2Label, a2);
		g.addRow(3, lblS);
		g.addRow(4, s1Label, s1);
		g.addRow(5, s2Label, s2);
		g.addRow(6, s3Label, s3);
		g.addRow(7, lblH);
		g.addRow(8, h1Label, h1);
		g.addRow(9, h2Label, h2);
		g.addRow(10, h3Label, h3);
		g.addRow(11, lblT);
		// Spans both columns so the trend can wrap at 260 pixels; the monospace font gives every 1
		// and 0 the same width.
		g.add(trend, 0, 12, 2, 1);
		g.add(resetBtn, 0, 13, 2, 1);
		for(Label l : new Label[] { lblA, lblS, lblH, lblT }) l.setStyle("-fx-font-weight: bold");
		trend.setWrapText(true);
		trend.setMaxWidth(260);
		trend.setStyle("-fx-font-family: monospace");

		resetBtn.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent e) {
				Game G = M.G;
				// Clears only the statistics; a game in progress and the settings are untouched.
				G.wins = 0; G.losses = 0;
				G.winStreak = 0; G.lossStreak = 0; G.currStreak = 0;
				G.lastScore = 0; G.highScore = 0;
				G.wlTrend = "";
				update();
			}
		});
		setScene(new Scene(g));
		setResizable(false);
	}

	public void update() {
		Game G = M.G;
		int games = G.wins + G.losses;
		a1.setText(Integer.toString(G.wins));
		a2.setText(Integer.toString(G.losses));
		s1.setText(Integer.toString(G.winStreak));
		s2.setText(Integer.toString(G.lossStreak));
		s3.setText(Integer.toString(G.currStreak));
		h1.setText(Integer.toString(G.lastScore));
		h2.setText(Integer.toString(G.highScore));
		// Integer percent, rounded down, and 0 before any game so there is no division by zero: 3
		// wins in 7 games gives 42 %.
		h3.setText((games == 0 ? 0 : G.wins * 100 / games) + " %");
		// One character a game, oldest first: 1 a win, 0 a loss.
		trend.setText(G.wlTrend);
	}
}
