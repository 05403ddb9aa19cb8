package cu;

public class StatusBarOptions  {
}
