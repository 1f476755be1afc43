/*
 * Stand-in for the host framework (see README): the workbench view of a component, which hears
 * of the component's property changes once registered for them. makeFor gives the view a module
 * registers for the component's class or its nearest superclass.
 */
package javax.baja.workbench.view;

import java.util.function.Consumer;

import javax.baja.sys.BComponent;
import javax.baja.sys.BComponentEvent;
import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.workbench.BWbPlugin;

public class BWbComponentView
  extends BWbPlugin
{
  public static BWbComponentView makeFor(BObject value)
  {
    return (BWbComponentView)Sys.makeAgent(BWbComponentView.class, value);
  }

  public void registerForComponentEvents(BComponent component, int depth) { component.subscribe(listener, depth); }

  public void handleComponentEvent(BComponentEvent event) {}

  /** Views that register themselves turn this off. */
  protected boolean autoRegisterForComponentEvents = true;

  private final Consumer<BComponentEvent> listener = this::handleComponentEvent;
}
