/*
 * JavaFX entry point that builds the MainPane, whose constructor has already read the saved size,
 * position and resize switch, and applies them to the primary stage before showing it.
 */
package application;

import javafx.application.Application;
import javafx.scene.Scene;
import javafx.stage.Stage;

/**
 * Starts the game: the main window with the MainPane.
 */
public class Main extends Application {

	@Override
	public void start(Stage stage) {

		MainPane M = new MainPane(stage);
		stage.setScene(new Scene(M, M.sceneW, M.sceneH));
		stage.setTitle("AustralianFX");
		stage.setMinWidth(M.minScW);
		stage.setMinHeight(M.minScH);
		stage.setX(M.wPos.x);
		stage.setY(M.wPos.y);
		stage.setResizable(M.G.resizeSw);
		stage.show();
	}

	public static void main(String[] args) {
		launch(args);
	}
}
