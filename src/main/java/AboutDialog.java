/*
 * Builds a modal About window that shows a scaled program icon, a read-only scrolling description
 * and a row of link buttons above a Close button. Each link button passes a fixed address to
 * openLink. openLink asks the platform desktop to open the address in a browser and shows a
 * message box instead when that is not possible. Everything is laid out once in the constructor,
 * and the dialog is disposed rather than hidden when it closes.
 */
import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Image;
import java.net.URI;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

public class AboutDialog extends JDialog {

    private static final long serialVersionUID = 1L;
    /**
     * The three addresses below are used only as link-button targets. Each is parsed into a URI
     * only when its button is clicked, so a malformed value produces the Link Error box, not a
     * failure while the dialog is being built.
     */
    private static final String WEBSITE_URL = "https://slideshow-maker.example/raphael";
    private static final String GITHUB_URL = "https://github.com/example-user/Raphael";
    private static final String DONATE_URL = "https://www.paypal.com/donate/?hosted_button_id=YOUR_BUTTON_ID";

    public AboutDialog(Frame parent) {

        // Passing true makes the dialog modal, so it blocks input to the parent frame until it is
        // closed.
        super(parent, "About Raphael", true);

        setSize(430, 600);
        // This must come after setSize because centering uses the dialog's current size. A null
        // parent centers the dialog on the screen.
        setLocationRelativeTo(parent);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        JPanel panel = new JPanel(new BorderLayout(10, 10));
        panel.setBorder(BorderFactory.createEmptyBorder(15,15,15,15));

        JLabel iconLabel = new JLabel();
        iconLabel.setHorizontalAlignment(SwingConstants.CENTER);

        // The leading slash resolves the name from the classpath root instead of this class's
        // package. The result is null when the image is not packaged.
        URL iconURL = getClass().getResource("/raphael_icon.png");

        if (iconURL != null) {
            ImageIcon icon = new ImageIcon(iconURL);
            // Both target sizes are fixed, so a non-square source is stretched to 140 by 140
            // rather than keeping its shape.
            Image scaled = icon.getImage().getScaledInstance(140,140, Image.SCALE_SMOOTH);
            iconLabel.setIcon(new ImageIcon(scaled));
        } else {
            iconLabel.setText("Raphael");
            System.out.println("raphael_icon.png not found on classpath");
        }

        panel.add(iconLabel, BorderLayout.NORTH);

        JTextArea textArea = new JTextArea(
                "Raphael v1.0.0\n\n" +
                "Create slideshow videos from still images using FFmpeg.\n\n" +
                "Features:\n" +
                "• Smooth fade transitions\n" +
                "• Optional background music\n" +
                "• Custom output filename\n" +
                "• Simple preset slideshow styles\n\n" +
                "© 2026 Jane Doe\n" +
                "Released under the MIT License\n\n" +
                "Example Studio"
        );

        textArea.setEditable(false);
        // Turning off opacity lets the panel background show through, so the text reads as a label
        // rather than an input box.
        textArea.setOpaque(false);
        textArea.setFont(new Font("SansSerif", Font.PLAIN, 13));
        textArea.setBorder(BorderFactory.createEmptyBorder(5,10,5,10));
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);

        JScrollPane scrollPane = new JScrollPane(textArea);
        // Removing the scroll pane border keeps the text flush with the panel. Scrollbars still
        // appear when the wrapped text is taller than the space.
        scrollPane.setBorder(null);

        panel.add(scrollPane, BorderLayout.CENTER);

        JButton btnWebsite = new JButton("Website");
        btnWebsite.addActionListener(e -> openLink(WEBSITE_URL));

        JButton btnGitHub = new JButton("GitHub");
        btnGitHub.addActionListener(e -> openLink(GITHUB_URL));

        JButton btnDonate = new JButton("Donate");
        btnDonate.addActionListener(e -> openLink(DONATE_URL));

        JButton btnClose = new JButton("Close");
        btnClose.addActionListener(e -> dispose());

        JPanel linkPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        linkPanel.add(btnWebsite);
        linkPanel.add(btnGitHub);
        linkPanel.add(btnDonate);

        JPanel closePanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        closePanel.add(btnClose);

        // The link row sits above the Close row, and this bottom panel sits under the scrolling
        // text.
        JPanel bottomPanel = new JPanel(new BorderLayout());
        bottomPanel.add(linkPanel, BorderLayout.NORTH);
        bottomPanel.add(closePanel, BorderLayout.SOUTH);

        panel.add(bottomPanel, BorderLayout.SOUTH);

        setContentPane(panel);
    }

    private void openLink(String url) {

        try {

            // Browsing can still throw when the desktop exists but has no browse action. That
            // case, and a bad URI, fall through to the catch below.
            if (Desktop.isDesktopSupported()) {
                Desktop.getDesktop().browse(new URI(url));
            } else {
                JOptionPane.showMessageDialog(
                        this,
                        url,
                        "Open Link",
                        JOptionPane.INFORMATION_MESSAGE
                );
            }

        } catch (Exception ex) {

            // Any exception from parsing or browsing ends here, and the address is shown so the
            // user can copy it by hand.
            JOptionPane.showMessageDialog(
                    this,
                    "Could not open link:\n" + url,
                    "Link Error",
                    JOptionPane.ERROR_MESSAGE
            );
        }
    }
}
