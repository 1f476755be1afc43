/*
 * Stand-in for the host framework (see README): a property change on a component, as delivered
 * to the views registered for it.
 */
package javax.baja.sys;

public class BComponentEvent
{
  public BComponentEvent(BComponent source, Slot slot)
  {
    this.source = source;
    this.slot = slot;
  }

  public BComponent getSourceComponent() { return source; }

  public Slot getSlot() { return slot; }

  private final BComponent source;
  private final Slot slot;
}
