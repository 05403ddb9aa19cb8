/*
 * Builds one editable row from an AlertCondition and turns the row back into a new condition when
 * asked. The owning pane supplies the alert, which tells whether a component exists, and the
 * disabled state. apply and reset push the original condition into the fields, while getCondition
 * reads the fields into a fresh object.
 */
package alerts;

import com.melsanex.common.CommonUtil;
import com.melsanex.platform.databean.AlertCondition;

import cu.ConfigListener;

import javafx.geometry.Pos;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;

/**
 * One row of the alert conditions pane: the value the alert waits for and, for an alert on a
 * chart component, whether it follows the component's value instead. The row edits its fields
 * only; the condition it was opened with stays as it was until the pane applies the rows.
 */
public class ConditionEditor extends HBox implements ConfigListener {
    private final AlertConditionsPane pane;
    private final AlertCondition condition;
    private final TextField valueField;
    private final CheckBox targetInputBox;

    public ConditionEditor(AlertConditionsPane pane, AlertCondition condition) {
        this.pane = pane;
        this.condition = condition;
        setSpacing(getDefaultSpacing());
        setAlignment(Pos.CENTER_LEFT);
        valueField = createNumberField(condition.getTargetValue(), true);
        targetInputBox = createLabeledCheckBox("LBL_USE_TARGET_INPUT", condition.isUseTargetInput());
        getChildren().addAll(createLabel("LBL_VALUE"), valueField);
        // Only an alert on a chart component has a value to follow.
        if (hasTargetInput()) getChildren().add(targetInputBox);
    }

    /**
     * True only when the pane's alert is tied to a component; it is read anew on every call, not
     * cached.
     */
    private boolean hasTargetInput() {
        return pane.alert.getComponent() != null;
    }

    /** Shows the condition's values in the fields and enables them to match. */
    public void apply() {
        valueField.setText(CommonUtil.formatDouble(condition.getTargetValue()));
        targetInputBox.setSelected(condition.isUseTargetInput());
        enableFields();
    }

    /** Drops the edits: the fields show the condition the row was opened with again. */
    public void reset() {
        // Nothing the user types is ever written into the condition, so showing that condition
        // again is all a reset needs.
        apply();
    }

    @Override
    public void enableFields() {
        boolean off = pane.isDisable();
        // Without a component the box stays disabled, even when the saved condition has it ticked.
        targetInputBox.setDisable(off || !hasTargetInput());
        // A value that follows the component is not typed in.
        valueField.setDisable(off || targetInputBox.isSelected());
    }

    /**
     * The condition the fields describe, or null when the value is blank or not a number. One that
     * follows the component keeps the value it was opened with.
     */
    public AlertCondition getCondition() {
        AlertCondition c = new AlertCondition();
        // Without a component the flag is false whatever the box shows, since the box is then
        // neither in the row nor enabled.
        c.setUseTargetInput(hasTargetInput() && targetInputBox.isSelected());
        if (c.isUseTargetInput()) {
            // The field is not read on this path, so a blank or bad value does not stop a
            // condition that follows the component.
            c.setTargetValue(condition.getTargetValue());
            return c;
        }
        try {
            // Surrounding spaces are trimmed, so " 1.5 " gives 1.5, while "" or "abc" throws and
            // the row reports null.
            c.setTargetValue(Double.parseDouble(valueField.getText().trim()));
        }
        catch (NumberFormatException e) {
            return null;
        }
        return c;
    }
}
