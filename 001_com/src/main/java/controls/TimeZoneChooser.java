package controls;

public class TimeZoneChooser {
}
