package application;

import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.stage.Stage;

/**
 * The help window with the rules of the game.
 */
public class Help extends Stage {

	Label text = new Label();

	public Help(MainPane M) {

		initOwner(M.stage);
		text.setWrapText(true);
		text.setMaxWidth(480);
		text.setPadding(new Insets(14));
		setScene(new Scene(new ScrollPane(text), 520, 440));
	}
}
