/*
 * Drives the real main window end to end: each test starts the program through its main, finds
 * components by type and order or by button text, and acts on them on the event thread through
 * TestSupport. The text fields are taken in component order as folder, music and output, and the
 * first progress bar carries every status string the assertions read. Create runs use real images
 * and FFmpeg, and the end of a run is detected when the Create Slideshow button is enabled again.
 * Dialog tests click menus asynchronously, wait for the dialog by its title, then click its
 * buttons.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The main window's jobs, driven through its own menus, buttons and fields as main builds them.
 */
public class MainWindowTest {

	/**
	 * Each test gets a fresh temporary folder that is deleted afterwards, so generated images and
	 * videos don't outlive the test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * This is the real user preferences node for the window's package, so values written here
	 * change what the running window sees and persist beyond the test.
	 */
	private final Preferences prefs = Preferences.userNodeForPackage(mainWindow.class);
	private JFrame frame;
	private List<JTextField> fields; // folder, music, output
	private JProgressBar progress;

	@Before
	public void start() throws Exception {
		// Lookups happen once per test, and the field indexes depend on findAll's depth-first
		// order staying folder, music, output.
		frame = TestSupport.startMainWindow();
		fields = TestSupport.findAll(frame, JTextField.class);
		progress = TestSupport.findAll(frame, JProgressBar.class).get(0);
	}

	@After
	public void close() throws Exception {
		// Disposal runs on the event thread because Swing components must be touched there.
		TestSupport.onEdt(() -> {
			frame.dispose();
			return null;
		});
	}

	@Test
	public void startShowsTheForm() throws Exception {
		TestSupport.onEdt(() -> {
			assertEquals("Raphael v1.0.0", frame.getTitle());
			assertNotNull(frame.getIconImage());
			JComboBox<?> styles = TestSupport.findAll(frame, JComboBox.class).get(0);
			// There are four styles, and Memorial / Funeral is the default; create() selects by
			// index, and index 3 is the Rapid Preview style used for short runs.
			assertEquals(4, styles.getItemCount());
			assertEquals("Memorial / Funeral", styles.getSelectedItem().toString());
			assertEquals("slideshow.mp4", fields.get(2).getText());
			assertEquals("Ready", progress.getString());
			return null;
		});
	}

	@Test
	public void helpShowsUsageAndCloses() throws Exception {
		assertTrue(openAndClose("Help", "Help", "Raphael Help").contains("Basic Steps:"));
	}

	@Test
	public void licenseShowsMitTextAndCloses() throws Exception {
		String text = openAndClose("Help", "License", "Raphael License");
		assertTrue(text.startsWith("MIT License"));
		assertTrue(text.contains("© 2026 Jane Doe"));
		assertTrue(text.contains("Permission is hereby granted, free of charge"));
	}

	@Test
	public void aboutShowsTheIconAndCloses() throws Exception {
		TestSupport.clickMenu(frame, "Help", "About");
		Dialog about = TestSupport.waitForDialog("About Raphael");
		TestSupport.onEdt(() -> {
			JLabel top = TestSupport.findAll(about, JLabel.class).get(0);
			assertNotNull(top.getIcon());
			// The top label of About holds only the icon, with empty text.
			assertEquals("", top.getText());
			return null;
		});
		TestSupport.click(about, "Close");
		assertFalse(about.isDisplayable());
	}

	@Test
	public void exitAnsweredNoKeepsTheWindow() throws Exception {
		// clickMenu queues the click, so the modal confirm dialog opened by Exit does not block
		// this thread.
		TestSupport.clickMenu(frame, "File", "Exit");
		Dialog confirm = TestSupport.waitForDialog("Exit");
		TestSupport.click(confirm, "No");
		// Answering No must close the confirm dialog and leave the main window showing.
		assertFalse(confirm.isShowing());
		assertTrue(TestSupport.onEdt(() -> frame.isShowing()));
	}

	@Test
	public void browseFillsTheFieldsAndCancelLeavesThem() throws Exception {
		File folder = tmp.newFolder("photos");
		File song = tmp.newFile("song.mp3");
		// Each pick is followed by a cancel that expects the same path, so cancelling a chooser
		// must leave the field's earlier value in place.
		assertEquals(folder.getAbsolutePath(), browse("Browse...", "Select Image Folder", folder, 0));
		assertEquals(folder.getAbsolutePath(), browse("Browse...", "Select Image Folder", null, 0));
		assertEquals(song.getAbsolutePath(), browse("Browse Music...", "Select Music File", song, 1));
		assertEquals(song.getAbsolutePath(), browse("Browse Music...", "Select Music File", null, 1));
	}

	@Test
	public void blankFolderIsRefused() throws Exception {
		// Both an empty and a whitespace-only path must be refused; the status changes and Cancel
		// stays disabled because no run starts.
		for (String folder : new String[] { "", "   " }) {
			TestSupport.onEdt(() -> {
				fields.get(0).setText(folder);
				TestSupport.button(frame, "Create Slideshow").doClick();
				assertEquals("Please select a folder first", progress.getString());
				assertFalse(TestSupport.button(frame, "Cancel").isEnabled());
				return null;
			});
		}
	}

	@Test
	public void createWritesTheVideoInTheFolder() throws Exception {
		// Marks the donation prompt as already shown, so the modal Support dialog does not appear
		// and stall this run.
		prefs.putBoolean("donationPromptShown", true);
		File folder = TestSupport.images(tmp.getRoot(), 2);
		create(folder, 3, "out");
		waitForEnd();
		assertEquals("Done!", progress.getString());
		// The output name "out" gets .mp4 and is written into the image folder; with two images
		// the expected length is 2 × 0.8 + 0.2 = 1.8 s, with 0.1 s allowed either way.
		File video = new File(folder, "out.mp4");
		// Rapid Preview: 0.8 s for each image plus one 0.2 s fade.
		assertEquals(1.8, Double.parseDouble(TestSupport.probe(video, "format=duration")), 0.1);
		// The scratch folder must be gone once a run succeeds.
		assertFalse(new File(folder, "raphael_work").exists());
	}

	@Test
	public void donationPromptShowsOnceAndNoIsRemembered() throws Exception {
		// Removing the key makes the prompt due again for the next run.
		prefs.remove("donationPromptShown");
		File folder = TestSupport.images(tmp.getRoot(), 1);
		create(folder, 3, "first");
		// The prompt appears during the first run and holds it until answered; No must still let
		// the run finish and must set the flag.
		TestSupport.click(TestSupport.waitForDialog("Support Raphael"), "No");
		waitForEnd();
		assertTrue(prefs.getBoolean("donationPromptShown", false));

		create(folder, 3, "second");
		waitForEnd();
		assertEquals("Done!", progress.getString());
		// The second run finds the flag set, so no Support dialog is left showing after it.
		assertNull(TestSupport.onEdt(() -> TestSupport.showingDialog("Support Raphael")));
	}

	@Test
	public void cancelStopsTheRunAndCreateWaitsForIt() throws Exception {
		File folder = TestSupport.images(tmp.getRoot(), 3);
		// Style 0 with three images gives a run long enough to be caught during its Rendering
		// phase.
		create(folder, 0, "long");
		TestSupport.waitUntil("the render", () -> progress.getString().startsWith("Rendering"));
		TestSupport.onEdt(() -> {
			TestSupport.button(frame, "Cancel").doClick();
			// The worker has not returned yet, so a second run must not start beside it.
			assertFalse(TestSupport.button(frame, "Create Slideshow").isEnabled());
			return null;
		});
		waitForEnd();
		// After the worker returns, the status must read Cancelled and Cancel must be disabled
		// again.
		assertEquals("Cancelled", progress.getString());
		assertFalse(TestSupport.button(frame, "Cancel").isEnabled());
	}

	@Test
	public void closingTheWindowStopsTheRun() throws Exception {
		File folder = TestSupport.images(tmp.getRoot(), 3);
		create(folder, 0, "long");
		TestSupport.waitUntil("the render", () -> progress.getString().startsWith("Rendering"));
		TestSupport.onEdt(() -> {
			// Only the exit that follows the close is left out, so the test JVM goes on.
			frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
			frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
			return null;
		});
		waitForEnd();
		assertEquals("Cancelled", progress.getString());
	}

	private String openAndClose(String menu, String item, String title) throws Exception {
		TestSupport.clickMenu(frame, menu, item);
		Dialog dialog = TestSupport.waitForDialog(title);
		// The text is read on the event thread from the dialog's first JTextArea, before the
		// dialog is closed.
		String text = TestSupport.onEdt(() -> TestSupport.findAll(dialog, JTextArea.class).get(0).getText());
		TestSupport.click(dialog, "Close");
		// Close must dispose the dialog, not only hide it.
		assertFalse(dialog.isDisplayable());
		return text;
	}

	/** Clicks a Browse button, approves pick in the chooser (or cancels on null), returns the field. */
	private String browse(String button, String title, File pick, int field) throws Exception {
		// invokeLater is used rather than onEdt because the chooser is modal, and a blocking call
		// would wait on a dialog that only this thread can close.
		SwingUtilities.invokeLater(() -> TestSupport.button(frame, button).doClick());
		Dialog dialog = TestSupport.waitForDialog(title);
		TestSupport.onEdt(() -> {
			JFileChooser chooser = TestSupport.findAll(dialog, JFileChooser.class).get(0);
			if (pick == null) {
				chooser.cancelSelection();
			} else {
				// Field 0 is the folder chooser, which must allow directories only; the music
				// chooser's filter must accept the picked file and reject a .txt name.
				if (field == 0) {
					assertEquals(JFileChooser.DIRECTORIES_ONLY, chooser.getFileSelectionMode());
				} else {
					assertTrue(chooser.getFileFilter().accept(pick));
					assertFalse(chooser.getFileFilter().accept(new File("notes.txt")));
				}
				chooser.setSelectedFile(pick);
				chooser.approveSelection();
			}
			return null;
		});
		// Waits for the chooser to close, so the window has written the result into the field
		// before it is read.
		TestSupport.waitUntil("the chooser to close", () -> TestSupport.showingDialog(title) == null);
		return TestSupport.onEdt(() -> fields.get(field).getText());
	}

	private void create(File folder, int style, String output) throws Exception {
		TestSupport.onEdt(() -> {
			fields.get(0).setText(folder.getPath());
			TestSupport.findAll(frame, JComboBox.class).get(0).setSelectedIndex(style);
			fields.get(2).setText(output);
			// Values are set and Create is clicked in one event-thread task, so Create reads
			// exactly these values.
			TestSupport.button(frame, "Create Slideshow").doClick();
			return null;
		});
	}

	private void waitForEnd() throws Exception {
		// Create Slideshow is disabled while a run is active, so its return to enabled marks the
		// end of the worker, whether the run finished or was cancelled.
		TestSupport.waitUntil("the end of the run", () -> TestSupport.button(frame, "Create Slideshow").isEnabled());
	}
}
