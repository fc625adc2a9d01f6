/*
 * Mode codes: walk 1, bus 2, subway 3, subway with walking 4.
 */
package garralin.tdtlibrary.bus;

public class TransitConstant
{
  public static int BUS = 2;
  public static int SUBWAY = 3;
  public static int SUBWAY_WALK = 4;
  public static int WALK = 1;
}
