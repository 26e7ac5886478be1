/*
 * Keeps four lines of sign text, saved and loaded under the keys Text1 to Text4 and sent to
 * clients in the description packet. It also holds a reference to a Living that is set and read
 * through its accessors.
 */
package server.tileentity;

import common.network.PacketOutgoing;

import server.entity.living.Living;
import server.packet.SPacketUpdateSign;
import server.tags.TagObject;

public class TileEntitySign extends TileEntity
{
    /**
     * The array is final but public and mutable, so callers change its entries in place. It always
     * has exactly four entries, which the loops below rely on.
     */
    public final String[] text = new String[] {"", "", "", ""};

    /**
     * This class only stores and returns whatever Living was passed to setPlayer. It is neither
     * saved nor sent.
     */
    private Living player;

    /**
     * Writes this TileEntity data into the passed in tag compound, under the "Text1"-"Text4" keys
     */
    public void writeTags(TagObject compound)
    {
    	super.writeTags(compound);
        for (int i = 0; i < 4; ++i)
        {
            compound.setString("Text" + (i + 1), this.text[i]);
        }
    }

    /**
     * Reads the text lines from the given tag compound.
     */
    public void readTags(TagObject compound)
    {
    	super.readTags(compound);
        for (int i = 0; i < 4; ++i)
        {
            this.text[i] = compound.getString("Text" + (i + 1));
        }
    }

    public PacketOutgoing getDescriptionPacket()
    {
        String[] text = new String[4];
        // The text is copied so the packet holds its own array and not the live field, whose
        // entries can still change.
        System.arraycopy(this.text, 0, text, 0, 4);
        return new SPacketUpdateSign(this.pos, text);
    }

    public void setPlayer(Living playerIn)
    {
        this.player = playerIn;
    }

    public Living getPlayer()
    {
        return this.player;
    }
}
