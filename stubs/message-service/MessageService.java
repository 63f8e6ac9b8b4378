// Stand-in for the otary message service: answers POST /emails/text and prints each mail instead of sending it.
// Run: java stubs/message-service/MessageService.java [port]   (default port 8081; JDK only)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class MessageService {

    private static final PrintStream OUT = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8081;
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", MessageService::handle);
        server.start();
        OUT.println("message-service stand-in listening on port " + port);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (!"/emails/text".equals(path)) {
                reply(exchange, 404, result(false, 404, "not found"));
                return;
            }
            if (!"POST".equals(exchange.getRequestMethod())) {
                exchange.getResponseHeaders().set("Allow", "POST");
                reply(exchange, 405, result(false, 405, "method not allowed"));
                return;
            }
            String body;
            try (InputStream in = exchange.getRequestBody()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            Map<String, String> fields;
            try {
                fields = new JsonFields(body).read();
            } catch (IllegalArgumentException e) {
                OUT.println("POST /emails/text: bad JSON: " + e.getMessage());
                reply(exchange, 400, result(false, 400, "请求体不是合法的JSON"));
                return;
            }
            String to = fields.get("to");
            if (to == null || to.isBlank()) {
                OUT.println("POST /emails/text: rejected, no recipient");
                reply(exchange, 200, result(false, 400, "收件人为空"));
                return;
            }
            OUT.println("---- mail ----");
            OUT.println("to:      " + to);
            OUT.println("subject: " + fields.get("subject"));
            OUT.println("content: " + fields.get("content"));
            OUT.println("--------------");
            reply(exchange, 200, result(true, 200, "ok"));
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply(exchange, 500, result(false, 500, "internal error"));
        }
    }

    private static String result(boolean success, int code, String msg) {
        return "{\"success\":" + success + ",\"code\":" + code + ",\"msg\":\"" + msg
                + "\",\"data\":null,\"popupNotice\":false}";
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Reads the string fields of a top-level JSON object. Values of other kinds are parsed and
     * skipped. Malformed input throws IllegalArgumentException.
     */
    static final class JsonFields {
        private final String s;
        private int i;

        JsonFields(String s) {
            this.s = s;
        }

        Map<String, String> read() {
            Map<String, String> fields = new HashMap<>();
            skipSpace();
            expect('{');
            skipSpace();
            if (peek() == '}') {
                i++;
            } else {
                while (true) {
                    skipSpace();
                    String name = readString();
                    skipSpace();
                    expect(':');
                    skipSpace();
                    if (peek() == '"') {
                        fields.put(name, readString());
                    } else {
                        skipValue();
                    }
                    skipSpace();
                    char c = next();
                    if (c == '}') {
                        break;
                    }
                    if (c != ',') {
                        throw error("expected , or }");
                    }
                }
            }
            skipSpace();
            if (i != s.length()) {
                throw error("trailing data");
            }
            return fields;
        }

        private void skipValue() {
            char c = peek();
            if (c == '"') {
                readString();
            } else if (c == '{' || c == '[') {
                char close = c == '{' ? '}' : ']';
                i++;
                skipSpace();
                if (peek() == close) {
                    i++;
                    return;
                }
                while (true) {
                    skipSpace();
                    if (close == '}') {
                        readString();
                        skipSpace();
                        expect(':');
                        skipSpace();
                    }
                    skipValue();
                    skipSpace();
                    char d = next();
                    if (d == close) {
                        return;
                    }
                    if (d != ',') {
                        throw error("expected , or " + close);
                    }
                }
            } else if (s.startsWith("true", i)) {
                i += 4;
            } else if (s.startsWith("false", i)) {
                i += 5;
            } else if (s.startsWith("null", i)) {
                i += 4;
            } else if (c == '-' || (c >= '0' && c <= '9')) {
                int start = i;
                while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
                    i++;
                }
                try {
                    Double.parseDouble(s.substring(start, i));
                } catch (NumberFormatException e) {
                    throw error("bad number");
                }
            } else {
                throw error("unexpected character");
            }
        }

        private String readString() {
            expect('"');
            StringBuilder sb = new StringBuilder();
            while (true) {
                char c = next();
                if (c == '"') {
                    return sb.toString();
                }
                if (c < 0x20) {
                    throw error("control character in string");
                }
                if (c != '\\') {
                    sb.append(c);
                    continue;
                }
                char e = next();
                switch (e) {
                    case '"': sb.append('"'); break;
                    case '\\': sb.append('\\'); break;
                    case '/': sb.append('/'); break;
                    case 'n': sb.append('\n'); break;
                    case 't': sb.append('\t'); break;
                    case 'r': sb.append('\r'); break;
                    case 'b': sb.append('\b'); break;
                    case 'f': sb.append('\f'); break;
                    case 'u':
                        if (i + 4 > s.length()) {
                            throw error("short \\u escape");
                        }
                        try {
                            sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                        } catch (NumberFormatException ex) {
                            throw error("bad \\u escape");
                        }
                        i += 4;
                        break;
                    default:
                        throw error("bad escape");
                }
            }
        }

        private void skipSpace() {
            while (i < s.length() && " \t\r\n".indexOf(s.charAt(i)) >= 0) {
                i++;
            }
        }

        private char peek() {
            if (i >= s.length()) {
                throw error("unexpected end");
            }
            return s.charAt(i);
        }

        private char next() {
            char c = peek();
            i++;
            return c;
        }

        private void expect(char c) {
            if (next() != c) {
                throw error("expected " + c);
            }
        }

        private IllegalArgumentException error(String msg) {
            return new IllegalArgumentException(msg + " at " + i);
        }
    }
}
