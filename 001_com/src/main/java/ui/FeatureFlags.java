package ui;

public class FeatureFlags  {
}
