/*
 * Static bit helpers: ilog(5)=3 counts bits up to the highest set bit, ilog2(5)=2 is floor log2,
 * and icount(5)=2 counts set bits.
 */
package client.audio.jorbis;

class Util
{
  /**
   * Because of the unsigned shift, a negative input counts as 32 bits.
   */
  static int ilog(int v)
  {
    int ret=0;
    while(v != 0)
    {
      ret++;
      v = v >>> 1;
    }
    return ret;
  }
  
  static int ilog2(int v)
  {
    int ret=0;
    while(v > 1)
    {
      ret++;
      v = v >>> 1;
    }
    return ret;
  }
  
  static int icount(int v)
  {
    int ret=0;
    while(v != 0)
    {
      ret += v & 1;
      v = v >>> 1;
    }
    return ret;
  }
}
