/*
 * Runs a Swing desktop client: the main window has a menu and two buttons, and its checkout button
 * opens a form whose Find Server button broadcasts a UDP discovery request, takes the sender
 * address of the first reply and opens a TCP connection to it. The socket, writer and reader sit
 * in static fields shared by every open form. Submit Checkout in any form sends one formatted text
 * line over the latest connection and shows the one line the server sends back. Submitting before
 * any successful connect only shows a prompt.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class book {
    /**
     * Set together by the Find Server handler and read by the submit handler; because they are
     * static, every checkout form uses the same connection, and connecting from one form replaces
     * it for all of them.
     */
    private static Socket socket;
    private static PrintWriter out;
    private static BufferedReader in;
    /**
     * Used only to build the status text and dialog after a connect.
     */
    private static String serverIP;

    public static void main(String[] args) {
        // The window is built on the event dispatch thread; Restart calls main again, which queues
        // a fresh build the same way.
        SwingUtilities.invokeLater(() -> {
            JFrame mainFrame = new JFrame("Book Checkout App");
            mainFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            mainFrame.setSize(500, 350);

            JPanel mainPanel = new JPanel();
            mainPanel.setBackground(Color.decode("#333333")); // Dark background for the main panel
            mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS)); // Use vertical layout
            mainPanel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20)); // Add padding to the panel

            // Create menu bar
            JMenuBar menuBar = new JMenuBar();
            JMenu systemMenu = new JMenu("System");
            JMenu helpMenu = new JMenu("Help");

            JMenuItem restartItem = new JMenuItem("Restart");
            JMenuItem exitItem = new JMenuItem("Exit");
            JMenuItem aboutItem = new JMenuItem("About");

            systemMenu.add(restartItem);
            systemMenu.add(exitItem);
            helpMenu.add(aboutItem);

            menuBar.add(systemMenu);
            menuBar.add(helpMenu);

            mainFrame.setJMenuBar(menuBar);

            // Add functionality to menu items
            restartItem.addActionListener(e -> {
                // getWindows returns the main frame and every checkout frame, so all are disposed
                // before main rebuilds; the static connection is not closed here, so a form opened
                // after a restart can still submit over it.
                for (Window window : Window.getWindows()) window.dispose(); // Close the main window and any Checkout Form
                main(args);
            });
            // Ends the JVM directly, the same result as closing the main frame with EXIT_ON_CLOSE.
            exitItem.addActionListener(e -> System.exit(0));
            aboutItem.addActionListener(e -> JOptionPane.showMessageDialog(mainFrame, "Created by Example Studio"));

            JLabel welcomeLabel = new JLabel("Welcome to the Checkout App!");
            welcomeLabel.setFont(new Font("Arial", Font.BOLD, 18)); // Make font bold and larger
            welcomeLabel.setForeground(Color.WHITE); // White text color

            welcomeLabel.setAlignmentX(JLabel.CENTER_ALIGNMENT); // Center alignment

            JButton checkoutButton = createStyledButton("Checkout Book");
            JButton helpButton = createStyledButton("Help");
            checkoutButton.setAlignmentX(JButton.CENTER_ALIGNMENT);
            helpButton.setAlignmentX(JButton.CENTER_ALIGNMENT);

            // With glue both above and below, the label and buttons stay vertically centred as the
            // frame resizes.
            mainPanel.add(Box.createVerticalGlue()); // Add space above
            mainPanel.add(welcomeLabel);
            mainPanel.add(Box.createRigidArea(new Dimension(0, 30))); // Space between label and button
            mainPanel.add(checkoutButton);
            mainPanel.add(Box.createRigidArea(new Dimension(0, 10))); // Space between buttons
            mainPanel.add(helpButton);
            mainPanel.add(Box.createVerticalGlue()); // Add space below

            mainFrame.add(mainPanel);
            mainFrame.setVisible(true);

            helpButton.addActionListener(e -> {
                JOptionPane.showMessageDialog(mainFrame,
                        "Contact: support@mail.example or studio.example");
            });

            // Each click builds a new, independent form; several can be open at once.
            checkoutButton.addActionListener(e -> openCheckoutForm());
        });
    }

    private static void openCheckoutForm() {
        JFrame checkoutFrame = new JFrame("Checkout Form");
        checkoutFrame.setSize(500, 300);
        checkoutFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

        // Seven rows of two: five label-field pairs fill ten cells, and the two buttons, a blank
        // label and the status label fill the last four.
        JPanel formPanel = new JPanel(new GridLayout(7, 2, 10, 10));
        formPanel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20)); // Add padding
        formPanel.setBackground(Color.decode("#333333")); // Dark background for the panel

        // Date and time are captured once when the form opens and cannot be edited, so a submit
        // sends the opening time, not the submit time.
        JTextField dateField = new JTextField(getCurrentDate());
        JTextField timeField = new JTextField(getCurrentTime());
        JTextField firstNameField = new JTextField();
        JTextField lastNameField = new JTextField();
        JTextField bookField = new JTextField();

        dateField.setEditable(false);
        timeField.setEditable(false);

        JLabel statusLabel = new JLabel("Status: Not connected");
        statusLabel.setForeground(Color.RED);

        JButton connectButton = createStyledButton("Find Server");
        JButton submitButton = createStyledButton("Submit Checkout");

        // Set colors for buttons
        connectButton.setBackground(Color.decode("#302f2f")); // Color for Find Server button
        connectButton.setForeground(Color.WHITE); // Text color for Find Server button
        submitButton.setBackground(Color.decode("#302f2f")); // Color for Submit Checkout button
        submitButton.setForeground(Color.WHITE); // Text color for Submit Checkout button

        // Set colors for labels and text fields
        JLabel[] labels = {
                new JLabel("Date:"), new JLabel("Time:"), new JLabel("First Name:"), new JLabel("Last Name:"),
                new JLabel("Book Title:")
        };

        JTextField[] fields = { dateField, timeField, firstNameField, lastNameField, bookField };

        // labels and fields are parallel arrays paired by index; the grid fills row by row, so
        // each row holds a label then its field.
        for (int i = 0; i < labels.length; i++) {
            labels[i].setForeground(Color.WHITE); // Set label text color to white
            fields[i].setBackground(Color.DARK_GRAY); // Set field background to dark gray
            fields[i].setForeground(Color.WHITE); // Set field text color to white
            formPanel.add(labels[i]);
            formPanel.add(fields[i]);
        }

        formPanel.add(connectButton);
        formPanel.add(submitButton);
        formPanel.add(new JLabel()); // Empty label for spacing
        formPanel.add(statusLabel);

        checkoutFrame.add(formPanel);
        checkoutFrame.setVisible(true);

        connectButton.addActionListener(e -> {
            try {
                serverIP = discoverServerIP();
                if (serverIP != null) {
                    // Closing the socket also closes its streams; if the new Socket then fails,
                    // the field still holds the closed socket, so submit asks the user to connect
                    // again.
                    if (socket != null) socket.close(); // Close the earlier connection and its streams
                    socket = new Socket(serverIP, 5000);
                    out = new PrintWriter(socket.getOutputStream(), true);
                    in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    statusLabel.setText("Status: Connected to server at " + serverIP);
                    statusLabel.setForeground(Color.GREEN);
                    JOptionPane.showMessageDialog(checkoutFrame, "Connected to server: " + serverIP);
                } else {
                    // A failed discovery is routed into the same catch block so it gets the same
                    // red status and error dialog.
                    throw new IOException("Server not found on the network.");
                }
            } catch (IOException ex) {
                statusLabel.setText("Status: Error connecting to server");
                statusLabel.setForeground(Color.RED);
                JOptionPane.showMessageDialog(checkoutFrame, "Error: " + ex.getMessage());
            }
        });

        submitButton.addActionListener(e -> {
            // A null socket means no connect has succeeded yet; a closed one means a later
            // reconnect failed.
            if (socket != null && !socket.isClosed()) {
                // Field text is inserted as typed, so empty name fields produce "Name:  , Book: "
                // with two spaces.
                String message = String.format("Checkout Info: Date: %s, Time: %s, Name: %s %s, Book: %s",
                        dateField.getText(), timeField.getText(), firstNameField.getText(),
                        lastNameField.getText(), bookField.getText());
                // The writer was created with autoflush on, so println sends the line immediately.
                out.println(message);
                System.out.println("Sent to server: " + message);

                try {
                    // Waits for one newline-terminated reply; null means the server closed the
                    // stream, and then no dialog is shown.
                    String response = in.readLine(); // Read the server's response
                    if (response != null) {
                        JOptionPane.showMessageDialog(checkoutFrame, "Server response: " + response);
                    }
                } catch (IOException ex) {
                    JOptionPane.showMessageDialog(checkoutFrame, "Error receiving server response: " + ex.getMessage());
                }
            } else {
                JOptionPane.showMessageDialog(checkoutFrame, "Please connect to the server first.");
            }
        });
    }

    private static String discoverServerIP() {
        // This local socket shadows the static TCP field and is closed by try-with-resources on
        // every path.
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setBroadcast(true);

            // Broadcast message to find the server
            String message = "DISCOVER_SERVER";
            byte[] sendData = message.getBytes();
            // The target comes from the discovery.address system property, falling back to the
            // limited broadcast address; the message uses the platform default charset.
            DatagramPacket sendPacket = new DatagramPacket(sendData, sendData.length, InetAddress.getByName(System.getProperty("discovery.address", "255.255.255.255")), 5001);
            socket.send(sendPacket);

            // Listen for a server response
            byte[] receiveData = new byte[15000];
            DatagramPacket receivePacket = new DatagramPacket(receiveData, receiveData.length);
            socket.setSoTimeout(3000); // 3-second timeout
            // Accepts the first datagram from any sender and ignores its contents; after three
            // seconds a SocketTimeoutException, which is an IOException, leads to the null return.
            socket.receive(receivePacket);

            // The server is identified by the reply's source address, not by anything in its
            // payload.
            return receivePacket.getAddress().getHostAddress(); // Return the server's IP
        } catch (IOException e) {
            e.printStackTrace();
            return null; // Server not found
        }
    }

    /**
     * Shared styling for every button; the checkout form overrides the background and text colour
     * of its two buttons afterwards.
     */
    private static JButton createStyledButton(String text) {
        JButton button = new JButton(text);
        button.setBackground(Color.decode("#007BFF")); // Set button color
        button.setForeground(Color.WHITE); // Set text color
        button.setFocusPainted(false); // Remove focus border
        button.setFont(new Font("Arial", Font.BOLD, 12)); // Set font style
        return button;
    }

    private static String getCurrentDate() {
        // A new formatter is made on each call and uses the default local time zone.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    private static String getCurrentTime() {
        // HH is the 24-hour clock, so a form opened at 3 PM shows 15 as the hour.
        return new SimpleDateFormat("HH:mm:ss").format(new Date());
    }
}
