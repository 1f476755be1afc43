/*
 * Stand-in for the host framework (see README): a dotted version such as 3.6.44.2.
 */
package javax.baja.util;

public final class Version
  implements Comparable<Version>
{
  public Version(String text)
  {
    String[] parts = text.trim().split("\\.");
    numbers = new int[parts.length];
    for (int i = 0; i < parts.length; i++) numbers[i] = Integer.parseInt(parts[i]);
  }

  /**
   * Part by part; a missing part counts as 0, so 3.6 equals 3.6.0.
   */
  public int compareTo(Version other)
  {
    for (int i = 0; i < Math.max(numbers.length, other.numbers.length); i++)
    {
      int a = i < numbers.length ? numbers[i] : 0;
      int b = i < other.numbers.length ? other.numbers[i] : 0;
      if (a != b) return Integer.compare(a, b);
    }
    return 0;
  }

  private final int[] numbers;
}
