package client.audio;

import common.log.Log;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.SourceDataLine;

/**
 * The audio output: its own thread mixes the sound sources and the MIDI decoder into 16-bit
 * stereo at 48 kHz and writes it to a line of javax.sound.sampled, frameSize samples at a time.
 * Sources are numbered by the channels of SoundManager and play the mono samples CodecJOrbis
 * decodes. While no device is open, sources and MIDI are not taken and nothing plays.
 */
public class AudioInterface
{
	public static final int SAMPLERATE = 48000;

	private static class Source
	{
		short[] buffer;
		int pos;
		boolean loop;
		Volume type = Volume.SFX;
		float gain = 1.0f;
	}

	private final int frameSize;
	private final int bufferSize;
	private final boolean disabled;
	private final short[] volumes = new short[Volume.VALUES.length];
	private final float[] levels = new float[Volume.VALUES.length];
	private final short[] midiSample = new short[2];
	private Source[] sources = new Source[0];
	private volatile MidiDecoder midi;
	private long midiWait;
	private Thread thread;
	private volatile SourceDataLine line;
	private volatile boolean running;
	private volatile boolean open;

	/**
	 * @param frameSize Stereo samples mixed and written at a time
	 * @param bufferSize Buffer of the line in bytes (4 per stereo sample), 0 for the default
	 * @param disabled Without output: start() opens nothing
	 */
	public AudioInterface(int frameSize, int bufferSize, boolean disabled)
	{
		this.frameSize = Math.max(1, frameSize);
		this.bufferSize = bufferSize;
		this.disabled = disabled;
		Arrays.fill(this.volumes, (short)32767);
	}

	/**
	 * Opens the device on the audio thread and waits for it.
	 * @return true, wenn das Audiogerät geöffnet wurde
	 */
	public boolean start()
	{
		if(this.disabled || this.thread != null)
			return false;
		CountDownLatch ready = new CountDownLatch(1);
		this.running = true;
		this.thread = new Thread(() -> this.run(ready), "Audio-Thread");
		this.thread.setDaemon(true);
		this.thread.setPriority(Thread.MAX_PRIORITY);
		this.thread.start();
		while(true)
		{
			try
			{
				ready.await();
				break;
			}
			catch(InterruptedException e)
			{
			}
		}
		return this.open;
	}

	/**
	 * Stops the audio thread and closes the device.
	 * @return true, wenn ein Audiogerät geöffnet war
	 */
	public boolean end()
	{
		if(this.thread == null)
			return false;
		this.running = false;
		SourceDataLine line = this.line;
		if(line != null)
			line.stop();
		while(this.thread.isAlive())
		{
			try
			{
				this.thread.join();
			}
			catch(InterruptedException e)
			{
			}
		}
		this.thread = null;
		this.line = null;
		return line != null;
	}

	private void run(CountDownLatch ready)
	{
		SourceDataLine line;
		try
		{
			AudioFormat format = new AudioFormat(SAMPLERATE, 16, 2, true, false);
			line = AudioSystem.getSourceDataLine(format);
			if(this.bufferSize > 0)
				line.open(format, Math.max(4, this.bufferSize & ~3));
			else
				line.open(format);
			line.start();
		}
		catch(Exception e)
		{
			Log.SOUND.error("Konnte Audiogerät nicht öffnen: %s", e.getMessage());
			this.running = false;
			ready.countDown();
			return;
		}
		this.line = line;
		this.open = true;
		ready.countDown();
		byte[] data = new byte[this.frameSize * 4];
		try
		{
			while(this.running)
			{
				synchronized(this)
				{
					this.mix(data);
				}
				line.write(data, 0, data.length);
			}
		}
		catch(Exception e)
		{
			Log.SOUND.error(e, "Fehler bei der Audioausgabe");
		}
		finally
		{
			synchronized(this)
			{
				this.open = false;
				this.sources = new Source[0];
				this.midi = null;
			}
			line.close();
		}
	}

	private void mix(byte[] data)
	{
		float master = this.volumes[Volume.MASTER.ordinal()] / 32767.0f;
		for(int z = 0; z < this.levels.length; z++)
			this.levels[z] = this.volumes[z] / 32767.0f * master;
		float music = this.levels[Volume.MUSIC.ordinal()];
		for(int n = 0; n < this.frameSize; n++)
		{
			float left = 0.0f;
			float right = 0.0f;
			for(Source src : this.sources)
			{
				if(src == null || src.buffer == null)
					continue;
				float sample = src.buffer[src.pos] * src.gain * this.levels[src.type.ordinal()];
				left += sample;
				right += sample;
				if(++src.pos >= src.buffer.length)
				{
					if(src.loop)
						src.pos = 0;
					else
						src.buffer = null;
				}
			}
			MidiDecoder midi = this.midi;
			if(midi != null)
			{
				try
				{
					// The decoder gives the time to its next tick in nanoseconds, -1 at its end.
					while(this.midiWait <= 0L)
					{
						long next = midi.process();
						if(next < 0L)
						{
							this.midi = midi = null;
							break;
						}
						this.midiWait += next * SAMPLERATE;
					}
					if(midi != null)
					{
						midi.chip.generate(this.midiSample);
						left += this.midiSample[0] * music;
						right += this.midiSample[1] * music;
						this.midiWait -= 1000000000L;
					}
				}
				catch(Exception e)
				{
					Log.SOUND.error(e, "Fehler beim Abspielen von MIDI");
					this.midi = null;
				}
			}
			int l = (int)left;
			int r = (int)right;
			l = l > 32767 ? 32767 : (l < -32768 ? -32768 : l);
			r = r > 32767 ? 32767 : (r < -32768 ? -32768 : r);
			data[n * 4] = (byte)l;
			data[n * 4 + 1] = (byte)(l >> 8);
			data[n * 4 + 2] = (byte)r;
			data[n * 4 + 3] = (byte)(r >> 8);
		}
	}

	private Source getSource(int source)
	{
		if(source >= this.sources.length)
			this.sources = Arrays.copyOf(this.sources, source + 1);
		if(this.sources[source] == null)
			this.sources[source] = new Source();
		return this.sources[source];
	}

	public synchronized void alSourcePlay(int source, short[] buffer, Volume type, boolean loop)
	{
		if(!this.open)
			return;
		Source src = this.getSource(source);
		src.buffer = buffer == null || buffer.length == 0 ? null : buffer;
		src.pos = 0;
		src.loop = loop;
		src.type = type;
	}

	public synchronized void alSourceStop(int source)
	{
		if(source < this.sources.length && this.sources[source] != null)
			this.sources[source].buffer = null;
	}

	public synchronized boolean alPlaying(int source)
	{
		return source < this.sources.length && this.sources[source] != null && this.sources[source].buffer != null;
	}

	public synchronized void alGain(int source, float gain)
	{
		if(this.open)
			this.getSource(source).gain = gain;
	}

	/**
	 * @param value 0 bis 32767
	 */
	public synchronized void alSetVolume(Volume type, short value)
	{
		this.volumes[type.ordinal()] = value;
	}

	/**
	 * Replaces the playing MIDI; null stops it.
	 */
	public synchronized void alMidi(MidiDecoder midi)
	{
		this.midi = this.open ? midi : null;
		this.midiWait = 0L;
	}

	public MidiDecoder alGetMidi()
	{
		return this.midi;
	}
}
