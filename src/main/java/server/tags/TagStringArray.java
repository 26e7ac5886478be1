/*
 * Holds an array of strings as a tag and serializes it: write emits an int count followed by one
 * modified-UTF string per element, and read expects the same layout, rejecting a negative count
 * with an IOException before reading any string. Two text forms exist, a single-line one and an
 * indented multi-line one, both quoting each element and escaping embedded double quotes. copy
 * builds a new array with the same elements, while getStringArray hands out the held array itself.
 */
package server.tags;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class TagStringArray extends Tag
{
    /**
     * Null after the no-argument constructor until read fills it, so read must run before write,
     * toString or copy on such an instance.
     */
    private String[] data;

    /**
     * Used by TagType.STRING_ARRAY to create an empty tag that read then populates from a stream.
     */
    TagStringArray()
    {
    }

    public TagStringArray(String[] data)
    {
        this.data = data;
    }

    void write(DataOutput output) throws IOException
    {
        output.writeInt(data.length);

        for (int z = 0; z < data.length; ++z)
        {
            // writeUTF throws UTFDataFormatException for a string whose modified-UTF encoding
            // exceeds 65535 bytes, possibly after earlier elements were already written.
            output.writeUTF(data[z]);
        }
    }

    void read(DataInput input, int depth) throws IOException
    {
        int len = input.readInt();

        if (len < 0)
        {
            throw new IOException("Ungültige Länge " + len + " für Zeichenketten-Array");
        }

        List<String> list = new ArrayList<String>();

        for (int z = 0; z < len; ++z)
        {
            list.add(input.readUTF());
        }

        data = list.toArray(new String[list.size()]);
    }

    TagType getType()
    {
        return TagType.STRING_ARRAY;
    }

    public String toString()
    {
        StringBuilder sb = new StringBuilder("[");

        for (int z = 0; z < data.length; ++z)
        {
            if (z != 0)
            {
                sb.append(',');
            }

            // Each double quote gets a backslash, so a"b prints as "a\"b"; existing backslashes
            // are left as they are.
            sb.append("\"" + data[z].replace("\"", "\\\"") + "\"");
        }

        return sb.append("]").toString();
    }

    String toString(int indent, int depth)
    {
        StringBuilder sb = new StringBuilder("[");
        // Elements sit one level deeper than the closing bracket: with indent 2 and depth 1 they
        // get makeIndent(4) and the bracket makeIndent(2).
        String prefix = makeIndent(indent * (depth + 1));

        for (int z = 0; z < data.length; ++z)
        {
            if (z != 0)
            {
                sb.append(',');
            }

            sb.append('\n').append(prefix).append("\"" + data[z].replace("\"", "\\\"") + "\"");
        }

        return sb.append('\n').append(makeIndent(indent * depth)).append("]").toString();
    }

    public Tag copy()
    {
        String[] data = new String[this.data.length];
        // Only the array is duplicated; the String elements are shared, which strings allow
        // because they are immutable.
        System.arraycopy(this.data, 0, data, 0, this.data.length);
        return new TagStringArray(data);
    }

    public boolean equals(Object other)
    {
        // The cast runs only after super.equals has passed, so it relies on that check ruling out
        // objects of other classes; Arrays.equals then compares element by element.
        if (super.equals(other) && Arrays.equals(data, ((TagStringArray)other).data))
        {
            return true;
        }

        return false;
    }

    public int hashCode()
    {
        return super.hashCode() ^ Arrays.hashCode(data);
    }

    public String[] getStringArray()
    {
        return data;
    }
}
