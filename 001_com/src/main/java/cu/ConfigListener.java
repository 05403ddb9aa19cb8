package cu;

public interface ConfigListener  {
}
