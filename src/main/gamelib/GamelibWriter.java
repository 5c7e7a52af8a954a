/*
 * Turns spec text into one binary chunk in two passes. First, main tokenizes every line, joins
 * lines while brackets stay open, and sorts the results into macro defs, reader declarations
 * (aliases and dependency lists) and numbered objects. Then frame encodes each reader's objects
 * through value, which uses the static fresh, labels and base state; main must set base before
 * each frame call. Last, main lays out an offset table over all reader numbers, points gaps at one
 * shared empty frame and aliases at their target, and writes the header, table and frames.
 */
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Writes the resource chunk gamelib.0 from the plain text specs (every *.txt in the spec directory, in name order)
 * in the form ResourceStreamReader, LevelLoader and StreamReader read. The spec format is described at the top of
 * src/main/gamelib/gamelib.txt. Run (JDK 11+): java src/main/gamelib/GamelibWriter.java src/main/gamelib OUT_FILE
 */
public class GamelibWriter {
    /**
     * Macro bodies by name, kept unexpanded. A later def of the same name replaces the earlier
     * one, and expansion only happens in frame after every file is read, so a def may follow its
     * use.
     */
    static Map<String, List<String>> defs = new HashMap<>();
    /**
     * Bracketed objects opened so far in the current frame; a label takes the value it has just
     * before its bracket opens.
     */
    static int fresh;
    /**
     * Label name to fresh index, cleared per frame, so a reference resolves only inside its own
     * reader and only after its label.
     */
    static Map<String, Integer> labels = new HashMap<>();
    /**
     * Sum of the object counts of the current reader's dependencies; it is added to every
     * reference.
     */
    static int base;
    static Map<Integer, List<Integer>> depsOf = new HashMap<>();
    /**
     * Largest "readers" value seen; the offset table gets at least this many entries.
     */
    static int minReaders;

    public static void main(String[] args) throws IOException {
        File[] files = new File(args[0]).listFiles((d, n) -> n.endsWith(".txt"));
        Arrays.sort(files);
        TreeMap<Integer, List<List<String>>> specs = new TreeMap<>();
        TreeMap<Integer, Integer> aliases = new TreeMap<>();
        Map<Integer, String> whereOf = new HashMap<>();
        for (File f : files) {
            List<List<String>> objects = null;
            List<String> open = null;
            int lineNo = 0;
            for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
                lineNo++;
                String where = f.getName() + ":" + lineNo;
                List<String> t = tokens(line, where);
                // While a bracket is open, each new line's tokens are appended, so one entry can
                // span several lines.
                if (open != null) { open.addAll(t); t = open; }
                if (t.isEmpty()) continue;
                if (depth(t) > 0) { open = t; continue; }
                open = null;
                if (t.get(0).equals("def")) { defs.put(t.get(1), t.subList(2, t.size())); continue; }
                if (t.get(0).equals("readers")) { minReaders = Math.max(minReaders, Integer.parseInt(t.get(1))); continue; }
                if (t.get(0).equals("reader")) {
                    int reader = Integer.parseInt(t.get(1));
                    if (whereOf.containsKey(reader)) throw new IOException(where + ": reader " + reader + " already at " + whereOf.get(reader));
                    whereOf.put(reader, where);
                    objects = null;
                    // An alias such as "reader 5 = 3" gets no spec, and objects stays null, so any
                    // object line after it throws.
                    if (t.size() > 3 && t.get(2).equals("=")) aliases.put(reader, Integer.parseInt(t.get(3)));
                    else if (t.size() > 2 && t.get(2).equals("deps")) {
                        List<Integer> d = new ArrayList<>();
                        for (String x : t.subList(3, t.size())) d.add(Integer.parseInt(x));
                        depsOf.put(reader, d);
                        specs.put(reader, objects = new ArrayList<>());
                    }
                    else specs.put(reader, objects = new ArrayList<>());
                    continue;
                }
                if (objects == null) throw new IOException(where + ": object outside a reader");
                int id = Integer.parseInt(t.get(0));
                // Ids must rise; a repeated or lower id throws. Gaps become null objects: ids 0
                // and 3 leave 1 and 2 as "null".
                if (id < objects.size()) throw new IOException(where + ": object " + id + " out of order");
                while (objects.size() < id) objects.add(Arrays.asList("null"));
                objects.add(t.subList(1, t.size()));
            }
            if (open != null) throw new IOException(f + ": unclosed bracket at end");
        }
        TreeMap<Integer, ByteArrayOutputStream> frames = new TreeMap<>();
        for (int r : specs.keySet()) {
            base = 0;
            for (int d : depsOf.getOrDefault(r, new ArrayList<>())) {
                int dd = aliases.getOrDefault(d, d);
                // A reader nobody defines is the shared empty frame: it has no objects.
                if (specs.containsKey(dd)) base += specs.get(dd).size();
            }
            frames.put(r, frame(specs.get(r), "reader " + r + " (" + whereOf.get(r) + ")"));
        }
        int n = minReaders;
        for (int r : frames.keySet()) n = Math.max(n, r + 1);
        for (int r : aliases.keySet()) n = Math.max(n, r + 1);
        ByteArrayOutputStream table = new ByteArrayOutputStream();
        varShort(table, n);
        // Frame offsets count from the chunk start: two int32 headers, the varShort count and 4
        // bytes per entry. For n = 3 that is 8+1+12 = 21.
        int pos = 8 + table.size() + 4 * n;
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        int[] offsets = new int[n];
        int empty = -1;
        for (int r = 0; r < n; r++) {
            if (aliases.containsKey(r)) continue;
            ByteArrayOutputStream frame = frames.get(r);
            // The empty frame is written once, at the first gap; later gaps reuse its offset.
            if (frame == null && empty < 0) {
                // Reader numbers nobody defined share one empty frame.
                empty = pos + body.size();
                writeFrame(body, 0, 0, new ByteArrayOutputStream());
            }
            offsets[r] = frame == null ? empty : pos + body.size();
            if (frame != null) frame.writeTo(body);
        }
        for (int r : aliases.keySet()) {
            // The target must have a spec of its own, so an alias of an alias throws here.
            if (!frames.containsKey(aliases.get(r))) throw new IOException("reader " + r + " = undefined reader " + aliases.get(r));
            offsets[r] = offsets[aliases.get(r)];
        }
        // The table is filled only now, because offsets depend on every frame's size.
        for (int r = 0; r < n; r++) int32(table, offsets[r]);
        int total = 8 + table.size() + body.size();
        try (FileOutputStream out = new FileOutputStream(args[1])) {
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            int32(all, total); // chunk size: everything is in the one chunk gamelib.0
            int32(all, total);
            table.writeTo(all);
            body.writeTo(all);
            all.writeTo(out);
        }
    }

    static ByteArrayOutputStream frame(List<List<String>> objects, String where) throws IOException {
        fresh = 0;
        labels.clear();
        ByteArrayOutputStream values = new ByteArrayOutputStream();
        for (List<String> o : objects) {
            List<String> t = expand(o);
            // A lone null writes marker 1. A lone &ref writes just the reference. Anything else is
            // wrapped in braces, so its first token is read as the tag byte.
            if (t.size() == 1 && t.get(0).equals("null")) { varShort(values, 1); continue; }
            if (t.size() == 1 && t.get(0).startsWith("&")) { value(values, t, 0, where); continue; }
            List<String> v = new ArrayList<>();
            v.add("{");
            v.addAll(t);
            v.add("}");
            // value returns the index after the matching close, so anything left over means tokens
            // followed it.
            if (value(values, v, 0, where) != v.size()) throw new IOException(where + ": extra tokens in " + o);
        }
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        // The count includes the null objects added to fill gaps.
        writeFrame(frame, objects.size(), fresh, values);
        return frame;
    }

    // StreamReader.load: boolean false, skip count 0, value count, fresh-object count, then the values.
    static void writeFrame(ByteArrayOutputStream frame, int total, int freshCount, ByteArrayOutputStream values) throws IOException {
        frame.write(0);
        int32(frame, 0);
        int32(frame, total);
        int32(frame, freshCount);
        values.writeTo(frame);
    }

    // Writes one token or bracketed object at t[i]; returns the index after it.
    static int value(ByteArrayOutputStream o, List<String> t, int i, String where) throws IOException {
        String s = t.get(i);
        try {
            // Quoted strings and b:, i:, s: tokens end in ':' without being labels; the prefix
            // checks keep them out.
            if (s.endsWith(":") && !s.startsWith("\"") && !s.startsWith("b:") && !s.startsWith("i:") && !s.startsWith("s:")) {
                // A label: the bracketed object that follows gets this name (its fresh index).
                labels.put(s.substring(0, s.length() - 1), fresh);
                return value(o, t, i + 1, where);
            }
            if (s.startsWith("&")) {
                Integer at = labels.get(s.substring(1));
                if (at == null) throw new IOException(where + ": reference " + s + " before its label");
                // Markers 0 (new object) and 1 (null) come first, so references start at 2.
                varShort(o, 2 + base + at);
                return i + 1;
            }
            if (s.equals("{") || s.equals("[")) {
                fresh++;
                varShort(o, 0);
                // Only "{" has a tag byte (low 8 bits of the number); "[" goes straight to its
                // children. Either closing bracket ends both.
                if (s.equals("{")) o.write(Integer.parseInt(t.get(++i)));
                i++;
                while (!t.get(i).equals("}") && !t.get(i).equals("]")) i = value(o, t, i, where);
                return i + 1;
            }
            if (s.equals("null")) varShort(o, 1);
            else if (s.startsWith("\"")) {
                // Example: "ab is written as length 3, then 'a', 'b' and a zero byte. Characters
                // outside Latin-1 become '?'.
                byte[] b = s.substring(1).getBytes(StandardCharsets.ISO_8859_1);
                varShort(o, b.length + 1);
                o.write(b);
                o.write(0);
            } else if (s.startsWith("b:")) o.write(Integer.parseInt(s.substring(2)));
            else if (s.startsWith("i:")) int32(o, Integer.parseInt(s.substring(2)));
            else if (s.startsWith("s:")) varShort(o, Integer.parseInt(s.substring(2)));
            else if (s.startsWith("cells:")) {
                // Blank glyph cells for the codes F-L, advance W: 8 shorts each, a zero-sized image rectangle.
                String[] p = s.substring(6).split("[-:]");
                // Example: cells:32-34:6 writes count 3, then for each code 32, 33, 34 six zeros,
                // 6 and the code.
                int first = Integer.parseInt(p[0]), last = Integer.parseInt(p[1]);
                varShort(o, last - first + 1);
                for (int c = first; c <= last; c++) for (int k = 0; k < 8; k++) varShort(o, k == 6 ? Integer.parseInt(p[2]) : k == 7 ? c : 0);
            } else varShort(o, Integer.parseInt(s));
        } catch (RuntimeException e) {
            throw new IOException(where + ": bad token " + s, e);
        }
        return i + 1;
    }

    /**
     * Nested $names expand depth-first; an undefined name throws without a location.
     */
    static List<String> expand(List<String> t) throws IOException {
        List<String> r = new ArrayList<>();
        for (String s : t) {
            if (!s.startsWith("$")) { r.add(s); continue; }
            List<String> d = defs.get(s.substring(1));
            if (d == null) throw new IOException("undefined " + s);
            r.addAll(expand(d));
        }
        return r;
    }

    static int depth(List<String> t) {
        int d = 0;
        // Only a positive net count keeps a line open; surplus closing brackets do not carry over.
        for (String s : t) if (s.equals("{") || s.equals("[")) d++; else if (s.equals("}") || s.equals("]")) d--;
        return d;
    }

    // Words, brackets and "strings" (\" \\ \n escapes; kept with a leading quote); # starts a comment.
    static List<String> tokens(String line, String where) throws IOException {
        List<String> r = new ArrayList<>();
        int i = 0;
        while (i < line.length()) {
            char c = line.charAt(i);
            if (Character.isWhitespace(c)) { i++; continue; }
            if (c == '#') break;
            if ("{}[]".indexOf(c) >= 0) { r.add(String.valueOf(c)); i++; continue; }
            StringBuilder b = new StringBuilder();
            if (c == '"') {
                b.append('"');
                for (i++; i < line.length() && line.charAt(i) != '"'; i++) {
                    char d = line.charAt(i);
                    // Any other escaped character is kept as it is, so \" and \\ give " and \.
                    if (d == '\\') { d = line.charAt(++i); if (d == 'n') d = '\n'; }
                    b.append(d);
                }
                // Steps past the closing quote; the string token keeps only its opening quote.
                if (i++ >= line.length()) throw new IOException(where + ": unclosed string");
            } else {
                while (i < line.length() && !Character.isWhitespace(line.charAt(i)) && "{}[]#".indexOf(line.charAt(i)) < 0) b.append(line.charAt(i++));
            }
            r.add(b.toString());
        }
        return r;
    }

    // StreamReader.readShort: 7 bits per byte from bit 1, bit 0 set when another byte follows.
    static void varShort(ByteArrayOutputStream o, int v) {
        // Values wrap to 16 bits first. Example: 100 is outside -64..63, so it gives 201
        // ((100<<1)|1), then 0 (100>>7 = 0, shifted).
        v = (short) v;
        // Negative values rely on write keeping only the low 8 bits: -1 becomes 0xFE.
        if (v >= -64 && v < 64) { o.write(v << 1); return; }
        o.write((v & 0x7f) << 1 | 1);
        if (v >= -8192 && v < 8192) { o.write((v >> 7) << 1); return; }
        o.write(((v >> 7) & 0x7f) << 1 | 1);
        // Only 16-bit values get this far, so v>>14 lies in -2..1.
        o.write((v >> 14) << 1);
    }

    /**
     * Big-endian; each write keeps the low 8 bits of its shift.
     */
    static void int32(ByteArrayOutputStream o, int v) {
        o.write(v >>> 24);
        o.write(v >>> 16);
        o.write(v >>> 8);
        o.write(v);
    }
}
