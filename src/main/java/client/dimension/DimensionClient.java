/*
 * Holds the client-side description of a dimension and the generator option catalogue that goes
 * with it. Instances come only from create, read, readGen or copy, and readData fills one from a
 * stream. readData must consume fields in exactly the order writeData produces them. The static
 * lists are replaced together by deserializeControlsPresets. GenInfo and its controls read those
 * lists back through getCategory, getControlInfo and getCategories, so the lists must be loaded
 * before any generator info is read. Star colors are either fixed or time-varying through the two
 * ColorGenerator implementations.
 */
package client.dimension;

import client.init.BlockMapping;
import client.world.StateClient;

import common.network.PacketBuffer;
import common.util.ExtMath;
import common.util.Pair;
import common.util.Vec3;

import java.util.ArrayList;
import java.util.List;

public final class DimensionClient
{
    /**
     * Returns the same packed color for every time value; writeData sends it as the bare int.
     */
    private static class SingleColorGen implements ColorGenerator
    {
        private final int color;
        
        public SingleColorGen(int color)
        {
            this.color = color;
        }
        
        @Override
        public int getColor(long time)
        {
            return color;
        }
    }
    
    /**
     * Varies a base color over time with a sine wave. detChn and distChn are bit masks choosing
     * which channels get the c1 and c2 factors: bit 1 is red, bit 2 green and bit 4 blue, going by
     * the shifts in getColor.
     */
    private static class SinusColorGen implements ColorGenerator
    {
        private final int color;
        private final float period, det, dist, rn, gn, bn;
        private final int detChn, distChn;
        
        public SinusColorGen(float period, float det, float dist, int color, int detChn, int distChn)
        {
            this.color = color;
            this.period = period;
            this.det = det;
            this.dist = dist;
            this.detChn = detChn;
            this.distChn = distChn;
            // The per-channel values come from Vec3's color constructor; getColor multiplies each
            // by 255 when repacking.
            Vec3 vec = new Vec3(color);
            rn = (float) vec.x;
            gn = (float) vec.y;
            bn = (float) vec.z;
        }
        
        @Override
        public int getColor(long time)
        {
            // f is the sine mapped into the 0.5 ± 0.5 band. c1 blends between 1 - det and 1, and
            // c2 shrinks from dist toward 0 as f rises. Example: det 0.4, dist 2 and f 0.5 give c1
            // = 0.6 + 0.2 = 0.8 and c2 = 0.5 * 2 = 1.0, so a channel selected in both masks is
            // scaled by 0.8.
            float f = ExtMath.sin((float) time / period) * 0.5F + 0.5F;
            float c1 = (1 - det + f * det);
            float c2 = (1 - f) * dist;
            float r = rn * (((detChn & 0x00000001) > 0) ? c1 : 1);
            r *= ((distChn & 0x00000001) > 0) ? c2 : 1;
            float g = gn * (((detChn & 0x00000002) > 0) ? c1 : 1);
            g *= ((distChn & 0x00000002) > 0) ? c2 : 1;
            float b = bn * (((detChn & 0x00000004) > 0) ? c1 : 1);
            b *= ((distChn & 0x00000004) > 0) ? c2 : 1;
            // Channels are truncated rather than rounded, then packed red, green, blue into the
            // low 24 bits.
            return ((int) (r * 255)) << 16 | ((int) (g * 255)) << 8 | ((int) (b * 255));
        }
    }
    
    /**
     * getStarColor and getDeepStarColor also return -1 when no generator is set, matching this
     * default.
     */
    protected int skyColor = -1;
    protected float starBrightness = 0, deepstarBrightness = 0;
    protected ColorGenerator starColorFunc = null;
    protected ColorGenerator deepstarColorFunc = null;
    protected int sunColor = -1;
    /**
     * Starts as an empty array so getMoonColors and copy have an array to work on before readData
     * runs.
     */
    protected int[] moonColors = new int[0];
    protected int fogColor = 0;
    protected boolean denseFog = false;
    protected String cloudTexture = null;
    protected int cloudColor = 0;
    protected float cloudHeight = 0;
    protected boolean orbitRotation = false;
    protected boolean skyLight = false;
    protected boolean daylight = false;
    protected int lightColor = -1;
    protected int brightness = 0;
    protected long seed = 0;
    protected float temperature = 0, orbitOffset = 0, gravity = 1;
    protected long orbitalPeriod = 1, rotationPeriod = 1;
    protected int seaLevel = 0;
    /**
     * readData also falls back to air's state when BlockMapping.byId yields null for a received
     * id.
     */
    protected StateClient filler = BlockMapping.air.getState();
    protected StateClient liquid = BlockMapping.air.getState();
    
    public static String formatEpoch(long epoch, DimensionClient dim, boolean extended)
    {
        if (dim.hasOrbitRotation())
        {
            // year counts whole orbital periods, frac is thousandths of the current period, and
            // day counts whole rotation periods. Example: epoch 2500 with orbital period 1000 and
            // rotational period 100 gives year 2, frac 500 and day 25. The result is 500.002.M1,
            // or 500.002.M1 D000.025.G0 when extended.
            long year = epoch / dim.getOrbitalPeriod();
            long frac = epoch * 1000L / dim.getOrbitalPeriod() % 1000L;
            long day = epoch / dim.getRotationalPeriod();
            return String.format("%03d.%03d.M%d" + (extended ? " D%03d.%03d.G%d" : ""), frac,
                    year % 1000L, year / 1000L + 1L, day / 1000L % 1000L,
                    day % 1000L, day / 1000000L);
        }
        // Without orbit rotation the periods are not used, and a placeholder of the same shape is
        // returned.
        return "???.???.M?" + (extended ? " D???.???.G?" : "");
    }
    
    private DimensionClient()
    {
    }
    
    public final long getSeed()
    {
        return seed;
    }
    
    public final long getOrbitalPeriod()
    {
        return orbitalPeriod;
    }
    
    public final long getRotationalPeriod()
    {
        return rotationPeriod;
    }
    
    public final float getGravity()
    {
        return gravity;
    }
    
    public final float getTemperature()
    {
        return temperature;
    }
    
    public final float getOrbitOffset()
    {
        return orbitOffset;
    }
    
    public final int getSkyColor()
    {
        return skyColor;
    }
    
    public final float getCloudHeight()
    {
        return cloudHeight;
    }
    
    public final float getStarBrightness()
    {
        return starBrightness;
    }
    
    public final float getDeepStarBrightness()
    {
        return deepstarBrightness;
    }
    
    public final int getStarColor(long time)
    {
        // A null generator maps to -1.
        return starColorFunc == null ? -1 : starColorFunc.getColor(time);
    }
    
    public final int getDeepStarColor(long time)
    {
        return deepstarColorFunc == null ? -1 : deepstarColorFunc.getColor(time);
    }
    
    public final int getFogColor()
    {
        return fogColor;
    }
    
    public final boolean hasOrbitRotation()
    {
        return orbitRotation;
    }
    
    public final boolean hasSkyLight()
    {
        return skyLight;
    }
    
    public final boolean hasDaylight()
    {
        return daylight;
    }
    
    public final int getLightColor()
    {
        return lightColor;
    }
    
    public final int getBrightness()
    {
        return brightness;
    }
    
    public final String getCloudTexture()
    {
        return cloudTexture;
    }
    
    public final int getCloudColor()
    {
        return cloudColor;
    }
    
    public final boolean hasDenseFog()
    {
        return denseFog;
    }
    
    public final StateClient getFiller()
    {
        return filler;
    }
    
    public final StateClient getLiquid()
    {
        return liquid;
    }
    
    public final int getSeaLevel()
    {
        return seaLevel;
    }
    
    public final int getSunColor()
    {
        return sunColor;
    }
    
    public final int[] getMoonColors()
    {
        // Returns the internal array itself, so writes by a caller change this dimension's colors.
        return moonColors;
    }
    
    // Static stuff
    
    private static final List<String> CLOUD_TYPES = new ArrayList<>();
    private static final List<Pair<String, Boolean>> CATEGORIES = new ArrayList<>();
    private static final List<GenInfo.ControlInfo> CONTROLS = new ArrayList<>();
    private static final List<GenInfo> PRESETS = new ArrayList<>();
    
    /**
     * Lists are filled in dependency order. Controls need the categories in place, and presets
     * need both the category count and the control list, so the four sections must stay in this
     * sequence.
     */
    public static void deserializeControlsPresets(PacketBuffer buf)
    {
        // Clearing first makes a repeated call replace the catalogue instead of appending to it.
        clear();
        int num = buf.readVarInt();
        for (int z = 0; z < num; z++)
            CLOUD_TYPES.add(buf.readString(128));
        num = buf.readVarInt();
        for (int z = 0; z < num; z++)
        {
            String display = buf.readString(512);
            boolean unique = buf.readBoolean();
            CATEGORIES.add(new Pair(display, unique));
        }
        num = buf.readVarInt();
        for (int z = 0; z < num; z++)
        {
            // The loop index becomes the control's id, which matches its position in CONTROLS;
            // getControlInfo and GenInfo.read rely on that.
            GenInfo.ControlInfo ctl = new GenInfo.ControlInfo(z);
            // readControls resolves the category through getCategory, so a category id that was
            // not loaded above throws DecoderException.
            ctl.readControls(buf);
            CONTROLS.add(ctl);
        }
        num = buf.readVarInt();
        for (int z = 0; z < num; z++)
        {
            // readGen sizes each GenInfo by the category count and resolves controls by id, which
            // is why presets come last.
            GenInfo gen = readGen(buf);
            gen.setDisplay(buf.readString(512));
            PRESETS.add(gen);
        }
    }
    
    public static void clear()
    {
        // Lists are emptied in place, so references returned earlier by the getters see the
        // change.
        CLOUD_TYPES.clear();
        CATEGORIES.clear();
        CONTROLS.clear();
        PRESETS.clear();
    }
    
    public static List<String> getCloudTypes()
    {
        return CLOUD_TYPES;
    }
    
    public static Pair<String, Boolean> getCategory(int id)
    {
        // An out-of-range id gives null rather than an exception; ControlInfo.readControls turns
        // that null into a DecoderException.
        return id >= 0 && id < CATEGORIES.size() ? CATEGORIES.get(id) : null;
    }
    
    public static List<Pair<String, Boolean>> getCategories()
    {
        return CATEGORIES;
    }
    
    public static GenInfo.ControlInfo getControlInfo(int id)
    {
        // Returns null for an out-of-range id; GenInfo.read turns that null into a
        // DecoderException.
        return id >= 0 && id < CONTROLS.size() ? CONTROLS.get(id) : null;
    }
    
    public static List<GenInfo.ControlInfo> getControlInfos()
    {
        return CONTROLS;
    }
    
    public static List<GenInfo> getPresets()
    {
        return PRESETS;
    }
    
    public static DimensionClient create()
    {
        return new DimensionClient();
    }
    
    public static void writeGen(PacketBuffer buf, GenInfo gen)
    {
        // The dimension data goes before the control values, the same order in which readGen
        // consumes them.
        gen.dim.writeData(buf);
        gen.write(buf);
    }
    
    public static GenInfo readGen(PacketBuffer buf)
    {
        DimensionClient dim = new DimensionClient();
        dim.readData(buf);
        GenInfo gen = new GenInfo(dim);
        gen.read(buf);
        return gen;
    }
    
    public static DimensionClient read(PacketBuffer buf)
    {
        DimensionClient dim = new DimensionClient();
        dim.readData(buf);
        return dim;
    }
    
    /**
     * The field order here is the wire format; readData must read the same types in the same
     * sequence.
     */
    private final void writeData(PacketBuffer buf)
    {
        buf.writeLong(seed);
        buf.writeVarInt(seaLevel);
        buf.writeVarInt(BlockMapping.getId(filler));
        buf.writeVarInt(BlockMapping.getId(liquid));
        buf.writeBoolean(denseFog);
        buf.writeByte(brightness);
        buf.writeInt(skyColor);
        buf.writeInt(fogColor);
        buf.writeInt(cloudColor);
        buf.writeInt(lightColor);
        buf.writeFloat(gravity);
        buf.writeFloat(temperature);
        buf.writeFloat(orbitOffset);
        buf.writeFloat(cloudHeight);
        buf.writeFloat(starBrightness);
        buf.writeFloat(deepstarBrightness);
        buf.writeLong(orbitalPeriod);
        buf.writeLong(rotationPeriod);
        // Null is sent as the empty string, and readData maps an empty string back to null.
        buf.writeString(cloudTexture == null ? "" : cloudTexture);
        buf.writeBoolean(orbitRotation);
        buf.writeBoolean(skyLight);
        buf.writeBoolean(daylight);
        ColorGenerator starColorFunc;
        // A fixed color is written as is. A sine color sets the top bit and is followed by period,
        // det, dist and the two channel masks. No generator, or any other generator type, is
        // written as -1. readData tells these cases apart by the top byte.
        if ((starColorFunc = this.starColorFunc) instanceof SingleColorGen)
        {
            SingleColorGen gen = (SingleColorGen) starColorFunc;
            buf.writeInt(gen.color);
        }
        else if ((starColorFunc = this.starColorFunc) instanceof SinusColorGen)
        {
            SinusColorGen gen = (SinusColorGen) starColorFunc;
            // Example: base 0x123456 is sent as 0x80123456. readData sees a non-zero top byte that
            // is not -1 and masks it back to 0x123456.
            buf.writeInt(0x80000000 | gen.color);
            buf.writeFloat(gen.period);
            buf.writeFloat(gen.det);
            buf.writeFloat(gen.dist);
            buf.writeByte(gen.detChn);
            buf.writeByte(gen.distChn);
        }
        else
            buf.writeInt(-1);
        // Uses the same three-way encoding as the star generator above.
        ColorGenerator deepstarColorFunc;
        if ((deepstarColorFunc = this.deepstarColorFunc) instanceof SingleColorGen)
        {
            SingleColorGen gen = (SingleColorGen) deepstarColorFunc;
            buf.writeInt(gen.color);
        }
        else if ((deepstarColorFunc = this.deepstarColorFunc) instanceof SinusColorGen)
        {
            SinusColorGen gen = (SinusColorGen) deepstarColorFunc;
            buf.writeInt(0x80000000 | gen.color);
            buf.writeFloat(gen.period);
            buf.writeFloat(gen.det);
            buf.writeFloat(gen.dist);
            buf.writeByte(gen.detChn);
            buf.writeByte(gen.distChn);
        }
        else
            buf.writeInt(-1);
        buf.writeInt(this.sunColor);
        // The count goes first so readData knows how many ints follow.
        buf.writeVarInt(this.moonColors.length);
        for (int z = 0; z < this.moonColors.length; z++)
            buf.writeInt(this.moonColors[z]);
    }
    
    private final void readData(PacketBuffer buf)
    {
        this.seed = buf.readLong();
        this.seaLevel = buf.readVarInt();
        this.filler = BlockMapping.byId(buf.readVarInt());
        this.filler = this.filler == null ? BlockMapping.air.getState() : this.filler;
        this.liquid = BlockMapping.byId(buf.readVarInt());
        this.liquid = this.liquid == null ? BlockMapping.air.getState() : this.liquid;
        this.denseFog = buf.readBoolean();
        this.brightness = buf.readByte();
        this.skyColor = buf.readInt();
        this.fogColor = buf.readInt();
        this.cloudColor = buf.readInt();
        this.lightColor = buf.readInt();
        this.gravity = buf.readFloat();
        this.temperature = buf.readFloat();
        this.orbitOffset = buf.readFloat();
        this.cloudHeight = buf.readFloat();
        this.starBrightness = buf.readFloat();
        this.deepstarBrightness = buf.readFloat();
        this.orbitalPeriod = buf.readLong();
        this.rotationPeriod = buf.readLong();
        this.cloudTexture = buf.readString(128);
        // Mirrors writeData, which sent a null texture as the empty string.
        this.cloudTexture = this.cloudTexture.isEmpty() ? null : this.cloudTexture;
        this.orbitRotation = buf.readBoolean();
        this.skyLight = buf.readBoolean();
        this.daylight = buf.readBoolean();
        int color = buf.readInt();
        // A zero top byte means a fixed color. Any other value except -1 starts a sine record
        // whose extra fields are read only in that branch, so the branch must match writeData
        // exactly to keep the stream aligned.
        if ((color & 0xFF000000) == 0)
            this.starColorFunc = new SingleColorGen(color);
        else if (color != -1)
        {
            // Drops the marker bits to recover the 24-bit base color.
            color &= 0x00FFFFFF;
            float period = buf.readFloat();
            float det = buf.readFloat();
            float dist = buf.readFloat();
            int detChn = buf.readByte();
            int distChn = buf.readByte();
            this.starColorFunc = new SinusColorGen(period, det, dist, color, detChn, distChn);
        }
        else
            this.starColorFunc = null;
        color = buf.readInt();
        if ((color & 0xFF000000) == 0)
            this.deepstarColorFunc = new SingleColorGen(color);
        else if (color != -1)
        {
            color &= 0x00FFFFFF;
            float period = buf.readFloat();
            float det = buf.readFloat();
            float dist = buf.readFloat();
            int detChn = buf.readByte();
            int distChn = buf.readByte();
            this.deepstarColorFunc = new SinusColorGen(period, det, dist, color, detChn, distChn);
        }
        else
            this.deepstarColorFunc = null;
        this.sunColor = buf.readInt();
        int moons = buf.readVarInt();
        // Colors are gathered in a list and then copied into a fresh array sized to what was read.
        List<Integer> moonList = new ArrayList<>();
        for (int z = 0; z < moons; z++)
            moonList.add(buf.readInt());
        this.moonColors = new int[moonList.size()];
        for (int z = 0; z < this.moonColors.length; z++)
            this.moonColors[z] = moonList.get(z);
    }
    
    public DimensionClient copy()
    {
        // Generators and block states are shared, which the generators allow since all their
        // fields are final. moonColors gets its own array, so edits to one copy's array do not
        // reach the other.
        DimensionClient dim = new DimensionClient();
        dim.seed = this.seed;
        dim.seaLevel = this.seaLevel;
        dim.filler = this.filler;
        dim.liquid = this.liquid;
        dim.denseFog = this.denseFog;
        dim.brightness = this.brightness;
        dim.skyColor = this.skyColor;
        dim.fogColor = this.fogColor;
        dim.cloudColor = this.cloudColor;
        dim.lightColor = this.lightColor;
        dim.gravity = this.gravity;
        dim.temperature = this.temperature;
        dim.orbitOffset = this.orbitOffset;
        dim.cloudHeight = this.cloudHeight;
        dim.starBrightness = this.starBrightness;
        dim.deepstarBrightness = this.deepstarBrightness;
        dim.orbitalPeriod = this.orbitalPeriod;
        dim.rotationPeriod = this.rotationPeriod;
        dim.cloudTexture = this.cloudTexture;
        dim.orbitRotation = this.orbitRotation;
        dim.skyLight = this.skyLight;
        dim.daylight = this.daylight;
        dim.starColorFunc = this.starColorFunc;
        dim.deepstarColorFunc = this.deepstarColorFunc;
        dim.sunColor = this.sunColor;
        dim.moonColors = new int[this.moonColors.length];
        System.arraycopy(this.moonColors, 0, dim.moonColors, 0, this.moonColors.length);
        return dim;
    }

    /**
     * Maps a time value to a packed RGB color. Only the two implementations above can be encoded
     * by writeData; anything else is sent as -1.
     */
    public interface ColorGenerator
    {
        int getColor(long time);
    }
}
