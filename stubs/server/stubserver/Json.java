// Stand-in for the JSON handling of the exchange's server (see StubServer): a small writer for the
// replies and a reader for the flat request bodies. Plain JDK only, so the server runs outside Android.
package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

final class Json {

    private Json() {
    }

    /** An ordered object from alternating keys and values. */
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /** Writes maps, strings, numbers, booleans and null. */
    static String write(Object v) {
        StringBuilder sb = new StringBuilder();
        write(sb, v);
        return sb.toString();
    }

    private static void write(StringBuilder sb, Object v) {
        if (v instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                if (!first) sb.append(',');
                first = false;
                quote(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
            }
            sb.append('}');
        } else if (v instanceof Number || v instanceof Boolean || v == null) {
            sb.append(v);
        } else {
            quote(sb, v.toString());
        }
    }

    private static void quote(StringBuilder sb, String s) {
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        sb.append('"');
    }

    /**
     * Reads a flat object ({"k": "v", "n": 1.5, "b": true}); every value comes back as its text,
     * null as null. Anything else (nesting, bad syntax) throws IllegalArgumentException.
     */
    static Map<String, String> parseFlat(String s) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        int[] p = {skip(s, 0)};
        expect(s, p, '{');
        if (peek(s, p) == '}') {
            p[0]++;
        } else {
            while (true) {
                String key = string(s, p);
                expect(s, p, ':');
                p[0] = skip(s, p[0]);
                String val;
                if (peek(s, p) == '"') {
                    val = string(s, p);
                } else {
                    int start = p[0];
                    while (p[0] < s.length() && ",} \t\r\n".indexOf(s.charAt(p[0])) < 0) p[0]++;
                    val = s.substring(start, p[0]);
                    if (val.isEmpty() || val.startsWith("{") || val.startsWith("[")) throw new IllegalArgumentException("bad value");
                    if (val.equals("null")) val = null;
                }
                m.put(key, val);
                char c = peek(s, p);
                p[0]++;
                if (c == '}') break;
                if (c != ',') throw new IllegalArgumentException("expected , or }");
            }
        }
        if (skip(s, p[0]) != s.length()) throw new IllegalArgumentException("trailing text");
        return m;
    }

    private static int skip(String s, int i) {
        while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        return i;
    }

    private static char peek(String s, int[] p) {
        p[0] = skip(s, p[0]);
        if (p[0] >= s.length()) throw new IllegalArgumentException("unexpected end");
        return s.charAt(p[0]);
    }

    private static void expect(String s, int[] p, char c) {
        if (peek(s, p) != c) throw new IllegalArgumentException("expected " + c);
        p[0]++;
    }

    private static String string(String s, int[] p) {
        expect(s, p, '"');
        StringBuilder sb = new StringBuilder();
        while (true) {
            if (p[0] >= s.length()) throw new IllegalArgumentException("unterminated string");
            char c = s.charAt(p[0]++);
            if (c == '"') return sb.toString();
            if (c != '\\') {
                sb.append(c);
                continue;
            }
            char e = s.charAt(p[0]++);
            switch (e) {
                case 'b': sb.append('\b'); break;
                case 'f': sb.append('\f'); break;
                case 'n': sb.append('\n'); break;
                case 'r': sb.append('\r'); break;
                case 't': sb.append('\t'); break;
                case 'u': sb.append((char) Integer.parseInt(s.substring(p[0], p[0] + 4), 16)); p[0] += 4; break;
                default: sb.append(e);
            }
        }
    }
}
