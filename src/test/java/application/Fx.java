package application;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.PrintWriter;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;

/**
 * Test helpers: the JavaFX thread, the real start, and mouse events as a player makes them.
 */
class Fx {

	static File dir = new File(System.getProperty("user.dir"));

	static {
		Platform.startup(() -> {});
		Platform.setImplicitExit(false);
	}

	static <T> T call(Callable<T> c) {
		FutureTask<T> task = new FutureTask<T>(c);
		Platform.runLater(task);
		try {
			return task.get();
		}
		catch(Exception e) {
			throw new RuntimeException(e);
		}
	}

	static void run(Runnable r) {
		call(() -> { r.run(); return null; });
	}

	static void waitFor(BooleanSupplier cond) {
		for(int i = 0; i < 300; i++) {
			if(call(() -> cond.getAsBoolean())) return;
			try { Thread.sleep(50); } catch(InterruptedException e) {}
		}
		assertTrue(false, "timed out");
	}

	static void clean() {
		new File(dir, Game.cfgFileName).delete();
		new File(dir, Game.gameFileName).delete();
	}

	/** Starts the program as Main does, with no config or saved game left from before. */
	static MainPane start() {
		clean();
		return startKept();
	}

	/** Starts the program with the config and saved game that are there. */
	static MainPane startKept() {
		return call(() -> {
			Stage stage = new Stage();
			new Main().start(stage);
			return (MainPane) stage.getScene().getRoot();
		});
	}

	/** Starts the program and a new game, and waits for the deal to end. */
	static MainPane playing() {
		MainPane M = start();
		waitFor(() -> M.newBtn.isVisible());
		press(M.newBtn);
		waitFor(() -> M.G.game_state == Game.PLAYING);
		return M;
	}

	/**
	 * Starts the program on a saved game with the given heaps: bank, preview, 4 foundations and 7
	 * columns, each a list of cards such as "H01 S13", bottom card first.
	 */
	static MainPane layout(String... heaps) throws Exception {
		clean();
		PrintWriter out = new PrintWriter(new File(dir, Game.gameFileName));
		out.println("123\n1000\n0\n0\n0");
		for(String h : heaps) {
			String[] cards = h.isEmpty() ? new String[0] : h.split(" ");
			String line = Integer.toString(cards.length);
			for(String c : cards) line += ";" + nr(c);
			out.println(line);
		}
		out.close();
		MainPane M = startKept();
		waitFor(() -> M.G.game_state == Game.PLAYING);
		return M;
	}

	/** The card's number in origdeck: suits in Game.cardsuit order, 13 values each. */
	static int nr(String card) {
		return "HSCD".indexOf(card.charAt(0)) * 13 + Integer.parseInt(card.substring(1)) - 1;
	}

	static Card card(MainPane M, String card) {
		return M.G.origdeck.get(nr(card));
	}

	static void mouse(Node n, javafx.event.EventType<MouseEvent> type, Point2D p, MouseButton b, int clicks) {
		Event.fireEvent(n, new MouseEvent(type, p.getX(), p.getY(), p.getX(), p.getY(), b, clicks,
				false, false, false, false, b == MouseButton.PRIMARY, false, b == MouseButton.SECONDARY,
				false, false, true, null));
	}

	static Point2D center(Node n) {
		return n.localToScene(n.getBoundsInLocal().getWidth() / 2, n.getBoundsInLocal().getHeight() / 2);
	}

	static void press(Node n) {
		run(() -> mouse(n, MouseEvent.MOUSE_PRESSED, center(n), MouseButton.PRIMARY, 1));
	}

	/** A press and release with the given button and click count. */
	static void click(Node n, MouseButton b, int clicks) {
		run(() -> {
			mouse(n, MouseEvent.MOUSE_PRESSED, center(n), b, clicks);
			mouse(n, MouseEvent.MOUSE_RELEASED, center(n), b, clicks);
		});
	}

	/** Drags the card so that its top left corner lands at x, y on the board. */
	static void drag(Card c, double x, double y) {
		run(() -> {
			Point2D p = center(c);
			Point2D q = p.add(x - c.getLayoutX(), y - c.getLayoutY());
			mouse(c, MouseEvent.MOUSE_PRESSED, p, MouseButton.PRIMARY, 1);
			mouse(c, MouseEvent.MOUSE_DRAGGED, q, MouseButton.PRIMARY, 1);
			mouse(c, MouseEvent.MOUSE_RELEASED, q, MouseButton.PRIMARY, 1);
		});
	}
}
