import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * Helpers shared by the tests: start the program, find and click components on the event thread,
 * wait for dialogs, and make and probe media with ImageIO and the real FFmpeg.
 */
class TestSupport {

	static <T> T onEdt(Callable<T> task) throws Exception {
		FutureTask<T> future = new FutureTask<>(task);
		EventQueue.invokeAndWait(future);
		return future.get();
	}

	static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (!onEdt(condition)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}

	/** Starts the program through its main and returns the new frame. */
	static JFrame startMainWindow() throws Exception {
		List<Frame> before = Arrays.asList(Frame.getFrames());
		mainWindow.main(new String[0]);
		JFrame[] frame = new JFrame[1];
		waitUntil("the main window", () -> {
			for (Frame f : Frame.getFrames()) {
				if (!before.contains(f) && f.isShowing()) {
					frame[0] = (JFrame) f;
				}
			}
			return frame[0] != null;
		});
		return frame[0];
	}

	static Dialog showingDialog(String title) {
		for (Window w : Window.getWindows()) {
			if (w instanceof Dialog && w.isShowing() && title.equals(((Dialog) w).getTitle())) {
				return (Dialog) w;
			}
		}
		return null;
	}

	static Dialog waitForDialog(String title) throws Exception {
		waitUntil("dialog " + title, () -> showingDialog(title) != null);
		return onEdt(() -> showingDialog(title));
	}

	static <T extends Component> List<T> findAll(Container root, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component c : root.getComponents()) {
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			}
			if (c instanceof Container) {
				found.addAll(findAll((Container) c, type));
			}
		}
		return found;
	}

	static AbstractButton button(Container root, String text) {
		for (AbstractButton b : findAll(root, AbstractButton.class)) {
			if (text.equals(b.getText())) {
				return b;
			}
		}
		throw new AssertionError("no button " + text);
	}

	static void click(Container root, String text) throws Exception {
		onEdt(() -> {
			button(root, text).doClick();
			return null;
		});
	}

	/** Clicks a menu item later, so a modal dialog it opens does not block the caller. */
	static void clickMenu(JFrame frame, String menu, String item) {
		EventQueue.invokeLater(() -> {
			for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++) {
				JMenu m = frame.getJMenuBar().getMenu(i);
				for (int j = 0; m.getText().equals(menu) && j < m.getItemCount(); j++) {
					JMenuItem it = m.getItem(j);
					if (it != null && item.equals(it.getText())) {
						it.doClick();
					}
				}
			}
		});
	}

	/** Writes small images of different sizes named img1.png, img2.png, ... */
	static File images(File folder, int count) throws Exception {
		for (int i = 1; i <= count; i++) {
			ImageIO.write(new BufferedImage(40 * i, 30, BufferedImage.TYPE_INT_RGB), "png", new File(folder, "img" + i + ".png"));
		}
		return folder;
	}

	static String run(String... command) throws Exception {
		Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes()).trim();
		p.waitFor();
		return out;
	}

	/** One ffprobe entry, for example format=duration or stream=codec_type, one value a line. */
	static String probe(File media, String entries) throws Exception {
		return run("ffprobe", "-v", "error", "-show_entries", entries, "-of", "default=nw=1:nk=1", media.getPath());
	}
}
