package cu;

public interface ChartLinkRegistry  {
}
