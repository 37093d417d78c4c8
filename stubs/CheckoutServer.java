// Stand-in for the book checkout server, which is another program and not part of this repository.
// It answers "DISCOVER_SERVER" datagrams on UDP 5001 and records each checkout line sent over TCP 5000.
// Start: java stubs/CheckoutServer.java
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CheckoutServer {
    private static final AtomicInteger checkouts = new AtomicInteger();
    private static final Pattern CHECKOUT = Pattern.compile("Name: (.*), Book: (.*)");

    public static void main(String[] args) throws IOException {
        DatagramSocket discovery = new DatagramSocket(5001);
        ServerSocket server = new ServerSocket(5000);
        new Thread(() -> answerDiscovery(discovery)).start();
        System.out.println("Checkout server listening on TCP 5000 and UDP 5001");
        while (true) {
            Socket client = server.accept();
            new Thread(() -> serve(client)).start(); // Each client on its own thread
        }
    }

    private static void answerDiscovery(DatagramSocket socket) {
        byte[] buffer = new byte[1500];
        while (true) {
            try {
                DatagramPacket request = new DatagramPacket(buffer, buffer.length);
                socket.receive(request);
                if ("DISCOVER_SERVER".equals(new String(request.getData(), 0, request.getLength()))) {
                    byte[] reply = "CHECKOUT_SERVER".getBytes();
                    socket.send(new DatagramPacket(reply, reply.length, request.getSocketAddress())); // Back to the sender
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static void serve(Socket client) {
        try (client;
             BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
             PrintWriter out = new PrintWriter(client.getOutputStream(), true)) {
            for (String line; (line = in.readLine()) != null; ) {
                Matcher checkout = CHECKOUT.matcher(line);
                String answer = checkout.find()
                        ? "Checkout #" + checkouts.incrementAndGet() + " recorded: " + checkout.group(2) + " for " + checkout.group(1)
                        : "Not a checkout: " + line;
                System.out.println(answer);
                out.println(answer);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
