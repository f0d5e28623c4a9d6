/*
 * Represents one playing card as an image view that shows either its front from game.fronts or the
 * shared back, and turns mouse input into game moves. A press records the start point, has game
 * build the drag list and asks the board for targets. Dragging moves that list at the column's
 * spacing, and a release hands the drop, a double click or a bank click to game. A right press
 * shows the card's details and turns a bank card up until release. The handlers act only while
 * game.game_state is PLAYING.
 */
package application;

import javafx.event.EventHandler;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

public class Card extends ImageView {
	
	MainPane mainPane;
	Game game;
	BoardPane board;
	Image icon;
	
	/**
	 * The anonymous handlers below use this field, since inside them this refers to the handler.
	 */
	Card card = this;
	int nr;
	char suit;
	int si;
	int value;
	String cval;
	int col;
	char heap;
	boolean turned;
	boolean moveable = true;
	
	boolean dragging = false;
	boolean sneaking = false;
	boolean d_clicked = false;

	double cX;
	double cY;
	double sX;
	double sY;
	double oX;
	double oY;

	double tX;
	double tY;

	// Constructor:
	public Card(BoardPane board, int nr, char suitChar, String cardValue) {
		
		this.board = board;
		game = this.board.G;
		mainPane = this.board.M;

		this.nr = nr;
		this.suit = suitChar;
	
		// Linear search for the suit's index in game.cardsuit; an unknown suit leaves si at 4.
		si = 0; 
		while(si < 4 && suit != game.cardsuit[si]) si++;

		value = Integer.parseInt(cardValue);
		cval = String.valueOf(suitChar) + cardValue;
		
		setFront();
		
		heap = '_';
		turn(false, true);
		
		addEventFilter(MouseEvent.MOUSE_PRESSED, pressedHandler);
		addEventFilter(MouseEvent.MOUSE_DRAGGED, draggedHandler);
		addEventFilter(MouseEvent.MOUSE_RELEASED, releasedHandler);
	}
	
	public void setFront() {
		// Fronts are read suit by suit, so e.g. si 2 with value 5 reads index 2*13+5-1 = 30.
		icon = game.fronts.get(si * 13 + value - 1);
	}

	/**
	 * always forces the image to be set even when the side is unchanged, which is how newly loaded
	 * images get shown.
	 */
	public void turn(boolean up, boolean always) {
		if(up == turned && !always) return;
		if(up) {  // flip up
			setImage(icon);
			turned = true;
		}
		else {  // flip down
			setImage(game.backside);
			turned = false;
		}
	}
	
	EventHandler<MouseEvent> pressedHandler = new EventHandler<MouseEvent>() {
		@Override
		public void handle(MouseEvent e) {
			if(game.game_state != Game.PLAYING) return;
			
			// The first handler to see a multi-click consumes it, and d_clicked marks it for the
			// release handler.
			if(e.getClickCount() > 1 && !e.isConsumed()) {
				e.consume();
				d_clicked = true;
			}
			else d_clicked = false;

			if(e.getButton() == MouseButton.SECONDARY) {
				if(d_clicked) return;
				String s = String.format("card=%s nr=%d heap=%c col=%d moveable=%b", cval, nr, heap, col, moveable);
				mainPane.showMessage(s);
				if(heap == 'B') {
					sneaking = true;
					turn(true, true);
				}
				return;
			}
			
			// Left presses on the bank do nothing here; the release handler previews the card.
			if(heap == 'B') return;
				
			if(!moveable) return;
			
			if(!d_clicked) {
				card.toFront();
				// Start position and grab offset inside the card; dragging adds the pointer's
				// movement to cX/cY.
				cX = card.getLayoutX();
				cY = card.getLayoutY();
				sX = cX;
				sY = cY;		
				oX = e.getX();
				oY = e.getY();
				game.dragHeap = heap;
				game.dragCol = col;
				
				game.createDragList(card);
				if(game.draglist.size() > 0) {
					board.setTargets(card);
				}
			}
		}
	};
	
	EventHandler<MouseEvent> draggedHandler = new EventHandler<MouseEvent>() {
		@Override
		public void handle(MouseEvent e) {
			
			if(e.getButton() == MouseButton.SECONDARY) return;
			if(game.game_state != Game.PLAYING) return;
			if(game.draglist.size() == 0) return;
			
			if(!moveable) return;
			
			dragging = true;
			// e.getX is relative to the card, which moves with the pointer, so its difference from
			// oX is the movement since the last event.
			cX += e.getX() - oX;
			cY += e.getY() - oY;
			card.relocate(cX, cY);
			Card dc; // drag card
			for(int i=1; i<game.draglist.size(); i++) {
				dc = game.draglist.get(i);
				dc.relocate(cX, cY + (i * board.coldY[game.dragCol]));
			}
		}
	};
	
	EventHandler<MouseEvent> releasedHandler = new EventHandler<MouseEvent>() {
		@Override
		public void handle(MouseEvent e) {
			if(game.game_state != Game.PLAYING) return;
			
			if(e.getButton() == MouseButton.SECONDARY) {
				if(sneaking) {
					sneaking = false;
					// With always false, this only flips a card that is still face up.
					card.turn(false, false);
				}
				return;
			}
			
			if(!moveable) return;
			
			if(heap == 'B') {
				game.previewCard(card, false);
				return;
			}
		
			if(dragging) {
				dragging = false;
				if(game.draglist.size() > 0) {
					if(game.dropCards(cX, cY)) game.checkAll();
				}
			}
			else if(d_clicked) {
				game.dcDump(card);
				d_clicked = false;
			}
			else game.checkAll();
		}
	};
}
