/*
 * Builds and shows a Swing window where the user picks an image folder, a slideshow preset,
 * optional music and an output name, then hands them to a SlideshowService on a background thread.
 * The service field is shared by the Create, Cancel, Exit and window-closing handlers, so each of
 * them acts on the run most recently started. Create disables itself and enables Cancel. When the
 * worker returns, the event thread reverses that and, if the progress text reads "Done!", calls
 * maybeShowDonationPrompt. That method uses a stored preference to show its prompt at most once,
 * and it may pass a link to openLink.
 */
import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URI;
import java.net.URL;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class mainWindow {

	/**
	 * The frame built by initialize; main reads it directly to show the window, so the constructor
	 * must finish building it first.
	 */
	private JFrame frmRaphaelV;
	private JTextField txtFolder;
	private JTextField txtMusicFile;
	private JTextField txtOutputFile;
	/**
	 * Passed into the service during a run; its text also serves as the completion signal checked
	 * after the run ends.
	 */
	private JProgressBar progressBar;
	private JButton btnCreateSlideshow;
	private JButton btnCancel;

	// Store the service so we can cancel it/close the window safely
	private SlideshowService service;

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		// The window is built on the event dispatch thread, where Swing components must be
		// created; an exception during construction is only printed and no window appears.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					mainWindow window = new mainWindow();
					window.frmRaphaelV.setVisible(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Create the application.
	 */
	public mainWindow() {
		initialize();
	}

	/**
	 * Initialize the contents of the frame.
	 */
	private void initialize() {
		frmRaphaelV = new JFrame();
		frmRaphaelV.setTitle("Raphael v1.0.0");
		// The leading slash resolves from the classpath root; a missing icon is only logged and
		// the frame keeps the platform's default icon.
		URL iconURL = getClass().getResource("/raphael_icon.png");
		if (iconURL != null) {
			frmRaphaelV.setIconImage(new ImageIcon(iconURL).getImage());
		} else {
			System.out.println("raphael_icon.png not found on classpath");
		}
		frmRaphaelV.setBounds(100, 100, 737, 530);
		// Called after setBounds, this centres the 737x530 window on screen, so the 100,100 origin
		// given above does not stick.
		frmRaphaelV.setLocationRelativeTo(null);
		// With EXIT_ON_CLOSE the frame notifies its window listeners before exiting, so the
		// windowClosing handler below gets to stop the service first.
		frmRaphaelV.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frmRaphaelV.getContentPane().setLayout(new BorderLayout());

		// Stop the running service if the user closes the window via 'X'
		frmRaphaelV.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				if (service != null)
					service.stop();
			}
		});

		JMenuBar menuBar = new JMenuBar();
		frmRaphaelV.setJMenuBar(menuBar);

		JMenu mnFile = new JMenu("File");
		menuBar.add(mnFile);

		JMenuItem mntmExit = new JMenuItem("Exit");
		// Exit asks for confirmation; only Yes stops the service and ends the JVM, while No leaves
		// any run going.
		mntmExit.addActionListener(e -> {
			int result = JOptionPane.showConfirmDialog(frmRaphaelV, "Are you sure you want to exit?", "Exit",
					JOptionPane.YES_NO_OPTION);

			if (result == JOptionPane.YES_OPTION) {
				if (service != null)
					service.stop();
				System.exit(0);
			}
		});
		mnFile.add(mntmExit);

		JMenu mnHelp = new JMenu("Help");
		menuBar.add(mnHelp);

		JMenuItem mntmHelp = new JMenuItem("Help");
		mntmHelp.addActionListener(e -> {
			HelpDialog dialog = new HelpDialog(frmRaphaelV);
			dialog.setVisible(true);
		});
		mnHelp.add(mntmHelp);

		JMenuItem mntmLicense = new JMenuItem("License");
		mntmLicense.addActionListener(e -> {
			LicenseDialog dialog = new LicenseDialog(frmRaphaelV);
			dialog.setVisible(true);
		});
		mnHelp.add(mntmLicense);

		JSeparator separator = new JSeparator();
		mnHelp.add(separator);

		JMenuItem mntmAbout = new JMenuItem("About");
		mntmAbout.addActionListener(e -> {
			// Only About is explicitly centred on the frame and set modal here, so
			// setVisible(true) blocks this handler until the dialog closes.
			AboutDialog dialog = new AboutDialog(frmRaphaelV);
			dialog.setLocationRelativeTo(frmRaphaelV);
			dialog.setModal(true);
			dialog.setVisible(true);
		});
		mnHelp.add(mntmAbout);

		JPanel mainPanel = new JPanel();
		mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		GridBagLayout gridBagLayout = new GridBagLayout();
		// Five columns and twelve rows with zero minimum sizes, so components set their own sizes.
		// Column 2 has weight 1.0 and takes all spare width. Row 10 has weight 1.0 and absorbs
		// spare height, which keeps the content at the top. The trailing Double.MIN_VALUE entries
		// cover the last column and row. Content sits in columns 2 and 3, rows 1 to 9.
		gridBagLayout.columnWidths = new int[5];
		gridBagLayout.rowHeights = new int[12];
		gridBagLayout.columnWeights = new double[] { 0.0, 0.0, 1.0, 0.0, Double.MIN_VALUE };
		gridBagLayout.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 1.0,
				Double.MIN_VALUE };
		mainPanel.setLayout(gridBagLayout);

		frmRaphaelV.getContentPane().add(mainPanel, BorderLayout.CENTER);

		JLabel lblPlaceAllImages = new JLabel("Place all images in a single new folder/directory");
		GridBagConstraints gbc_lblPlaceAllImages = new GridBagConstraints();
		gbc_lblPlaceAllImages.anchor = GridBagConstraints.WEST;
		gbc_lblPlaceAllImages.insets = new Insets(0, 0, 5, 5);
		gbc_lblPlaceAllImages.gridx = 2;
		gbc_lblPlaceAllImages.gridy = 1;
		mainPanel.add(lblPlaceAllImages, gbc_lblPlaceAllImages);

		JLabel lblEnterFolderdirectory = new JLabel("Enter folder/directory:");
		GridBagConstraints gbc_lblEnterFolderdirectory = new GridBagConstraints();
		gbc_lblEnterFolderdirectory.anchor = GridBagConstraints.WEST;
		gbc_lblEnterFolderdirectory.insets = new Insets(0, 0, 5, 5);
		gbc_lblEnterFolderdirectory.gridx = 2;
		gbc_lblEnterFolderdirectory.gridy = 2;
		mainPanel.add(lblEnterFolderdirectory, gbc_lblEnterFolderdirectory);

		txtFolder = new JTextField();
		txtFolder.setColumns(30);
		GridBagConstraints gbc_txtFolder = new GridBagConstraints();
		gbc_txtFolder.insets = new Insets(5, 0, 5, 5);
		gbc_txtFolder.gridx = 2;
		gbc_txtFolder.gridy = 3;
		gbc_txtFolder.fill = GridBagConstraints.HORIZONTAL;
		gbc_txtFolder.weightx = 1.0;
		mainPanel.add(txtFolder, gbc_txtFolder);

		JButton btnBrowse = new JButton("Browse...");
		btnBrowse.addActionListener(e -> {
			// A null result means nothing was chosen, and the field keeps whatever it held.
			String folder = FileBrowser.chooseFolder();
			if (folder != null) {
				txtFolder.setText(folder);
			}
		});
		GridBagConstraints gbc_btnBrowse = new GridBagConstraints();
		gbc_btnBrowse.insets = new Insets(5, 0, 5, 0);
		gbc_btnBrowse.gridx = 3;
		gbc_btnBrowse.gridy = 3;
		gbc_btnBrowse.fill = GridBagConstraints.NONE;
		mainPanel.add(btnBrowse, gbc_btnBrowse);

		JLabel lblSelectSlideShow = new JLabel("Select Slide Show Style:");
		GridBagConstraints gbc_lblSelectSlideShow = new GridBagConstraints();
		gbc_lblSelectSlideShow.anchor = GridBagConstraints.WEST;
		gbc_lblSelectSlideShow.insets = new Insets(0, 0, 5, 5);
		gbc_lblSelectSlideShow.gridx = 2;
		gbc_lblSelectSlideShow.gridy = 4;
		mainPanel.add(lblSelectSlideShow, gbc_lblSelectSlideShow);

		// Each preset pairs a label with two numbers that go with it to the service. The first
		// item added becomes the selection, so one preset is always chosen.
		JComboBox<SlideshowPreset> comboBox = new JComboBox<>();
		comboBox.addItem(new SlideshowPreset("Memorial / Funeral", 5.0, 1.0));
		comboBox.addItem(new SlideshowPreset("Standard Slideshow", 3.0, 0.5));
		comboBox.addItem(new SlideshowPreset("Fast (Social Media)", 1.5, 0.3));
		comboBox.addItem(new SlideshowPreset("Rapid Preview", 0.8, 0.2));

		GridBagConstraints gbc_comboBox = new GridBagConstraints();
		gbc_comboBox.insets = new Insets(0, 0, 5, 5);
		gbc_comboBox.fill = GridBagConstraints.HORIZONTAL;
		gbc_comboBox.gridx = 2;
		gbc_comboBox.gridy = 5;
		mainPanel.add(comboBox, gbc_comboBox);

		JLabel lblMusicFile = new JLabel("Optional background music:");
		GridBagConstraints gbc_lblMusicFile = new GridBagConstraints();
		gbc_lblMusicFile.anchor = GridBagConstraints.WEST;
		gbc_lblMusicFile.insets = new Insets(0, 0, 5, 5);
		gbc_lblMusicFile.gridx = 2;
		gbc_lblMusicFile.gridy = 6;
		mainPanel.add(lblMusicFile, gbc_lblMusicFile);

		txtMusicFile = new JTextField();
		txtMusicFile.setColumns(30);
		GridBagConstraints gbc_txtMusicFile = new GridBagConstraints();
		gbc_txtMusicFile.insets = new Insets(5, 0, 5, 5);
		gbc_txtMusicFile.gridx = 2;
		gbc_txtMusicFile.gridy = 7;
		gbc_txtMusicFile.fill = GridBagConstraints.HORIZONTAL;
		gbc_txtMusicFile.weightx = 1.0;
		mainPanel.add(txtMusicFile, gbc_txtMusicFile);

		JButton btnBrowseMusic = new JButton("Browse Music...");
		btnBrowseMusic.addActionListener(e -> {
			String musicFile = FileBrowser.chooseMusicFile();
			if (musicFile != null) {
				txtMusicFile.setText(musicFile);
			}
		});
		GridBagConstraints gbc_btnBrowseMusic = new GridBagConstraints();
		gbc_btnBrowseMusic.insets = new Insets(5, 0, 5, 0);
		gbc_btnBrowseMusic.gridx = 3;
		gbc_btnBrowseMusic.gridy = 7;
		mainPanel.add(btnBrowseMusic, gbc_btnBrowseMusic);

		JLabel lblOutputFile = new JLabel("Output filename:");
		GridBagConstraints gbc_lblOutputFile = new GridBagConstraints();
		gbc_lblOutputFile.anchor = GridBagConstraints.WEST;
		gbc_lblOutputFile.insets = new Insets(0, 0, 5, 5);
		gbc_lblOutputFile.gridx = 2;
		gbc_lblOutputFile.gridy = 8;
		mainPanel.add(lblOutputFile, gbc_lblOutputFile);

		txtOutputFile = new JTextField();
		txtOutputFile.setColumns(30);
		// Default output name; whatever the field holds, empty included, is passed on unchecked.
		txtOutputFile.setText("slideshow.mp4");
		GridBagConstraints gbc_txtOutputFile = new GridBagConstraints();
		gbc_txtOutputFile.insets = new Insets(5, 0, 5, 5);
		gbc_txtOutputFile.gridx = 2;
		gbc_txtOutputFile.gridy = 9;
		gbc_txtOutputFile.fill = GridBagConstraints.HORIZONTAL;
		gbc_txtOutputFile.weightx = 1.0;
		mainPanel.add(txtOutputFile, gbc_txtOutputFile);

		// Buttons Panel
		btnCreateSlideshow = new JButton("Create Slideshow");
		btnCancel = new JButton("Cancel");
		// Nothing can be stopped before the first run, so Cancel starts disabled.
		btnCancel.setEnabled(false); // Disabled initially

		// Progress Bar
		progressBar = new JProgressBar();
		progressBar.setStringPainted(true);
		progressBar.setString("Ready");

		// Action Listeners
		btnCreateSlideshow.addActionListener(e -> {
			String folder = txtFolder.getText();
			// Folder and preset are captured here, at click time, for the worker lambda.
			SlideshowPreset preset = comboBox.getItemAt(comboBox.getSelectedIndex());

			// Only the folder is validated. Blank or whitespace-only input just shows a message in
			// the progress bar and starts nothing.
			if (folder == null || folder.trim().isEmpty()) {
				progressBar.setString("Please select a folder first");
				return;
			}

			// UI Locking
			progressBar.setIndeterminate(false);
			progressBar.setValue(0);
			progressBar.setString("Starting...");
			btnCreateSlideshow.setEnabled(false);
			btnCancel.setEnabled(true);

			// Init the service object
			service = new SlideshowService();

			// Run in background thread
			new Thread(() -> {
				// Read the music and output fields before calling the service
				String musicFile = txtMusicFile.getText();
				String outputFileName = txtOutputFile.getText();
				// The call runs synchronously on this worker thread, so the code after it runs
				// only once it returns, whether the run finished or was stopped.
				service.createSlideshow(folder, preset, musicFile, outputFileName, progressBar);

				// Re-enable buttons on UI thread
				SwingUtilities.invokeLater(() -> {
					btnCreateSlideshow.setEnabled(true);
					btnCancel.setEnabled(false);
					// Only the exact text "Done!" triggers the prompt. Any other final text, such
					// as after cancelling, skips it.
					if ("Done!".equals(progressBar.getString())) {
						maybeShowDonationPrompt();
					}
				});
			}).start();
		});

		// The service field holds only the most recent run, so this stops only that run. Create is
		// enabled again by the worker thread once it returns, so two runs never overlap.
		btnCancel.addActionListener(e -> {
			if (service != null) {
				service.stop();
			}
			// Cancel disables itself at once, but Create stays disabled until the worker's queued
			// block runs after the service returns.
			progressBar.setString("Cancelling...");
			btnCancel.setEnabled(false);
		});

		// Layout the bottom panel
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(btnCreateSlideshow);
		buttonPanel.add(btnCancel);

		// Use BorderLayout for bottom panel so progress bar stretches
		JPanel bottomPanel = new JPanel(new BorderLayout());
		bottomPanel.setBorder(BorderFactory.createEmptyBorder(5, 10, 10, 10));
		bottomPanel.add(buttonPanel, BorderLayout.NORTH);
		bottomPanel.add(progressBar, BorderLayout.SOUTH);

		frmRaphaelV.getContentPane().add(bottomPanel, BorderLayout.SOUTH);
	}

	private void maybeShowDonationPrompt() {
		// The flag is stored per user under the preference node for this class's package, so it
		// persists across launches.
		Preferences prefs = Preferences.userNodeForPackage(mainWindow.class);
		boolean alreadyShown = prefs.getBoolean("donationPromptShown", false);

		// Once the flag is set, every later successful run returns here without a dialog.
		if (alreadyShown) {
			return;
		}

		int result = JOptionPane.showConfirmDialog(frmRaphaelV,
				"Raphael is free and open source.\n\n" + "If it saved you time, would you like to support development with a small donation?\n\n"
						+ "This message will only appear once.",
				"Support Raphael", JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE);

		// The flag is written before the answer is checked, so Yes, No and closing the dialog all
		// count as shown.
		prefs.putBoolean("donationPromptShown", true);

		if (result == JOptionPane.YES_OPTION) {
			// Only Yes leads to opening the donation page.
			openLink("https://www.paypal.com/donate/?hosted_button_id=YOUR_BUTTON_ID");
		}
	}

	private void openLink(String url) {
		try {
			// Opens the URL in the default browser when the Desktop API is available. Otherwise
			// the URL is shown in a message so the user can copy it.
			if (Desktop.isDesktopSupported()) {
				Desktop.getDesktop().browse(new URI(url));
			} else {
				JOptionPane.showMessageDialog(frmRaphaelV, url, "Donation Link", JOptionPane.INFORMATION_MESSAGE);
			}
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(frmRaphaelV, "Could not open link:\n" + url, "Link Error",
					JOptionPane.ERROR_MESSAGE);
		}
	}
}
