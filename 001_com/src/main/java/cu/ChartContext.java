package cu;

public class ChartContext  {
}
