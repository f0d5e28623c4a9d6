package application;

import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;

/**
 * The navigation panel: undo all, undo, set mark, return to mark, redo and redo all.
 */
public class NavPanel extends HBox {

	MainPane M;
	ImageView resetBtn, backBtn, markBtn, gomarkBtn, forwardBtn, resumeBtn;

	public NavPanel(MainPane mainPane) {

		M = mainPane;
		resetBtn = M.icon("reset.png", "RESET");
		backBtn = M.icon("back.png", "BACK");
		markBtn = M.icon("mark.png", "MARK");
		gomarkBtn = M.icon("gomark.png", "GOMARK");
		forwardBtn = M.icon("forward.png", "FORWARD");
		resumeBtn = M.icon("resume.png", "RESUME");
		setSpacing(4);
		setAlignment(Pos.CENTER_LEFT);
		getChildren().addAll(resetBtn, backBtn, markBtn, gomarkBtn, forwardBtn, resumeBtn);
	}

	/**
	 * Enables the icons once the game has a move; Game's undo, redo and mark methods skip the
	 * steps that can't be taken.
	 */
	public void setButtons() {
		boolean sw = !M.G.moveList.isEmpty();
		for(Node btn : getChildren()) {
			btn.setDisable(!sw);
			btn.setOpacity(sw ? 1 : 0.3);
		}
	}

	public void navigate(String id) {

		Game G = M.G;
		if(G.game_state != Game.PLAYING) return;
		switch(id) {
			case "RESET": G.undoAllMoves(); break;
			case "BACK": G.undoMove(); break;
			case "MARK": G.markNr = G.moveNr; break;
			case "GOMARK": G.returnMark(); break;
			case "FORWARD": G.redoMove(); break;
			case "RESUME": G.redoAllMoves(); break;
		}
		M.B.adjustColumns();
		G.checkAll();
		M.scorePanel.setAll();
		setButtons();
	}
}
