/*
 * Builds the main window's content and sends every toolbar and navigation press through one
 * handler keyed on the node id. The constructor's order matters: Game is made before the icons and
 * board that use its settings, the board must exist before changeLang, markers and background are
 * applied, and checkSaved runs only after the listeners are attached. The dialogs are built on
 * first use and then kept, with changeLang called once after creation. Window size changes flow
 * through sizeListener into sceneW, sceneH and BoardPane.resizeBoard.
 */
package application;

import java.awt.Point;
import java.io.File;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundImage;
import javafx.scene.layout.BackgroundPosition;
import javafx.scene.layout.BackgroundRepeat;
import javafx.scene.layout.BackgroundSize;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

/**
 * The main window's content: the toolbar row with the score and navigation panels and the message
 * line, and below it the board.
 */
public class MainPane extends VBox {

	Game G;
	Texts T;
	BoardPane B;
	Stage stage;
	/**
	 * Default 40,40 holds until the config read replaces it; Main moves the stage there.
	 */
	Point wPos = new Point(40, 40);

	double minScW = 1200;
	double minScH = 660;
	double iconsHeight = 50;
	/**
	 * Both start at the minimum; the config read and sizeListener overwrite them, and sizeListener
	 * keeps them at or above minScW and minScH.
	 */
	double sceneW = minScW;
	double sceneH = minScH;

	String cDir = System.getProperty("user.dir") + File.separator;
	/**
	 * A URL form for Image loading, while slib stays a plain file path; both are rooted at the
	 * working directory, so the program must start where res/ lies.
	 */
	String glib = "file:" + cDir + "res/images/";
	String slib = cDir + "res/sounds/";
	Cursor hand = Cursor.HAND;
	Cursor nohand = Cursor.DEFAULT;

	ImageView newBtn, quitBtn, statBtn, settingsBtn, aboutBtn, exitBtn;
	Image quitImg[] = new Image[2];
	ScorePanel scorePanel;
	NavPanel navPanel;
	Label message = new Label();

	StatDialog statDlg;
	AboutDialog aboutDlg;
	SettingsDialog settingsDlg;
	Help help;

	// Constructor:
	public MainPane(Stage stage) {

		this.stage = stage;
		T = new Texts();

		// Reads the config into lang, wPos, sceneW, sceneH and the game's settings.
		G = new Game(this);

		newBtn = icon("new.png", "NEW");
		// Hidden while a game runs; newGame hides it again before starting one.
		newBtn.setVisible(false);
		quitBtn = icon("quit0.png", "QUIT");
		quitImg[0] = quitBtn.getImage();
		quitImg[1] = new Image(glib + "quit1.png");
		statBtn = icon("stat.png", "STAT");
		settingsBtn = icon("settings.png", "SETTINGS");
		aboutBtn = icon("about.png", "ABOUT");
		exitBtn = icon("exit.png", "EXIT");

		scorePanel = new ScorePanel(this);
		navPanel = new NavPanel(this);
		// Shown only during play; gameOver hides it again.
		navPanel.setVisible(false);

		HBox top = new HBox(8, newBtn, quitBtn, statBtn, settingsBtn, aboutBtn, exitBtn, scorePanel, navPanel, message);
		top.setAlignment(Pos.CENTER_LEFT);
		top.setPadding(new Insets(0, 8, 0, 8));
		top.setMinHeight(iconsHeight);
		top.setPrefHeight(iconsHeight);

		B = new BoardPane(this);
		getChildren().addAll(top, B);
		// Texts in the language read from the config are set before the first layout.
		B.changeLang(G.lang);
		B.clearMarkers();
		showBackground(G.newbgnr);

		stage.addEventFilter(KeyEvent.KEY_PRESSED, keyHandler);
		stage.setOnCloseRequest(new EventHandler<WindowEvent>() {
			@Override
			public void handle(WindowEvent e) {
				exit();
			}
		});
		widthProperty().addListener(sizeListener);
		heightProperty().addListener(sizeListener);

		G.checkSaved();
		// Lays the cards out in the spread, as gameOver also does at a game's end.
		B.spreadCards(true);
	}

	/**
	 * A toolbar or navigation icon: pressing it calls pressedHandler, which acts on its id.
	 */
	ImageView icon(String name, String id) {
		ImageView iv = new ImageView(new Image(glib + name));
		iv.setId(id);
		iv.setCursor(hand);
		// An event filter acts in the capturing phase, before any handler on the icon itself.
		iv.addEventFilter(MouseEvent.MOUSE_PRESSED, pressedHandler);
		return iv;
	}

	EventHandler<MouseEvent> pressedHandler = new EventHandler<MouseEvent>() {
		@Override
		public void handle(MouseEvent e) {
			// icon() gives every icon a non-null id, so the switch never gets null; ids not listed
			// here are the navigation ones, passed on to NavPanel.
			String id = ((Node) e.getSource()).getId();
			switch(id) {
				case "NEW": newGame(); break;
				case "QUIT": quitGame(); break;
				case "STAT": showStats(); break;
				case "SETTINGS": showSettings(); break;
				case "ABOUT": showAbout(); break;
				case "EXIT": exit(); break;
				case "FLIP": G.flipBank(); break;
				case "DUMP": G.betweenMoves(true); break;
				default: navPanel.navigate(id);
			}
		}
	};

	EventHandler<KeyEvent> keyHandler = new EventHandler<KeyEvent>() {
		@Override
		public void handle(KeyEvent e) {
			if(e.getCode() == KeyCode.F9) G.testFunc1();
			if(e.getCode() == KeyCode.F10) G.listMoves();
		}
	};

	ChangeListener<Number> sizeListener = new ChangeListener<Number>() {
		@Override
		public void changed(ObservableValue<? extends Number> o, Number oldValue, Number newValue) {
			// Each call reads both sizes, floored at the minimum: a 900 by 500 window gives sceneW
			// 1200 and sceneH 660.
			sceneW = Math.max(minScW, getWidth());
			sceneH = Math.max(minScH, getHeight());
			B.resizeBoard();
		}
	};

	public void showMessage(String s) {
		message.setText(s);
	}

	public void showBackground(int nr) {
		// Kept in G.bgnr so the config can store the chosen background.
		G.bgnr = nr;
		Image img = new Image("file:" + cDir + "res/backgrounds/" + nr + ".png");
		B.setBackground(new Background(new BackgroundImage(img, BackgroundRepeat.REPEAT, BackgroundRepeat.REPEAT,
				BackgroundPosition.DEFAULT, BackgroundSize.DEFAULT)));
	}

	public void newGame() {
		newBtn.setVisible(false);
		G.initGame();
	}

	public void quitGame() {
		// Ignored unless a game is running, so a second press after game over counts no second
		// loss.
		if(G.game_state != Game.PLAYING) return;
		G.game_state = Game.QUIT;
		gameOver();
	}

	public void gameOver() {

		G.eTimer.stop();
		navPanel.setVisible(false);
		B.clearMarkers();
		// recordState updates wins, losses, streaks and high score, so newHigh and currStreak
		// below already include this game.
		G.recordState();
		if(G.game_state == Game.WIN) {
			G.playSound(Game.S_WIN, false);
			String s = String.format(T.get(100), G.score);
			if(G.newHigh) s += T.get(101);
			showMessage(s);
		}
		else {
			// currStreak is negative after a loss: a first loss after a win gives -1 and S_LOSS,
			// and only a second loss in a row or more gets S_LOSSMORE.
			G.playSound(G.currStreak < -1 ? Game.S_LOSSMORE : Game.S_LOSS, false);
			showMessage(T.get(102));
		}
		// Set after recordState, which reads game_state to tell a win from a loss.
		G.game_state = Game.GAMEOVER;
		scorePanel.setAll();
		// Refreshed only if the dialog was ever built.
		if(statDlg != null) statDlg.update();
		B.spreadCards(true);
	}

	public void showStats() {
		if(statDlg == null) {
			statDlg = new StatDialog(this);
			B.changeLang(G.lang);
		}
		statDlg.update();
		statDlg.show();
		statDlg.toFront();
	}

	public void showSettings() {
		if(settingsDlg == null) settingsDlg = new SettingsDialog(this);
		settingsDlg.show();
		settingsDlg.toFront();
	}

	public void showAbout() {
		if(aboutDlg == null) {
			aboutDlg = new AboutDialog(this);
			B.changeLang(G.lang);
		}
		aboutDlg.show();
		aboutDlg.toFront();
	}

	public void showHelp() {
		if(help == null) {
			help = new Help(this);
			B.changeLang(G.lang);
		}
		// Set on every show, so a language change since the last opening is picked up.
		help.text.setText(T.get(103));
		help.show();
		help.toFront();
	}

	/**
	 * A running game is saved, to be resumed at the next start. Closing the main window closes the
	 * dialogs it owns and so ends the program; Game's shutdown hook writes the config.
	 */
	public void exit() {
		if(G.game_state == Game.PLAYING) G.saveGame();
		// Stage.close fires no close request, so exit is not entered a second time through
		// setOnCloseRequest.
		stage.close();
	}
}
