/*
 * Decodes OGG sounds into sample buffers and plays them through the client's audio interface on a
 * fixed pool of 28 channels. Decoded buffers and instrument banks are static, so every instance
 * shares them. init stores the press sound, loadSounds adds named sounds and banks, and
 * unloadSounds drops everything except the press sound. playSound builds a Source, which claims a
 * channel and starts playback at once. Each update call refreshes dynamic sounds and retires
 * finished ones, and setListener moves the listener and recomputes every gain. Per-instance maps
 * link each generated id to its Sound, its Source and its earliest removal time.
 */
package client.audio;

import client.Client;
import client.entity.living.LivingClient;
import client.util.FileUtils;

import common.assets.Instrument;
import common.log.Log;
import common.util.ExtMath;
import common.util.Pair;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SoundManager
{
    /**
     * Key of the built-in press sound; unloadSounds keeps this entry while clearing the rest.
     */
    public static final String PRESS_SOUND = "#press#";
    /**
     * When decoding fails, readOgg returns null and that null is stored under the name; a
     * duplicate name overwrites the earlier buffer.
     */
    private static final Map<String, short[]> BUFFERS = new HashMap<>();
    /**
     * Null until loadSounds runs and again after unloadSounds, so getBank then returns null for
     * any id.
     */
    private static Instrument[][] banks = null;
    private final Map<String, Sound> playingSounds = new HashMap<>();
    /**
     * Identity map, so the lookup from a Sound back to its id goes by object reference, not by
     * equals.
     */
    private final Map<Sound, String> invPlayingSounds = new IdentityHashMap<>();
    /**
     * Holds only sounds whose isDynamic() was true when played; update refreshes them on each
     * call.
     */
    private final List<Sound> tickableSounds = new ArrayList<>();
    /**
     * Earliest playTime at which update may drop a sound whose source has stopped or been evicted.
     */
    private final Map<String, Integer> playingSoundsStopTime = new HashMap<>();
    /**
     * An entry is removed when its channel is taken over by a newer sound, even while that sound
     * is still in playingSounds.
     */
    private final Map<String, Source> sources = new HashMap<>();
    /**
     * Slot index is the channel number handed to the audio interface; each slot holds the id of
     * its current source or null.
     */
    private final String[] channels = new String[28];
    private final Client gm;
    private float listenerX;
    private float listenerY;
    private float listenerZ;
    /**
     * Round-robin start point for the next free-channel search.
     */
    private int nextChannel = 0;
    /**
     * Counts update calls and is used as the clock for stop times.
     */
    private int playTime = 0;
    /**
     * Source of unique sound ids; unload resets it to zero.
     */
    private int eventId = 0;

    public SoundManager(Client gm)
    {
        this.gm = gm;
    }

    /**
     * Lädt die integrierten Standardsounds
     */
    public static void init()
    {
        Log.SOUND.trace("Lade Knopf-Sound");
        // A missing or unreadable resource stores null under the key.
        BUFFERS.put(PRESS_SOUND, readOgg("press.ogg"));
    }

    public static void loadSounds(List<Pair<String, byte[]>> sounds, Instrument[][] banks)
    {
        for(Pair<String, byte[]> sound : sounds)
        {
            Log.SOUND.trace("Lade Sound %s", sound.first());
            BUFFERS.put(sound.first(), readOgg(sound.first(), sound.second()));
        }

        // The banks are replaced even when the sound list is empty.
        SoundManager.banks = banks;
    }

    public static void unloadSounds()
    {
        // The press buffer is saved before clearing and put back afterwards; if init never ran,
        // null is put back.
        short[] press = BUFFERS.get(PRESS_SOUND);
        BUFFERS.clear();
        BUFFERS.put(PRESS_SOUND, press);
        SoundManager.banks = null;
    }

    /**
     * Liest eine integrierte OGG-Sounddatei
     * @param filename Dateiname
     * @return Daten, oder null bei einem Fehler
     */
    private static short[] readOgg(String filename)
    {
        // Stays null if getResource throws, which is why the finally block checks it.
        InputStream in = null;
        
        try
        {
            in = new BufferedInputStream(FileUtils.getResource(filename));
            return CodecJOrbis.readAll(in);
        }
        catch(FileNotFoundException e)
        {
            Log.IO.error("Fehler beim Lesen von OGG-Datei '%s': Datei nicht gefunden", filename);
            return null;
        }
        catch(Exception e)
        {
            Log.IO.error("Fehler beim Lesen von OGG-Datei '%s': %s", filename, e.getMessage());
            return null;
        }
        finally
        {
            try
            {
                if(in != null)
                    in.close();
            }
            catch(IOException e)
            {
            }
        }
    }

    /**
     * Liest einen OGG-Bytestream
     * @param name Soundname
     * @param data Daten
     * @return Daten, oder null bei einem Fehler
     */
    private static short[] readOgg(String name, byte[] data)
    {
        InputStream in = new BufferedInputStream(new ByteArrayInputStream(data));

        try
        {
            return CodecJOrbis.readAll(in);
        }
        catch(Exception e)
        {
            Log.IO.error("Fehler beim Lesen von OGG-Stream '%s': %s", name, e.getMessage());
            return null;
        }
        finally
        {
            try
            {
                in.close();
            }
            catch(IOException e)
            {
            }
        }
    }

    /**
     * Liest den geladenen Buffer eines Sounds
     * @param event Soundname
     * @return Buffer
     */
    private static short[] getBuffer(String event)
    {
        return BUFFERS.get(event);
    }

    /**
     * Liest eine Instrumentenauswahl
     * @param id ID
     * @return Instrumente; oder null, wenn ID nicht existiert (kein Fehler)
     */
    public static Instrument[] getBank(int id)
    {
        // Out-of-range ids give null rather than an exception, e.g. id equal to banks.length.
        return banks == null || id < 0 || id >= banks.length ? null : banks[id];
    }

    /**
     * Stoppt alle Sounds und setzt die Channels zurück
     */
    public void unload()
    {
        // Sounds are stopped before the channel slots are cleared, so their sources can still be
        // found and stopped.
        this.stopSounds();

        for(int x = 0; x < this.channels.length; ++x)
            this.channels[x] = null;

        this.sources.clear();
        this.nextChannel = 0;
        this.eventId = 0;
    }

    /**
     * Stoppt alle Sounds
     */
    public void stopSounds()
    {
        for(String s : this.playingSounds.keySet())
        {
        	// A sound's source may already be gone through channel eviction, so the lookup can
        	// return null.
        	Source src = this.sources.get(s);
        	if(src != null)
        		this.gm.getAudioInterface().alSourceStop(src.source);

            this.sources.remove(s);
        }

        this.playingSounds.clear();
        this.invPlayingSounds.clear();
        this.tickableSounds.clear();
        this.playingSoundsStopTime.clear();
    }

    /**
     * Soundupdate
     */
    public void update()
    {
        // The clock advances first, so stop times are compared against the current call.
        ++this.playTime;

        for(Sound itickablesound : this.tickableSounds)
        {
            itickablesound.update();

            // A finished sound is stopped and loses its source here, but stays in the maps until
            // the loop below sees its source missing and its stop time reached.
            if(itickablesound.isDone())
            {
                String s = this.invPlayingSounds.get(itickablesound);

                if(s != null)
                {
                	Source src = this.sources.get(s);
                	if(src != null)
                		this.gm.getAudioInterface().alSourceStop(src.source);

                    this.sources.remove(s);
                }
            }
            else
            {
                String s = this.invPlayingSounds.get(itickablesound);
                Source source = this.sources.get(s);

                if(source != null)
                {
                    // Volume is clamped to 0..1 each call; the attenuation range chosen in
                    // playSound stays fixed.
                    source.volume = ExtMath.clampf(itickablesound.getVolume(), 0.0F, 1.0F);
                    source.positionX = itickablesound.getX();
                    source.positionY = itickablesound.getY();
                    source.positionZ = itickablesound.getZ();
                    source.updateGain();
                }
            }
        }

        Iterator<Map.Entry<String, Sound>> iterator = this.playingSounds.entrySet().iterator();

        while(iterator.hasNext())
        {
            Map.Entry<String, Sound> entry = iterator.next();
            String s1 = entry.getKey();
            Sound isound = entry.getValue();
            Source source = this.sources.get(s1);

            // A sound is only a removal candidate when its source was evicted or is no longer
            // playing.
            if(source == null || !this.gm.getAudioInterface().alPlaying(source.source))
            {
                // Every playingSounds key has a stop time because playSound puts both, so unboxing
                // here finds a value. Example: a sound played at playTime 100 gets 120 and stays
                // registered until the clock reaches 120, even if it ends at 105.
                int i = this.playingSoundsStopTime.get(s1);

                if(i <= this.playTime)
                {
                    iterator.remove();
                    this.invPlayingSounds.remove(isound);
                    this.sources.remove(s1);
                    this.playingSoundsStopTime.remove(s1);

                    if(isound.isDynamic())
                    {
                        this.tickableSounds.remove(isound);
                    }
                }
            }
        }
    }

    /**
     * Spielt einen Sound ab
     * @param sound Sound
     */
    public void playSound(Sound sound)
    {
        float volume = sound.getVolume();
        // Base audible distance of 16 is stretched by volumes above 1: volume 2.5 gives range 40
        // and is then clamped to 1.
        float attn = 16.0F;
        if(volume > 1.0F)
        	attn *= volume;
        volume = ExtMath.clampf(volume, 0.0F, 1.0F);

        // Sounds with zero or negative volume are never registered or played.
        if(volume > 0.0F)
        {
            // Ids are "snd-" plus 16 hex digits of the counter, e.g. snd-0000000000000000 for the
            // first sound.
            String s = String.format("snd-%016x", this.eventId++);
            // The Source constructor claims a channel and starts playback before this put runs,
            // and it may evict another sound's entry from sources.
            this.sources.put(s, new Source(getBuffer(sound.getEvent()), sound.isUi() ? Volume.GUI : Volume.SFX, sound.canRepeat(), s, sound.getX(), sound.getY(), sound.getZ(), sound.hasAttenuation(), attn, volume));
            // Guarantees a registration of at least 20 update calls, even for sounds that stop
            // sooner.
            this.playingSoundsStopTime.put(s, this.playTime + 20);
            this.playingSounds.put(s, sound);
            this.invPlayingSounds.put(sound, s);

            if(sound.isDynamic())
            {
                this.tickableSounds.add(sound);
            }
        }
    }

    /**
     * Setzt die Position des Listeners auf seine Kameraposition
     * @param player Spieler
     * @param partial Partiellwert
     */
    public void setListener(LivingClient player, float partial)
    {
        // Interpolates between the previous and current positions; prevX 10, posX 12 and partial
        // 0.25 give 10.5.
        double x = player.prevX + (player.posX - player.prevX) * partial;
        // Eye height is added so distances are measured from the camera, not the feet.
        double y = player.prevY + (player.posY - player.prevY) * partial + (double)player.getEyeHeight();
        double z = player.prevZ + (player.posZ - player.prevZ) * partial;

        this.listenerX = (float)x;
        this.listenerY = (float)y;
        this.listenerZ = (float)z;

        // Every source's gain is recomputed, not only dynamic ones, because the listener distance
        // changed.
        for(Source source : this.sources.values())
        {
        	source.updateGain();
        }
    }

    /**
     * Liest einen freien Channel
     * @param sourcename Eventname
     * @return Channel
     */
    private int getNextChannel(String sourcename)
    {
        // Checks each of the 28 slots once, starting at nextChannel and wrapping to 0.
        int next = this.nextChannel;
        
        for (int x = 0; x < this.channels.length; ++x)
        {
        	String name = this.channels[next];
        	Source src = name == null ? null : this.sources.get(name);

	        // A slot is free if it is empty, its source was already dropped, or its source is no
	        // longer playing.
	        if(src == null || !this.gm.getAudioInterface().alPlaying(src.source))
	        {
	            this.nextChannel = next + 1;
	
	            if(this.nextChannel >= this.channels.length)
	            {
	                this.nextChannel = 0;
	            }
	
	            channels[next] = sourcename;
	
	            // The old occupant's entry is dropped so its id no longer resolves; update later
	            // retires it as a sound without a source.
	            if(src != null)
	                this.sources.remove(name);

	            return next;
	        }
	        
        	next++;
        	if(next >= this.channels.length)
        		next = 0;
        }
        
        // Alle Channels sind besetzt, den nächsten Channel in der Reihenfolge überschreiben
        next = next < this.channels.length ? next : 0;
        // After a full unsuccessful pass, next has wrapped back to its start, so the channel at
        // nextChannel is overwritten even though it is still playing.
        String name = this.channels[next];
        Source src = name == null ? null : this.sources.get(name);
        this.nextChannel = next + 1;

        if(this.nextChannel >= this.channels.length)
        {
            this.nextChannel = 0;
        }

        this.channels[next] = sourcename;

        if(src != null)
            this.sources.remove(name);

        return next;
    }
    
    /**
     * Einen Sound abspielen
     */
    private class Source
    {
    	/**
    	 * Channel index from getNextChannel, used as the source number for every audio-interface
    	 * call.
    	 */
    	private final int source;
    	private float positionX;
    	private float positionY;
    	private float positionZ;
    	private float volume;
    	/**
    	 * When false, distance is ignored and gain equals the volume.
    	 */
    	private final boolean attModel;
    	/**
    	 * Distance at which attenuated gain reaches zero.
    	 */
    	private final float distOrRoll;
    	
    	public Source(short[] buffer, Volume type, boolean toLoop, String sourcename, float x, float y, float z, boolean attModel, float distOrRoll, float volume)
    	{
    		this.positionX = x;
        	this.positionY = y;
        	this.positionZ = z;
        	this.attModel = attModel;
        	this.distOrRoll = distOrRoll;
        	this.volume = volume;
    		
    		// The channel must be claimed before updateGain, which sends the gain to this channel.
    		this.source = getNextChannel(sourcename);
    		this.updateGain();
    		
        	// AL Source aktivieren
        	gm.getAudioInterface().alSourcePlay(this.source, buffer, type, toLoop);
    	}
    	
    	/**
    	 * Setzt die Sound-Lautstärke
    	 */
    	public void updateGain()
    	{
    		float gain;
	    	if(this.attModel)
	    	{
	    		double dX = this.positionX - listenerX;
			    double dY = this.positionY - listenerY;
			    double dZ = this.positionZ - listenerZ;
			    // Linear falloff: with range 16, distance 4 gives gain 0.75, and distance 16 or
			    // more gives 0.
			    float dist = (float) Math.sqrt((dX*dX + dY*dY + dZ*dZ));
			    
		        if (dist <= 0.0f)
		        	gain = 1.0f;
		        else if (dist >= this.distOrRoll)
		        	gain = 0.0f;
		        else
		        	gain = 1.0f - (dist / this.distOrRoll);
		        
		        if(gain > 1.0F)
		        	gain = 1.0F;
		        if(gain < 0.0F)
		        	gain = 0.0F;
	    	}
	    	else
	    		gain = 1.0f;
	    	
	    	// Sent gain is attenuation times volume, e.g. 0.75 × 0.5 = 0.375.
	    	gm.getAudioInterface().alGain(this.source, gain * this.volume);
    	}
    }
}
