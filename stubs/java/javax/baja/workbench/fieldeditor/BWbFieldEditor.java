/*
 * Stand-in for the host framework (see README): the editor of one value with its facets. The
 * plain editor holds the value and saves it back unchanged; makeFor gives the editor a module
 * registers for the value's class or its nearest superclass.
 */
package javax.baja.workbench.fieldeditor;

import javax.baja.sys.BFacets;
import javax.baja.sys.BObject;
import javax.baja.sys.BasicContext;
import javax.baja.sys.Sys;
import javax.baja.workbench.BWbPlugin;

public class BWbFieldEditor
  extends BWbPlugin
{
  public static BWbFieldEditor makeFor(BObject value, BFacets facets)
  {
    BWbFieldEditor editor = (BWbFieldEditor)Sys.makeAgent(BWbFieldEditor.class, value);
    if (editor == null) editor = new BWbFieldEditor();
    editor.loadValue(value, facets);
    return editor;
  }

  public void loadValue(BObject value, BFacets facets)
  {
    this.facets = facets == null ? BFacets.NULL : facets;
    loadValue(value, new BasicContext(this.facets));
  }

  /**
   * Loads with the facets of the last load.
   */
  public void loadValue(BObject value) { loadValue(value, facets); }

  public BFacets getFacets() { return facets; }

  protected String describe()
  {
    if (!getChildren().isEmpty()) return "";
    return getValue() + (facets.isNull() ? "" : " " + facets);
  }

  private BFacets facets = BFacets.NULL;
}
