/*
 * Holds the settings of one dimension (terrain filler and liquid, sea level, sky, fog, clouds,
 * light, gravity, temperature, orbit and rotation periods) together with its running time state:
 * time existed, orbit, rotation, epoch and weather. Builder-style setters return this, so a
 * definition can be chained after a constructor, and initCreated then sets the starting rotation
 * of a new world. Settings travel two ways: writeData and readData form a network format that must
 * be read in exactly the order it was written, and readData clamps and masks what it receives.
 * write and read keep settings and time state in a TagObject, while copy passes settings, but not
 * time state, to another instance.
 */
package server.dimension;

import common.network.PacketBuffer;
import common.util.ExtMath;

import java.util.ArrayList;
import java.util.List;

import server.block.Block;
import server.block.BlockStaticLiquid;
import server.init.BlockMap;
import server.init.CloudType;
import server.init.Weather;
import server.tags.TagObject;
import server.world.State;

public class Dimension
{
    /**
     * Marker type with no methods; the two implementations below are told apart only by instanceof
     * checks and pattern switches when serialising.
     */
    protected interface ColorGenerator
    {

    }

    /**
     * Star colour given as one fixed value.
     */
    protected static class SingleColorGen implements ColorGenerator
    {
        private final int color;

        public SingleColorGen(int color)
        {
            this.color = color;
        }
    }

    /**
     * Parameters of a sinus colour generator, only stored and serialised here; every field is
     * final, so copy can share instances between dimensions.
     */
    protected static class SinusColorGen implements ColorGenerator
    {
        private final float period, det, dist;
        private final int detChn, distChn;
        private final int color;

        public SinusColorGen(float period, float det, float dist, int color, int detChn, int distChn)
        {
            this.period = period;
            this.det = det;
            this.dist = dist;
            this.detChn = detChn;
            this.distChn = distChn;
            this.color = color;
        }
    }

    /**
     * Replaced as a whole by setGenerator and saved under the "gens" list.
     */
    protected GeneratorData gen = new GeneratorData();
    /**
     * 0xFFFFFFFF is -1, the value readData keeps unmasked and treats as no sky, which clears
     * stars, sun and moons.
     */
    protected int skyColor = 0xFFFFFFFF;
    protected float starBrightness = 0.0F;
    protected float deepstarBrightness = 0.0F;
    /**
     * Null means no star colour; it is sent as -1 on the network and left out of tags.
     */
    protected ColorGenerator starColorFunc = null;
    protected ColorGenerator deepstarColorFunc = null;

    protected int sunColor = 0xFFFFFFFF;
    /**
     * Empty by default; readData keeps at most 16 entries.
     */
    protected int[] moonColors = new int[0];

    protected int fogColor = 0x000000;
    protected boolean denseFog = false;
    protected CloudType cloudTexture = null;
    protected int cloudColor = 0x000000;
    protected float cloudHeight = 0.0F;

    protected boolean skyLight = false;
    protected boolean daylight = false;
    protected int lightColor = 0xFFFFFFFF;
    protected int brightness = 0;
    protected float gravity = 1.0F;
    protected float temperature  = 0.0F;
    protected boolean orbitRotation = false;
    /**
     * Periods default to 1, not 0, because formatEpoch divides by them and read takes remainders
     * by them.
     */
    protected long orbitalPeriod = 1L;
    protected long rotationPeriod = 1L;
    protected float orbitOffset = 0.0F;
    protected long seed  = 0L;
    protected int seaLevel = 0;
    protected State filler  = BlockMap.air.getState();
    protected State liquid  = BlockMap.air.getState();

    /**
     * The time state below is saved by write and read, but writeData does not send it and copy
     * does not pass it on.
     */
    protected long timeExisted = 0L;
    protected long orbit = 0L;
    protected long rotation = 0L;
    protected long epoch = 0L;
    protected Weather weather = Weather.CLEAR;

    /**
     * Without orbit rotation there are no periods to divide by, so a placeholder of question marks
     * is returned instead.
     */
    public static String formatEpoch(Dimension dim, boolean extended)
    {
        if (dim.hasOrbitRotation())
        {
            long epoch = dim.getEpoch();
            long year = epoch / dim.getOrbitalPeriod();
            // Multiplying by 1000 before dividing keeps three digits of the fraction of the
            // current orbit; epoch 2500 with period 1000 gives 2500 % 1000 = 500.
            long frac = (epoch * 1000L / dim.getOrbitalPeriod()) % 1000L;
            long day = epoch / dim.getRotationalPeriod();
            // Arguments are the fraction, the year modulo 1000 and year / 1000 + 1, so M counts
            // from 1; the extended part splits the day count into thousands modulo 1000, units
            // modulo 1000 and millions, so G counts from 0. With epoch 2500, orbital period 1000
            // and rotation period 10, this prints "500.002.M1 D000.250.G0".
            return String.format("%03d.%03d.M%d" + (extended ? " D%03d.%03d.G%d" : ""), frac, year % 1000L, year / 1000L + 1L, (day / 1000L) % 1000L, day % 1000L, day / 1000000L);
        }
        else return "???.???.M?" + (extended ? " D???.???.G?" : "");
    }

    public void initCreated()
    {
        // A new world starts 5/24 of the way into its rotation; a rotation period of 24000 gives
        // 5000. Without orbit rotation the rotation keeps its value.
        if (this.orbitRotation) this.rotation = this.rotationPeriod * 5L / 24L;
    }

    public final GeneratorData getGenerator()
    {
        return this.gen;
    }

    public final void setSeed(long seed)
    {
        this.seed = seed;
    }

    public final void setTimeExisted(long time)
    {
        this.timeExisted = time;
    }

    public final void setOrbit(long time)
    {
        this.orbit = time;
    }

    public final void setRotation(long time)
    {
        this.rotation = time;
    }

    public final void setWeather(Weather weather)
    {
        this.weather = weather;
    }

    public final void setEpoch(long time)
    {
        this.epoch = time;
    }

    public final long getSeed()
    {
        return this.seed;
    }

    public final long getTimeExisted()
    {
        return this.timeExisted;
    }

    public final long getOrbit()
    {
        return this.orbit;
    }

    public final long getRotation()
    {
        return this.rotation;
    }

    public final Weather getWeather()
    {
        return this.weather;
    }

    public final long getEpoch()
    {
        return this.epoch;
    }

    public final boolean hasOrbitRotation()
    {
        return this.orbitRotation;
    }

    public final long getOrbitalPeriod()
    {
        return this.orbitalPeriod;
    }

    public final long getRotationalPeriod()
    {
        return this.rotationPeriod;
    }

    public final float getOrbitOffset()
    {
        return this.orbitOffset;
    }

    public final float getTemperature()
    {
        return this.temperature;
    }

    public final float getGravity()
    {
        return this.gravity;
    }

    public final State getFiller()
    {
        return this.filler;
    }

    public final State getLiquid()
    {
        return this.liquid;
    }

    public final int getSeaLevel()
    {
        return this.seaLevel;
    }

    /**
     * The field order here is the wire format: readData consumes the same fields in the same
     * order, so a new field has to be added to both methods at the same position.
     */
    public final void writeData(PacketBuffer buf)
    {
        buf.writeLong(this.seed);
        buf.writeVarInt(this.seaLevel);
        buf.writeVarInt(BlockMap.getId(this.filler));
        buf.writeVarInt(BlockMap.getId(this.liquid));
        buf.writeBoolean(this.denseFog);
        // Sent as a single byte; readData clamps it to 0..15.
        buf.writeByte(this.brightness);
        buf.writeInt(this.skyColor);
        buf.writeInt(this.fogColor);
        buf.writeInt(this.cloudColor);
        buf.writeInt(this.lightColor);
        buf.writeFloat(this.gravity);
        buf.writeFloat(this.temperature);
        buf.writeFloat(this.orbitOffset);
        buf.writeFloat(this.cloudHeight);
        buf.writeFloat(this.starBrightness);
        buf.writeFloat(this.deepstarBrightness);
        buf.writeLong(this.orbitalPeriod);
        buf.writeLong(this.rotationPeriod);
        // A missing cloud type is sent as an empty string; readData turns the text back into a
        // CloudType and treats a null result as no clouds.
        buf.writeString(this.cloudTexture == null ? "" : this.cloudTexture.getTexture());
        buf.writeBoolean(this.orbitRotation);
        buf.writeBoolean(this.skyLight);
        buf.writeBoolean(this.daylight);
        // the high bit of the color marks a sinus generator, -1 marks none
        ColorGenerator starColorFunc;
        // A single colour is written as the raw int. A sinus generator sets the top bit on its
        // colour and is followed by three floats and two bytes, which readData reads only when
        // that marker is present.
        if ((starColorFunc = this.starColorFunc) instanceof SingleColorGen)
        {
            SingleColorGen gen = (SingleColorGen)starColorFunc;
            buf.writeInt(gen.color);
        }
        else if ((starColorFunc = this.starColorFunc) instanceof SinusColorGen)
        {
            SinusColorGen gen = (SinusColorGen)starColorFunc;
            buf.writeInt(0x80000000 | gen.color);
            buf.writeFloat(gen.period);
            buf.writeFloat(gen.det);
            buf.writeFloat(gen.dist);
            buf.writeByte(gen.detChn);
            buf.writeByte(gen.distChn);
        }
        else buf.writeInt(-1);
        // The deep star colour uses the same encoding and reuses the local variable.
        if ((starColorFunc = this.deepstarColorFunc) instanceof SingleColorGen)
        {
            SingleColorGen gen = (SingleColorGen)starColorFunc;
            buf.writeInt(gen.color);
        }
        else if ((starColorFunc = this.deepstarColorFunc) instanceof SinusColorGen)
        {
            SinusColorGen gen = (SinusColorGen)starColorFunc;
            buf.writeInt(0x80000000 | gen.color);
            buf.writeFloat(gen.period);
            buf.writeFloat(gen.det);
            buf.writeFloat(gen.dist);
            buf.writeByte(gen.detChn);
            buf.writeByte(gen.distChn);
        }
        else buf.writeInt(-1);

        buf.writeInt(this.sunColor);
        // The length prefix tells readData how many ints follow, even beyond the 16 it keeps.
        buf.writeVarInt(this.moonColors.length);
        for (int z = 0; z < this.moonColors.length; ++z)
        {
            buf.writeInt(this.moonColors[z]);
        }
    }

    /**
     * Reads fields in the order writeData wrote them and clamps or masks each one into range. It
     * then applies rules across fields that reset settings which would have no effect.
     */
    public final void readData(PacketBuffer buf)
    {
        this.seed = buf.readLong();
        this.seaLevel = ExtMath.clampi(buf.readVarInt(), 0, 512);
        // An unknown id falls back to air, and a filler whose block is not a cube is also replaced
        // with air.
        this.filler = BlockMap.byId(buf.readVarInt());
        this.filler = this.filler == null ? BlockMap.air.getState() : this.filler;
        this.filler = this.filler.getBlock().isCube() ? this.filler : BlockMap.air.getState();
        // The liquid likewise falls back to air unless its block is a BlockStaticLiquid.
        this.liquid = BlockMap.byId(buf.readVarInt());
        this.liquid = this.liquid == null ? BlockMap.air.getState() : this.liquid;
        this.liquid = this.liquid.getBlock() instanceof BlockStaticLiquid ? this.liquid : BlockMap.air.getState();
        this.denseFog = buf.readBoolean();
        this.brightness = ExtMath.clampi((int)buf.readByte(), 0, 15);
        this.skyColor = buf.readInt();
        // -1 is kept as a marker; any other value loses its top byte, so 0x12345678 becomes
        // 0x345678.
        this.skyColor = this.skyColor == -1 ? -1 : this.skyColor & 0xFFFFFF;
        this.fogColor = buf.readInt() & 0xFFFFFF;
        this.cloudColor = buf.readInt() & 0xFFFFFF;
        this.lightColor = buf.readInt();
        this.lightColor = this.lightColor == -1 ? -1 : this.lightColor & 0xFFFFFF;
        this.gravity = ExtMath.clampf(buf.readFloat(), 0.0F, 50.0F);
        this.temperature = ExtMath.clampf(buf.readFloat(), 0.0F, 20480.0F);
        this.orbitOffset = ExtMath.clampf(buf.readFloat(), 0.0F, 2048.0F);
        this.cloudHeight = ExtMath.clampf(buf.readFloat(), 0.0F, 1024.0F);
        this.starBrightness = ExtMath.clampf(buf.readFloat(), 0.0F, 1.0F);
        this.deepstarBrightness = ExtMath.clampf(buf.readFloat(), 0.0F, 1.0F);
        // Periods are held between 1 and 2^40, so the divisions in formatEpoch and the remainders
        // in read never use zero.
        this.orbitalPeriod = Math.min(Math.max(buf.readLong(), 1L), 1L << 40);
        this.rotationPeriod = Math.min(Math.max(buf.readLong(), 1L), 1L << 40);
        this.cloudTexture = CloudType.getByTexture(buf.readString(128));
        this.orbitRotation = buf.readBoolean();
        this.skyLight = buf.readBoolean();
        this.daylight = buf.readBoolean();
        int color = buf.readInt();
        // A zero top byte means a plain colour and -1 means none; any other value with top bits
        // set is a sinus generator, whose colour is masked to 24 bits and whose parameters follow.
        // For example, 0x80FF0000 reads as a sinus generator with colour 0xFF0000.
        if ((color & 0xFF000000) == 0) starColorFunc = new SingleColorGen(color);
        else if (color != -1)
        {
            color &= 0xFFFFFF;
            float period = buf.readFloat();
            float det = buf.readFloat();
            float dist = buf.readFloat();
            int detChn = buf.readByte();
            int distChn = buf.readByte();
            starColorFunc = new SinusColorGen(period, det, dist, color, detChn, distChn);
        }
        else starColorFunc = null;
        // The deep star colour uses the same encoding.
        color = buf.readInt();
        if ((color & 0xFF000000) == 0) deepstarColorFunc = new SingleColorGen(color);
        else if (color != -1)
        {
            color &= 0xFFFFFF;
            float period = buf.readFloat();
            float det = buf.readFloat();
            float dist = buf.readFloat();
            int detChn = buf.readByte();
            int distChn = buf.readByte();
            deepstarColorFunc = new SinusColorGen(period, det, dist, color, detChn, distChn);
        }
        else deepstarColorFunc = null;
        this.sunColor = buf.readInt();
        this.sunColor = this.sunColor == -1 ? -1 : this.sunColor & 0xFFFFFF;
        int num = buf.readVarInt();
        // Only the first 16 moon colours are kept, but every entry is still read so the following
        // data stays aligned; with 20 entries the last 4 are read and dropped.
        this.moonColors = new int[Math.min(num, 16)];
        for (int z = 0; z < num; ++z)
        {
            color = buf.readInt();
            // The mask keeps the top bit and the 24 colour bits and clears bits 24 to 30.
            if (z < this.moonColors.length) this.moonColors[z] = color & 0x80FFFFFF;
        }

        // Without orbit rotation the periods and offset are forced back to their defaults.
        if (!this.orbitRotation)
        {
            this.orbitalPeriod = 1L;
            this.rotationPeriod = 1L;
            this.orbitOffset = 0.0F;
        }

        // No cloud type means no clouds, so their colour and height are zeroed.
        if (this.cloudTexture == null)
        {
            this.cloudColor = 0x000000;
            this.cloudHeight = 0.0F;
        }

        // Sky colour -1 disables everything drawn in the sky: stars, deep stars, sun and moons.
        if (this.skyColor == -1)
        {
            this.starBrightness = 0.0F;
            this.deepstarBrightness = 0.0F;
            this.starColorFunc = null;
            this.deepstarColorFunc = null;
            this.sunColor = -1;
            this.moonColors = new int[0];
        }
        else
        {
            // A star layer at zero brightness keeps no colour generator.
            if (this.starBrightness <= 0.0F) this.starColorFunc = null;
            if (this.deepstarBrightness <= 0.0F) this.deepstarColorFunc = null;
        }
    }

    /**
     * Saves settings and time state as named tags; on the way back, read only raises the periods
     * to at least 1 and folds orbit and rotation into them, clamping nothing else.
     */
    public final void write(TagObject tag)
    {
        tag.setLong("seed", this.seed);
        List<TagObject> gens = new ArrayList<TagObject>();
        this.gen.write(gens);
        tag.setList("gens", gens);
        tag.setBool("denseFog", this.denseFog);
        tag.setFloat("cloudHeight", this.cloudHeight);
        tag.setInt("skyColor", this.skyColor);
        tag.setInt("fogColor", this.fogColor);
        tag.setInt("cloudColor", this.cloudColor);
        tag.setInt("lightColor", this.lightColor);
        tag.setFloat("starBrightness", this.starBrightness);
        tag.setFloat("deepstarBrightness", this.deepstarBrightness);
        if (this.cloudTexture != null) tag.setString("cloudTexture", cloudTexture.toString());
        tag.setBool("orbitRotation", this.orbitRotation);
        tag.setBool("skyLight", this.skyLight);
        tag.setBool("daylight", this.daylight);
        // Only one key set is written per generator: "starColor" for a single colour, or the
        // parameter keys with "starColorBase" for a sinus generator. read checks "starColor"
        // first.
        if (this.starColorFunc != null)
        {
            switch (this.starColorFunc)
            {
                case SingleColorGen gen -> tag.setInt("starColor", gen.color);

                case SinusColorGen gen ->
                {
                    tag.setFloat("starColorPeriod", gen.period);
                    tag.setFloat("starColorDet", gen.det);
                    tag.setFloat("starColorDist", gen.dist);
                    tag.setInt("starColorDetChn", gen.detChn);
                    tag.setInt("starColorDistChn", gen.distChn);
                    tag.setInt("starColorBase", gen.color);
                }

                default ->
                {

                }
            }
        }
        // The deep star colour uses the same layout under the "dstar" prefix.
        if (this.deepstarColorFunc != null)
        {
            switch (this.deepstarColorFunc)
            {
                case SingleColorGen gen -> tag.setInt("dstarColor", gen.color);

                case SinusColorGen gen ->
                {
                    tag.setFloat("dstarColorPeriod", gen.period);
                    tag.setFloat("dstarColorDet", gen.det);
                    tag.setFloat("dstarColorDist", gen.dist);
                    tag.setInt("dstarColorDetChn", gen.detChn);
                    tag.setInt("dstarColorDistChn", gen.distChn);
                    tag.setInt("dstarColorBase", gen.color);
                }

                default ->
                {

                }
            }
        }
        tag.setInt("sunColor", this.sunColor);
        tag.setIntArray("moonColors", this.moonColors);
        tag.setFloat("gravity", this.gravity);
        tag.setFloat("temperature", this.temperature);
        tag.setFloat("orbitOffset", this.orbitOffset);
        tag.setLong("orbitalPeriod", this.orbitalPeriod);
        tag.setLong("rotationPeriod", this.rotationPeriod);
        tag.setInt("brightness", this.brightness);
        tag.setInt("seaLevel", this.seaLevel);
        // Filler and liquid are stored by block name, so only the block survives a save; read
        // rebuilds each one from the block's getState.
        tag.setString("filler", BlockMap.getName(this.filler.getBlock()));
        tag.setString("liquid", BlockMap.getName(this.liquid.getBlock()));
        tag.setLong("Time", this.timeExisted);
        // Orbit and rotation are saved only for dimensions with orbit rotation.
        if (this.orbitRotation)
        {
            tag.setLong("Orbit", this.orbit);
            tag.setLong("Rotation", this.rotation);
        }
        tag.setLong("Epoch", this.epoch);
        tag.setString("Weather", this.weather.getName());
    }

    /**
     * Restores what write stored; unknown filler or liquid names fall back to air and an unknown
     * weather name falls back to CLEAR.
     */
    public final void read(TagObject tag)
    {
        this.seed = tag.getLong("seed");
        this.gen.read(tag.getList("gens"));
        this.denseFog = tag.getBool("denseFog");
        this.cloudHeight = tag.getFloat("cloudHeight");
        this.skyColor = tag.getInt("skyColor");
        this.fogColor = tag.getInt("fogColor");
        this.cloudColor = tag.getInt("cloudColor");
        this.lightColor = tag.getInt("lightColor");
        this.starBrightness = tag.getFloat("starBrightness");
        this.deepstarBrightness = tag.getFloat("deepstarBrightness");
        this.cloudTexture = tag.hasString("cloudTexture") ? CloudType.getByName(tag.getString("cloudTexture")) : null;
        this.orbitRotation = tag.getBool("orbitRotation");
        this.skyLight = tag.getBool("skyLight");
        this.daylight = tag.getBool("daylight");
        if (tag.hasInt("starColor")) this.starColorFunc = new SingleColorGen(tag.getInt("starColor"));
        else if (tag.hasInt("starColorBase")) this.starColorFunc = new SinusColorGen(tag.getFloat("starColorPeriod"), tag.getFloat("starColorDet"), tag.getFloat("starColorDist"), tag.getInt("starColorBase"), tag.getInt("starColorDetChn"), tag.getInt("starColorDistChn"));
        if (tag.hasInt("dstarColor")) this.deepstarColorFunc = new SingleColorGen(tag.getInt("dstarColor"));
        else if (tag.hasInt("dstarColorBase")) this.deepstarColorFunc = new SinusColorGen(tag.getFloat("dstarColorPeriod"), tag.getFloat("dstarColorDet"), tag.getFloat("dstarColorDist"), tag.getInt("dstarColorBase"), tag.getInt("dstarColorDetChn"), tag.getInt("dstarColorDistChn"));
        this.sunColor = tag.getInt("sunColor");
        this.moonColors = tag.getIntArray("moonColors");
        this.gravity = tag.getFloat("gravity");
        this.temperature = tag.getFloat("temperature");
        this.orbitOffset = tag.getFloat("orbitOffset");
        // Periods are set before Orbit and Rotation, because those are reduced modulo the periods,
        // which are kept at 1 or more.
        this.orbitalPeriod = Math.max(1L, tag.getLong("orbitalPeriod"));
        this.rotationPeriod = Math.max(1L, tag.getLong("rotationPeriod"));
        this.brightness = tag.getInt("brightness");
        this.seaLevel = tag.getInt("seaLevel");
        Block filler = BlockMap.byName(tag.getString("filler"));
        this.filler = (filler == null ? BlockMap.air : filler).getState();
        Block liquid = BlockMap.byName(tag.getString("liquid"));
        this.liquid = (liquid == null ? BlockMap.air : liquid).getState();
        this.timeExisted = tag.getLong("Time");
        if (this.orbitRotation)
        {
            // The stored position is folded into one period; Rotation 25000 with period 24000
            // becomes 1000.
            this.orbit = tag.getLong("Orbit") % this.orbitalPeriod;
            this.rotation = tag.getLong("Rotation") % this.rotationPeriod;
        }
        this.epoch = tag.getLong("Epoch");
        this.weather = Weather.getByName(tag.getString("Weather"));
        if (this.weather == null) this.weather = Weather.CLEAR;
    }

    /**
     * Copies this dimension's settings into dim; time existed, orbit, rotation, epoch and weather
     * are left as they are in dim.
     */
    public void copy(Dimension dim)
    {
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
        // Colour generators are shared by reference; their fields are final.
        dim.starColorFunc = this.starColorFunc;
        dim.deepstarColorFunc = this.deepstarColorFunc;
        dim.sunColor = this.sunColor;
        // Moon colours get a fresh array, so later changes to one dimension's array do not reach
        // the other.
        dim.moonColors = new int[this.moonColors.length];
        System.arraycopy(this.moonColors, 0, dim.moonColors, 0, this.moonColors.length);
        dim.gen.copy(this.gen);
    }

    public Dimension()
    {

    }

    /**
     * fog becomes the fog colour and surface becomes the filler state; every other setting keeps
     * its default until the chained setters change it.
     */
    public Dimension(int fog, float gravity, float temperature, Block surface, Block liquid, int seaLevel)
    {
        this.gravity = gravity;
        this.temperature = temperature;
        this.fogColor = fog;
        this.filler = surface.getState();
        this.liquid = liquid.getState();
        this.seaLevel = seaLevel;
    }

    /**
     * Enables orbit rotation; without it, readData resets the periods and formatEpoch prints a
     * placeholder.
     */
    public Dimension setOrbitRotation(long orbit, long rotation)
    {
        this.orbitRotation = true;
        this.orbitalPeriod = orbit;
        this.rotationPeriod = rotation;
        return this;
    }

    public Dimension setOrbitRotation(long orbit, long rotation, float offset)
    {
        this.orbitRotation = true;
        this.orbitalPeriod = orbit;
        this.rotationPeriod = rotation;
        this.orbitOffset = offset;
        return this;
    }

    public Dimension enableDenseFog()
    {
        this.denseFog = true;
        return this;
    }

    public Dimension setSky(int color, float stars, float deep)
    {
        this.skyColor = color;
        this.starBrightness = stars;
        this.deepstarBrightness = deep;
        return this;
    }

    /**
     * The moons array is stored as given, not copied.
     */
    public Dimension setSky(int color, float stars, float deep, int sun, int... moons)
    {
        this.skyColor = color;
        this.starBrightness = stars;
        this.deepstarBrightness = deep;
        this.sunColor = sun;
        this.moonColors = moons;
        return this;
    }

    public Dimension setStarColor(int color)
    {
        this.starColorFunc = new SingleColorGen(color);
        return this;
    }

    public Dimension setStarColorSin(float period, float det, float dist, int color, int detChn, int distChn)
    {
        this.starColorFunc = new SinusColorGen(period, det, dist, color, detChn, distChn);
        return this;
    }

    public Dimension setDeepStarColor(int color)
    {
        this.deepstarColorFunc = new SingleColorGen(color);
        return this;
    }

    public Dimension setDeepStarColorSin(float period, float det, float dist, int color, int detChn, int distChn)
    {
        this.deepstarColorFunc = new SinusColorGen(period, det, dist, color, detChn, distChn);
        return this;
    }

    public Dimension setClouds(CloudType value, int color, float height)
    {
        this.cloudTexture = value;
        this.cloudColor = color;
        this.cloudHeight = height;
        return this;
    }

    /**
     * Turns on both skyLight and daylight, while enableDayLight turns on daylight alone.
     */
    public Dimension enableSkyDayLight()
    {
        this.skyLight = true;
        this.daylight = true;
        return this;
    }

    public Dimension enableDayLight()
    {
        this.daylight = true;
        return this;
    }

    /**
     * Keeps the current light colour and changes only the brightness, which readData clamps to
     * 0..15.
     */
    public Dimension setLight(int brightness)
    {
        this.brightness = brightness;
        return this;
    }

    public Dimension setLight(int color, int brightness)
    {
        this.lightColor = color;
        this.brightness = brightness;
        return this;
    }

    /**
     * The given object replaces the current one; nothing is copied.
     */
    public void setGenerator(GeneratorData gen)
    {
        this.gen = gen;
    }
}
