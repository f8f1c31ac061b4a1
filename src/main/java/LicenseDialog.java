/*
 * Builds a modal dialog that shows the program's license text in a read-only, word-wrapped,
 * scrollable area, with a single Close button centred below it. Everything is put together in the
 * constructor, so showing it takes only a new instance with a parent frame and a call to
 * setVisible. Either way of closing disposes the window rather than hiding it.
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

/**
 * Modal window showing the MIT License that the program is released under.
 */
public class LicenseDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    public LicenseDialog(Frame parent) {

        // Modal: setVisible blocks the caller until Close or the window's close button disposes
        // the dialog.
        super(parent, "Raphael License", true);

        // Size is fixed at 500 by 500 before centring, because setLocationRelativeTo places the
        // window using its current size.
        setSize(500,500);
        setLocationRelativeTo(parent);
        // Disposing frees the native window, so each showing needs a new LicenseDialog.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        // Leaves 10-pixel gaps between the text area and the button row, and the empty border pads
        // all four sides by 15 pixels.
        JPanel panel = new JPanel(new BorderLayout(10,10));
        panel.setBorder(new EmptyBorder(15,15,15,15));

        JTextArea textArea = new JTextArea(
            "MIT License\n\n" +

            "© 2026 Jane Doe\n\n" +

            "Permission is hereby granted, free of charge, to any person obtaining a copy " +
            "of this software and associated documentation files (the \"Software\"), to deal " +
            "in the Software without restriction, including without limitation the rights " +
            "to use, copy, modify, merge, publish, distribute, sublicense, and/or sell " +
            "copies of the Software, and to permit persons to whom the Software is " +
            "furnished to do so, subject to the following conditions:\n\n" +

            "The above copyright notice and this permission notice shall be included in all " +
            "copies or substantial portions of the Software.\n\n" +

            "THE SOFTWARE IS PROVIDED \"AS IS\", WITHOUT WARRANTY OF ANY KIND, EXPRESS OR " +
            "IMPLIED, INCLUDING BUT NOT LIMITED TO THE WARRANTIES OF MERCHANTABILITY, " +
            "FITNESS FOR A PARTICULAR PURPOSE AND NONINFRINGEMENT. IN NO EVENT SHALL THE " +
            "AUTHORS OR COPYRIGHT HOLDERS BE LIABLE FOR ANY CLAIM, DAMAGES OR OTHER " +
            "LIABILITY, WHETHER IN AN ACTION OF CONTRACT, TORT OR OTHERWISE, ARISING FROM, " +
            "OUT OF OR IN CONNECTION WITH THE SOFTWARE OR THE USE OR OTHER DEALINGS IN THE " +
            "SOFTWARE."
        );

        // The text is read-only and wraps at word boundaries, so the long joined paragraphs fit
        // the dialog's width instead of scrolling sideways, while the blank-line separators stay
        // as paragraph breaks.
        textArea.setEditable(false);
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        textArea.setFont(new Font("SansSerif", Font.PLAIN, 13));

        JScrollPane scrollPane = new JScrollPane(textArea);

        panel.add(scrollPane, BorderLayout.CENTER);

        JButton btnClose = new JButton("Close");
        // Close and the title-bar close both end in dispose, so after either one the dialog is no
        // longer displayable.
        btnClose.addActionListener(e -> dispose());

        // FlowLayout keeps the button at its preferred size instead of stretching it across the
        // SOUTH region.
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        buttonPanel.add(btnClose);

        panel.add(buttonPanel, BorderLayout.SOUTH);

        setContentPane(panel);
    }
}
