/*
 * Stand-in for the host framework (see README): a context that carries facets.
 */
package javax.baja.sys;

public class BasicContext
  implements Context
{
  public BasicContext() { this(BFacets.NULL); }

  public BasicContext(BFacets facets) { this.facets = facets == null ? BFacets.NULL : facets; }

  public BFacets getFacets() { return facets; }

  private final BFacets facets;
}
