import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * File choosers behind the main window's Browse buttons. Each returns the chosen absolute path, or
 * null when the user cancels or closes the chooser.
 */
public class FileBrowser {

    public static String chooseFolder() {

        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle("Select Image Folder");
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

        return choose(chooser);
    }

    public static String chooseMusicFile() {

        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle("Select Music File");
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        // The formats listed under Supported Music in HelpDialog.
        chooser.setFileFilter(new FileNameExtensionFilter("Music (MP3, WAV, M4A, OGG)", "mp3", "wav", "m4a", "ogg"));

        return choose(chooser);
    }

    private static String choose(JFileChooser chooser) {

        if (chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
            return chooser.getSelectedFile().getAbsolutePath();
        }

        return null;
    }
}
