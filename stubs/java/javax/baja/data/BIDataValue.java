/*
 * Stand-in for the host framework (see README): a value that facets can hold.
 */
package javax.baja.data;

import javax.baja.sys.BInterface;

public interface BIDataValue
  extends BInterface
{
}
