// A plain stand-in for the game's online score server, for local runs and tests only;
// it is not the real server. It keeps what it is sent in memory and answers from that.
//   java stubs/ScoreServer.java <port>      (listens on 127.0.0.1:<port>, any path)
// a=21 (gid, un, uph, sc): keeps name, phone and score, answers <CODE>1</CODE>.
// a=22: <CODE>1</CODE> and the kept scores, lowest first, at most ten, as
//       <PLAYER1><NAME>..</NAME><SCORE>..</SCORE></PLAYER1>...
// anything else: <CODE>2</CODE>.
// Plain sockets rather than a library server; query values are percent-decoded (the target
// runs to the last space of the request line).
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreServer {
    record Entry(String name, String phone, int score) {}

    static final List<Entry> SCORES = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        try (ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"))) {
            System.out.println("score stand-in listening on 127.0.0.1:" + port);
            while (true) {
                Socket s = server.accept();
                new Thread(() -> handle(s)).start();
            }
        }
    }

    static void handle(Socket s) {
        try (s) {
            s.setSoTimeout(10000);
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
            String line = in.readLine();
            if (line == null) return;
            for (String h = in.readLine(); h != null && !h.isEmpty(); h = in.readLine()) { }
            int first = line.indexOf(' '), last = line.lastIndexOf(' ');
            String target = last > first ? line.substring(first + 1, last) : "";
            int qm = target.indexOf('?');
            byte[] body = answer(query(qm < 0 ? "" : target.substring(qm + 1))).getBytes(StandardCharsets.UTF_8);
            System.out.println(line + " -> " + new String(body, StandardCharsets.UTF_8));
            OutputStream out = s.getOutputStream();
            out.write(("HTTP/1.0 200 OK\r\nContent-Type: text/xml; charset=UTF-8\r\nContent-Length: "
                    + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.write(body);
            out.flush();
        } catch (Exception e) {
            System.out.println("request failed: " + e);
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                q.put(k, v);
            }
        }
        return q;
    }

    static String answer(Map<String, String> q) {
        String a = q.getOrDefault("a", "");
        synchronized (SCORES) {
            if (a.equals("21") && q.containsKey("un") && q.containsKey("sc")) {
                try {
                    SCORES.add(new Entry(q.get("un"), q.getOrDefault("uph", ""), Integer.parseInt(q.get("sc").trim())));
                    return "<CODE>1</CODE>";
                } catch (NumberFormatException e) {
                    return "<CODE>2</CODE>";
                }
            }
            if (a.equals("22")) {
                StringBuilder sb = new StringBuilder("<CODE>1</CODE>");
                List<Entry> sorted = new ArrayList<>(SCORES);
                sorted.sort(Comparator.comparingInt(Entry::score));
                for (int i = 0; i < sorted.size() && i < 10; i++) {
                    Entry e = sorted.get(i);
                    // The game finds tags by plain search, so a name must not hold one.
                    String name = e.name().replace("<", "&lt;").replace(">", "&gt;");
                    sb.append("<PLAYER").append(i + 1).append("><NAME>").append(name).append("</NAME><SCORE>")
                      .append(e.score()).append("</SCORE></PLAYER").append(i + 1).append('>');
                }
                return sb.toString();
            }
        }
        return "<CODE>2</CODE>";
    }
}
