/*
 * Contract for objects driven by a periodic update call, such as Device.
 */
package server.tileentity;

public interface ITickable
{
    void update();
}
