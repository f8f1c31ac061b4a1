/*
 * Shows a modal, fixed-size help window. Its only content is a long read-only, word-wrapped text
 * of usage steps, slideshow styles, supported formats and troubleshooting notes, with a single
 * Close button that disposes the window. The static main opens the dialog with no owner so it can
 * be viewed without the rest of the program.
 */
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

public class HelpDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    /**
     * Standalone entry point. With a null parent the dialog is centered on the screen, and because
     * it is modal, setVisible blocks until the window closes.
     */
    public static void main(String[] args) {
        try {
            HelpDialog dialog = new HelpDialog(null);
            dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            dialog.setVisible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Create the dialog.
     */
    public HelpDialog(Frame parent) {

        // Passing true makes the dialog modal, so it blocks input to the owning frame while open.
        super(parent, "Raphael Help", true);

        setSize(500,500);
        // This is called after setSize so centering uses the final 500 by 500 size.
        setLocationRelativeTo(parent);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        JPanel panel = new JPanel(new BorderLayout(10,10));
        panel.setBorder(new EmptyBorder(15,15,15,15));

        // The text restates behavior that SlideshowService implements: sorted image order, the
        // .mp4 suffix, looping music and the accepted image extensions. It has to be edited by
        // hand whenever that behavior changes.
        JTextArea textArea = new JTextArea(
            "Raphael Help\n\n" +

            "Raphael creates slideshow videos from still images using FFmpeg.\n\n" +

            "Basic Steps:\n" +
            "1. Place all images in one folder.\n" +
            "2. Click Browse and select that folder.\n" +
            "3. Choose a slideshow style.\n" +
            "4. Optional: choose a background music file.\n" +
            "5. Enter an output filename (or keep slideshow.mp4).\n" +
            "6. Click Create Slideshow.\n\n" +

            "Slideshow Styles:\n" +
            "• Memorial / Funeral: slow timing with longer fades\n" +
            "• Standard Slideshow: balanced timing\n" +
            "• Fast (Social Media): quicker pacing\n" +
            "• Rapid Preview: very fast preview mode\n\n" +

            "Supported Images:\n" +
            "JPG, JPEG, PNG, GIF, TIF, TIFF, HEIC\n\n" +

            "Supported Music:\n" +
            "MP3, WAV, M4A, OGG\n\n" +

            "Notes:\n" +
            "• Images are processed in alphabetical order\n" +
            "• Music loops automatically to match slideshow length\n" +
            "• Output is saved in the selected folder\n" +
            "• .mp4 is added automatically if missing\n" +
            "• FFmpeg must be installed and on your system path\n\n" +

            "Troubleshooting:\n" +
            "If Raphael does not start or fails to create a slideshow,\n" +
            "your system may be missing FUSE support (required for AppImage).\n\n" +

            "Install FUSE using your package manager:\n\n" +

            "Debian / Ubuntu / Linux Mint:\n" +
            "sudo apt install fuse\n\n" +

            "Arch Linux:\n" +
            "sudo pacman -S fuse2\n\n" +

            "Fedora:\n" +
            "sudo dnf install fuse fuse-libs\n\n" +

            "openSUSE:\n" +
            "sudo zypper install fuse\n\n" +

            "After installing, restart Raphael and try again.\n\n" +

            "Cancel:\n" +
            "Click Cancel to stop the current FFmpeg process"
        );

        // Wrapping at word boundaries keeps long lines inside the fixed width. The scroll pane
        // below handles vertical overflow.
        textArea.setEditable(false);
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        textArea.setFont(new Font("SansSerif", Font.PLAIN, 13));

        JScrollPane scrollPane = new JScrollPane(textArea);

        panel.add(scrollPane, BorderLayout.CENTER);

        JButton btnClose = new JButton("Close");
        // dispose releases the window's native resources, the same as closing it with the
        // title-bar button.
        btnClose.addActionListener(e -> dispose());

        // A centered flow layout keeps the lone button at its preferred size instead of stretching
        // it across the bottom edge.
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        buttonPanel.add(btnClose);

        panel.add(buttonPanel, BorderLayout.SOUTH);

        setContentPane(panel);
    }
}
