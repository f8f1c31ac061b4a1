/*
 * Calls the slideshow service directly on the test thread with a fixed short preset and a plain
 * JProgressBar, then reads the final status string back on the event thread. Outputs are checked
 * with ffprobe through TestSupport, so ffmpeg and ffprobe must be on the path. The tests cover
 * adding music, naming the output, failures inside FFmpeg, and stop called from another thread.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JProgressBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The rules of the Create job, called as the main window calls the service, with the real FFmpeg.
 */
public class SlideshowServiceTest {

	/**
	 * A preset of 0.8 s per image and 0.2 s for the transition keeps the videos short, so two
	 * images give 1.8 s.
	 */
	private static final SlideshowPreset RAPID = new SlideshowPreset("Rapid Preview", 0.8, 0.2);

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Each test gets one service instance, and stopFromAnotherThreadCancels calls stop on the same
	 * instance the worker is running.
	 */
	private final SlideshowService service = new SlideshowService();
	private final JProgressBar progress = new JProgressBar();

	@Test
	public void musicIsAddedAndAMissingFileIsSkipped() throws Exception {
		File folder = TestSupport.images(tmp.newFolder(), 2);
		File tone = new File(tmp.getRoot(), "tone.wav");
		// Makes a one-second 440 Hz sine tone with FFmpeg's lavfi source to serve as the music
		// file.
		TestSupport.run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "sine=frequency=440:duration=1", tone.getPath());

		assertEquals("Done!", create(folder, tone.getPath(), "music"));
		File withMusic = new File(folder, "music.mp4");
		assertEquals("video\naudio", TestSupport.probe(withMusic, "stream=codec_type"));
		// The one-second tone loops and is cut where the 1.8 s video ends.
		assertEquals(1.8, Double.parseDouble(TestSupport.probe(withMusic, "format=duration")), 0.1);

		// A music path that does not exist is skipped: the run still ends Done! and the output has
		// a video stream only.
		assertEquals("Done!", create(folder, new File(tmp.getRoot(), "none.mp3").getPath(), "silent"));
		assertEquals("video", TestSupport.probe(new File(folder, "silent.mp4"), "stream=codec_type"));
	}

	@Test
	public void outputNameIsDefaultedAndGetsMp4() throws Exception {
		File folder = TestSupport.images(tmp.newFolder(), 1);
		// A blank output name becomes slideshow.mp4, surrounding spaces are trimmed, and a name
		// already ending in upper-case .MP4 gets no second extension.
		create(folder, "", " ");
		create(folder, "", " My Show ");
		create(folder, "", "clip.MP4");
		String[] names = folder.list();
		Arrays.sort(names);
		assertEquals("[My Show.mp4, clip.MP4, img1.png, slideshow.mp4]", Arrays.toString(names));
	}

	@Test
	public void aFailedFfmpegRunFailsTheRun() throws Exception {
		File folder = tmp.newFolder();
		// A text file with a .jpg name makes the per-image step fail, so the status names the
		// image index and the total, and no output is written.
		Files.writeString(new File(folder, "broken.jpg").toPath(), "not an image");
		assertEquals("Failed on image 1 of 1", create(folder, "", "out"));
		assertFalse(new File(folder, "out.mp4").exists());

		// The render cannot open an output in a folder that does not exist.
		File images = TestSupport.images(tmp.newFolder(), 1);
		assertEquals("Rendering failed", create(images, "", "missing/out"));
		assertFalse(new File(images, "raphael_work").exists());
	}

	@Test
	public void stopFromAnotherThreadCancels() throws Exception {
		File folder = TestSupport.images(tmp.newFolder(), 4);
		// Runs the job on its own thread, leaving this thread free to call stop while images are
		// still being processed.
		Thread worker = new Thread(() -> service.createSlideshow(folder.getPath(), RAPID, "", "out", progress));
		worker.start();
		TestSupport.waitUntil("the first image", () -> String.valueOf(progress.getString()).startsWith("Processing image"));
		service.stop();
		// The join waits at most 60 s, so an ignored stop fails the assertions instead of hanging
		// the test.
		worker.join(60000);
		assertEquals("Cancelled", TestSupport.onEdt(() -> progress.getString()));
		// Cancelling must also remove the scratch folder.
		assertFalse(new File(folder, "raphael_work").exists());
	}

	/** Runs the job as the window's worker thread does and returns the final progress text. */
	private String create(File folder, String music, String output) throws Exception {
		service.createSlideshow(folder.getPath(), RAPID, music, output, progress);
		return TestSupport.onEdt(() -> progress.getString());
	}
}
