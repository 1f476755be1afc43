/*
 * Stand-in for the host framework (see README): a label with text and an optional image.
 */
package javax.baja.ui;

import javax.baja.gx.BFont;
import javax.baja.gx.BImage;

public class BLabel
  extends BWidget
{
  public BLabel() { this(""); }

  public BLabel(String text) { this(text, null); }

  public BLabel(String text, BFont font) { this.text = text; }

  public void setText(String text) { this.text = text; }

  public void setImage(BImage image) { this.image = image; }

  protected String describe() { return image == null ? text : text + " [" + image + "]"; }

  private String text;
  private BImage image;
}
