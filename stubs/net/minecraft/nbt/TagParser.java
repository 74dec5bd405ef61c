// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.nbt;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class TagParser {
    private static final SimpleCommandExceptionType ERROR = new SimpleCommandExceptionType(new LiteralMessage("Invalid NBT"));
    private static final Pattern DOUBLE_NO_SUFFIX = Pattern.compile("[-+]?(?:[0-9]+[.]|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?", Pattern.CASE_INSENSITIVE);
    private static final Pattern DOUBLE = Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?d", Pattern.CASE_INSENSITIVE);
    private static final Pattern FLOAT = Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?f", Pattern.CASE_INSENSITIVE);
    private static final Pattern BYTE = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)b", Pattern.CASE_INSENSITIVE);
    private static final Pattern SHORT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)s", Pattern.CASE_INSENSITIVE);
    private static final Pattern LONG = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)l", Pattern.CASE_INSENSITIVE);
    private static final Pattern INT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)");
    private final String s;
    private int i;

    private TagParser(String s) { this.s = s; }

    public static CompoundTag m_129359_(String text) throws CommandSyntaxException {
        TagParser p = new TagParser(text);
        p.expect('{');
        CompoundTag tag = p.compound();
        p.skip();
        if (p.i < text.length()) throw p.error("Unexpected trailing data");
        return tag;
    }

    private CommandSyntaxException error(String message) { return new CommandSyntaxException(ERROR, new LiteralMessage(message), s, i); }

    private void skip() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }

    private boolean next(char c) {
        skip();
        if (i < s.length() && s.charAt(i) == c) { i++; return true; }
        return false;
    }

    private void expect(char c) throws CommandSyntaxException { if (!next(c)) throw error("Expected '" + c + "'"); }

    private Tag value() throws CommandSyntaxException {
        skip();
        if (next('{')) return compound();
        if (next('[')) return list();
        if (i < s.length() && (s.charAt(i) == '"' || s.charAt(i) == '\'')) return StringTag.m_129297_(quoted());
        String token = unquoted();
        if (token.isEmpty()) throw error("Expected value");
        return typed(token);
    }

    private CompoundTag compound() throws CommandSyntaxException {
        CompoundTag tag = new CompoundTag();
        if (next('}')) return tag;
        // A comma just before the closing brace fails here, since the loop then expects a key; the
        // real parser accepts such a trailing comma.
        do {
            skip();
            String key = i < s.length() && (s.charAt(i) == '"' || s.charAt(i) == '\'') ? quoted() : unquoted();
            if (key.isEmpty()) throw error("Expected key");
            expect(':');
            tag.m_128365_(key, value());
        } while (next(','));
        expect('}');
        return tag;
    }

    private Tag list() throws CommandSyntaxException {
        skip();
        // Only the int-array prefix is read; the real parser also reads byte and long arrays
        // written with B; and L;, which here end in a syntax error.
        if (s.startsWith("I;", i)) {
            i += 2;
            List<Integer> values = new ArrayList<>();
            if (!next(']')) {
                do {
                    if (!(value() instanceof IntTag t)) throw error("Can't insert a non-int into an int array");
                    values.add(t.getAsInt());
                } while (next(','));
                expect(']');
            }
            return new IntArrayTag(values.stream().mapToInt(Integer::intValue).toArray());
        }
        ListTag list = new ListTag();
        if (next(']')) return list;
        // As with compounds, a comma just before ] fails here but is accepted by the real parser.
        do {
            Tag t = value();
            if (!list.isEmpty() && t.getId() != list.getElementType()) throw error("Can't insert " + t + " into a list of type " + list.getElementType());
            list.add(t);
        } while (next(','));
        expect(']');
        return list;
    }

    private String quoted() throws CommandSyntaxException {
        char q = s.charAt(i++);
        StringBuilder b = new StringBuilder();
        while (i < s.length()) {
            char c = s.charAt(i++);
            if (c == q) return b.toString();
            if (c == '\\') {
                if (i >= s.length() || s.charAt(i) != q && s.charAt(i) != '\\') throw error("Invalid escape sequence");
                c = s.charAt(i++);
            }
            b.append(c);
        }
        throw error("Unclosed quoted string");
    }

    private String unquoted() {
        int start = i;
        while (i < s.length() && (Character.isLetterOrDigit(s.charAt(i)) && s.charAt(i) < 128 || "_-.+".indexOf(s.charAt(i)) >= 0)) i++;
        return s.substring(start, i);
    }

    private static Tag typed(String t) {
        try {
            String n = t.substring(0, t.length() - 1);
            if (FLOAT.matcher(t).matches()) return FloatTag.valueOf(Float.parseFloat(n));
            if (BYTE.matcher(t).matches()) return ByteTag.valueOf(Byte.parseByte(n));
            if (LONG.matcher(t).matches()) return LongTag.valueOf(Long.parseLong(n));
            if (SHORT.matcher(t).matches()) return ShortTag.valueOf(Short.parseShort(n));
            if (INT.matcher(t).matches()) return IntTag.valueOf(Integer.parseInt(t));
            if (DOUBLE.matcher(t).matches()) return DoubleTag.valueOf(Double.parseDouble(n));
            if (DOUBLE_NO_SUFFIX.matcher(t).matches()) return DoubleTag.valueOf(Double.parseDouble(t));
            if (t.equalsIgnoreCase("true")) return ByteTag.valueOf((byte) 1);
            if (t.equalsIgnoreCase("false")) return ByteTag.valueOf((byte) 0);
        } catch (NumberFormatException ignored) {
        }
        return StringTag.m_129297_(t);
    }
}
