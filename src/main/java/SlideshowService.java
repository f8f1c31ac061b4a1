/*
 * Turns a folder of still images into an MP4 by running FFmpeg as external processes and reporting
 * progress on a Swing progress bar. createSlideshow filters and sorts the image files, then
 * converts each one with convertToJpg into a 1280 by 720 JPEG in a work subfolder. It writes a
 * list of those frames, and createFadeSlideshow then builds one FFmpeg command that chains fade
 * transitions and can add looping music. The work runs off the event thread, so every progress
 * update is posted with invokeLater. stop() may be called from another thread: it sets the shared
 * cancelled flag and destroys whatever process currentProcess holds, and the pipeline checks that
 * flag between steps.
 */
import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

public class SlideshowService {

    /**
     * Volatile because the worker sets it while stop() reads it from another thread.
     */
    private volatile Process currentProcess;
    /**
     * The flag is reset at the start of each run and set by stop(). It is checked after each
     * blocking step so that a destroyed process is reported as Cancelled rather than as a failure.
     */
    private volatile boolean cancelled = false;
    
    /**
     * Blocks until the whole run ends, so it must be called from a worker thread. The outcome is
     * visible only through the progress bar text and console output, and progressBar must be
     * non-null because every branch posts updates to it.
     */
    public void createSlideshow(
            String folderPath,
            SlideshowPreset preset,
            String musicFilePath,
            String outputFileName,
            JProgressBar progressBar
    ) {

        // Clearing the flag here keeps a stop from an earlier run from cancelling this one.
        cancelled = false;
        File folder = new File(folderPath);

        if (!folder.exists() || !folder.isDirectory()) {
            System.out.println("Invalid folder.");
            return;
        }

        // The extension test is case-insensitive, so "A.JPG" matches. listFiles returns null on an
        // I/O error, which the next check treats the same as an empty folder.
        File[] images = folder.listFiles((dir, name) -> {
            String lower = name.toLowerCase();
            return lower.endsWith(".jpg")
                    || lower.endsWith(".jpeg")
                    || lower.endsWith(".png")
                    || lower.endsWith(".gif")
                    || lower.endsWith(".tif")
                    || lower.endsWith(".tiff")
                    || lower.endsWith(".heic");
        });

        if (images == null || images.length == 0) {
            System.out.println("No images found.");
            return;
        }

        // File sorts by pathname, character by character, which is case-sensitive on Unix. For
        // example, "img10.jpg" sorts before "img2.jpg", and this order becomes the slide order.
        Arrays.sort(images);

        // Intermediate frames go in a subfolder of the image folder. It is deleted again when the
        // run ends, unless an image fails to convert.
        File workFolder = new File(folder, "raphael_work");

        // An existing work folder from an earlier run is reused. Its frame files are overwritten
        // because each conversion passes -y.
        if (!workFolder.exists()) {
            workFolder.mkdirs();
        }

        File[] normalizedImages = new File[images.length];

        System.out.println("Found " + images.length + " images.");
        System.out.println("Normalizing images...");

        for (int i = 0; i < images.length; i++) {

            if (cancelled) {
                System.out.println("Slideshow cancelled during image processing.");
                SwingUtilities.invokeLater(() -> {
                    progressBar.setIndeterminate(false);
                    progressBar.setString("Cancelled");
                });
                cleanupWorkFolder(workFolder);
                return;
            }

            // The 1-based index is used both for display and for frame names. Copying it into
            // locals gives the lambda effectively final values to capture.
            int current = i + 1;
            int total = images.length;

            SwingUtilities.invokeLater(() -> {
                progressBar.setIndeterminate(false);
                progressBar.setMaximum(total);
                progressBar.setValue(current);
                progressBar.setString("Processing image " + current + " of " + total);
            });

            File input = images[i];
            
            // The four-digit index turns image 7 into image_0007.jpg.
            File output = new File(
                workFolder,
                String.format("image_%04d.jpg", current)
            );

            boolean success = convertToJpg(input, output);

            // This check must come before the success check. stop() destroys the process, which
            // makes convertToJpg return false, and this check makes that show as Cancelled instead
            // of "Failed on image".
            if (cancelled) {

                System.out.println("Slideshow cancelled after FFmpeg process.");
                SwingUtilities.invokeLater(() -> {
                    progressBar.setIndeterminate(false);
                    progressBar.setString("Cancelled");
                });
                cleanupWorkFolder(workFolder);
                return;

            }

            if (!success) {

                SwingUtilities.invokeLater(() -> {
                    progressBar.setIndeterminate(false);
                    progressBar.setString("Failed on image " + current + " of " + total);
                });

                return;
            }

            // Every slot is filled by the end of the loop, because any failure returns first.
            normalizedImages[i] = output;
        }

        if (cancelled) {
            cleanupWorkFolder(workFolder);
            return;
        }

        File listFile = new File(workFolder, "raphael_image_list.txt");

        try (PrintWriter writer = new PrintWriter(listFile)) {

            for (File image : normalizedImages) {

                // Each single quote in a path becomes quote, backslash, quote, quote, which closes
                // the quoted string, adds an escaped quote and reopens it. For example, it's.jpg
                // is written as 'it'\''s.jpg'.
                writer.println(
                    "file '" + image.getAbsolutePath().replace("'", "'\\''") + "'"
                );

                writer.println(
                    "duration " + preset.getDisplayTime()
                );
            }

            // The last frame is written once more, without a duration line, after the loop.
            File lastImage =
                normalizedImages[normalizedImages.length - 1];

            writer.println(
                "file '" + lastImage.getAbsolutePath().replace("'", "'\\''") + "'"
            );
        }
        catch (Exception e) {
            e.printStackTrace();
            cleanupWorkFolder(workFolder);
            SwingUtilities.invokeLater(() -> {
                progressBar.setIndeterminate(false);
                progressBar.setString("Failed to write the image list");
            });
            return;
        }
        
        if (cancelled) {
            cleanupWorkFolder(workFolder);
            return;
        }

        // The name is trimmed first, then the suffix is checked case-insensitively. "Trip "
        // becomes "Trip.mp4", and "Movie.MP4" is kept as it is.
        if (outputFileName == null || outputFileName.trim().isEmpty()) {
            outputFileName = "slideshow.mp4";
        }

        outputFileName = outputFileName.trim();

        if (!outputFileName.toLowerCase().endsWith(".mp4")) {
            outputFileName += ".mp4";
        }

        // The video is written into the image folder itself, not into the work folder that is
        // removed later.
        File outputVideo = new File(folder, outputFileName);

        // The bar goes indeterminate because FFmpeg's render progress is not tracked.
        SwingUtilities.invokeLater(() -> {
            progressBar.setIndeterminate(true);
            
            // The message depends only on the path being non-blank. createFadeSlideshow may still
            // drop music whose file does not exist.
            if (musicFilePath != null && !musicFilePath.trim().isEmpty()) {
                progressBar.setString("Rendering slideshow with music...");
            } else {
                progressBar.setString("Rendering slideshow...");
            }
            
        });

        boolean rendered = createFadeSlideshow(normalizedImages, outputVideo, preset, musicFilePath);

        if (cancelled) {

            cleanupWorkFolder(workFolder);

            SwingUtilities.invokeLater(() -> {
                progressBar.setIndeterminate(false);
                progressBar.setString("Cancelled");
            });

            return;
        }
        
        // The work folder is removed whether the render succeeded or failed.
        cleanupWorkFolder(workFolder);

        // A render that failed or did not start wrote no video, so it must not show as Done.
        if (!rendered) {
            SwingUtilities.invokeLater(() -> {
                progressBar.setIndeterminate(false);
                progressBar.setString("Rendering failed");
            });
            return;
        }

        SwingUtilities.invokeLater(() -> {
            progressBar.setIndeterminate(false);
            // The maximum was set to the image count during conversion, so this fills the bar.
            progressBar.setValue(progressBar.getMaximum());
            progressBar.setString("Done!");
        });
        
    }

    /**
     * Runs one FFmpeg process per image. Returns true only when it exits with 0 and no cancel
     * happened. A launch failure (for example, ffmpeg not on the path) or an interrupted wait
     * returns false.
     */
    private boolean convertToJpg(File input, File output) {

        try {

            // Scales the image to fit within 1280 by 720 while keeping its aspect ratio, then pads
            // it to exactly that size, centered. A 4000 by 3000 image becomes 960 by 720 with 160
            // pixels of padding on each side, so every frame has the same size for the fades.
            ProcessBuilder pb = new ProcessBuilder(
                "ffmpeg",
                "-y",
                "-i",
                input.getAbsolutePath(),

                "-vf",
                "scale=1280:720:force_original_aspect_ratio=decrease," +
                "pad=1280:720:(ow-iw)/2:(oh-ih)/2," +
                "setsar=1",

                "-q:v",
                "2",

                output.getAbsolutePath()
            );

            // FFmpeg's output goes to this program's console, so unread pipe buffers cannot stall
            // the process.
            pb.inheritIO();

            // The process is stored so that stop() can destroy it from another thread.
            currentProcess = pb.start();

            int exitCode = currentProcess.waitFor();

            if (exitCode != 0 || cancelled) {
                return false;
            }

            return true;

        }
        catch (Exception e) {
        	
        	// Errors caused by stop() destroying the process are expected, so they are not
        	// printed.
        	if (!cancelled) {
        		e.printStackTrace();
        	}
        	
        	return false;
        }
    }
    
    /**
     * Sets the flag before destroying the process, so the worker sees the cancel as soon as its
     * waitFor returns. It then waits for the process to exit, which means the calling thread
     * blocks until FFmpeg is gone.
     */
    public void stop() {

        cancelled = true;

        // The reference is null before the first run and dead between steps. In those cases only
        // the flag stops the pipeline at its next check.
        if (currentProcess != null && currentProcess.isAlive()) {
            System.out.println("Stopping FFmpeg...");
            currentProcess.destroy();

            try {
                currentProcess.waitFor();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Renders the final video: each image becomes a looped input, and consecutive inputs are
     * joined with fade transitions. Returns true only when FFmpeg exits with code 0.
     */
    private boolean createFadeSlideshow(File[] images, File outputVideo, SlideshowPreset preset, String musicFilePath) {

        try {

        	// Returning here skips building and launching the command when a cancel arrived after
        	// the list file was written.
        	if (cancelled) {
        	    return false;
        	}
        	
            double displayTime = preset.getDisplayTime();
            double fadeTime = preset.getFadeTime();

            // Extra time needed so fades can overlap cleanly
            double inputDuration = displayTime + fadeTime;

            List<String> command = new ArrayList<>();

            command.add("ffmpeg");
            command.add("-y");

            // Add each image as a looped still-image input
            for (File image : images) {
                // -loop 1 repeats the still image and -t cuts it off, so with a display time of 4
                // and a fade time of 1 each input lasts 5 seconds.
                command.add("-loop");
                command.add("1");

                command.add("-t");
                command.add(String.valueOf(inputDuration));

                command.add("-i");
                command.add(image.getAbsolutePath());
            }

            boolean hasMusic = false;

            if (musicFilePath != null && !musicFilePath.trim().isEmpty()) {

                File musicFile = new File(musicFilePath);

                if (musicFile.exists() && musicFile.isFile()) {

                    hasMusic = true;

                    // -stream_loop -1 repeats the music without end. -shortest, added later, cuts
                    // it off when the video ends.
                    command.add("-stream_loop");
                    command.add("-1");

                    command.add("-i");
                    command.add(musicFile.getAbsolutePath());

                } else {

                    System.out.println("Music file not found. Continuing without music.");

                }
            }

            // With one image there is no transition, and the video lasts one input's length, the
            // display time plus the fade time.
            if (images.length == 1) {

                // Single-image slideshow
                command.add("-vf");
                command.add("format=yuv420p");

                command.add("-map");
                command.add("0:v");

            } else {

                StringBuilder filter = new StringBuilder();

                // Converts each input and gives it a label, v0 through vN-1, for the transition
                // chain.
                for (int i = 0; i < images.length; i++) {
                    filter.append("[")
                            .append(i)
                            .append(":v]format=yuva420p[v")
                            .append(i)
                            .append("];");
                }

                String previous = "v0";

                for (int i = 1; i < images.length; i++) {

                    String outputLabel = "x" + i;

                    // Transition i starts at i times the display time. With a display time of 4, a
                    // fade time of 1 and 3 images, the fades start at 4 and 8 and the video ends
                    // at 8 + 5 = 13 seconds. Each chained stream lasts i times the display time
                    // plus the fade time, which is just long enough for its fade.
                    double offset = displayTime * i;

                    // Each step merges the running result with the next image: v0 and v1 become
                    // x1, x1 and v2 become x2, and so on. previous ends up holding the final
                    // label.
                    filter.append("[")
                            .append(previous)
                            .append("][v")
                            .append(i)
                            .append("]xfade=transition=fade")
                            .append(":duration=")
                            .append(fadeTime)
                            .append(":offset=")
                            .append(offset)
                            .append("[")
                            .append(outputLabel)
                            .append("];");

                    previous = outputLabel;
                }

                // FFmpeg reads a trailing separator as an empty filter, so the last one is dropped.
                filter.setLength(filter.length() - 1);

                command.add("-filter_complex");
                command.add(filter.toString());

                command.add("-map");
                command.add("[" + previous + "]");
            }

            if (hasMusic) {
                command.add("-map");
                // The music is the input after all the images, so with 3 images (inputs 0 to 2)
                // its audio is input 3.
                command.add(images.length + ":a");

                command.add("-c:a");
                command.add("aac");

                command.add("-shortest");
            }

            // Forces the output to 4:2:0 without alpha, replacing the yuva420p used inside the
            // filter graph.
            command.add("-pix_fmt");
            command.add("yuv420p");

            command.add(outputVideo.getAbsolutePath());

            System.out.println("Running FFmpeg fade slideshow...");
            // The arguments are joined with plain spaces and no quoting, so this line is for
            // reading only and may not paste into a shell unchanged.
            System.out.println(String.join(" ", command));

            ProcessBuilder pb = new ProcessBuilder(command);

            pb.inheritIO();

            currentProcess = pb.start();

            int exitCode = currentProcess.waitFor();

            System.out.println("FFmpeg finished with exit code: " + exitCode);

            return exitCode == 0;

        }
        catch (Exception e) {
        	
        	if (!cancelled) {
        		e.printStackTrace();
        	}

        	return false;
        }
    }
    
    /**
     * Does nothing for a null or missing folder. Deletes only direct children and then the folder,
     * and ignores every delete result.
     */
    private void cleanupWorkFolder(File folder) {

        if (folder == null || !folder.exists()) {
            return;
        }

        File[] files = folder.listFiles();

        if (files != null) {

            for (File file : files) {
                file.delete();
            }
        }

        // This delete leaves the folder in place if anything remains inside it, such as a file
        // that could not be deleted.
        folder.delete();
    }
}
