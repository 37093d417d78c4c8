/*
 * Runs stubs/CheckoutServer.java in a separate JVM for the whole class, then uses BookTest's
 * helpers to find the server on loopback and submit checkouts through the form. The process is
 * killed after the last test.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.swing.JButton;
import javax.swing.JLabel;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// Find Server and Submit Checkout against the stand-in from stubs/, on loopback.
class CheckoutServerTest {
    static Process server;

    @BeforeAll
    static void startStandIn() throws IOException {
        // The path is relative to the working directory, so the tests must run from the project
        // root.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/CheckoutServer.java")
                .redirectErrorStream(true).start();
        // readLine blocks until the first line is printed, which happens only after both sockets
        // are bound, so no test can run before the server can answer.
        new BufferedReader(new InputStreamReader(server.getInputStream())).readLine(); // Listening
    }

    @AfterAll
    static void stopStandIn() {
        server.destroy();
    }

    @Test
    void findServerConnects() {
        BookTest.start();
        BookTest.openForm();
        BookTest.click(BookTest.find(JButton.class, "Find Server"));
        assertEquals("Connected to server: 127.0.0.1", BookTest.dialog());
        BookTest.find(JLabel.class, "Status: Connected to server at 127.0.0.1");
    }

    @Test
    void submitCheckoutShowsServerAnswer() {
        // Submitting needs a connected form, so the connect test runs first as a step.
        findServerConnects();
        BookTest.field("First Name:").setText("Ada");
        BookTest.field("Last Name:").setText("Lovelace");
        BookTest.field("Book Title:").setText("Dune");
        BookTest.click(BookTest.find(JButton.class, "Submit Checkout"));
        // The counter lives in the shared process, so #1 and #2 hold only if no other test has
        // submitted a checkout to it.
        assertEquals("Server response: Checkout #1 recorded: Dune for Ada Lovelace", BookTest.dialog());
        BookTest.field("Book Title:").setText("Emma");
        BookTest.click(BookTest.find(JButton.class, "Submit Checkout"));
        assertEquals("Server response: Checkout #2 recorded: Emma for Ada Lovelace", BookTest.dialog());
    }
}
