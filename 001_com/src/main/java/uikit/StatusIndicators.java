package uikit;

public class StatusIndicators  {
}
