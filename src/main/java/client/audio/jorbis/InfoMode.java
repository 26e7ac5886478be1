/*
 * Plain holder of four integer mode settings, with no methods.
 */
package client.audio.jorbis;

class InfoMode
{
  int blockflag;
  int windowtype;
  int transformtype;
  int mapping;
}
