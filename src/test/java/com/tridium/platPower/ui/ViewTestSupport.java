package com.tridium.platPower.ui;

import com.tridium.platPower.StationTestSupport;

import java.util.ArrayList;
import java.util.List;

import javax.baja.sys.BComponent;
import javax.baja.ui.BCheckBox;
import javax.baja.ui.BWidget;
import javax.baja.workbench.view.BWbComponentView;

/**
 * A started station with the view the module registers for its power service, as the workbench
 * opens it.
 */
public abstract class ViewTestSupport
  extends StationTestSupport
{
  protected static BWbComponentView view(BComponent service)
  {
    BWbComponentView view = BWbComponentView.makeFor(service);
    view.loadValue(service, null);
    return view;
  }

  /**
   * The widgets of that class in the widget tree, in order.
   */
  protected static <T> List<T> find(BWidget widget, Class<T> cls)
  {
    List<T> found = new ArrayList<>();
    if (cls.isInstance(widget)) found.add(cls.cast(widget));
    for (BWidget child : widget.getChildren()) found.addAll(find(child, cls));
    return found;
  }

  /**
   * Clicks the check box, as a user does.
   */
  protected static void toggle(BCheckBox box)
  {
    box.setSelected(!box.isSelected());
    box.fire(BCheckBox.actionPerformed, null, null);
  }
}
