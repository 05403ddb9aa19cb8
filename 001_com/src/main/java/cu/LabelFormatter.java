package cu;

public interface LabelFormatter<T> {
  String format(T value);
}
