/*
 * Stand-in for the host framework (see README): the station clock. Tickets invoke their action
 * on one clock thread while the component runs.
 */
package javax.baja.sys;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.baja.log.Log;

public final class Clock
{
  public static BAbsTime time() { return BAbsTime.now(); }

  public static Ticket schedule(BComponent component, BRelTime delay, Action action, BValue arg)
  {
    Ticket t = new Ticket(component, action, arg);
    t.future = timer.schedule(t::expire, delay.getMillis(), TimeUnit.MILLISECONDS);
    return t;
  }

  public static Ticket schedulePeriodically(BComponent component, BRelTime period, Action action, BValue arg)
  {
    Ticket t = new Ticket(component, action, arg);
    t.future = timer.scheduleAtFixedRate(t::expire, period.getMillis(), period.getMillis(), TimeUnit.MILLISECONDS);
    return t;
  }

  public static class Ticket
  {
    Ticket(BComponent component, Action action, BValue arg)
    {
      this.component = component;
      this.action = action;
      this.arg = arg;
    }

    public void cancel()
    {
      cancelled = true;
      future.cancel(false);
    }

    private void expire()
    {
      synchronized (lock)
      {
        if (cancelled || !component.isRunning()) return;
        try
        {
          component.invoke(action, arg, null);
        }
        catch (Throwable e)
        {
          log.error("ticket " + action + " of " + component.getName() + " failed", e);
        }
      }
    }

    private final BComponent component;
    private final Action action;
    private final BValue arg;
    private volatile boolean cancelled;
    private ScheduledFuture<?> future;
  }

  /** Held while an action runs, so that actions run one at a time. */
  static final Object lock = new Object();

  private static final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r ->
  {
    Thread t = new Thread(r, "Clock");
    t.setDaemon(true);
    return t;
  });
  private static final Log log = Log.getLog("sys");

  private Clock() {}
}
