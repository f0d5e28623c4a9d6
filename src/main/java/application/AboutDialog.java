/*
 * Builds a fixed-size window, owned by the main stage, that stacks a bold title line, two empty
 * labels and an empty help button. MainPane.showAbout calls B.changeLang right after building it,
 * since only the title has text here.
 */
package application;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

/**
 * The about dialog: name, version and date, two lines of text and the help button.
 */
public class AboutDialog extends Stage {

	MainPane M;
	Label label1 = new Label("AustralianFX " + Game.VERSION + "  (" + Game.DATE + ")");
	Label label2a = new Label(), label2b = new Label();
	Button helpBtn = new Button();

	public AboutDialog(MainPane mainPane) {

		M = mainPane;
		// Owned by the main stage, so closing the main window also closes this dialog.
		initOwner(M.stage);
		setTitle("AustralianFX");

		label1.setStyle("-fx-font-size: 16; -fx-font-weight: bold");
		helpBtn.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent e) {
				// The button opens the help window rather than showing help here.
				M.showHelp();
			}
		});
		VBox v = new VBox(10, label1, label2a, label2b, helpBtn);
		v.setPadding(new Insets(16));
		setScene(new Scene(v));
		setResizable(false);
	}
}
