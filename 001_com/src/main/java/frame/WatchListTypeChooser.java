package frame;

public class WatchListTypeChooser {
}
