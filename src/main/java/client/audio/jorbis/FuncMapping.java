/*
 * Abstract mapping stage with pack, unpack, look, free and inverse steps; mapping_P holds one
 * Mapping0 instance.
 */
package client.audio.jorbis;

import client.audio.jogg.Buffer;

abstract class FuncMapping
{
	
abstract void   pack(Info info,Object buffer, Buffer jb);
abstract Object unpack(Info info,Buffer jb);
abstract Object look(DspState vd,InfoMode vm, Object m);
abstract void   free_info(Object i);
abstract void   free_look(Object i);
abstract int inverse(Block vb, Object l);

public static FuncMapping[] mapping_P={new Mapping0()};

}
