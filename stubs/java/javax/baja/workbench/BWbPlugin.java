/*
 * Stand-in for the host framework (see README): a workbench plugin that loads a value into its
 * widgets and saves the edited value back. Setting it modified fires pluginModified.
 */
package javax.baja.workbench;

import javax.baja.sys.Action;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Topic;
import javax.baja.ui.BWidget;

public class BWbPlugin
  extends BWidget
{
  public static final Topic pluginModified = newTopic(0, null);
  public static final Action setModified = newAction(0, null);

  public void doSetModified()
  {
    modified = true;
    fire(pluginModified, null, null);
  }

  public boolean isModified() { return modified; }

  public void setContent(BWidget content)
  {
    getChildren().clear();
    add(null, content);
  }

  public final void loadValue(BObject value, Context cx)
  {
    this.value = value;
    doLoadValue(value, cx);
    modified = false;
  }

  public final BObject saveValue(Context cx) throws Exception
  {
    value = doSaveValue(value, cx);
    modified = false;
    return value;
  }

  public BObject getValue() { return value; }

  protected void doLoadValue(BObject value, Context cx) {}

  protected BObject doSaveValue(BObject value, Context cx) throws Exception { return value; }

  private BObject value;
  private boolean modified;
}
