/*
 * Enumerates the tag kinds and acts as a factory: the ordinal of each constant is its one-byte id,
 * and create maps an id read from a stream back to a fresh, empty tag of that kind through the
 * constant's createTag override. Because ids come from declaration order, inserting or reordering
 * constants changes the id of every later kind. Id 0 belongs to NULL and, like any id outside the
 * table, is turned away by create with an IOException.
 */
package server.tags;

import common.util.BaseEnum;

import java.io.IOException;

enum TagType implements BaseEnum<TagType>
{
    NULL
    {
        protected Tag createTag()
        {
            return null;
        }
    },
    OBJECT
    {
        protected Tag createTag()
        {
            return new TagObject();
        }
    },
    BOOLEAN
    {
        protected Tag createTag()
        {
            return new TagBool();
        }
    },
    BYTE
    {
        protected Tag createTag()
        {
            return new TagByte();
        }
    },
    SHORT
    {
        protected Tag createTag()
        {
            return new TagShort();
        }
    },
    CHAR
    {
        protected Tag createTag()
        {
            return new TagChar();
        }
    },
    INT
    {
        protected Tag createTag()
        {
            return new TagInt();
        }
    },
    LONG
    {
        protected Tag createTag()
        {
            return new TagLong();
        }
    },
    FLOAT
    {
        protected Tag createTag()
        {
            return new TagFloat();
        }
    },
    DOUBLE
    {
        protected Tag createTag()
        {
            return new TagDouble();
        }
    },
    STRING
    {
        protected Tag createTag()
        {
            return new TagString();
        }
    },
    LIST
    {
        protected Tag createTag()
        {
            return new TagList();
        }
    },
    BYTE_ARRAY
    {
        protected Tag createTag()
        {
            return new TagByteArray();
        }
    },
    INT_ARRAY
    {
        protected Tag createTag()
        {
            return new TagIntArray();
        }
    },
    STRING_ARRAY
    {
        protected Tag createTag()
        {
            return new TagStringArray();
        }
    };

    /**
     * Cached once so create indexes an array instead of calling values(), which returns a new copy
     * on each call.
     */
    private static final TagType[] TYPES = TagType.values();

    static Tag create(byte id) throws IOException
    {
        // With the 15 constants here, ids 1 to 14 are accepted; 0 (NULL) and negative bytes, which
        // is how stream bytes above 127 arrive, are rejected.
        if (id <= 0 || id >= TagType.TYPES.length)
        {
            throw new IOException("Kann keinen gültigen Tag mit ID #" + id + " lesen");
        }
        else
        {
            return TagType.TYPES[id].createTag();
        }
    }

    protected abstract Tag createTag();

    /**
     * The narrowing cast is exact while there are at most 128 constants; each constant's id is
     * fixed when the enum initializes.
     */
    private final byte id = (byte)ordinal();

    public byte getId()
    {
        return this.id;
    }
}
