/*
 * Edits an alert's conditions as a column of ConditionEditor rows and writes them back to the
 * Alert on request. The constructor builds one editor per stored condition, applies them and lays
 * them out. hasChanges and applyToAlert both build a fresh list from the editors through
 * collectConditions, so callers can check for edits before committing them.
 */
package alerts;

import com.melsanex.common.CommonUtil;
import com.melsanex.platform.databean.Alert;
import com.melsanex.platform.databean.AlertCondition;

import cu.ConfigListener;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.VBox;

public class AlertConditionsPane extends BorderPane implements ConfigListener {
    List<ConditionEditor> conditionEditors = new ArrayList<>();
    Alert alert;

    public AlertConditionsPane(Alert alert) {
        this.alert = alert;

        // Create the condition input rows
        ArrayList<AlertCondition> conditions = new ArrayList(alert.getConditions());
        // With no stored conditions, one blank condition is added, so the pane always opens with
        // at least one editable row.
        if (conditions.isEmpty()) conditions.add(new AlertCondition());
        for (AlertCondition c : conditions) {
            conditionEditors.add(new ConditionEditor(this, c));
        }
        rebuildEditors();

        // Whenever the pane's disabled state flips, in either direction, every editor refreshes
        // its fields.
        disableProperty().addListener((v,ov,nv) -> {
            for (ConditionEditor ce : conditionEditors) {
                ce.enableFields();
            }
        });
    }

    final void rebuildEditors() {
        for (ConditionEditor ce : conditionEditors) {
            ce.apply();
        }
        setCenter(createEditorsContainer(conditionEditors));
    }

    /** The rows one above the other. */
    private Node createEditorsContainer(List<ConditionEditor> editors) {
        VBox box = createColumn(editors.toArray(new Node[0]));
        box.setPadding(insets(4, 4, 4, 4));
        return box;
    }

    /**
     * Compares the alert's stored conditions with those the editors would produce now; true means
     * applyToAlert would change the alert.
     */
    public boolean hasChanges() {
        List<AlertCondition> oldCond = alert.getConditions();
        List<AlertCondition> newCond = collectConditions();
        return !CommonUtil.isSameList(oldCond, newCond);
    }

    public void applyToAlert() {
        alert.setConditions(collectConditions());
    }

    public void resetEditors() {
        for (ConditionEditor c : conditionEditors) {
            c.reset();
        }
    }

    /**
     * Editors whose getCondition returns null are skipped, so the list can be shorter than the
     * number of rows, or empty.
     */
    public List<AlertCondition> collectConditions() {
        List<AlertCondition> list = new ArrayList<>();
        for (ConditionEditor ce : conditionEditors) {
            AlertCondition cond = ce.getCondition();
            if (cond != null) list.add(cond);
        }
        return list;
    }

}
