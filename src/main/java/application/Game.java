package application;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import javafx.animation.Animation;
import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.image.Image;
import javafx.util.Duration;

public class Game {

	MainPane M;
	BoardPane B;
	Texts T;
	static final String VERSION = "1.6";
	static final String DATE = "Nov 2024";

	// Game state indicators
	static final int NOT_STARTED = 0, PLAYING = 1, LOSS = 2, WIN = 3, QUIT = 4;
	static final int GAMEOVER = 9;
	int game_state = NOT_STARTED;

	// Card deck data
	static final char NOSUIT='-', HEARTS='H', SPADES='S', CLUBS='C', DIAMONDS='D';

	static final String cfgFileName= "Australian.cfg";
	static final String gameFileName = "Australian.game";

	char[] cardsuit = { HEARTS, SPADES, CLUBS, DIAMONDS };
	String[] cardvalue = new String[] { "01","02","03","04","05","06","07",
			"08","09","10","11","12","13" };

	// ======================================================================
	// The initial default values for configuration values are as follows.
	// They are all overwritten if a config file is present.
	// ======================================================================

	String deckName = "deck_01";
	String backName = "B12";
	ArrayList<Image> fronts = new ArrayList<Image>();
	Image backside;
	ArrayList<Card> origdeck = new ArrayList<Card>();
	ArrayList<Card> deck = new ArrayList<Card>();
	ArrayList<Card> bank = new ArrayList<Card>();
	ArrayList<Card> preview = new ArrayList<Card>();
	ArrayList<ArrayList<Card>> cols = new ArrayList<ArrayList<Card>>();
	ArrayList<ArrayList<Card>> dumps = new ArrayList<ArrayList<Card>>();
	ArrayList<Card> draglist = new ArrayList<Card>();

	// Timers
	Timeline dealTimer, restartTimer, flipTimer, dumpTimer, eTimer;
	Timeline m1Timer, m2Timer, goTimer, spreadTimer;

	// Various state flags
	Random rn = new Random();
	Boolean javaShuffle = false; 	// alternative method to shuffle deck
	int gamenr;
	File gameFile;
	boolean restart = false; 		// control flag to restart saved game
	int loadSw;
	Card dCard;		// Used by several timers -- only one at a time
	int dealSw;
	int dealCtr;
	int bgnr = -1;
	int newbgnr = 27;
	int lang = 0;

	// ======================================================================
	// The following variables should have the same defaults -- all are
	// overriden by initial values set from config data.
	// ======================================================================
	boolean markSw = true;
	boolean autoDump = false;
	int maxFlips = 2;
	float volume = -16.5f;
	boolean soundsw = true;
	boolean resizeSw = true;
	int config1 = 0;

	int flips = 0;
	int cardsLeft = 0;
	/**
	 * Per column: suit and value of the top card, NOSUIT and 0 when the column is empty.
	 */
	char[] lastcs = new char[7];
	int[] lastcv = new int[7];
	/**
	 * Per dump heap, indexed by card.si.
	 */
	int[] lastdv = new int[4];
	Boolean emptyCol;
	boolean[] droppable = new boolean[7];

	int lastScore = 0;
	int highScore = 0;
	int wins = 0, losses = 0, winStreak = 0, lossStreak = 0, currStreak = 0;
	String wlTrend = "";
	int startScore = 1000;
	int score, moves, elapsedTime;
	boolean newHigh;

	// Used by several move routines -- only one at a move at the same time.
	int mCount;  // number of steps left for the moving
	double mpX, mpY;	// intermediate move position data
	Card mCard;		// object being moved
	ArrayList<Card> cardsToMove = new ArrayList<Card>();
	boolean spreadSw = false;

	// Drag and drop data
	int dragCol, dropCol;
	char dragHeap;

	// Autodump parameters and data
	char[] dumpSuit = new char[] {HEARTS, SPADES, CLUBS, DIAMONDS };
	ArrayList<Card> toDump = new ArrayList<Card>();
	int stepCount = 0, stepMax = 5;
	double dpX, dpY, ddistX, ddistY;
	Boolean checkSw = false;

	// Sound parameters & data
	SoundPlayer sound;
	Thread sthread;
	static final int S_TEST = 0, S_SHUFFLE = 1, S_DEAL = 2, S_CARD = 3;
	static final int S_DUMP = 4, S_ATTENTION = 5, S_WIN = 6, S_LOSS = 7,
			S_LOSSMORE = 8, S_LOAD = 9;
	/**
	 * Indexed by the S_ constants, so the order must match them: S_DUMP, 4, selects "dump".
	 */
	final String[] sTypes = new String[] { "T", "S", "D", "C", "dump", "A", "W", "L0", "LM", "load" };

	// Undo/redo data
	ArrayList<Move> moveList = new ArrayList<Move>();
	int moveNr;
	Move lastMove;
	int markNr;
	boolean testsw = false;

	public Game(MainPane m) {

		M = m;
		T = M.T;

		// Writes the configuration when the JVM shuts down normally.
		Runtime.getRuntime().addShutdownHook(new Thread() {
			@Override
			public void run() {
				endCleanup();
			}
		});

		// Spread cards from center for initial game start
		spreadTimer = new Timeline(new KeyFrame(Duration.millis(60), spreadTiming));
		spreadTimer.setCycleCount(Timeline.INDEFINITE);
		spreadTimer.setDelay(Duration.millis(300));

		// Deal all cards, simulating real dealing
		dealTimer = new Timeline(new KeyFrame(Duration.millis(50), dealTiming));
		dealTimer.setCycleCount(Timeline.INDEFINITE);
		dealTimer.setDelay(Duration.millis(300));

		// Move cards into place when restoring a saved game
		restartTimer = new Timeline(new KeyFrame(Duration.millis(50), restartTiming));
		restartTimer.setCycleCount(Timeline.INDEFINITE);
		restartTimer.setDelay(Duration.millis(700));

		// Flip preview cards back to the bank
		flipTimer = new Timeline(new KeyFrame(Duration.millis(5), flipTiming));
		flipTimer.setCycleCount(Timeline.INDEFINITE);

		// Dump cards from board to the dump heaps
		dumpTimer = new Timeline(new KeyFrame(Duration.millis(20), dumpTiming));
		dumpTimer.setCycleCount(Timeline.INDEFINITE);

		// Game time update
		eTimer = new Timeline(new KeyFrame(Duration.millis(1000), elapsedTiming));
		eTimer.setCycleCount(Timeline.INDEFINITE);

		// Move single cards, e.g. from bank to preview
		m1Timer = new Timeline(new KeyFrame(Duration.millis(40), moveTiming));
		m1Timer.setCycleCount(Timeline.INDEFINITE);

		// Move a group of cards to their target positions
		m2Timer = new Timeline(new KeyFrame(Duration.millis(60), moveCollTiming));
		m2Timer.setCycleCount(Timeline.INDEFINITE);

		// Throw gameover message after some delay
		goTimer = new Timeline(new KeyFrame(Duration.millis(300), gameoverTiming));
		goTimer.setCycleCount(Timeline.INDEFINITE);

		for (int i=0; i<7; i++) { 			// columns
			ArrayList<Card> al = new ArrayList<Card>();
			cols.add(al);
		}
		for (int i=0; i<4; i++) { 			// dump
			ArrayList<Card> al = new ArrayList<Card>();
			dumps.add(al);
		}

		// Config is read before the language, images and sound are set up, so stored values apply
		// to them.
		readConfig();
		
		T.setLang(lang);

		loadCardImages();
		loadBackImage();
		sound = new SoundPlayer(M.slib, sTypes);

	}

	public void loadCardImages() {

		String dirname="file:"+M.cDir+"res/";

		fronts.clear();
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 13; j++) {
				// Images are added suit by suit in cardsuit order, 13 values each, so a card's
				// index is suit*13 + value-1: index 14 is "S02.png".
				String filename = dirname+ deckName + "/"+ cardsuit[i] + cardvalue[j] + ".png";
				fronts.add(new Image(filename));
			}
		}
	}

	public void loadBackImage() {

		String filename="file:"+M.cDir+"res/backs/"+backName+".png";
		backside = new Image(filename);
	}

	public void readConfig() {

		BufferedReader in; 				// Input stream for configuration data
		try {

			in = new BufferedReader(new FileReader(M.cDir+cfgFileName));

		} catch (FileNotFoundException ex1) {

			return; 					// rather skim by with incomplete data...
		}

		try { 							// next block catches IOException

			// Lines are read in the exact order writeConfig writes them; a missing or shifted line
			// puts values into the wrong settings. Grouped lines apply only when they have the
			// expected field count.
			lang = Integer.parseInt(in.readLine());

			String line = in.readLine();
			String[] wpos = line.split(";");
			if (wpos.length==7) {
				lastScore = Integer.parseInt(wpos[0]);
				highScore = Integer.parseInt(wpos[1]);
				wins = Integer.parseInt(wpos[2]);
				losses = Integer.parseInt(wpos[3]);
				winStreak = Integer.parseInt(wpos[4]);
				lossStreak = Integer.parseInt(wpos[5]);
				currStreak = Integer.parseInt(wpos[6]);
			}

			line = in.readLine();
			wpos = line.split(";");
			if (wpos.length==2) {
				M.wPos.x = Integer.parseInt(wpos[0]);
				M.wPos.y = Integer.parseInt(wpos[1]);
			}
			markSw = Boolean.parseBoolean(in.readLine());
			autoDump = Boolean.parseBoolean(in.readLine());

			line = in.readLine();
			wpos = line.split(";");
			if (wpos.length==3) {
				resizeSw = Boolean.parseBoolean(wpos[0]);
				M.sceneW = Integer.parseInt(wpos[1]);
				M.sceneH = Integer.parseInt(wpos[2]);
			}

			maxFlips = Integer.parseInt(in.readLine());
			config1 = Integer.parseInt(in.readLine());

			// Read into newbgnr, while writeConfig stores bgnr on this line.
			newbgnr = Integer.parseInt(in.readLine());
			deckName= in.readLine();
			backName = in.readLine();
			soundsw = Boolean.parseBoolean(in.readLine());
			volume = Float.parseFloat(in.readLine());
			wlTrend = in.readLine();
			in.close();

		} catch (IOException e) {}

	}

	public void writeConfig() {

		File sf = new File(M.cDir+cfgFileName);
		M.wPos.x = (int) M.stage.getX();
		M.wPos.y = (int) M.stage.getY();

		try {

			PrintWriter out = new PrintWriter(new FileWriter(sf));

			out.println(Integer.toString(lang));

			out.println(String.format("%d;%d;%d;%d;%d;%d;%d",
					lastScore, highScore, wins, losses, winStreak, lossStreak, currStreak));

			out.println(M.wPos.x+";"+M.wPos.y);

			out.println(Boolean.toString(markSw));

			out.println(Boolean.toString(autoDump));

			String line = String.format("%s;%.0f;%.0f",
					Boolean.toString(resizeSw), M.sceneW, M.sceneH);
			out.println(line);

			out.println(Integer.toString(maxFlips));
			out.println(Integer.toString(config1));

			out.println(Integer.toString(bgnr));

			out.println(deckName);
			out.println(backName);
			out.println(Boolean.toString(soundsw));
			out.println(Float.toString(volume));
			out.println(wlTrend);
			out.close();

		} catch (IOException e) {}
	}

	public void checkSaved() {

		gameFile = new File(M.cDir+gameFileName);
		if (gameFile.exists()) restart = true;
	}

	public void loadGame() {

		String line;
		String[] sa;
		BufferedReader in = null;

		M.showMessage(T.get(20));

		try {

			in = new BufferedReader(new FileReader(gameFile));

			// Game data
			gamenr = Integer.parseInt(in.readLine());
			score = Integer.parseInt(in.readLine());
			flips = Integer.parseInt(in.readLine());

			elapsedTime = Integer.parseInt(in.readLine());
			int nMoves = Integer.parseInt(in.readLine());

			line = in.readLine();
			sa = line.split(";");
			// The first field of each heap line is its card count and is skipped; the others are
			// card numbers indexing origdeck, so origdeck must hold all 52 cards before loading.
			for (int i=1; i<sa.length; i++) {
				int nr = Integer.parseInt(sa[i]);
				Card card = origdeck.get(nr);
				// false only sets the target position; restartTimer later slides every card in
				// cardsToMove there.
				cardToBank(card, false);
				cardsToMove.add(card);
			}

			line = in.readLine();
			sa = line.split(";");
			for (int i=1; i<sa.length; i++) {
				int nr = Integer.parseInt(sa[i]);
				Card card = origdeck.get(nr);
				cardToPreview(card, false);
				cardsToMove.add(card);
			}

			for (int col=0; col<4; col++) {
				line = in.readLine();
				sa = line.split(";");
				for (int i=1; i<sa.length; i++) {
					int nr = Integer.parseInt(sa[i]);
					Card card = origdeck.get(nr);
					cardToDump(card, false);
					cardsToMove.add(card);
				}
			}

			for (int col=0; col<7; col++) {
				line = in.readLine();
				sa = line.split(";");
				for (int i=1; i<sa.length; i++) {
					int nr = Integer.parseInt(sa[i]);
					Card card = origdeck.get(nr);
					card.col = col;
					cardToColumn(card, false);
					cardsToMove.add(card);
				}
			}

			while (nMoves>0) {
				line = in.readLine();
				sa = line.split(";");
				char fromHeap = sa[0].charAt(0);
				char toHeap = sa[1].charAt(0);
				int fromCol = Integer.parseInt(sa[2]);
				int toCol = Integer.parseInt(sa[3]);
				int cnr = Integer.parseInt(sa[4]);
				int n = Integer.parseInt(sa[5]);
				lastMove = addMove(fromHeap, toHeap, fromCol, toCol, cnr, n);
				nMoves--;
			}

			in.close();
			// The saved game is removed once it has been read.
			if (!gameFile.delete())
				System.out.println("Delete failed");
			gameFile = null;

		} catch (IOException ex) {

			M.showMessage(T.get(21));

		}  // end catch

	}

	public void saveGame() {

		try {

			gameFile = new File(M.cDir+gameFileName);
			PrintWriter out = new PrintWriter(new FileWriter(gameFile));

			out.println(gamenr);
			out.println(score);
			out.println(flips);
			out.println(elapsedTime);
			// Moves undone are not saved: the heaps below hold the state after move moveNr.
			while (moveList.size()>moveNr+1)
				moveList.remove(moveList.size()-1);
			out.println(moveList.size());

			String line = Integer.toString(bank.size());
			for (int i = 0; i < bank.size(); i++) {
				Card card = bank.get(i);
				line += ";" + card.nr;
			}
			out.println(line);

			line = Integer.toString(preview.size());
			for (int i = 0; i < preview.size(); i++) {
				Card card = preview.get(i);
				line += ";" + card.nr;
			}
			out.println(line);

			for (int d = 0; d < 4; d++) { 		// dump
				ArrayList<Card> al = dumps.get(d);
				line = Integer.toString(al.size());
				for (int i = 0; i < al.size(); i++) {
					Card card = al.get(i);
					line += ";" + card.nr;
				}
				out.println(line);
			}

			for (int d = 0; d < 7; d++) { 	// column
				ArrayList<Card> al = cols.get(d);
				line = Integer.toString(al.size());
				for (int i = 0; i < al.size(); i++) {
					Card card = al.get(i);
					line += ";" + card.nr;
				}
				out.println(line);
			}

			// list moves
			while (moveList.size()>0) {
				// Writing empties moveList.
				Move m = moveList.remove(0);
				int p;
				// Writes 2 for a move that continues the previous one and 1 otherwise; loadGame
				// passes these to addMove as n, which rebuilds the prev/next links.
				if (m.prev) p = 2; else p = 1;
				line = String.format("%c;%c;%d;%d;%d;%d", m.fromHeap, m.toHeap,
						m.fromCol, m.toCol, m.cnr, p);
				out.println(line);
			}

			out.close();

		} catch (IOException e) {
		}
	}

	public void initGame() {

		// Init data and screen variables
		game_state = NOT_STARTED;
		cardsLeft = 52;
		score = startScore;
		flips = 0;
		elapsedTime = 0;
		moveNr = -1; markNr = -1; lastMove = null;
		boardInit();

		// Shuffle deck, get/set card status, animate dealing or restart anim
		if (restart) {

			loadGame();
			shuffleDeck();
			mCard = null;
			mCount = 20;
			restartTimer.play();

		} else {

			moveList.clear();
			shuffleDeck();
			setDealCards();
			dealSw = 1;
			dealCtr = 20;
			dealTimer.play();
			playSound(S_SHUFFLE, false);

		}

	}

	public void shuffleDeck() {

		deck.clear();

		// This is a fresh game
		if (!restart) {

			rn.setSeed(System.currentTimeMillis());
			// A new game number comes from a clock-seeded draw, in the range 0 to 99999998; on
			// restart it was already read by loadGame.
			gamenr = rn.nextInt(99999999);

		}

		// Seeding with the game number makes the deal reproducible: the same gamenr always gives
		// the same card order in either shuffle method.
		rn.setSeed(gamenr);
		if (javaShuffle) {

			// Use Java default method
			for (int cardnr = 0; cardnr < 52; cardnr++)
				deck.add(origdeck.get(cardnr));

			Collections.shuffle(deck, rn);

		} else { 	// Draw random cards one by one

			ArrayList<Card> myDeck = new ArrayList<Card>();
			for (int cardnr = 0; cardnr < 52; cardnr++)
				myDeck.add(origdeck.get(cardnr));

			while (myDeck.size() > 0) {
				// Each remaining card has the same chance of being drawn next.
				int n = rn.nextInt(myDeck.size()); // get a random value
				deck.add(myDeck.remove(n));
			}
		}
		M.scorePanel.gamenr.setText(Integer.toString(gamenr));

	}

	public void boardInit() {

		bank.clear();
		preview.clear();
		for (int col = 0; col < 7; col++) {

			cols.get(col).clear();
			B.coldY[col] = B.defdY;
			lastcs[col] = NOSUIT;
			lastcv[col] = 0;
		}

		for (int i = 0; i < 4; i++) {
			dumps.get(i).clear();
			lastdv[i] = 0;
		}

		if (markSw) {
			B.clearMarkers();
		}
		B.bankFlip.setVisible(false);
		B.btnDump.setVisible(!autoDump);
		updateScore();

	}

	public void setDealCards() {

		// Place cards in Game data and BoardPane screen position
		// but do not mark as moveable as yet -- allow animated transfer to heaps first
	    // The animated playing sequence starts at gameplay in dealTiming.

		int n = 0;
		// Initial four rows of colum cards
		for (int i = 0; i < 4; i++) {

			for (int j = 0; j < 7; j++) {

				ArrayList<Card> al = cols.get(j);
				// Deck card n goes to row n/7, column n%7: card 9 sits in row 1, column 2. The
				// first 28 cards fill the columns, the other 24 the bank.
				Card card = deck.get(n);
				al.add(card);
				card.heap = 'C';
				card.col = j;
				card.tX = B.dX * j + B.colX;
				card.tY = B.defdY * i + B.colY;
				card.moveable = false;
				card.setCursor(M.nohand);
				card.toFront();
				n++;

			}  // end for j
		}  // end for i

		// Remaining 24 cards
		while (n < 52) {

			Card card = deck.get(n);
			bank.add(card);
			card.heap = 'B';
			card.tX=B.bankX;
			card.tY=B.colY;
			card.moveable = true;
			card.setCursor(M.hand);
			card.toFront();
			n++;
		}

	}

	public void cardToBank(Card c, boolean move) {

		// Transfers existing card c to bank,
		// during game start or restart or while undoing
		bank.add(c);
		c.heap='B';
		c.turn(false, false);
		c.moveable = true;
		c.setCursor(M.hand);
		c.toFront();

		// true places the card at once, as undo and redo do; false only sets the target for an
		// animation timer.
		if (move) {

			c.cX = B.bankX;
			c.cY = B.colY;
			c.relocate(c.cX, c.cY);

		} else {

			c.tX = B.bankX;
			c.tY = B.colY;

		}

	}

	public void cardFromBank(Card c) {

		// Get single card c from bank for a move
		bank.remove(c);

	}

	public void cardToPreview(Card c, boolean move) {

		// Transfers existing card c to preview after flip, during new game,
		// loading from saved game and while undoing
		preview.add(c);
		c.heap='P';
		c.turn(true, false);
		c.toFront();

		if (move) {

			c.cX=B.bankX;
			c.cY=B.prevY;
			c.relocate(c.cX, c.cY);

		} else {

			c.tX = B.bankX;
			c.tY = B.prevY;

		}

	}

	public void cardFromPreview(Card c) {

		// Get single card c from preview top for a move
		preview.remove(c);

	}

	// Transfers existing card c to its player column
	public void cardToColumn(Card c, boolean move) {

		ArrayList<Card> al = cols.get(c.col);
		c.heap = 'C';
		c.turn(true,  false);

		double x = B.mx[c.col];
		// Computed before the add, so the first card lands at colY: with 3 cards already and coldY
		// 20, the new card goes 60 below colY. lastcs and lastcv are not updated here;
		// checkAllColumns recomputes them.
		double y = al.size()*B.coldY[c.col] + B.colY;
		c.toFront();
		al.add(c);
		if (move) {

			c.cX = x;
			c.cY = y;
			c.relocate(c.cX, c.cY);

		} else {

			c.tX = x;
			c.tY = y;

		}

	}

	public void cardFromColumn(Card c) {

		ArrayList<Card> al = cols.get(c.col);
		al.remove(c);
		int size = al.size();

		if (size>0) {
			// Record value and suit of top card in column after move out,
			// possible move target for other cards
			Card cc = al.get(al.size()-1);
			lastcv[c.col] = cc.value;
			lastcs[c.col] = cc.suit;
		} else {
			// Column empty after move out
			lastcv[c.col] = 0;
			lastcs[c.col] = NOSUIT;
		}

	}

	public void cardToDump(Card c, boolean move) {

		ArrayList<Card> al = dumps.get(c.si);
		al.add(c);
		c.heap = 'D';
		// lastdv holds the top value of each heap, 0 when empty; a card fits when its value is
		// lastdv + 1.
		lastdv[c.si] = c.value;
		c.turn(true, false);
		c.moveable = false;
		c.setCursor(M.nohand);
		c.toFront();

		if (move) {

			c.cX=B.dumpX;
			c.cY=c.si*B.dumpdY+B.colY;
			c.relocate(c.cX, c.cY);

		} else {

			c.tX = B.dumpX;
			c.tY = c.si*B.dumpdY+B.colY;

		}

		// cardsLeft counts cards not on a dump; a win is declared when it reaches 0.
		cardsLeft--;

	}

	public void cardFromDump(Card c) {

		ArrayList<Card> al = dumps.get(c.si);
		al.remove(c);
		// Dump heaps hold consecutive values from 1 up, so the new top is one less; an emptied
		// heap gives 0, which lets an ace (value 1) fit again.
		lastdv[c.si]-- ;
		cardsLeft++;

	}

	// Move a bank card to the preview
	public void previewCard(Card card, boolean redo) {

		cardFromBank(card);
		cardToPreview(card, false);
		cardsToMove.add(card);
		if (bank.size()==0 && flips<maxFlips)
			B.bankFlip.setVisible(true);
		if (!redo)
			lastMove = addMove('B','P',cardsToMove.size(), 0, card.nr, 1);
		// Cards queue in cardsToMove; the timer starts only when idle, and a null mCard makes
		// moveTiming take the next card.
		if (m1Timer.getStatus() != Animation.Status.RUNNING) {
			mCard = null;
			m1Timer.play();
		}

	}

	// Begin a complete flip of the preview cards back to the bank
	public void flipBank() {

		// Flipping needs an empty bank and at least one preview card.
		if ( (preview.size()==0) || (bank.size()>0) )
			return;

		while (preview.size()>0) {
			Card card = preview.remove(preview.size()-1);
			cardToBank(card, false);
			cardsToMove.add(card);
		}
		flips++;
		mCard = null;
		flipTimer.play();

	}

	// Check what could be done after a move
	public void betweenMoves(boolean dsw) {

		if (game_state != PLAYING) return;
		// checkAll waits while the dump animation runs; dumpTiming calls back here once its queue
		// is empty.
		if (autoDump || dsw) sendToDump();
		if (dumpTimer.getStatus() != Animation.Status.RUNNING)
			checkAll();

	}

	// Transfers the preview card and *top level* column cards, as long as
	// any of them fit, to the dump.  Starts the dump timer if necessary.
	public void sendToDump() {

		int ant = 0;  // number already transferred in this step

		// The pass repeats until nothing fits, because a dumped card can uncover another card or
		// raise lastdv so that a card already checked now fits.
		while (true) {

			boolean found = false;
			if (preview.size()>0) {

				Card card = preview.get(preview.size()-1);
				if (card.value==lastdv[card.si]+1) {

					found = true;
					cardFromPreview(card);
					cardToDump(card, false);
					toDump.add(card);
					ant++;
					checkSw = true;
					// With autoDump on, dumps made before the first recorded move are not added to
					// the history and cannot be undone.
					if ( (moveNr >= 0) || (!autoDump) )
						addMove('P','D', 0, card.si, card.nr, 1);

				}  // end if

			}  // end if preview.size()>0

			for (int col = 0; col < 7; col++) {

				ArrayList<Card> al = cols.get(col);
				int row = al.size();
				if (row==0) continue;
				// Only top level is considered

				Card card = al.get(row-1);
				if (card.value==lastdv[card.si]+1) {

					found = true;
					cardFromColumn(card);
					cardToDump(card, false);
					toDump.add(card);
					ant++;
					checkSw = true;
					if ( (moveNr >= 0) || (!autoDump) )
						addMove('C','D', col, card.si, card.nr, 1);

				}  // end if

			}  // end for col

			if (!found) {

				if (ant>0) { updateScore();  }
				if ( (dumpTimer.getStatus()!=Animation.Status.RUNNING) && toDump.size()>0 )
					dumpTimer.play();
				return;

			}  // end if !found

		}  // end outer while (true)

	}  // end method sendToDump

	// Game's between move "heartbeat" -- check everthing, check whether something has
	// changed and check win state
	public void checkAll() {

		if (cardsLeft==0) {

			game_state=WIN;
			goTimer.play();

		} else {

			B.clearMarkers();
			// Columns first: checkPreview reads the lastcs and lastcv that checkAllColumns sets.
			checkAllColumns();
			checkPreview();
			checkDump();

		}

	}

	// Get last card values for dump heaps, when game is (re)started
	public void getDumpValues() {

		for (int d=0; d<4; d++) {

			ArrayList<Card> al = dumps.get(d);
			if (al.size()>0) {

				Card card = al.get(al.size()-1);
				lastdv[d]=card.value;

			} else {

				lastdv[d] = 0;
			}
		}
	}

	// Checkpreview card for possible moves
	public Boolean checkPreview() {

		boolean rc = false;
		if (preview.size()==0) return false;

		Card c = preview.get(preview.size()-1);

		for (int i = 0; i <7; i++) {

			ArrayList<Card> al = cols.get(i);
			if (al.size()==0) {
				if (c.value==13) rc = true;

			} else if (c.value==lastcv[i]-1 && c.suit==lastcs[i]) {

				rc = true;
			}

		}  // end for
		if ( (!autoDump) && (c.value==(lastdv[c.si]+1)) ) rc = true;

		if (rc) {

			c.moveable = true;
			c.setCursor(M.hand);
			if (markSw) B.pMarker.setVisible(true);

		}
		return rc;

	}  // End checkPreview

	// Update last card suit and value per column, update all heaps,
	// looking for possible moves per column
	public boolean checkAllColumns() {

		boolean rc = false;

		// Set column suit and value depending on last card in each column
		for (int i= 0; i<7; i++) {

			ArrayList<Card> al = cols.get(i);
			int n = al.size();
			if (n==0) {

				lastcs[i] = NOSUIT;
				lastcv[i] = 0;

			} else {

				Card card = al.get(n-1);
				lastcs[i] = card.suit;
				lastcv[i] = card.value;
			}
		}  // end for check suit and value

		for (int col = 0; col<7; col++) {

			// Empty columns have nothing to move and are skipped.
			if (lastcv[col]!=0) {

				rc |= checkColumn(col);
			}
		}  // end for column check

		return rc;
	}

	public Boolean checkColumn(int col) {

		Boolean rc = false;
		ArrayList<Card> al = cols.get(col);
		int row;
		for (row=al.size()-1; row>=0; row--) {

			Card card = al.get(row);
			if (findMove(card,row)) {

				card.moveable = true;
				card.setCursor(M.hand);
				rc = true;

			} else {

				card.moveable = false;
				card.setCursor(M.nohand);
			}  // end if (findMove) else

		}  // end for (row)
		for ( ; row>=0; row--) {

			Card card = al.get(row);
			card.moveable = false;
			card.setCursor(M.nohand);

		}
		if ( (markSw) && (rc) )
			B.cMarkers[col].setVisible(true);
		return rc;

	}  // end checkColumn

	public Boolean checkDump() {

		boolean rc = false;
		Card c = null;

		for (int i = 0; i <4; i++) {

			ArrayList<Card> al = dumps.get(i);
			if (al.size()==0) continue;
			c = al.get(al.size()-1);
			if (findMove(c, 0) ) {

				c.moveable = true;
				c.setCursor(M.hand);
				if (markSw) B.dMarkers[i].setVisible(true);
				rc = true;

			} else {

				c.moveable = false;
				c.setCursor(M.nohand);

			}  // end if getMoves
		}  // end for

		return rc;
	}

	public boolean findMove(Card card, int row) {

		boolean hasMove = false;
		if ( (card.value==13) && (card.heap=='C') && (row==0) ) {

			// A king already at the bottom of a column needs no move
			// to another column

		} else {

			for (int i = 0; i < 7; i++) {

				if (card.heap=='C' && card.col==i) continue;

				// Move to another column possible?;
				// i.e. column must be empty (kings only), or suit is the same
				// and value is one lower if column is not empty
				boolean found = false;

				// An empty column takes only a king (13); otherwise the card must have the top
				// card's suit and a value one lower.
				if (lastcs[i] == NOSUIT) {

					if (card.value==13) {

						found = true;  // empty column; can place card here

					}

				} else if ( (card.value==lastcv[i]-1) && (card.suit==lastcs[i]) ) {

					// non-empty column; values ok
					found = true;
				}

				if (found) hasMove = true;

			}  // end for col

		} // end if else - empty column possible
		// A dump move counts only when the card matches the recorded top of column card.col and is
		// not already on a dump, so buried column cards never qualify.
		if ( (card.value==lastcv[card.col]) && (card.suit==lastcs[card.col]) ) {

			if ( (card.heap!='D') && (card.value==lastdv[card.si]+1) ) {

				hasMove = true;

			}  // end dump check
		}  // end top level order

		return hasMove;

	}  // end findMove

	public void createDragList(Card card) {

		// Select card and all of its child cards (including itself)
		// and enter them into a drag list for drag and drop activity
		draglist.clear();
		// A card not marked moveable leaves the drag list empty.
		if (!card.moveable) return;

		switch (dragHeap) {

			case 'C': {	// column card; check and add all cards on top
				ArrayList<Card> al = cols.get(dragCol);  // complete list of column
				// Dragging a column card takes it with every card stacked above it; sX and sY keep
				// the start positions for a rejected drop.
				int i = al.indexOf(card);
				if (i < 0)
					return;
				// starting at selected card,  record and add card and all
				// cards stacked on top of it to the drag list
				for ( ; i<al.size(); i++ ) {

					Card dc = al.get(i);
					dc.sX = dc.getLayoutX();
					dc.sY = dc.getLayoutY();
					draglist.add(dc);
					dc.toFront();
				}
				break;
			}
			case 'D': {
				card.sX = card.getLayoutX();
				card.sY = card.getLayoutY();
				draglist.add(card);
				card.toFront();
				break;
			}
			case 'P': {
				card.sX = card.getLayoutX();
				card.sY = card.getLayoutY();
				draglist.add(card);
				card.toFront();
			}

		}  // end switch
	}

	// Found a move target --
	// add to undo/redo move list;
	// update screen and Game data
	public boolean dropCards(double cX, double cY) {

		Boolean success = false;
		// Without autoDump, a drop right of dumpX-35 is tried only on the dump; columns are tried
		// otherwise.
		if ( (!autoDump) && (cX > B.dumpX-35) ) {

			success = dropInDump();

		} else if ( (cX > B.colX-40) && cX < (B.mx[6]+45) ) {

			// Adding 0.5 before truncating picks the nearest column: (cX - colX)/dX of 1.6 gives
			// 2.1, column 2.
			double c = (cX - B.colX) / B.dX + 0.5;
			dropCol = (int) c;
			if ( (dropCol < 7) && droppable[dropCol] ) {

				success = true;
				dropInColumn();

			}  // end if valid and droppable col
		}  // end if cX range
		if (!success) {

			// A rejected drop puts every dragged card back at the position saved in
			// createDragList.
			while (draglist.size()>0) {

				Card card = draglist.remove(0);
				card.cX = card.sX;
				card.cY = card.sY;
				card.relocate(card.cX, card.cY);

			}  // end while draglist>0, restore positions

			M.showMessage(T.get(22));

		} // end if !success - restore positions

		betweenMoves(false);
		return success;

	} // end dropCards

	// Card drop in dump -- only single cards possible
	public boolean dropInDump() {

		boolean rc = false;
		// Only a single card, taken from a column, can be dropped on a dump.
		if (draglist.size()>1) return rc;

		Card c = draglist.get(0);
		if (c.heap!='C') return rc;

		if (c.value==lastdv[c.si]+1) {

			toDump.add(c);
			draglist.clear();
			if (dumpTimer.getStatus()!=Animation.Status.RUNNING)
				dumpTimer.play();
			int col=c.col;
			ArrayList<Card> al = cols.get(col);
			cardFromColumn(c);
			cardToDump(c, false);
			updateScore();
			checkSw = true;
			if (al.size()>0) {

				Card turncard = al.get(al.size()-1);
				if (!turncard.turned) {

					turncard.turn(true, false);
					col+=10; // Mark in col number that the card below was turned

				}
			}

			addMove('C', 'D', col, c.si, c.nr, 1);
			rc = true;
		}

		return rc;

	}  // end dropInDump

	// Card drop in next column
	public void dropInColumn() {

		int n = 1;
		updateScore();

		for (int i = 0; i < draglist.size(); i++) {

			Card card = draglist.get(i);
			removeCard(card);

		}
		B.adjustCardSpace(dragCol, true);

		playSound(S_CARD, false);
		for (int i = 0; i < draglist.size(); i++) {

			Card card = draglist.get(i);
			card.col=dropCol;
			cardToColumn(card, true);

		}  // end for

		B.adjustCardSpace(dropCol, true);

		// Add move to history; all cards in draglist belong to the same move
		while (draglist.size()>0) {

			Card card = draglist.remove(0);
			addMove(dragHeap, 'C', dragCol, dropCol, card.nr, n);
			n++; // sequence number to keep move(s) together for undo/redo

		}
		M.showMessage("");

	}  // end dropInColumn

	public void dcDump(Card card) {

		// Sends a card directly to the dump if it fits there and, in a column, lies on top
		int col = card.col;
		int si = card.si;
		if (card.value==(lastdv[si]+1) && (card.heap!='C' || card==cols.get(col).get(cols.get(col).size()-1))) {

			lastMove = addMove(card.heap,'D',col,0,card.nr,1);
			checkSw = true;
			removeCard(card);
			cardToDump(card, false);
			toDump.add(card);
			updateScore();
			if (dumpTimer.getStatus()!=Animation.Status.RUNNING) {

				dCard = null;
				dumpTimer.play();
			}
		}
	}  // end dcDump

	public void removeCard(Card rCard) {

		// Remove single card from its source list
		switch (rCard.heap) {
			case 'B':cardFromBank(rCard);break;
			case 'C':cardFromColumn(rCard);break;
			case 'D':cardFromDump(rCard);break;
			case 'P':cardFromPreview(rCard);break;
		}

	}

	// Update score display
	public void updateScore() {

		// Score is startScore plus 10 per dumped card, minus one per five seconds by integer
		// division: 30 cards dumped after 127 s gives 1000 + 300 - 25 = 1275.
		score = startScore + (52-cardsLeft)*10 - elapsedTime/5;
		M.scorePanel.setScore();

	}

	// Update history data after game ends
	public void recordState() {

		if (game_state == WIN) {

			wins++;
			wlTrend+="1";
			newHigh=false;
			if (score>highScore) {

				// The first score recorded while highScore is 0 does not count as a new high.
				if (highScore>0) newHigh = true;
				highScore = score;

			}

			// currStreak is positive for a run of wins and negative for a run of losses; a change
			// of result restarts it at 1 or -1.
			if (currStreak>=0) {

				currStreak++;

			} else {

				currStreak = 1;

			}

			if (currStreak>winStreak)
				winStreak = currStreak;

		} else { // loss -- no other possible state yet

			losses++;
			score = 0;
			wlTrend+="0";
			if (currStreak<=0) {
				currStreak--;
			} else {
				currStreak = -1;
			}

			if (-currStreak>lossStreak)
				lossStreak = -currStreak;

		}  // end win - loss

		// Keeps the trend to the latest 100 results, one character each.
		if (wlTrend.length()>100) wlTrend = wlTrend.substring(1);
		lastScore = score;

	}

	public void playSound(int type, boolean wait) {

		if (soundsw) sthread = sound.play(type, wait, volume);

	}

	public void endCleanup() {

		writeConfig();

	}

	public void testFunc1() {

		System.out.println("\n--- Test data ---");
		int size = bank.size();
		System.out.println(String.format ("Bank: size=%d",size));
		if (size>0) {

			Card c = bank.get(size-1);
			System.out.println(String.format ("   top card: %s", c.cval ));

		}

		size = preview.size();
		System.out.println(String.format ("Preview: size=%d",size));
		if (size>0) {

			Card c = preview.get(size-1);
			System.out.println(String.format ("   top card: %s",
					c.cval ));

		}

		// List all cards in columns
		System.out.println("Columns:");
		for (int col=0; col<7; col++) {

			ArrayList<Card> al = cols.get(col);
			size = al.size();
			String s="";
			for (int i=0; i<size; i++) {

				s += " " + al.get(i).cval;

			}
			System.out.println(String.format ("%d: %s lastcs=%c lastcv=%02d",
					col,s,lastcs[col],lastcv[col]));
		}

		System.out.println("Dump:");
		for (int i=0; i<4; i++) {

			ArrayList<Card> al = dumps.get(i);
			size = al.size();
			if ( size>0 ) {

				Card c = al.get(size-1);
				System.out.println(String.format ("   %c: size=%d %s lastdv: %d",
						cardsuit[i],size,c.cval,lastdv[i]));

			} else {

				System.out.println(String.format ("   %c: size=%d - lastdv: %d",
						cardsuit[i],size,lastdv[i]));

			}
		}
		System.out.println(String.format ("Flips done:%d max:%d",
				flips,maxFlips));
		System.out.println("Cards left: " + cardsLeft);
	}

	EventHandler<ActionEvent> spreadTiming = new EventHandler<ActionEvent>() {

		@Override
		public void handle(ActionEvent e) {

			spreadTimer.pause();
			if (mCount==20)
				playSound(S_SHUFFLE, false);
			for (int i=0; i<cardsToMove.size();i++) {

				mCard = cardsToMove.get(i);
				mCard.cX -= (mCard.cX - mCard.tX)/mCount;
				mCard.cY -= (mCard.cY - mCard.tY)/mCount;
				mCard.relocate(mCard.cX, mCard.cY);

			}  // end for

			mCount--;
			if (mCount==0) {

				spreadTimer.stop();
				cardsToMove.clear();
				spreadSw = false;
				// With a saved game found by checkSaved, the spread goes straight on to a new game
				// instead of waiting for the button.
				if (restart) {
					M.newGame();
				} else {
					// Still waiting for a game start
					M.newBtn.setVisible(true);
					M.showMessage("Click button at upper left to start a new game");
				}

			} else {

				spreadTimer.setDelay(Duration.millis(80));
				spreadTimer.play();

			}  // end if mCount else
		}  // end handle
	};

	EventHandler<ActionEvent> dealTiming = new EventHandler<ActionEvent>() {

		@Override
		public void handle(ActionEvent e) {

			dealTimer.pause();

			switch (dealSw) {

				case 1: {	// flip and transfer first 28 cards

					for (int i=0; i<28; i++) {

						dCard = deck.get(i);
						// Moving by distance/dealCtr while dealCtr counts 20 down to 1 gives equal
						// steps and lands exactly on target: 100 pixels away, step one moves
						// 100/20 = 5, leaving 95, and the next moves 95/19 = 5 again.
						dCard.cX-=(dCard.cX-dCard.tX)/dealCtr;
						dCard.cY-=(dCard.cY-dCard.tY)/dealCtr;
						dCard.relocate(dCard.cX, dCard.cY);
						// Column cards are turned face up only on the final step, when the divisor
						// is 1.
						if (dealCtr==1)
							dCard.turn(true, true);
					}

					dealCtr--;
					if (dealCtr==0) {

						playSound(S_SHUFFLE, false);
						dealSw++;
						dealCtr = 20;

					}
					break;

				}
				case 2: {	// transfer remaining cards to bank -- no flipping

					for (int i=28; i<52; i++) {

						dCard = deck.get(i);
						dCard.cX-=(dCard.cX-dCard.tX)/dealCtr;
						dCard.cY-=(dCard.cY-dCard.tY)/dealCtr;
						dCard.relocate(dCard.cX, dCard.cY);
					}
					dealCtr--;
					if (dealCtr==0)
						dealSw++;
				}
			}  // end switch

			if (dealSw==3) {

				// Deal finished; update screen info, start game timer, check moves
				dealTimer.stop();
				game_state = PLAYING;
				updateScore();
				M.scorePanel.setFlips();
				M.navPanel.setButtons();
				M.navPanel.setVisible(true);
				eTimer.play();
				getDumpValues();
				M.showMessage("New game started");
				checkAll();

			} else {

				dealTimer.play();

			}  // end if dealSw else
		}  // end handle

	};  // end dealTiming

	EventHandler<ActionEvent> restartTiming = new EventHandler<ActionEvent>() {

		@Override
		public void handle(ActionEvent e) {

			restartTimer.pause();
			if (mCount==20) playSound(S_SHUFFLE, false);
			for (int i=0; i<cardsToMove.size(); i++) {

				mCard = cardsToMove.get(i);
				mCard.cX-=(mCard.cX-mCard.tX)/mCount;
				mCard.cY-=(mCard.cY-mCard.tY)/mCount;
				mCard.relocate(mCard.cX,mCard.cY);

			}
			mCount--;
			if (mCount==0) {

				restartTimer.stop();
				// Clearing restart makes the next shuffleDeck draw a fresh game number.
				restart = false;
				cardsToMove.clear();
				game_state = PLAYING;
				M.navPanel.setButtons();
				M.navPanel.setVisible(true);
				M.scorePanel.setAll();
				eTimer.play();
				B.adjustColumns();
				checkAll();

			} else {

				restartTimer.setDelay(Duration.millis(80));
				restartTimer.play();

			}
		}
	};  // end restartTiming

	EventHandler<ActionEvent> flipTiming = new EventHandler<ActionEvent>() {

		@Override
		public void handle(ActionEvent e) {

			if (mCard==null) {

				playSound(S_CARD, false);
				// Each card gets 5 ticks of 5 ms; the flip is recorded only after the last card
				// lands, with cnr -1 since no single card belongs to it.
				mCard = cardsToMove.remove(0);
				mCard.turn(false, true);
				mCard.toFront();
				mCount = 5;
				mpX = mCard.tX;
				mpY = mCard.tY;

			}

			mCard.cX -= (mCard.cX-mpX)/mCount;
			mCard.cY -= (mCard.cY-mpY)/mCount;
			mCard.relocate(mCard.cX, mCard.cY);
			mCount--;

			if (mCount==0) {

				mCard = null;
				if (cardsToMove.size()==0) {

					flipTimer.stop();
					B.bankFlip.setVisible(false);
					M.scorePanel.setFlips();
					lastMove = addMove('P','B', 0, 0, -1, 1);
					M.showMessage("Flip "+flips +" of "+maxFlips+" done");
					checkAll();
				}

			}  // end if (mCount==0)

		}

	};

	EventHandler<ActionEvent> dumpTiming = new EventHandler<ActionEvent>() {

		@Override
		public void handle(ActionEvent e) {

			dumpTimer.pause();
			if (stepCount == 0) {  // Get next card

				if (toDump.size()==0) {  // end of dump phase

					dumpTimer.stop();
					dCard = null;
					// A win is detected here because betweenMoves skips checkAll while this timer
					// is running.
					if (cardsLeft==0) {

						game_state = WIN;
						goTimer.play();

					} else {

						betweenMoves(false);

					}
					if (checkSw) {
						for (int col=0; col<7; col++)
							B.adjustCardSpace(col, true);
						checkSw = false;
					}
					return;   // timer has been stopped
				}

				// initiate movement for the next card
				if (toDump.size()>5) {

					// With more than five cards queued each card takes three ticks instead of
					// five, so long chains finish sooner.
					stepMax = 3;

				} else {

					stepMax = 5;

				}
				playSound(S_DUMP, false);
				dCard = toDump.remove(0);
				dpX = B.dumpX;
				dpY = dCard.si*B.dumpdY + B.colY;

				// The next two values must be calculated only once, at the start
				ddistX = (dpX - dCard.cX);
				ddistY = (dpY - dCard.cY);
				stepCount = stepMax;

			}  // end if stepCount==0
			stepCount--;
			// The card sits at the remaining fraction of its start distance from the target: with
			// stepMax 5 it is 4/5, 3/5 and so on away, and reaches the target exactly when
			// stepCount hits 0.
			dCard.relocate(dpX-ddistX*stepCount/stepMax,dpY-ddistY*stepCount/stepMax);
			dumpTimer.play();

		}
	};  // end dumpTiming

	EventHandler<ActionEvent> moveTiming = new EventHandler<ActionEvent>() {

		@Override
		public void handle(ActionEvent e) {

			if (mCard==null) {

				mCard = cardsToMove.remove(0);
				mCard.turn(true, false);
				mCard.toFront();
				mCount = 5;
				mpX = mCard.tX;
				mpY = mCard.tY;
			}
			mCard.cX -= (mCard.cX-mpX)/mCount;
			mCard.cY -= (mCard.cY-mpY)/mCount;
			mCard.relocate(mCard.cX, mCard.cY);

			mCount--;
			if (mCount==0) {

				// A card arriving on the preview needs nothing further here.
				switch (mCard.heap) {
					case 'C': {

						cardToColumn(mCard, false);
						playSound(S_CARD, false);
						break;
					}
					case 'D': {
						cardToDump(mCard, false);
						playSound(S_CARD, false);
						addMove('C','D', mCard.col, 0, mCard.nr, 1);
						break;
					}
				}  // end switch
				mCard = null;
				if (cardsToMove.size()==0) {

					m1Timer.stop();
					betweenMoves(false);

				}
			}  //  end if (mCount==0)
		}  //  end handle
	};  // end moveTiming

	EventHandler<ActionEvent> moveCollTiming = new EventHandler<ActionEvent>() {

		@Override
		public void handle(ActionEvent e) {

			m2Timer.pause();
			if (mCount==20) playSound(S_SHUFFLE, false);
			for (int i=0; i<cardsToMove.size();i++) {

				mCard = cardsToMove.get(i);
				mCard.cX -= (mCard.cX - mCard.tX)/mCount;
				mCard.cY -= (mCard.cY - mCard.tY)/mCount;
				mCard.relocate(mCard.cX, mCard.cY);

			}  // end for

			mCount--;
			if (mCount==0) {

				m2Timer.stop();
				cardsToMove.clear();
				if (game_state==WIN)
					M.gameOver();

			} else {

				m2Timer.setDelay(Duration.millis(80));
				m2Timer.play();

			}  // end if mCount else
		}  // end handle
	};// end moveCollTiming

	EventHandler<ActionEvent> elapsedTiming = new EventHandler<ActionEvent>() {

		@Override
		public void handle(ActionEvent e) {

			elapsedTime++;
			M.scorePanel.setTime();

		}
	};

	EventHandler<ActionEvent> gameoverTiming = new EventHandler<ActionEvent>() {

		@Override
		public void handle(ActionEvent e) {

			// Stopped at once, so this INDEFINITE timer fires only once, after its 300 ms.
			goTimer.stop();
			eTimer.stop();
			M.navPanel.setVisible(false);

			switch (game_state) {
				case LOSS: {
					// LOSS state will not be used until some valid end-of-game condition
					// for loss has been established.
					M.gameOver();
					break;
				}
				case WIN: {
					M.gameOver();
					break;
				}
				case PLAYING: {
					M.showMessage( T.get(97));
				}
			}

		}
	};

	public Move addMove(char fs, char ts, int fc, int tc, int cnr, int n) {

		moveNr++;
		// A new move made after an undo discards every move after moveNr, so redo can no longer
		// reach them. moveNr is the index of the last applied move; -1 means none.
		while (moveList.size()>moveNr)
			moveList.remove(moveList.size()-1);
		Move move = new Move(fs, ts, fc, tc, cnr, n);
		moveList.add(move);
		if (moveList.size() == 1)
			M.navPanel.setButtons();
		lastMove = move;
		return move;
	}

	public void undoAllMoves() {
		while (moveNr>=0) {
			undoMove();
		}
		lastMove = null;
	}

	public void undoMove() {

		Move move;
		ArrayList<Move> undoList = new ArrayList<Move>();

		if (moveNr<0) return;
		undoList.clear();

		// Steps back until a move with prev false, the one that started the group; moveNr ends on
		// the last move before the group.
		do {

			move = moveList.get(moveNr);
			undoList.add(move);
			moveNr--;

		} while (move.prev);

		// Moves from a column are undone in reverse order
		while (undoList.size()>0) {

			// undoList holds the group newest first. Taking from the end replays column moves in
			// their original order, so a dragged stack goes back onto its source column bottom
			// card first and keeps its order. Other moves are undone newest first. The test reads
			// move, which on the first pass is the group's first move and afterwards the move just
			// undone.
			if (move.fromHeap=='C') {

				move = undoList.remove(undoList.size()-1);

			} else {

				move = undoList.remove(0);

			}
			Card card;
			if (move.cnr<0)
				card = null;
			else
				card = origdeck.get(move.cnr);

			// Remove card from target structures
			switch (move.toHeap) {

				// A bank target is a flip, with cnr -1 and card null: every bank card returns to
				// the preview and the flip count drops by one.
				case 'B': {
					while (bank.size()>0) {
						card = bank.remove(bank.size()-1);
						cardToPreview(card, true);
					}
					flips--;
					B.bankFlip.setVisible(false);
					M.scorePanel.setFlips();
					break;
				}

				case 'C':
					cardFromColumn(card);
					break;
				case 'D':
					cardFromDump(card);
					break;
				case 'P':
					cardFromPreview(card);

			}  // end switch target

			// replace card on source structures
			switch (move.fromHeap) {

				case 'B': {
					cardToBank(card, true);
					break;
				}
				case 'P': {
					// After a flip undo the preview was already refilled in the 'B' case, so the
					// card is not added again.
					if (move.toHeap!='B') cardToPreview(card, true);
					break;
				}
				case 'C': {
					card.col = move.fromCol;
					cardToColumn(card, true);
					break;
				}
				case 'D': {
					cardToDump(card, true);
					break;
				}
			}  // end switch source
		}	 // end while undoList
		updateScore();

	}  // end undoMove()

	public void redoAllMoves() {
		while (moveNr<moveList.size()-1)
			redoMove();
	}

	public void redoMove() {

		Move move;
		ArrayList<Move> redoList = new ArrayList<Move>();

		if (moveNr==moveList.size()-1) return;

		// Steps forward while next is set, so a group recorded by dropInColumn is redone in one
		// call.
		do {

			moveNr++;
			move = moveList.get(moveNr);
			redoList.add(move);

		} while (move.next);

		while (redoList.size()>0) {

			move = redoList.remove(0);
			Card card;
			if (move.cnr<0) card = null;
			else card = origdeck.get(move.cnr);

			// Remove card from source structures
			switch (move.fromHeap) {

				case 'B':
					cardFromBank(card);
					break;
				case 'C':
					cardFromColumn(card);
					break;
				case 'D':
					cardFromDump(card);
					break;
				case 'P':
					// For a flip the whole preview is moved in the 'B' case below, and card is
					// null here.
					if (move.toHeap!='B')
						cardFromPreview(card);

			}  // end switch

			// place card on target structures
			switch (move.toHeap) {

				case 'B': {
					while (preview.size()>0) {
						card = preview.remove(preview.size()-1);
						cardToBank(card, true);
					}
					flips++;
					B.bankFlip.setVisible(false);
					M.scorePanel.setFlips();
					break;
				}
				case 'P': {
					cardToPreview(card, true);
					break;
				}
				case 'C': {
					card.col=move.toCol;
					cardToColumn(card, true);
					break;
				}
				case 'D': {
					cardToDump(card, true);
					break;
				}
			}  // end switch
		}  // end while redo list
		updateScore();

	}  // end redoMove()

	public void listMoves() {

		System.out.println( String.format ("moveNr=%d moves=%d",
					moveNr,moveList.size()) );
		for (int i=0; i<moveList.size(); i++) {

			Move m = moveList.get(i);
			String s;
			if (m.cnr>=0) {

				Card c = origdeck.get(m.cnr);
				s = c.cval;

			} else {

				s = "";
			}
			System.out.println(String.format ("move nr %d: %c %c %2d %d %d %b %b %s",
					i, m.fromHeap, m.toHeap, m.fromCol, m.toCol,
					m.cnr, m.prev, m.next, s));
		}
	}

	public void returnMark() {

		// Walks by undo or redo until moveNr reaches markNr; undoing a grouped move can step past
		// the mark, which also ends the loop.
		if ( (markNr<0) || (markNr>=moveList.size()) ) return;

		if (markNr<moveNr) {

			while (markNr<moveNr)
				undoMove();

		} else {

			while (moveNr<markNr)
				redoMove();
		}
	}

	public class Move {

		int nr, cnr;
		char fromHeap, toHeap;
		int fromCol, toCol;
		boolean next, prev;

		/**
		 * Passing n greater than 1 marks this move as continuing the previous one and sets next on
		 * lastMove, so undo and redo treat the chain as one step. lastMove must still hold the
		 * preceding move here; addMove updates it only after construction.
		 */
		public Move(char fs, char ts, int fc, int tc, int cnr, int n) {

			nr = moveNr;
			this.cnr = cnr;
			this.fromHeap = fs;
			this.toHeap = ts;
			this.fromCol = fc;
			this.toCol = tc;
			if (n>1) {

				this.prev = true;
				lastMove.next = true;

			} else {

				this.prev = false;
			}
			this.next = false;

		}
	}
}  // end class Game
