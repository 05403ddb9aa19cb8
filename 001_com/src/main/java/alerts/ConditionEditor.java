package alerts;

public class ConditionEditor {
}
