/*
 * One test for each job of the program, run against a single program started by Main.main, as
 * the start command does, and used through its menus and dialogs on the Swing event thread. The
 * tests share that program, so they run in order; quitting is tried in a child JVM.
 */
package core;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * Drives the live program from the test thread. Each test finds menu items, buttons and dialogs by
 * their text in the component tree, clicks them on the event thread, and then polls with waitFor
 * until the window title, the enabled menu items or the captured console output show the expected
 * state. Standard output goes into one buffer for the whole class, so each check first marks the
 * buffer size and then reads only what follows. Later tests depend on state left by earlier ones,
 * such as the properties set and the runs stopped. Clicks that open modal dialogs are queued with
 * invokeLater rather than waited on, because such a click does not return until its dialog closes.
 */
@TestMethodOrder(OrderAnnotation.class)
class JobsTest {
	
	/**
	 * Plain window title; the run states are checked as this name plus " - Running" or " -
	 * Paused".
	 */
	private static final String NAME = GraphWindow.NAME;
	/**
	 * Gets everything the program prints once start swaps System.out; tests compare substrings
	 * taken after a remembered size.
	 */
	private static final ByteArrayOutputStream console = new ByteArrayOutputStream();
	/**
	 * Every title the window takes. A listener on the event thread fills it while the test thread
	 * reads and clears it, hence the synchronized list; it also catches a short-lived Running
	 * title that polling could miss.
	 */
	private static final List<String> titles = Collections.synchronizedList(new ArrayList<>());
	private static GraphWindow window;
	
	@BeforeAll
	static void start() {
		// Autoflush makes each println reach the buffer at once, so polling sees iteration lines
		// as they are printed.
		System.setOut(new PrintStream(console, true));
		// Main.main runs on its own thread because it may keep running while the program lives,
		// and it can throw InterruptedException.
		Thread program = new Thread(() -> {
			try {
				Main.main(new String[0]);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
		// Daemon, so the test JVM can exit while the program thread is still alive.
		program.setDaemon(true);
		program.start();
		// Waits up to 60 seconds for Main to publish a showing window before any test touches it.
		waitFor(() -> Main.getWindow() != null && Main.getWindow().isShowing(), "the window");
		window = Main.getWindow();
		// Records titles from now on, so runs started by later tests are covered.
		window.addPropertyChangeListener("title", e -> titles.add((String) e.getNewValue()));
	}
	
	/**
	 * The child JVM of the Quit test: starts the program, then chooses File > Quit.
	 */
	public static void main(String[] args) throws Exception {
		// Same setup as in the tests, so the child JVM has a live window and menus.
		start();
		// Goes to stderr because stdout now feeds the buffer; the parent reads stderr to learn the
		// child got this far.
		System.err.println("quitting");
		// The Quit test expects this click to end the JVM with status 1.
		onEdt(() -> item("Quit").doClick());
	}
	
	@Test
	@Order(1)
	void startShowsAnIdleWindow() {
		// Stop is disabled once the program has settled into its idle state.
		waitFor(() -> !item("Stop").isEnabled(), "the idle menus");
		assertEquals(new Dimension(1280, 720), window.getSize());
		assertEquals(NAME, window.getTitle());
		assertNotNull(window.getIconImage());
		List<String> menus = new ArrayList<>();
		for (int i = 0; i < window.getJMenuBar().getMenuCount(); i++)
			menus.add(window.getJMenuBar().getMenu(i).getText());
		assertEquals(List.of("File", "Simulation", "Help"), menus);
		assertIdle();
		// No run has started yet, so no iteration line may have been printed.
		assertFalse(console.toString().contains("updating"));
	}
	
	@Test
	@Order(2)
	void propertiesHideOnOk() throws Exception {
		setProperties("2", "50", "40");
		assertFalse(window.properties.isVisible());
		// The dialog hands the field texts back as entered, still as strings.
		assertArrayEquals(new String[] {"2", "50", "40"}, window.properties.getProperties());
	}
	
	@Test
	@Order(3)
	void runPrintsEachIterationUntilExtinct() throws Exception {
		setProperties("1", "100", "90");
		String run = runToEnd(() -> {});
		// The map takes the width and height just set.
		assertEquals(100, Main.getMap().getWidth());
		assertEquals(90, Main.getMap().getHeight());
		for (String line : new String[] {"updating... (iteration ", "largest species: species ",
				"smallest species: species ", "Diversity:", "total population: 0"})
			assertTrue(run.contains(line), line);
		// Read from the recorded titles, because by now the run has ended and the plain title is
		// back.
		assertTrue(titles.contains(NAME + " - Running"));
		assertIdle();
	}
	
	@Test
	@Order(4)
	void pauseHoldsTheRunAndResumeContinuesIt() throws Exception {
		// Four species on a larger grid, so the run lasts long enough to pause it.
		setProperties("4", "300", "300");
		runToEnd(() -> {
			onEdt(() -> item("Pause").doClick());
			assertEquals(NAME + " - Paused", window.getTitle());
			assertTrue(item("Resume").isEnabled());
			assertFalse(item("Pause").isEnabled());
			// Lets any iteration already under way finish before the count is taken.
			sleep(300);
			int held = iterations();
			sleep(300);
			// No new iteration line appeared while paused.
			assertEquals(held, iterations());
			onEdt(() -> item("Resume").doClick());
			assertEquals(NAME + " - Running", window.getTitle());
			assertFalse(item("Resume").isEnabled());
			assertTrue(item("Pause").isEnabled());
			waitFor(() -> iterations() > held, "the run to go on");
			onEdt(() -> item("Stop").doClick());
		});
	}
	
	@Test
	@Order(5)
	void stopEndsARunningOrPausedRun() throws Exception {
		// Stops as soon as the first iteration line appears.
		String run = runToEnd(() -> onEdt(() -> item("Stop").doClick()));
		// The run before was stopped too, and its organisms are not counted in this one.
		assertTrue(run.startsWith("population: 6240" + System.lineSeparator()), run.split("\n")[0]);
		assertTrue(run.contains("total population: "));
		assertFalse(run.contains("total population: 0\n"));
		assertIdle();
		// Second case: Stop given while paused must still bring the run to its end.
		runToEnd(() -> {
			onEdt(() -> item("Pause").doClick());
			onEdt(() -> item("Stop").doClick());
		});
		assertIdle();
	}
	
	@Test
	@Order(6)
	void badInputWarnsAndStartsNoRun() throws Exception {
		// An empty second field.
		setProperties("1", "", "100");
		int mark = console.size();
		onEdt(() -> item("Start").doClick());
		// The warning comes up as a dialog titled Error with an Ok and a Properties button.
		JDialog error = (JDialog) waitForWindow("Error");
		assertEquals("Invalid Input!", find(error, JLabel.class).get(0).getText());
		onEdt(() -> button(error, "Ok").doClick());
		assertFalse(error.isVisible());
		// A non-numeric first field brings the same warning.
		setProperties("x", "100", "100");
		onEdt(() -> item("Start").doClick());
		JDialog again = (JDialog) waitForWindow("Error");
		// Properties closes the warning and reopens the properties dialog.
		onEdt(() -> button(again, "Properties").doClick());
		assertFalse(again.isVisible());
		assertTrue(window.properties.isVisible());
		onEdt(() -> button(window.properties, "Ok").doClick());
		waitFor(() -> item("Start").isEnabled(), "the idle menus");
		// Nothing printed since the mark, so neither bad input started a run.
		assertFalse(console.toString().substring(mark).contains("updating"));
	}
	
	@Test
	@Order(7)
	void saveWritesTheGraphOnWhite() throws Exception {
		// Save writes to this name in the working directory; the finally deletes it so no file is
		// left behind.
		File saved = new File("savedImg.png");
		try {
			// Queued because the click shows a modal message and would not return until that
			// message closes.
			SwingUtilities.invokeLater(() -> item("Save").doClick());
			pressOk(waitForWindow("Message"), "Saved.");
			BufferedImage image = ImageIO.read(saved);
			assertEquals(1280, image.getWidth());
			// The top right corner is background, which the saved image fills white.
			assertEquals(Color.WHITE.getRGB(), image.getRGB(1279, 0));
			// At least one pixel of the plotted line, drawn in pure blue.
			assertTrue(hasBlue(image));
		} finally {
			saved.delete();
		}
	}
	
	@Test
	@Order(8)
	void openShowsAPngScaledToTheWindow(@TempDir Path dir) throws Exception {
		// Upper-case extension, to check that the filter ignores case.
		File png = dir.resolve("red.PNG").toFile();
		BufferedImage red = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
		// Graphics from a new BufferedImage paint in white by default, so this whitens the whole
		// image before one red corner pixel is set.
		red.getGraphics().fillRect(0, 0, 4, 4);
		red.setRGB(0, 0, Color.RED.getRGB());
		ImageIO.write(red, "png", png);
		JFileChooser chooser = openChooser();
		// Directories pass the filter as well as matching files.
		assertTrue(chooser.getFileFilter().accept(dir.toFile()));
		assertTrue(chooser.getFileFilter().accept(png));
		onEdt(() -> {
			chooser.setSelectedFile(png);
			chooser.approveSelection();
		});
		// Paints the content pane into an image the size of the window, to read the shown pixels.
		BufferedImage shown = new BufferedImage(1280, 720, BufferedImage.TYPE_INT_RGB);
		onEdt(() -> window.getContentPane().paint(shown.getGraphics()));
		// Stretched to about 1280 wide, each of the 4 source columns covers about 320 pixels, so x
		// 300 lies in the red corner and x 330 in the white column beside it.
		assertEquals(Color.RED.getRGB(), shown.getRGB(300, 150));
		assertEquals(Color.WHITE.getRGB(), shown.getRGB(330, 200));
		// A .png name passes the filter, but its text content cannot be read as an image.
		File text = Files.writeString(dir.resolve("notes.png"), "not an image").toFile();
		JFileChooser again = openChooser();
		onEdt(() -> {
			again.setSelectedFile(text);
			again.approveSelection();
		});
		pressOk(waitForWindow("Error"), "Failed to open.");
	}
	
	@Test
	@Order(9)
	void quitEndsTheProgramWithStatusOne() throws Exception {
		// Runs this class's main in a new JVM with the same Java and class path, because Quit ends
		// the whole process and would take the shared program with it.
		Process child = new ProcessBuilder(
				new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), JobsTest.class.getName())
				.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		// Fails if the child has not exited within 60 seconds.
		assertTrue(child.waitFor(60, TimeUnit.SECONDS));
		assertTrue(new String(child.getErrorStream().readAllBytes()).contains("quitting"));
		assertEquals(1, child.exitValue());
	}
	
	@Test
	@Order(10)
	void infoNamesTheProgramAuthorAndVersion() {
		// Queued because the Info message is modal.
		SwingUtilities.invokeLater(() -> item("Info").doClick());
		pressOk(waitForWindow("Info"),
				"Evolution/Organism Simulation\nAuthor: Alex Example\nVersion: 1.2.0");
	}
	
	@Test
	@Order(11)
	void pngFilterTakesOnlyNamedPngFiles() throws Exception {
		JFileChooser chooser = openChooser();
		// Plain File names are enough; the filter judges the name and these files need not exist.
		for (String name : new String[] {"a.png", "b.Png"})
			assertTrue(chooser.getFileFilter().accept(new File(name)), name);
		// Refused: another extension, nothing before .png, no dot, an empty extension, and png not
		// last.
		for (String name : new String[] {"a.txt", ".png", "png", "a.", "a.png.txt"})
			assertFalse(chooser.getFileFilter().accept(new File(name)), name);
		// Closes the chooser so no later test finds it still showing.
		onEdt(chooser::cancelSelection);
		waitFor(() -> !chooser.isShowing(), "the chooser to close");
	}
	
	@Test
	@Order(12)
	void graphPlotsEachValueAboveTheBottomMargin() throws Exception {
		// With no data there is nothing to draw, and paintTo returns null.
		assertNull(window.paintTo(null, true));
		BufferedImage bare = window.paintTo(new ArrayList<>(List.of(2500, 0)), false);
		int h = bare.getHeight();
		// Without the background flag the corner stays fully transparent (0); with it the corner
		// is white, as the last assertion shows.
		assertEquals(0, bare.getRGB(1279, 0));
		// 1280 / 2 = 640 pixels a sample from x 32; 25 people a pixel up from 16 above the bottom.
		assertEquals(Color.BLUE.getRGB(), bare.getRGB(32, h - 116));
		assertEquals(Color.BLUE.getRGB(), bare.getRGB(672, h - 16));
		// x 352 is halfway between the samples (32 + 320), where the line is at 1250: 1250 / 25 =
		// 50 pixels, plus the 16-pixel margin, gives h - 66.
		assertEquals(Color.BLUE.getRGB(), bare.getRGB(352, h - 66));
		// More samples than pixels across; the zero line must still show at x 1000.
		BufferedImage many = window.paintTo(new ArrayList<>(Collections.nCopies(2000, 0)), true);
		assertEquals(Color.BLUE.getRGB(), many.getRGB(1000, many.getHeight() - 16));
		assertEquals(Color.WHITE.getRGB(), many.getRGB(1279, 0));
	}
	
	/**
	 * Chooses Start, does what is given while the run goes, then waits until the run has ended
	 * and the menus are idle; returns what the run printed.
	 */
	private static String runToEnd(Step during) throws Exception {
		// Marks the buffer and clears the titles, so only this run's output and titles are seen.
		int mark = console.size();
		titles.clear();
		onEdt(() -> item("Start").doClick());
		// Waits for the first iteration line, so the given step acts on a live run.
		waitFor(() -> console.toString().substring(mark).contains("updating"), "the run");
		during.run();
		// Requires both the extinction message and an enabled Start, so the run has fully ended
		// before the caller checks anything.
		waitFor(() -> console.toString().substring(mark).contains("All species are extinct!")
				&& item("Start").isEnabled(), "the run to end");
		return console.toString().substring(mark);
	}
	
	/**
	 * Counts "updating" over all output so far, plus one from the split; callers only compare two
	 * counts, so the offset does not matter. The -1 limit keeps trailing empty pieces, so a match
	 * at the very end is still counted.
	 */
	private static int iterations() {
		String out = console.toString();
		return out.split("updating", -1).length;
	}
	
	private static void assertIdle() {
		// The run's thread enables Start just before it sets the plain title back.
		waitFor(() -> item("Start").isEnabled() && NAME.equals(window.getTitle()), "the idle menus");
		assertTrue(item("Properties").isEnabled());
		for (String name : new String[] {"Stop", "Resume", "Pause"})
			assertFalse(item(name).isEnabled(), name);
	}
	
	private static void setProperties(String... values) throws Exception {
		// The assertion right after the returned click shows that the properties dialog opens
		// without blocking the event thread.
		onEdt(() -> item("Properties").doClick());
		assertTrue(window.properties.isShowing());
		// Fields are filled in tree order, so values[i] goes to the i-th text field found.
		List<JTextField> fields = find(window.properties, JTextField.class);
		onEdt(() -> {
			for (int i = 0; i < values.length; i++)
				fields.get(i).setText(values[i]);
			button(window.properties, "Ok").doClick();
		});
	}
	
	private static JFileChooser openChooser() {
		SwingUtilities.invokeLater(() -> item("Open").doClick());
		// Queued because the chooser is modal; it is then found by its content rather than by a
		// title.
		waitFor(() -> showingChooser() != null, "the file chooser");
		JFileChooser chooser = showingChooser();
		// The description identifies the image filter that Open installs.
		assertEquals("An Image", chooser.getFileFilter().getDescription());
		return chooser;
	}
	
	private static JFileChooser showingChooser() {
		for (Window w : Window.getWindows())
			if (w.isShowing() && !find(w, JFileChooser.class).isEmpty())
				return find(w, JFileChooser.class).get(0);
		return null;
	}
	
	/**
	 * Checks the message of a shown option pane and presses its one button.
	 */
	private static void pressOk(Window dialog, String message) {
		JOptionPane pane = find(dialog, JOptionPane.class).get(0);
		assertEquals(message, pane.getMessage());
		AbstractButton ok = find(pane, AbstractButton.class).get(0);
		// The click is queued, then the test polls until the dialog is gone.
		SwingUtilities.invokeLater(ok::doClick);
		waitFor(() -> !dialog.isShowing(), "the message to close");
	}
	
	private static boolean hasBlue(BufferedImage image) {
		for (int x = 0; x < image.getWidth(); x++)
			for (int y = 0; y < image.getHeight(); y++)
				if (image.getRGB(x, y) == Color.BLUE.getRGB())
					return true;
		return false;
	}
	
	/**
	 * Searches only the direct items of each menu and takes the first text match; a missing item
	 * fails the test.
	 */
	private static JMenuItem item(String text) {
		for (int i = 0; i < window.getJMenuBar().getMenuCount(); i++) {
			JMenu menu = window.getJMenuBar().getMenu(i);
			for (int j = 0; j < menu.getItemCount(); j++)
				if (menu.getItem(j).getText().equals(text))
					return menu.getItem(j);
		}
		throw new AssertionError("no menu item " + text);
	}
	
	private static AbstractButton button(Container c, String text) {
		for (AbstractButton b : find(c, AbstractButton.class))
			if (text.equals(b.getText()))
				return b;
		throw new AssertionError("no button " + text);
	}
	
	/**
	 * Depth-first, each component before its children, so results come in tree order; the
	 * index-based lookups in setProperties and pressOk rest on this.
	 */
	private static <T> List<T> find(Component c, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(c))
			found.add(type.cast(c));
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents())
				found.addAll(find(child, type));
		return found;
	}
	
	/**
	 * Takes a showing JDialog with exactly this title; if several match in one pass, the last one
	 * in getWindows order is kept.
	 */
	private static Window waitForWindow(String title) {
		Window[] shown = new Window[1];
		waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof JDialog && title.equals(((JDialog) w).getTitle()))
					shown[0] = w;
			return shown[0] != null;
		}, "the " + title + " dialog");
		return shown[0];
	}
	
	/**
	 * Polls every 20 ms for up to 60 seconds from the call, then fails, naming what it waited for.
	 */
	private static void waitFor(BooleanSupplier done, String what) {
		long end = System.currentTimeMillis() + 60_000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			sleep(20);
		}
	}
	
	/**
	 * An interrupt ends the pause early; the flag is restored and the caller goes on.
	 */
	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
	
	/**
	 * Returns only after r has finished on the event thread; an exception thrown by r comes back
	 * wrapped in InvocationTargetException.
	 */
	private static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}
	
	/**
	 * Like Runnable but allowed to throw, so a during step can call onEdt.
	 */
	private interface Step {
		void run() throws Exception;
	}
}
