/*
 * Part of the stand-in for the school's API server: a DNS server on UDP 127.0.0.1:53 that answers
 * A 127.0.0.1 for the names in stubs/hosts. The Qiniu SDK resolves its upload host through its own
 * DNS client, which asks the device's DNS server (net.dns1) rather than the JVM, so that setting is
 * pointed here in the tests. Any other name gets NXDOMAIN; only A records are given.
 */
package stubserver;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

final class DnsResponder {
    private static final int TYPE_A = 1;
    private static final int CLASS_IN = 1;

    private final Set<String> names = new HashSet<>();
    private final DatagramSocket socket;

    private DnsResponder(Path hosts) throws IOException {
        for (String line : Files.readAllLines(hosts, StandardCharsets.UTF_8)) {
            String[] fields = line.trim().split("\\s+");
            if (fields.length > 1 && fields[0].equals("127.0.0.1")) {
                for (int i = 1; i < fields.length; i++) {
                    names.add(fields[i].toLowerCase(Locale.ROOT));
                }
            }
        }
        socket = new DatagramSocket(new InetSocketAddress("127.0.0.1", 53));
    }

    /** Binds 127.0.0.1:53 and answers on a daemon thread. */
    static void start(Path hosts) throws IOException {
        DnsResponder dns = new DnsResponder(hosts);
        Thread thread = new Thread(dns::serve, "dns");
        thread.setDaemon(true);
        thread.start();
        System.out.println("LocalServer answering DNS on 127.0.0.1:53 for " + dns.names.size() + " names");
    }

    private void serve() {
        byte[] buffer = new byte[512];
        while (true) {
            try {
                DatagramPacket query = new DatagramPacket(buffer, buffer.length);
                socket.receive(query);
                byte[] answer = answer(ByteBuffer.wrap(query.getData(), 0, query.getLength()));
                if (answer != null) {
                    socket.send(new DatagramPacket(answer, answer.length, query.getSocketAddress()));
                }
            } catch (IOException | RuntimeException e) {
                System.out.println("DNS " + e);
            }
        }
    }

    /** The reply to one query with one question; null for anything that is not a query. */
    private byte[] answer(ByteBuffer query) {
        int id = query.getShort() & 0xffff;
        int flags = query.getShort() & 0xffff;
        int questions = query.getShort() & 0xffff;
        if ((flags & 0x8000) != 0 || questions != 1) {
            return null;
        }
        query.position(12);
        StringBuilder name = new StringBuilder();
        for (int length = query.get() & 0xff; length > 0; length = query.get() & 0xff) {
            byte[] label = new byte[length];
            query.get(label);
            name.append(name.length() == 0 ? "" : ".").append(new String(label, StandardCharsets.US_ASCII));
        }
        int type = query.getShort() & 0xffff;
        int questionEnd = query.position() + 2;
        boolean known = names.contains(name.toString().toLowerCase(Locale.ROOT));
        boolean giveA = known && type == TYPE_A;

        ByteBuffer reply = ByteBuffer.allocate(questionEnd + 16);
        reply.putShort((short) id);
        // QR, the query's RD, RA; NXDOMAIN for a name not in stubs/hosts
        reply.putShort((short) (0x8080 | (flags & 0x0100) | (known ? 0 : 3)));
        reply.putShort((short) 1);
        reply.putShort((short) (giveA ? 1 : 0));
        reply.putShort((short) 0);
        reply.putShort((short) 0);
        reply.put(query.array(), 12, questionEnd - 12);
        if (giveA) {
            reply.putShort((short) 0xc00c);
            reply.putShort((short) TYPE_A);
            reply.putShort((short) CLASS_IN);
            reply.putInt(60);
            reply.putShort((short) 4);
            reply.put(new byte[] {127, 0, 0, 1});
        }
        System.out.println("DNS " + name + " type " + type + (giveA ? " 127.0.0.1" : known ? " none" : " NXDOMAIN"));
        return Arrays.copyOf(reply.array(), reply.position());
    }
}
