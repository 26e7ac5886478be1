/*
 * Abstract residue stage with pack, unpack, look, free and inverse steps; residue_P holds
 * Residue0, Residue1 and Residue2 in that order.
 */
package client.audio.jorbis;

import client.audio.jogg.Buffer;

abstract class FuncResidue
{
	
abstract void pack(Object vr,Buffer jb);
abstract Object unpack(Info vi,Buffer jb);
abstract Object look(DspState vd,InfoMode vm, Object vr);
abstract void free_info(Object i);
abstract void free_look(Object i);
abstract int inverse(Block vb,Object vl,float[][] in,int[] nonzero,int ch);

public static FuncResidue[] residue_P={new Residue0(), new Residue1(),new Residue2()};

}
