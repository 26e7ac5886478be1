package client.audio;

import com.jcraft.jogg.Packet;
import com.jcraft.jogg.Page;
import com.jcraft.jogg.StreamState;
import com.jcraft.jogg.SyncState;
import com.jcraft.jorbis.Block;
import com.jcraft.jorbis.Comment;
import com.jcraft.jorbis.DspState;
import com.jcraft.jorbis.Info;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Decodes a whole Ogg Vorbis stream through JOrbis into the format the AudioInterface plays: mono
 * 16-bit samples at its sample rate. Several channels are averaged, other rates are resampled
 * linearly. Only the first logical stream of the file is read.
 */
public class CodecJOrbis
{
	private static final int CHUNK = 4096;

	public static short[] readAll(InputStream in) throws IOException
	{
		SyncState sync = new SyncState();
		StreamState stream = new StreamState();
		Page page = new Page();
		Packet packet = new Packet();
		Info info = new Info();
		Comment comment = new Comment();
		DspState dsp = new DspState();
		Block block = new Block(dsp);
		sync.init();
		info.init();
		comment.init();

		float[][][] pcm = new float[1][][];
		int[] index = null;
		short[] data = new short[CHUNK * 4];
		int len = 0;
		int headers = 0;
		long granule = -1L;
		boolean eos = false;

		while(!eos)
		{
			int res = sync.pageout(page);
			if(res == 0)
			{
				int offset = sync.buffer(CHUNK);
				int read = in.read(sync.data, offset, CHUNK);
				if(read <= 0)
					break;
				sync.wrote(read);
				continue;
			}
			// A gap in the data: before the headers it is not a Vorbis stream, later the missing part is skipped.
			if(res < 0)
			{
				if(headers < 3)
					throw new IOException("Keine gültigen Ogg-Daten");
				continue;
			}
			if(headers == 0 && page.bos() != 0)
				stream.init(page.serialno());
			if(stream.pagein(page) < 0)
			{
				if(headers < 3)
					throw new IOException("Fehlerhafte erste Seite des Ogg-Streams");
				continue;
			}
			while((res = stream.packetout(packet)) != 0)
			{
				if(res < 0)
				{
					if(headers < 3)
						throw new IOException("Fehlerhafter Vorbis-Header");
					continue;
				}
				if(headers < 3)
				{
					if(info.synthesis_headerin(comment, packet) < 0)
						throw new IOException("Keine Vorbis-Daten");
					if(++headers == 3)
					{
						dsp.synthesis_init(info);
						block.init(dsp);
						index = new int[info.channels];
					}
					continue;
				}
				if(block.synthesis(packet) == 0)
					dsp.synthesis_blockin(block);
				int samples;
				while((samples = dsp.synthesis_pcmout(pcm, index)) > 0)
				{
					if(len + samples > data.length)
						data = Arrays.copyOf(data, Math.max(data.length * 2, len + samples));
					for(int z = 0; z < samples; z++)
					{
						float sample = 0.0f;
						for(int c = 0; c < info.channels; c++)
							sample += pcm[0][c][index[c] + z];
						data[len++] = toShort(sample / info.channels);
					}
					dsp.synthesis_read(samples);
				}
			}
			if(page.granulepos() >= 0L)
				granule = page.granulepos();
			if(page.eos() != 0)
				eos = true;
		}

		if(headers < 3)
			throw new IOException(headers == 0 ? "Keine Vorbis-Daten" : "Unvollständiger Vorbis-Header");
		// The last block is padded; the position of the last page gives the real length.
		if(granule >= 0L && granule < len)
			len = (int)granule;
		block.clear();
		dsp.clear();
		info.clear();
		stream.clear();
		sync.clear();
		return resample(data, len, info.rate, AudioInterface.SAMPLERATE);
	}

	private static short toShort(float sample)
	{
		int value = (int)(sample * 32767.0f);
		return (short)(value > 32767 ? 32767 : (value < -32768 ? -32768 : value));
	}

	private static short[] resample(short[] data, int len, int from, int to)
	{
		if(from == to || from <= 0 || len == 0)
			return Arrays.copyOf(data, len);
		int size = (int)((long)len * (long)to / (long)from);
		short[] out = new short[size];
		for(int z = 0; z < size; z++)
		{
			double pos = (double)z * (double)from / (double)to;
			int idx = (int)pos;
			double frac = pos - idx;
			int next = idx + 1 < len ? idx + 1 : len - 1;
			out[z] = (short)Math.round(data[idx] * (1.0 - frac) + data[next] * frac);
		}
		return out;
	}
}
