/*
 * Abstract time stage with pack, unpack, look, free and inverse steps; time_P holds one Time0
 * instance.
 */
package client.audio.jorbis;

import client.audio.jogg.Buffer;

abstract class FuncTime
{
	
abstract void pack(Object i,Buffer jb);
abstract Object unpack(Info vi,Buffer jb);
abstract Object look(DspState vd,InfoMode vm, Object i);
abstract void free_info(Object i);
abstract void free_look(Object i);
abstract int inverse(Block vb,Object i, float[] in,float[] out);

public static FuncTime[] time_P={new Time0()};

}
