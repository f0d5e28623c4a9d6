/*
 * Builds and lays out the solitaire table: placer and marker images, two clickable controls and
 * the 52 card views, all positioned from coordinates that setCoords derives from the current scene
 * size. resizeBoard recomputes those coordinates and repositions every piece. While G.game_state
 * is PLAYING it places cards from G's bank, preview, cols and dumps lists; otherwise it lays the
 * deck out again. setTargets and clearMarkers work out where a dragged card may be dropped,
 * showing markers and setting G.droppable. The change methods swap card images and texts in place
 * without rebuilding the board.
 */
package application;

import java.util.ArrayList;

import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.util.Duration;

public class BoardPane extends Pane{
	
	MainPane M;
	Game G;
	Texts T;

	double bWidth;
	double bHeight;
	double diffW;
	double diffH;
	
	/**
	 * Default layout values. setCoords, called first in init, overwrites bankX, prevY, colX, colY,
	 * dX, dumpX, dumpdY, spreadX and spreadY before anything is placed.
	 */
	double bankX = 73;
	double prevY = 206;
	double colX = 245;
	double colY = 56;
	double dX = 110;
	double defdY = 25;
	double mindY = 10;
	/**
	 * mx[col] is the left x of column col, col*dX+colX; at the minimum scene size column 3 sits at
	 * 3*110+245 = 575.
	 */
	double mx[] = new double[7];
	/**
	 * coldY[col] is the step now used between the cards of column col, set by adjustCardSpace and
	 * never above defdY; dragging uses it to stack the moved cards.
	 */
	double coldY[] = new double[7];
	double dumpX = 1084;
	double dumpdY = 140;
	/**
	 * Height that a column's cards may fill below colY, bHeight - colY - 135; adjustCardSpace
	 * divides it among the column's gaps.
	 */
	double cardSpace;

	double spreadX = 310;
	double spreadY = 450;
	
	Image picon1;
	Image picon2;
	ImageView bPlacer;
	ImageView pPlacer;
	ImageView cPlacer[] = new ImageView[7];
	ImageView dPlacer[] = new ImageView[4];
	ImageView bankFlip;
	ImageView btnDump;
	
	Image miconF;
	Image miconT;
	ImageView pMarker;
	ImageView cMarkers[] = new ImageView[7];
	ImageView dMarkers[] = new ImageView[4];
	/**
	 * Visibility snapshot taken by saveMarkers; these boxed Booleans stay null until it runs.
	 */
	Boolean pSave;
	Boolean cSave[] = new Boolean[7];
	Boolean dSave[] = new Boolean[4];



	// Constructor:
	public BoardPane(MainPane mainPane) {

		M = mainPane;
		
		G = M.G;
		G.B = this;
		
		T = M.T;

		// An exception from init is only printed, so the board can be left partly built without
		// the constructor failing.
		try {
			init();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	
	private void init() throws Exception {
		
		bWidth = M.sceneW;
		bHeight = M.sceneH - M.iconsHeight;
		// Coordinates must exist before anything is placed, since every relocate below reads them.
		setCoords();
		
		picon1 = new Image(M.glib + "placer1.png");
		picon2 = new Image(M.glib + "placer2.png");
		
		bPlacer = new ImageView(picon1);
		bPlacer.relocate(bankX-6, colY-5);
		this.getChildren().add(bPlacer);

		pPlacer = new ImageView(picon2);
		pPlacer.relocate(bankX-6, prevY-5);
		this.getChildren().add(pPlacer);
		
		// Each column's x and spacing are filled in here, before the marker loop below reads mx.
		for(int col=0; col<7; col++) {

			mx[col] = col * dX + colX;
			coldY[col] = defdY;
			
			ImageView placer = new ImageView(picon2);
			placer.relocate(mx[col]-6, colY-5);
			this.getChildren().add(placer);
			cPlacer[col] = placer;
		}
		for(int i=0; i<4; i++) {
			ImageView placer = new ImageView(picon2);
			// The four dump placers stack vertically, one dumpdY apart, starting at colY.
			placer.relocate(dumpX-7, colY-5 + (i * dumpdY));
			this.getChildren().add(placer);
			dPlacer[i] = placer;
		}

		miconF = new Image(M.glib + "markerf.jpg");
		miconT = new Image(M.glib + "markert.jpg");

		pMarker = new ImageView(miconF);
		pMarker.relocate(bankX+86, prevY+50);
		getChildren().add(pMarker);
		
		for(int col=0; col<7; col++) {
			ImageView marker = new ImageView(miconF);
			cMarkers[col] = marker;
			marker.relocate(mx[col]+33, colY -16);
			getChildren().add(marker);
		}
		for(int i=0; i<4; i++) {
			ImageView marker = new ImageView(miconF);
			dMarkers[i] = marker;
			marker.relocate(dumpX+86,  colY+50 + (i * dumpdY));
			getChildren().add(marker);
		}

		bankFlip = new ImageView(new Image(M.glib + "bankflip.jpg"));
		bankFlip.relocate(bankX+6, colY+10);
		// Both controls share M.pressedHandler and differ only by their ids.
		bankFlip.setId("FLIP");
		bankFlip.setCursor(M.hand);
		Tooltip.install(bankFlip, new Tooltip(T.get(94)));
		bankFlip.addEventFilter(MouseEvent.MOUSE_PRESSED, M.pressedHandler);
		bankFlip.setVisible(true);
		this.getChildren().add(bankFlip);

		btnDump = new ImageView(new Image(M.glib + "btndump2.png"));
		btnDump.relocate(dumpX-62, colY+30);
		btnDump.setId("DUMP");
		btnDump.setCursor(M.hand);
		Tooltip.install(btnDump, new Tooltip(T.get(93)));
		btnDump.addEventFilter(MouseEvent.MOUSE_PRESSED, M.pressedHandler);
		btnDump.setVisible(true);
		this.getChildren().add(btnDump);
		
		// Create the 52 playingcards
		int nr = 0;
		// Cards are made suit by suit, 13 values each, so nr and the card's index in origdeck both
		// equal i*13+j. Every card starts face down at the spread point.
		for(int i=0; i<4; i++) {
			for(int j=0; j<13; j++) {
				Card card = new Card(this,  nr, G.cardsuit[i], G.cardvalue[j]);
				G.origdeck.add(card);
		
				card.turn(false, true);
				card.cX = spreadX;
				card.cY = spreadY;
				card.relocate(spreadX, spreadY);

				this.getChildren().add(card);
				
				nr++;
			}
		}
	}
	
	public void setCoords() {
		
		bWidth = M.sceneW;
		bHeight = M.sceneH - M.iconsHeight;
		diffW = bWidth - M.minScW;
		diffH = M.sceneH - M.minScH;
		
		this.setPrefSize(bWidth, bHeight);
		
		// At the minimum scene size diffW and diffH are zero. That gives bankX 73, prevY 158, colX
		// 245, colY 26, dumpX 1084 and dumpdY 124. Larger scenes shift each value by a fixed
		// fraction of the extra size.
		bankX = 73 + (diffW / 5.18);
		prevY = 206 - (48 - (diffH / 3.33));
		
		colX = 245 + (diffW / 2.4);
		colY = 56 - (30 - (diffH / 5.33));
		dX = 110 + (diffW / 14.75);
		
		dumpX = 1084 + (diffW / 1.05);
		dumpdY = 140 - (16 - (diffH / 10));
		
		cardSpace = bHeight - colY - 135;
		
		spreadX = 310 - (150 - (diffW / 1.97));
		spreadY = 450 - (130 - (diffH / 1.23));

	}

	/**
	 * Recomputes the coordinates, then moves every fixed piece. In play, each card list is placed
	 * again; otherwise the deck is re-spread only when G.spreadSw is false.
	 */
	public void resizeBoard() {
		
		setCoords();
		
		bankFlip.relocate(bankX+6, colY+10);
		btnDump.relocate(dumpX-62, colY+30);

		bPlacer.relocate(bankX-6, colY-5);
		pPlacer.relocate(bankX-6, prevY-5);
		
		pMarker.relocate(bankX+86, prevY+50);
		
		// mx must be refreshed before the cards below are placed from it.
		for(int i=0; i<7; i++) {
			mx[i] = i * dX + colX;
			cPlacer[i].relocate(mx[i]-6, colY-5);
			cMarkers[i].relocate(mx[i]+33, colY -16);
		}
		for(int i=0; i<4; i++) {
			dPlacer[i].relocate(dumpX-7, colY-5 + (i * dumpdY));
			dMarkers[i].relocate(dumpX+86,  colY+50 + (i * dumpdY));
		}
		if(G.game_state == Game.PLAYING) {
			for(int i=0; i<G.bank.size(); i++) {
				Card c = G.bank.get(i);
				c.cX = bankX;
				c.cY = colY;
				c.relocate(c.cX, c.cY);
			}
			for(int i=0; i<G.preview.size(); i++) {
				Card c = G.preview.get(i);
				c.cX = bankX;
				c.cY = prevY;
				c.relocate(c.cX, c.cY);
			}
			for(int col=0; col<7; col++) {
				ArrayList<Card>al = G.cols.get(col);
				for(int i=0; i<al.size(); i++) {
					Card c = al.get(i);
					// Cards are placed first with the column's old step, because adjustCardSpace
					// returns early when the step is unchanged and would leave them at stale
					// positions.
					c.cX = mx[c.col];
					c.cY = (i * coldY[c.col]) + colY;
					c.relocate(c.cX, c.cY);
				}
				adjustCardSpace(col, true);
			}
			for(int d=0; d<4; d++) {
				ArrayList<Card>al = G.dumps.get(d);
				for(int i=0; i<al.size(); i++) {
					Card c = al.get(i);
					c.cX = dumpX;
					// The dump row comes from the card's suit index, so all cards of one suit
					// stack at the same point.
					c.cY = (c.si * dumpdY) + colY;
					c.relocate(c.cX, c.cY);
				}
			}
		}
		else {
			if(G.spreadSw == false) spreadCards(false);
		}
	}
	
	/**
	 * With sw true the cards only get targets tX/tY, are brought to the front in order and are
	 * queued in G.cardsToMove, and G.spreadTimer starts after a one-second delay. With sw false
	 * they are placed at once.
	 */
	public void spreadCards(boolean sw) {
		double x = spreadX;
		double y = spreadY;
		// Each card steps 10 to the right. y rises 2 per card up to card 26, then falls 2 per
		// card, so card 26 sits at spreadY-52 and card 51 at spreadX+510, spreadY-2.
		double dy = -2;
		
		if(sw) {
			for(int i=0; i<52; i++) {
				Card card = G.origdeck.get(i);
				card.turn(false, false);
				card.tX = x;
				card.tY = y;
				card.toFront();
				G.cardsToMove.add(card);
				if(i == 26) dy = 2;
				x += 10; y += dy;
			}
			G.mCard = null;
			G.mCount = 20;
			G.spreadSw = true;
			G.spreadTimer.setDelay(Duration.millis(1000));
			G.spreadTimer.play();
		}
		else {
			for(int i=0; i<52; i++) {
				Card card = G.origdeck.get(i);
				card.cX = x;
				card.cY = y;
				card.relocate(x, y);
				if(i == 26) dy = 2;
				x += 10; y += dy;
			}
		}
	}
	
	/**
	 * Returns true if the card can go anywhere. Its own column is skipped when it comes from a
	 * column. An empty column (NOSUIT) takes only a 13; any other column needs the same suit and a
	 * value one below its last card, e.g. a 6 onto a 7.
	 */
	public boolean setTargets(Card card) {

		boolean candrop = false;

		clearMarkers();
		
		// Kolonnen
		for(int c=0; c<7; c++) {
			if(card.heap == 'C' && c == card.col) continue;
			if(G.lastcs[c] == Game.NOSUIT) {
				if(card.value == 13) {
					// Markers show only when G.markSw is on; G.droppable and the return value do
					// not depend on it.
					if(G.markSw) cMarkers[c].setVisible(true);
					G.droppable[c] = true;
					candrop = true;
				}
			}
			else {
				if((card.value+1 == G.lastcv[c]) && (card.suit == G.lastcs[c])) {
					if(G.markSw) cMarkers[c].setVisible(true);
					G.droppable[c] = true;
					candrop = true;
				}
			}
		}
		// Dump
		if(card.heap !='D') {
			if(card.value == G.lastdv[card.si] + 1) {
				if(G.markSw) dMarkers[card.si].setVisible(true);
				candrop = true;
			}
		}
		return candrop;
	}
	
	/**
	 * Also resets G.droppable, so setTargets starts each drag with no allowed columns.
	 */
	public void clearMarkers() {
		pMarker.setVisible(false);
		for(int i=0; i<7; i++) {
			cMarkers[i].setVisible(false);
			G.droppable[i] = false;
		}
		for(int i=0; i<4; i++) {
			dMarkers[i].setVisible(false);
		}
	}

	
	public void saveMarkers() {
		pSave = pMarker.isVisible();
		for(int i=0; i<7; i++) cSave[i] = cMarkers[i].isVisible();
		for(int i=0; i<4; i++) dSave[i] = dMarkers[i].isVisible();
	}
	
	/**
	 * Must follow saveMarkers; until then the saved Booleans are null, and unboxing them throws
	 * NullPointerException.
	 */
	public void restoreMarkers() {
		pMarker.setVisible(pSave);
		for(int i=0; i<7; i++) cMarkers[i].setVisible(cSave[i]);
		for(int i=0; i<4; i++) dMarkers[i].setVisible(dSave[i]);
	}
	
	
	public void adjustColumns() {
		System.out.println("in adjustColumns");
		for(int col=0; col<7; col++) {
			adjustCardSpace(col, true);
		}
	}
	/**
	 * Spreads a column's cards over cardSpace, at most defdY apart; e.g. cardSpace 300 with 16
	 * cards gives 300/15 = 20. With one card the division yields Infinity, which the cap turns
	 * into defdY. Cards are placed again only when the step changed.
	 */
	public void adjustCardSpace(int col, boolean move) {
		
		ArrayList<Card> al = G.cols.get(col);
		
		int antal = al.size();
		if(antal == 0) return;
		
		double dY = (cardSpace / (antal-1));
		if(dY > defdY) dY = defdY;
		if(dY == coldY[col]) return;
		
		coldY[col] = dY;
		double y = colY;
		for(int i=0; i<antal; i++) {
			Card card = al.get(i);
			card.cX = col * dX + colX;
			card.cY = y;
			card.relocate(card.cX, card.cY);
			
			y += dY;
		}
	}

	/**
	 * Reloads the front images and points each card at its new front; face-up cards are forced to
	 * redraw, while face-down cards keep showing the back.
	 */
	public void changeDeck(String newDeck) {
		G.deckName = newDeck;
		G.loadCardImages();
		for(int i=0; i<52; i++) {
			Card card = G.origdeck.get(i);
			card.setFront();
			if(card.turned) card.turn(true, true);
		}
	}

	/**
	 * Only face-down cards need redrawing after the back image is reloaded.
	 */
	public void changeBack(String newBack) {
		G.backName = newBack;
		G.loadBackImage();
		for(int i=0; i<52; i++) {
			Card card = G.origdeck.get(i);
			if(!card.turned) card.turn(false, true);
		}
	}
	
	// Change language
	public void changeLang(int lang) {
		
		// Every text is fetched by index from T after the switch. Tooltips are installed again
		// because each one was built with the old text.
		T.setLang(lang);
		G.lang = lang;
	
		M.quitBtn.setImage(M.quitImg[lang]);
		Tooltip.install(M.newBtn, new Tooltip(T.get(0)));
		Tooltip.install(M.quitBtn, new Tooltip(T.get(1)));
		Tooltip.install(M.statBtn, new Tooltip(T.get(2)));
		Tooltip.install(M.settingsBtn, new Tooltip(T.get(3)));
		Tooltip.install(M.aboutBtn, new Tooltip(T.get(4)));
		Tooltip.install(M.exitBtn, new Tooltip(T.get(5)));
		Tooltip.install(M.navPanel.resetBtn, new Tooltip(T.get(58)));
		Tooltip.install(M.navPanel.backBtn, new Tooltip(T.get(59)));
		Tooltip.install(M.navPanel.markBtn, new Tooltip(T.get(60)));
		Tooltip.install(M.navPanel.gomarkBtn, new Tooltip(T.get(61)));
		Tooltip.install(M.navPanel.forwardBtn, new Tooltip(T.get(62)));
		Tooltip.install(M.navPanel.resumeBtn, new Tooltip(T.get(63)));
		
		M.scorePanel.lbl1.setText(M.T.get(64));
		M.scorePanel.lbl2.setText(M.T.get(65));
		M.scorePanel.lbl3.setText(M.T.get(69));
		M.scorePanel.lbl4.setText(M.T.get(66));
		M.scorePanel.lbl5.setText(M.T.get(67));
		
		Tooltip.install(bankFlip, new Tooltip(T.get(94)));
		Tooltip.install(btnDump, new Tooltip(T.get(93)));
		
		// Dialogs that have not been created yet are skipped.
		if(M.statDlg != null) {
			M.statDlg.setTitle(T.get(2));
			M.statDlg.lblA.setText(T.get(44));
			M.statDlg.lblS.setText(T.get(47));
			M.statDlg.lblH.setText(T.get(51));
			M.statDlg.lblT.setText(T.get(55));
			M.statDlg.a1Label.setText(T.get(45));
			M.statDlg.a2Label.setText(T.get(46));
			M.statDlg.s1Label.setText(T.get(48));
			M.statDlg.s2Label.setText(T.get(49));
			M.statDlg.s3Label.setText(T.get(50));
			M.statDlg.h1Label.setText(T.get(52));
			M.statDlg.h2Label.setText(T.get(53));
			M.statDlg.h3Label.setText(T.get(54));
			M.statDlg.resetBtn.setText(T.get(56));
		}
		
		if(M.aboutDlg != null) {
			M.aboutDlg.label2a.setText(T.get(41));
			M.aboutDlg.label2b.setText(T.get(42));
			M.aboutDlg.helpBtn.setText(T.get(43));
		}
		
		if(M.help != null) {
			M.help.setTitle("AustralianFX " + T.get(43));
		}
	}
}
