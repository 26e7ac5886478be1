/*
 * Models a dimension generator setup as a DimensionClient plus per-category lists of ControlInfo,
 * each holding typed GenControl values. Control templates arrive once through
 * DimensionClient.deserializeControlsPresets. There, createControl picks a subclass from a type
 * byte and readControl reads its fixed description. GenInfo.read then looks each id up, copies the
 * template and fills the copy through readData, so reading never changes a template. write emits
 * ids and values in the shape read expects, and copy gives independent values while sharing
 * read-only descriptions such as option arrays.
 */
package client.dimension;

import client.block.BlockClient;
import client.init.BlockMapping;
import client.world.StateClient;

import io.netty.handler.codec.DecoderException;
import common.network.PacketBuffer;
import common.util.Pair;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class GenInfo
{
    /**
     * Holds a variable number of rows, each a full set of the controls in the template array. max
     * is read with the description and carried over by copyData.
     */
    public static class ListControl extends GenControl
    {
        public GenControl[][] value = new GenControl[0][];
        public GenControl[] controls;
        public int max;
        
        @Override
        public void readControl(PacketBuffer buf)
        {
            super.readControl(buf);
            this.max = buf.readVarInt();
            int num = buf.readVarInt();
            List<GenControl> controls = new ArrayList<>();
            for (int z = 0; z < num; z++)
                controls.add(createControl(buf));
            this.controls = controls.toArray(new GenControl[controls.size()]);
            // Resetting the rows means a freshly described list starts empty.
            this.value = new GenControl[0][];
        }
        
        @Override
        public void writeData(PacketBuffer buf)
        {
            // Writes the row count, then every control of each row in order. No per-row length is
            // sent, so readData relies on each row having controls.length entries.
            buf.writeVarInt(value.length);
            for (GenControl[] elem : value)
                for (GenControl ctl : elem)
                    ctl.writeData(buf);
        }
        
        @Override
        public void readData(PacketBuffer buf)
        {
            int size = buf.readVarInt();
            List<GenControl[]> value = new ArrayList<>();
            for (int z = 0; z < size; z++)
            {
                GenControl[] elem = new GenControl[this.controls.length];
                for (int n = 0; n < elem.length; n++)
                {
                    // Each cell starts as a copy of its template, so reading fills the copy and
                    // leaves the template controls unchanged.
                    elem[n] = this.controls[n].copy();
                    elem[n].readData(buf);
                }
                value.add(elem);
            }
            this.value = value.toArray(new GenControl[value.size()][]);
        }
        
        @Override
        protected ListControl copyData()
        {
            ListControl ctl = new ListControl();
            ctl.value = new GenControl[this.value.length][];
            for (int z = 0; z < this.value.length; z++)
            {
                // Rows are deep-copied cell by cell, while the template array itself is shared
                // with the original.
                ctl.value[z] = new GenControl[this.controls.length];
                for (int n = 0; n < this.controls.length; n++)
                    ctl.value[z][n] = this.value[z][n].copy();
            }
            ctl.controls = this.controls;
            ctl.max = this.max;
            return ctl;
        }
    }
    
    /**
     * min and max come with the description; only value travels as data.
     */
    public static class IntControl extends GenControl
    {
        public int value, min, max;
        
        @Override
        public void readControl(PacketBuffer buf)
        {
            super.readControl(buf);
            this.min = buf.readInt();
            this.max = buf.readInt();
        }
        
        @Override
        public void writeData(PacketBuffer buf)
        {
            buf.writeInt(value);
        }
        
        @Override
        public void readData(PacketBuffer buf)
        {
            this.value = buf.readInt();
        }
        
        @Override
        protected IntControl copyData()
        {
            IntControl ctl = new IntControl();
            ctl.value = this.value;
            ctl.min = this.min;
            ctl.max = this.max;
            return ctl;
        }
    }
    
    /**
     * min, max and precision come with the description; only value travels as data.
     */
    public static class FloatControl extends GenControl
    {
        public float value, min, max;
        public int precision;
        
        @Override
        public void readControl(PacketBuffer buf)
        {
            super.readControl(buf);
            this.min = buf.readFloat();
            this.max = buf.readFloat();
            this.precision = buf.readVarInt();
        }
        
        @Override
        public void writeData(PacketBuffer buf)
        {
            buf.writeFloat(value);
        }
        
        @Override
        public void readData(PacketBuffer buf)
        {
            this.value = buf.readFloat();
        }
        
        @Override
        protected FloatControl copyData()
        {
            FloatControl ctl = new FloatControl();
            ctl.value = this.value;
            ctl.min = this.min;
            ctl.max = this.max;
            ctl.precision = this.precision;
            return ctl;
        }
    }
    
    /**
     * value is an index into values and is the only part sent as data.
     */
    public static class EnumControl extends GenControl
    {
        public int value;
        public String[] values;
        
        @Override
        public void readControl(PacketBuffer buf)
        {
            super.readControl(buf);
            int num = buf.readVarInt();
            List<String> values = new ArrayList<>();
            for (int z = 0; z < num; z++)
                values.add(buf.readString(512));
            this.values = values.toArray(new String[values.size()]);
        }
        
        @Override
        public void writeData(PacketBuffer buf)
        {
            buf.writeVarInt(value);
        }
        
        @Override
        public void readData(PacketBuffer buf)
        {
            this.value = buf.readVarInt();
        }
        
        @Override
        protected EnumControl copyData()
        {
            EnumControl ctl = new EnumControl();
            ctl.value = this.value;
            ctl.values = this.values;
            return ctl;
        }
    }
    
    /**
     * Has no description beyond the label, so it keeps the base readControl.
     */
    public static class BoolControl extends GenControl
    {
        public boolean value;
        
        @Override
        public void writeData(PacketBuffer buf)
        {
            buf.writeBoolean(value);
        }
        
        @Override
        public void readData(PacketBuffer buf)
        {
            this.value = buf.readBoolean();
        }
        
        @Override
        protected BoolControl copyData()
        {
            BoolControl ctl = new BoolControl();
            ctl.value = this.value;
            return ctl;
        }
    }
    
    /**
     * value indexes values, but on the wire the chosen block travels as the id of its state, so
     * both sides match by block rather than by position.
     */
    public static class BlockControl extends GenControl
    {
        public int value;
        public BlockClient[] values;
        private Map<BlockClient, Integer> mapping;
        
        @Override
        public void readControl(PacketBuffer buf)
        {
            super.readControl(buf);
            int num = buf.readVarInt();
            List<BlockClient> values = new ArrayList<>();
            // Identity map from block back to its index; if a block appears twice, the later index
            // wins.
            this.mapping = new IdentityHashMap<>();
            for (int z = 0; z < num; z++)
            {
                StateClient state = BlockMapping.byId(buf.readVarInt());
                // Unknown ids become air, so the option list keeps one entry per id read.
                BlockClient block = state == null ? BlockMapping.air : state.getBlock();
                values.add(block);
                this.mapping.put(block, z);
            }
            this.values = values.toArray(new BlockClient[values.size()]);
        }
        
        @Override
        public void writeData(PacketBuffer buf)
        {
            // An out-of-range index is sent as air.
            BlockClient block = (this.value >= 0 && this.value < this.values.length)
                    ? this.values[this.value] : BlockMapping.air;
            buf.writeVarInt(BlockMapping.getId(block.getState()));
        }
        
        @Override
        public void readData(PacketBuffer buf)
        {
            StateClient state = BlockMapping.byId(buf.readVarInt());
            BlockClient block = state == null ? BlockMapping.air : state.getBlock();
            // A block not in the option list falls back to index 0. For example, an unknown id
            // becomes air, and if air is not listed, the first option is selected.
            this.value = this.mapping.getOrDefault(block, 0);
        }
        
        @Override
        protected BlockControl copyData()
        {
            BlockControl ctl = new BlockControl();
            ctl.value = this.value;
            // The option array and lookup map are shared between copies; only value belongs to
            // each copy.
            ctl.values = this.values;
            ctl.mapping = this.mapping;
            return ctl;
        }
    }
    
    /**
     * Each description record starts with the label, so subclasses that extend readControl call
     * super first.
     */
    public static abstract class GenControl
    {
        public String display;
        
        public void readControl(PacketBuffer buf)
        {
            this.display = buf.readString(512);
        }
        
        public final GenControl copy()
        {
            // copyData builds the subtype with its own fields; the label is set here, so
            // subclasses need not copy it.
            GenControl copy = copyData();
            copy.display = this.display;
            return copy;
        }
        
        public abstract void writeData(PacketBuffer buf);
        
        public abstract void readData(PacketBuffer buf);
        
        protected abstract GenControl copyData();
    }
    
    /**
     * A labelled group of controls in one category; id is its position in DimensionClient's
     * control list.
     */
    public static class ControlInfo
    {
        public final int id;
        public String display;
        public GenControl[] controls;
        public int catId;
        public Pair<String, Boolean> category;
        
        public ControlInfo(int id)
        {
            this.id = id;
        }
        
        public void readControls(PacketBuffer buf)
        {
            this.display = buf.readString(512);
            this.catId = buf.readVarInt();
            // The category list has to be loaded first; an unknown category id aborts decoding.
            this.category = DimensionClient.getCategory(this.catId);
            if (this.category == null)
                throw new DecoderException();
            int num = buf.readVarInt();
            List<GenControl> controls = new ArrayList<>();
            for (int z = 0; z < num; z++)
                controls.add(createControl(buf));
            this.controls = controls.toArray(new GenControl[controls.size()]);
        }
        
        /**
         * No count or per-control ids are written. readData depends on the receiving instance
         * having the same controls in the same order, which holds for copies of the same template.
         */
        public void writeData(PacketBuffer buf)
        {
            for (GenControl ctl : this.controls)
                ctl.writeData(buf);
        }
        
        public void readData(PacketBuffer buf)
        {
            for (GenControl ctl : this.controls)
                ctl.readData(buf);
        }
        
        public ControlInfo copy()
        {
            ControlInfo ctl = new ControlInfo(this.id);
            ctl.display = this.display;
            ctl.controls = new GenControl[this.controls.length];
            for (int z = 0; z < this.controls.length; z++)
                ctl.controls[z] = this.controls[z].copy();
            ctl.catId = this.catId;
            ctl.category = this.category;
            return ctl;
        }
    }
    
    /**
     * Type bytes 1 to 6 pick the Bool, Int, Float, Enum, Block and List controls. Any other byte
     * throws DecoderException before anything more is read.
     */
    public static GenControl createControl(PacketBuffer buf)
    {
        GenControl ctl;
        byte id = buf.readByte();
        switch (id)
        {
            case 1:
                ctl = new BoolControl();
                break;
            case 2:
                ctl = new IntControl();
                break;
            case 3:
                ctl = new FloatControl();
                break;
            case 4:
                ctl = new EnumControl();
                break;
            case 5:
                ctl = new BlockControl();
                break;
            case 6:
                ctl = new ListControl();
                break;
            default:
                throw new DecoderException("Ungültige id " + id);
        }
        ctl.readControl(buf);
        return ctl;
    }
    
    public final DimensionClient dim;
    /**
     * Sized from the category count at construction time, so a GenInfo made before categories are
     * loaded has no slots. read indexes this array by catId, which getCategory already checked
     * against that count.
     */
    public final List<ControlInfo>[] data = new List[DimensionClient.getCategories().size()];
    private String display = null;
    
    public GenInfo(DimensionClient dim)
    {
        this.dim = dim;
        for (int z = 0; z < this.data.length; z++)
            this.data[z] = new ArrayList<ControlInfo>();
    }
    
    public final void setDisplay(String name)
    {
        this.display = name;
    }
    
    public final String getDisplay()
    {
        return display;
    }
    
    public void write(PacketBuffer buf)
    {
        // Counts all entries across categories first, because the reader needs the total up front.
        int num = 0;
        for (List<ControlInfo> list : data)
            num += list.size();
        buf.writeVarInt(num);
        for (List<ControlInfo> list : data)
            for (ControlInfo ctl : list)
            {
                // Entries go out grouped by category in list order, each as its id followed by its
                // values.
                buf.writeVarInt(ctl.id);
                ctl.writeData(buf);
            }
    }
    
    public void read(PacketBuffer buf)
    {
        int num = buf.readVarInt();
        for (int z = 0; z < num; z++)
        {
            int id = buf.readVarInt();
            // Ids are resolved against the shared control list, and an unknown id throws
            // DecoderException.
            ControlInfo ctl = DimensionClient.getControlInfo(id);
            if (ctl == null)
                throw new DecoderException();
            List<ControlInfo> list = data[ctl.catId];
            // Copying before reading keeps the shared template untouched. The same id may appear
            // more than once, and it is appended each time.
            ctl = ctl.copy();
            ctl.readData(buf);
            list.add(ctl);
        }
    }
    
    public GenInfo copy()
    {
        // The dimension and each ControlInfo are copied, so values edited on the copy do not reach
        // this instance. The copy's slot array is sized from the current category count.
        GenInfo gen = new GenInfo(this.dim.copy());
        gen.display = this.display;
        for (int z = 0; z < data.length; z++)
            for (ControlInfo ctl : data[z])
                gen.data[z].add(ctl.copy());
        return gen;
    }
}
