/*
 * Constructing one creates a Vector and keeps no reference to it.
 */
package util2;

import java.util.Vector;

public final class VectorHolder
{
  public VectorHolder()
  {
    new Vector<>();
  }
}
