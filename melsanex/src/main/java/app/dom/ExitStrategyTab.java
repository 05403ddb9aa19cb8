/*
 * Shows the registered exit strategies in a settings tab, with a toolbar to add, edit, copy,
 * delete and reorder them. Every change goes through the static ExitStrategy registry (register,
 * remove, setAll, notifyUpdate). The tab listens to that registry and reloads the list in
 * updated(). The listener is added in createContent and removed in destroy, so destroy must run
 * for a tab that was built.
 */
package app.dom;

import com.melsanex.common.CommonUtil;
import com.melsanex.common.Enums.Icon;
import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.databean.ExitStep;
import com.melsanex.platform.databean.ExitStrategy;
import com.melsanex.platform.databean.UpdateListener;

import cv.SettingsTab;
import cv.TabHost;

import java.util.ArrayList;

import javafx.scene.control.Button;
import javafx.scene.control.ListView;
import javafx.scene.control.ToolBar;

public class ExitStrategyTab extends SettingsTab implements UpdateListener {
  private ListView<ExitStrategy> strategyList;
 
  public ExitStrategyTab(TabHost owner) {
    super(owner, "TAB_EXIT_STRATEGIES", "MSG_MANAGE_EXIT_STRATEGIES");
  }

  @Override
  protected void createContent() {
    Button addBtn = createButton(Icon.PLUS, "TIP_ADD_EXIT_STRATEGY", e -> {
      var exitStrategy = new ExitStrategy();
      // A new strategy starts with three steps of 33, 33 and 34 percent, which total 100, so the
      // dialog's quantity check accepts it without a prompt.
      exitStrategy.set("steps", CommonUtil.toList(new ExitStep(33.0), new ExitStep(33.0, 10.0, 20.0), new ExitStep(34.0, 10.0, 30.0)));
      var dlg = new ExitStrategyDialog(exitStrategy);
      dlg.showAndWait();
      // Only an accepted dialog registers the strategy, so cancelling adds nothing.
      if (!dlg.isCancelled())
        ExitStrategy.register(dlg.getStrategy());
    });

    Button editBtn = createButton(Icon.PENCIL, "TIP_EDIT_EXIT_STRATEGY", e -> {
      // The dialog gets the selected strategy object itself. On OK, notifyUpdate lets listeners,
      // this tab among them, reload.
      var dlg = new ExitStrategyDialog(strategyList.getSelectionModel().getSelectedItem());
      dlg.showAndWait();
      if (!dlg.isCancelled())
        ExitStrategy.notifyUpdate();
    });

    Button copyBtn = createButton(Icon.COPY, "TIP_COPY_EXIT_STRATEGY", e -> {
      var exitStrategy = strategyList.getSelectionModel().getSelectedItem();
      if (exitStrategy == null) return;
      // The copy gets a new id and a " (Copy)" suffix, so "Scalp" is registered as a separate
      // entry named "Scalp (Copy)".
      exitStrategy = (ExitStrategy)exitStrategy.clone();
      exitStrategy.set("id", CommonUtil.generateId());
      exitStrategy.set("name", exitStrategy.getName()+" (Copy)");
      ExitStrategy.register(exitStrategy);
    });

    Button deleteBtn = createButton(Icon.DELETE, "TIP_DELETE_EXIT_STRATEGY", e -> {
      removeSelected();
      enableFields();
    });

    Button upBtn = createButton(Icon.ARROW_UP, "TIP_MOVE_SELECTED_UP", e -> { 
      UIUtil.moveSelectedUp(strategyList); 
      enableFields(); 
      // After a move, the list's order is pushed to the registry, so the order shown becomes the
      // stored order.
      ExitStrategy.setAll(strategyList.getItems()); 
    });

    Button downBtn = createButton(Icon.ARROW_DOWN, "TIP_MOVE_SELECTED_DOWN", e -> { 
      UIUtil.moveSelectedDown(strategyList); 
      enableFields(); 
      ExitStrategy.setAll(strategyList.getItems()); 
    });

    strategyList = createListView(500, -1, true, s -> ((ExitStrategy)s).getName());
    strategyList.getItems().setAll(ExitStrategy.getAll());
    strategyList.setMaxWidth(Double.MAX_VALUE);
    // The delete key and double-click fire the buttons. A JavaFX button does nothing on fire while
    // disabled, so these follow the same selection rules.
    setDeleteAction(strategyList, () -> deleteBtn.fire());
    setDoubleClickHandler(strategyList, e -> editBtn.fire());
    
    var toolbar = new ToolBar(addBtn, editBtn, copyBtn, deleteBtn, upBtn, downBtn);
    addNode(toolbar);
    addNode(strategyList);
    addRefreshAction(() -> {
      var selection = strategyList.getSelectionModel().getSelectedItems();
      deleteBtn.setDisable(CommonUtil.isEmpty(selection));
      // Edit and copy need exactly one selected strategy; delete and the move buttons need at
      // least one.
      editBtn.setDisable(selection.size() != 1);
      copyBtn.setDisable(selection.size() != 1);
      upBtn.setDisable(CommonUtil.isEmpty(selection));
      downBtn.setDisable(CommonUtil.isEmpty(selection));
    });

    ExitStrategy.addListener(this);
  }

  @Override
  public void updated() {
    // Runs on the FX thread because it changes the ListView. The selection is saved before the
    // items are replaced, then only strategies still registered are selected again. The loop goes
    // over a copy so entries can be removed from selected.
    UIUtil.runOnFxThread(() -> {
      var selected = new ArrayList<ExitStrategy>(strategyList.getSelectionModel().getSelectedItems());
      strategyList.getItems().setAll(ExitStrategy.getAll());
      // drop selections that no longer exist
      for(var selected2 : new ArrayList<ExitStrategy>(selected))
        if (!ExitStrategy.getAll().contains(selected2))
          selected.remove(selected2);
      strategyList.getSelectionModel().clearSelection();
      for(var s : selected)
        strategyList.getSelectionModel().select(s);
    });
  }

  @Override
  public void destroy() {
    super.destroy();
    ExitStrategy.removeListener(this);
  }

  private void removeSelected() {
    var list = strategyList.getSelectionModel().getSelectedItems();
    // An empty selection returns without calling the registry.
    if (CommonUtil.isEmpty(list)) return;
    ExitStrategy.remove(list);
  }
}
