package cv; public class SettingsTab {}
