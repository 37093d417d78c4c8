/*
 * Tests the app's real Swing windows by starting them through book.main and then driving them the
 * way a user would. Each test begins with start, which closes every open window and opens a new
 * main window. find polls all showing windows for a component of a given type whose frame title,
 * label text or button text matches. click presses a button later on the event thread, and dialog
 * reads the message of the JOptionPane that appears and then closes it. field finds a text field
 * through the label placed just before it.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.security.Permission;
import java.time.LocalDate;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

// Drives book's real windows; run under a display (xvfb-run).
class BookTest {
    @Test
    void startShowsMainWindow() {
        start();
        // The indexes depend on the order the app adds its menus and items: System holds Restart
        // then Exit, and Help holds About.
        JMenuBar menus = find(JFrame.class, "Book Checkout App").getJMenuBar();
        assertEquals("System", menus.getMenu(0).getText());
        assertEquals("Restart", menus.getMenu(0).getItem(0).getText());
        assertEquals("Exit", menus.getMenu(0).getItem(1).getText());
        assertEquals("Help", menus.getMenu(1).getText());
        assertEquals("About", menus.getMenu(1).getItem(0).getText());
        // find fails the test if nothing matches within ten seconds, so a bare call works as an
        // assertion that the component is showing.
        find(JLabel.class, "Welcome to the Checkout App!");
        find(JButton.class, "Checkout Book");
        find(JButton.class, "Help");
    }

    @Test
    void helpButtonShowsContact() {
        start();
        click(find(JButton.class, "Help"));
        assertEquals("Contact: support@mail.example or studio.example", dialog());
    }

    @Test
    void aboutShowsCreator() {
        start();
        click(find(JMenuItem.class, "About"));
        assertEquals("Created by Example Studio", dialog());
    }

    @Test
    void exitEndsWithStatusZero() throws Exception {
        start();
        // A one-element array lets the anonymous SecurityManager record the exit code; if
        // checkExit is never reached, -1 stays and the final assertion fails.
        int[] status = { -1 };
        System.setSecurityManager(new SecurityManager() {
            // An empty check allows every other permission, including removing the manager again
            // in the finally block.
            public void checkPermission(Permission permission) {}

            public void checkExit(int code) {
                status[0] = code;
                // Throwing here keeps the JVM alive; invokeAndWait wraps the exception in an
                // InvocationTargetException, which assertThrows accepts as an Exception.
                throw new SecurityException("exit caught by the test");
            }
        });
        try {
            JMenuItem exit = find(JMenuItem.class, "Exit");
            assertThrows(Exception.class, () -> SwingUtilities.invokeAndWait(exit::doClick));
        } finally {
            System.setSecurityManager(null);
        }
        assertEquals(0, status[0]);
    }

    @Test
    void restartOpensFreshMainWindow() throws Exception {
        start();
        JFrame before = find(JFrame.class, "Book Checkout App");
        JFrame form = openForm();
        // invokeAndWait lets Restart's handlers finish before the new main frame is looked up.
        SwingUtilities.invokeAndWait(find(JMenuItem.class, "Restart")::doClick);
        assertNotSame(before, find(JFrame.class, "Book Checkout App"));
        // isDisplayable is false once a window has been disposed, so both the old main frame and
        // the open form must have been closed.
        assertFalse(before.isDisplayable());
        assertFalse(form.isDisplayable());
    }

    @Test
    void checkoutFormFillsDateAndTime() {
        start();
        assertTrue(openForm().isVisible());
        // LocalDate.toString gives the ISO year-month-day form, so the app's date text must use
        // that form.
        assertEquals(LocalDate.now().toString(), field("Date:").getText());
        // Two digits each for hours, minutes and seconds.
        assertTrue(field("Time:").getText().matches("\\d\\d:\\d\\d:\\d\\d"));
        assertFalse(field("Date:").isEditable() || field("Time:").isEditable());
        for (String label : new String[] { "First Name:", "Last Name:", "Book Title:" }) {
            assertEquals("", field(label).getText());
            assertTrue(field(label).isEditable());
        }
    }

    @Test
    void submitUnconnectedAsksToConnect() {
        start();
        openForm();
        click(find(JButton.class, "Submit Checkout"));
        assertEquals("Please connect to the server first.", dialog());
    }

    @Test
    void findServerWithNoServerReportsError() {
        start();
        openForm();
        click(find(JButton.class, "Find Server"));
        assertEquals("Error: Server not found on the network.", dialog());
        find(JLabel.class, "Status: Error connecting to server");
    }

    static void start() {
        // find looks only at showing windows, so disposing leftovers keeps a form or dialog from
        // an earlier test from being found.
        for (Window window : Window.getWindows()) window.dispose();
        book.main(null);
    }

    static JFrame openForm() {
        click(find(JButton.class, "Checkout Book"));
        return find(JFrame.class, "Checkout Form");
    }

    static void click(AbstractButton button) {
        SwingUtilities.invokeLater(button::doClick); // A dialog would block the caller
    }

    // The message of the dialog that opens next, which is then closed.
    static String dialog() {
        // With null text, any showing JOptionPane matches.
        JOptionPane pane = find(JOptionPane.class, null);
        // Disposing the dialog lets the doClick blocked on the event thread return; the message
        // stays readable from the pane object.
        SwingUtilities.getWindowAncestor(pane).dispose();
        return (String) pane.getMessage();
    }

    static JTextField field(String label) {
        Component name = find(JLabel.class, label);
        Container form = name.getParent();
        // This depends on each field being added right after its label in the same container, e.g.
        // a label at index 2 gives the field at index 3; a label with no next component throws
        // ArrayIndexOutOfBoundsException.
        return (JTextField) form.getComponent(Arrays.asList(form.getComponents()).indexOf(name) + 1);
    }

    // Waits for a showing component of this type and text (a frame's title).
    static <T extends Component> T find(Class<T> type, String text) {
        // Polls every 50 ms for up to 10 000 ms.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            for (Window window : Window.getWindows()) {
                T found = window.isShowing() ? search(window, type, text) : null;
                if (found != null) return found;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // fail throws, so this return exists only to satisfy the generic return type.
        return fail(type.getSimpleName() + " '" + text + "' not found");
    }

    private static <T extends Component> T search(Component component, Class<T> type, String text) {
        // Menus and menu items are AbstractButtons and match on their text; any other component
        // has no shown text and matches only a null text.
        String shown = component instanceof Frame ? ((Frame) component).getTitle()
                : component instanceof JLabel ? ((JLabel) component).getText()
                : component instanceof AbstractButton ? ((AbstractButton) component).getText() : null;
        if (type.isInstance(component) && (text == null || text.equals(shown))) return type.cast(component);
        // A JMenu keeps its items in its popup menu rather than among its children, so this lets
        // Exit and About be found while the menu is closed.
        Component[] children = component instanceof JMenu ? ((JMenu) component).getMenuComponents()
                : component instanceof Container ? ((Container) component).getComponents() : new Component[0];
        // Depth-first, so the first match in component order wins.
        for (Component child : children) {
            T found = search(child, type, text);
            if (found != null) return found;
        }
        return null;
    }
}
