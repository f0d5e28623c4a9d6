/*
 * Holds every shown string in a table indexed by language and text number; put fills both
 * languages of one number at once, and get reads the number in the current language. Code asks for
 * texts by fixed number, so the win message is always 100 and its %d is filled with the score by
 * the caller. setLang decides which row every later get reads, so after a switch the shown texts
 * must be fetched again.
 */
package application;

/**
 * The program's texts by number, in English (language 0) and Swedish (language 1).
 * Numbers that no code asks for stay empty.
 */
public class Texts {

	int lang = 0;
	/**
	 * 120 slots per language: any number put or asked for must lie from 0 to 119, or the array
	 * access throws.
	 */
	String[][] txt = new String[2][120];

	public Texts() {

		// Numbers 0 to 5 match the toolbar icons from new game to exit.
		put(0, "New game", "Nytt spel");
		put(1, "Quit game", "Avbryt spelet");
		put(2, "Statistics", "Statistik");
		put(3, "Settings", "Inställningar");
		put(4, "About", "Om programmet");
		put(5, "Exit", "Avsluta");
		put(20, "Loading the saved game", "Laddar det sparade spelet");
		put(21, "The saved game could not be read", "Det sparade spelet kunde inte läsas");
		put(22, "Drop not allowed", "Det går inte att lägga kortet där");
		put(41, "A patience with seven columns built down by suit", "En patiens med sju kolumner som byggs nedåt i färg");
		put(42, "Free to use and share", "Fri att använda och dela");
		put(43, "Help", "Hjälp");
		put(44, "Games", "Spel");
		put(45, "Won", "Vunna");
		put(46, "Lost", "Förlorade");
		put(47, "Streaks", "Serier");
		put(48, "Longest winning", "Längsta vinstserie");
		put(49, "Longest losing", "Längsta förlustserie");
		put(50, "Current", "Nuvarande");
		put(51, "Scores", "Poäng");
		put(52, "Last score", "Senaste poäng");
		put(53, "High score", "Högsta poäng");
		put(54, "Percentage won", "Andel vunna i procent");
		put(55, "Trend", "Trend");
		put(56, "Reset statistics", "Nollställ statistiken");
		put(58, "Undo all", "Ångra allt");
		put(59, "Undo", "Ångra");
		put(60, "Set mark", "Sätt märke");
		put(61, "Return to mark", "Gå tillbaka till märket");
		put(62, "Redo", "Gör om");
		put(63, "Redo all", "Gör om allt");
		put(64, "Game", "Spel");
		put(65, "Score", "Poäng");
		put(66, "Time", "Tid");
		put(67, "Cards left", "Kort kvar");
		put(69, "Flips", "Vändningar");
		put(93, "Send cards to the foundations", "Flytta kort till högarna");
		put(94, "Flip the preview back to the bank", "Vänd tillbaka korten till banken");
		put(97, "No more moves", "Inga fler drag");
		// A format string: callers pass it to String.format with the score.
		put(100, "You won! Score: %d", "Du vann! Poäng: %d");
		// Starts with a space because it is appended to text 100.
		put(101, " - a new high score!", " - nytt rekord!");
		put(102, "Game lost", "Spelet förlorat");
		// The help text, which Help's label shows, wrapped, each time it opens.
		put(103, RULES_EN, RULES_SV);
		put(104, "Language", "Språk");
		put(105, "Deck", "Kortlek");
		put(106, "Back", "Baksida");
		put(107, "Background", "Bakgrund");
		put(108, "Show markers", "Visa markeringar");
		put(109, "Auto dump", "Flytta kort till högarna automatiskt");
		put(110, "Max flips", "Högst antal vändningar");
		put(111, "Sound", "Ljud");
		put(112, "Volume (dB)", "Volym (dB)");
		put(113, "Resizable window", "Fönstrets storlek kan ändras");
	}

	/**
	 * Paragraphs are split by blank lines; the label wraps the long lines at its width.
	 */
	static final String RULES_EN = "The game uses one deck of 52 cards.\n\n"
			+ "The deal: 28 cards go face up into 7 columns of 4 cards, the other 24 lie face down in the bank.\n\n"
			+ "Click the bank's top card to turn it face up onto the preview. When the bank is empty, "
			+ "the flip button returns the preview to the bank, as many times as the settings allow.\n\n"
			+ "Any face-up card in a column can be dragged, with all cards on top of it, onto a column whose "
			+ "last card has the same suit and is one higher. An empty column takes only a king. The top "
			+ "card of the preview and of a foundation can be moved the same way.\n\n"
			+ "The four foundations are built up by suit from the ace to the king. Send a card there by "
			+ "dragging it, by a double click, with the dump button, or let auto dump do it.\n\n"
			+ "The game is won when all 52 cards lie on the foundations. The score is 1000, plus 10 for each "
			+ "card on the foundations, minus one for every five seconds.\n\n"
			+ "A right click on a card shows its details; held on the bank it shows the card's face.";

	static final String RULES_SV = "Spelet använder en kortlek med 52 kort.\n\n"
			+ "Given: 28 kort läggs med framsidan upp i 7 kolumner med 4 kort, de andra 24 ligger med baksidan upp i banken.\n\n"
			+ "Klicka på bankens översta kort för att vända upp det på förhandsvisningen. När banken är tom "
			+ "lägger vändknappen tillbaka korten i banken, så många gånger som inställningarna tillåter.\n\n"
			+ "Varje uppvänt kort i en kolumn kan dras, med alla kort som ligger ovanpå det, till en kolumn vars "
			+ "sista kort har samma färg och är ett högre. En tom kolumn tar bara emot en kung. Det översta "
			+ "kortet i förhandsvisningen och i en hög kan flyttas på samma sätt.\n\n"
			+ "De fyra högarna byggs uppåt i färg från ess till kung. Skicka dit ett kort genom att dra det, "
			+ "med dubbelklick, med högknappen, eller låt automatisk flytt göra det.\n\n"
			+ "Spelet är vunnet när alla 52 kort ligger i högarna. Poängen är 1000, plus 10 för varje kort "
			+ "i högarna, minus ett för var femte sekund.\n\n"
			+ "Högerklick på ett kort visar dess uppgifter; hållet på banken visar det kortets framsida.";

	private void put(int nr, String en, String sv) {
		txt[0][nr] = en;
		txt[1][nr] = sv;
	}

	public String get(int nr) {
		// A number in range that was never put gives an empty string rather than null.
		String s = txt[lang][nr];
		if(s == null) return "";
		return s;
	}

	public void setLang(int lang) {
		// Not checked: only 0 and 1 have rows, and any other value makes every later get throw.
		this.lang = lang;
	}
}
