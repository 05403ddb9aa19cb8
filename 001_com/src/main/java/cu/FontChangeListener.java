package cu;

public interface FontChangeListener<T> {
  void changed(T value);
}
