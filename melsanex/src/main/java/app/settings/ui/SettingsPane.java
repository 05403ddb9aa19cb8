/*
 * Builds a JavaFX settings form from the descriptor of a Settings object and keeps it in step with
 * later changes. buildTabs lays out each descriptor tab, creates one input node per setting
 * through createInputFX and stores it in the shared controls map under its setting id. It then
 * registers a DependencyHandler for each input dependency as a listener on the settings. rebuild
 * drops those handlers and controls and runs buildTabs again. Every settings change is passed on
 * to the registered SettingsListeners, and destroy must be called to unregister this pane and its
 * handlers from the settings.
 */
package app.settings.ui;

import com.melsanex.common.CommonUtil;
import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.common.TimeFormatter;
import com.melsanex.platform.common.themes.BarTheme;
import com.melsanex.platform.sdk.common.BarInfo;
import com.melsanex.platform.sdk.common.IndicatorInfo;
import com.melsanex.platform.sdk.common.PathInfo;
import com.melsanex.platform.sdk.common.Settings;
import com.melsanex.platform.sdk.common.X11Colors;
import com.melsanex.platform.sdk.common.desc.BarDescriptor;
import com.melsanex.platform.sdk.common.desc.IndicatorDescriptor;
import com.melsanex.platform.sdk.common.desc.InputDependency;
import com.melsanex.platform.sdk.common.desc.InputDesc;
import com.melsanex.platform.sdk.common.desc.InputDescriptor;
import com.melsanex.platform.sdk.common.desc.LabelDescriptor;
import com.melsanex.platform.sdk.common.desc.MarkerDescriptor;
import com.melsanex.platform.sdk.common.desc.PathDescriptor;
import com.melsanex.platform.sdk.common.desc.PriceBarDescriptor;
import com.melsanex.platform.sdk.common.desc.QuantityDescriptor;
import com.melsanex.platform.sdk.common.desc.SettingDescriptor;
import com.melsanex.platform.sdk.common.desc.SettingGroup;
import com.melsanex.platform.sdk.common.desc.SettingTab;
import com.melsanex.platform.sdk.common.desc.SettingsDescriptor;
import com.melsanex.platform.sdk.common.desc.SpacerDescriptor;
import com.melsanex.platform.sdk.study.Study;
import com.melsanex.platform.ui.draw.Graph;

import app.bean.ChangeNotifier;
import app.bean.SettingsListener;
import cu.ConfigListener;
import widgets.ExtraSettingsTab;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TabPane.TabClosingPolicy;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

public class SettingsPane extends BorderPane implements ConfigListener, PropertyChangeListener {
  public SettingsPane(Settings settings) {
    // With no graph or study, buildTab uses a quantity step of 1.0 and applies no themes, and
    // setGraph can supply a graph later.
    this(null, null, settings);
  }

  public SettingsPane(Graph graph, Study study, Settings settings) {
    this.graph = graph;
    this.study = study;
    this.settings = settings;
    // Registered for the pane's whole life so that every settings change reaches propertyChange;
    // destroy removes it again.
    this.settings.addPropertyChangeListener(this);
    this.descriptor = settings.getDescriptor();
  }

  public void disableControls() {
    // The raw map holds the Nodes that buildTab put there, so the cast holds; only controls built
    // so far are disabled.
    for (Node control : (Collection<Node>) controls.values()) {
      control.setDisable(true);
    }
  }

  @Override
  public void destroy() {
    listeners.clearListeners();
    settings.removePropertyChangeListener(this);
    // Handlers are registered one by one in buildTabs, so each must be removed one by one here.
    for (DependencyHandler handler : dependencyHandlers) settings.removePropertyChangeListener(handler);
    dependencyHandlers.clear();
  }

  /** Method to refresh the graph for any controls that modify the graph dynamically */
  public void setGraph(Graph graph) {
    // A null or unchanged graph is ignored, so the inputs are reloaded only when a different graph
    // arrives.
    if (graph == null) return;
    if (this.graph == graph) return;
    this.graph = graph;
    refreshInputs();
  }

  public void refreshExtraTabs() {
    // tabPane exists only when buildTabs made a TabPane, that is, with several descriptor tabs or
    // any extra tab.
    if (tabPane == null || CommonUtil.isEmpty(extraTabs)) return;
    for (ExtraSettingsTab tab : extraTabs) {
      if (tab instanceof RefreshableTab) { // Refresh the tab to apply any changes
        // The Tab is found by identity of its content, since each extra tab is itself the content
        // node of its Tab.
        tabPane.getTabs().stream().filter(t -> t.getContent() == tab).findFirst().ifPresent(t -> UIUtil.refreshTab(tabPane, t));
      }
    }
  }

  public void buildTabs() {
    List<SettingTab> tabs = descriptor.getTabs();
    // A lone tab with no extras is placed directly in the center, and tabPane then stays null.
    if (tabs.size() == 1 && CommonUtil.isEmpty(extraTabs)) {
      setCenter(buildTab(tabs.get(0)));
    } else {
      tabPane = new TabPane();
      tabPane.setTabClosingPolicy(TabClosingPolicy.UNAVAILABLE);
      setCenter(tabPane);
      for (SettingTab tab : tabs) {
        tabPane.getTabs().add(new Tab(TimeFormatter.getString(tab.getName()), buildTab(tab)));
      }
      // Extra tabs follow the descriptor tabs in the order addExtraTab received them; tabs added
      // after this call are not shown.
      for (ExtraSettingsTab tab : extraTabs) {
        tabPane.getTabs().add(new Tab(TimeFormatter.getString(tab.getTitle()), tab));
      }
    }

    for (InputDependency depend : descriptor.getDependencies()) {
      depend.setSettingsDescriptor(descriptor);
      DependencyHandler handler = new DependencyHandler(this, depend);
      // Records whether the dependency hides its control under the current settings when the
      // handler starts.
      handler.hidden = depend.isHideControl() && !depend.areConditionsMet(settings);
      dependencyHandlers.add(handler);
      settings.addPropertyChangeListener(handler);
      // Running the dependency once against the built controls sets their initial state before any
      // change event arrives.
      depend.onSourceUpdated(settings, controls); // Do this once for initial states.
    }
  }

  /** Builds the form again, so that controls a dependency hides or shows are left out or placed. */
  void rebuild() {
    // Without removing the old handlers first, each rebuild would leave them listening alongside
    // the new ones.
    for (DependencyHandler handler : dependencyHandlers) settings.removePropertyChangeListener(handler);
    dependencyHandlers.clear();
    controls.clear();
    // Resetting tabPane lets buildTabs choose the layout afresh, and the cleared map then holds
    // only the new nodes.
    tabPane = null;
    buildTabs();
  }

  private VBox buildTab(SettingTab sTab) {
    Graph graph = this.graph;

    VBox main = createColumn();
    main.setPadding(insets(0,0,0,5));

    // The first named group gets no spacer above it
    boolean firstGroup = true;
    if (!CommonUtil.isBlank(sTab.getHeader())) {
      main.getChildren().add(createHeader(TimeFormatter.getString(sTab.getHeader()), -1));
    }

    for (SettingGroup cGroup : sTab.getGroups()) {
      if (!CommonUtil.isBlank(cGroup.getName())) {
        if (firstGroup) firstGroup = false;
        else main.getChildren().add(createSpacer(8));
        main.getChildren().add(createGroupLabel(cGroup.getName()));
      }
      GridPane grid = createGridPane();
      main.getChildren().add(grid);

      // colorLine is reset for each group and advances for paths, price bars, markers and bars, so
      // default colors cycle within a group.
      int colorLine=0;
      int col = 0;
      int row = 0;
      // row grows only for rows that are placed, so skipped rows leave no empty grid lines.
      for (SettingDescriptor[] rowData : cGroup.getRows()) {
        col = 0;
        // A row is skipped when each of its inputs is hidden by a hide dependency, and also when
        // it holds only labels and spacers.
        boolean isHiddenToHide = true;
        for (SettingDescriptor control : rowData) {
          if (control instanceof LabelDescriptor || control instanceof SpacerDescriptor) {
            continue;
          }
          boolean hidden = false;
          List<InputDependency> dependencies = descriptor.getDependencies(control.getId());
          for (InputDependency depend : dependencies) {
            if (depend.isHideControl() && !depend.areConditionsMet(settings)) {
              hidden = true;
              break;
            }
          }
          if (hidden) continue;
          isHiddenToHide = false;
        }
        if (isHiddenToHide) continue;

        HBox rowRoot = createRow();
        // In this pass labels and spacers are not skipped, so they are created and stored like any
        // other setting.
        for (SettingDescriptor control : rowData) {
          if (control instanceof InputDescriptor) {
            TimeFormatter.initInputs((InputDescriptor) control, settings, graph, study);
          } else if (control instanceof InputDesc) {
            TimeFormatter.initInputDesc((InputDesc) control, settings, graph, study);
          } else if (control instanceof PathDescriptor) {
            PathInfo cPath = settings.getPath(control.getId());
            // A default color is set only when a saved path has none; colorLine advances anyway,
            // so the third path in a group gets getStudyLine3 whether or not the first two had
            // colors.
            if (cPath != null && cPath.getColor() == null) {
              cPath = settings.getPath(control.getId());
              settings.setPath(control.getId(), cPath.setColor(lineColor(colorLine)));
            }
            colorLine++;
          }
          else if (control instanceof PriceBarDescriptor) {
            colorLine++;
          }
          else if (control instanceof MarkerDescriptor) {
            colorLine++;
          }
          else if (control instanceof IndicatorDescriptor) {
            IndicatorInfo info = settings.getIndicator(control.getId());
            // A missing label color means default indicator colors: white label with black text.
            if (info != null && info.getLabelColor() == null) {
              settings.setIndicator(control.getId(), info.setLabelColor(X11Colors.WHITE).setTextColor(X11Colors.BLACK));
            }
           }
          else if (control instanceof BarDescriptor) {
            BarInfo info = settings.getBars(control.getId());
            if (info != null && info.getColor() == null) {
              info = settings.getBars(control.getId());
              settings.setBars(control.getId(), new BarInfo(lineColor(colorLine), info.getFixedWidth(), info.isEnabled()));
            }
            colorLine++;
          }
          else if (control instanceof QuantityDescriptor) {
            QuantityDescriptor qDescr = (QuantityDescriptor) control;
            // Example: an increment of 0.01 gives step and minimum 0.01 and maximum 999999.99,
            // unless the default value is larger; increments under 0.000001 are raised to it.
            double qInc = graph == null ? 1.0 : CommonUtil.round(graph.getInstrument().getQuantityInc(), 8);
            if (qInc < 0.000001) qInc = .000001;
            qDescr.setStep(qInc);
            qDescr.setMinValue(qInc);
            double def = CommonUtil.valueOrDefault(qDescr.getDefaultValue(), 0.0);
            double max = CommonUtil.max(qInc * 99999999.0, def);
            qDescr.setMaxValue(max);
          }

          // The node is stored even if it is hidden below, so dependencies can still reach it
          // through the map.
          Node controlInput = control.createInputFX(settings, false);
          controls.put(control.getId(), controlInput);
          if (graph != null) {
            if (controlInput instanceof SettingRow) {
              ((SettingRow) controlInput).applyTheme(graph.getBarTheme());
              ((SettingRow) controlInput).applyTheme(graph.getStudyTheme());
            }
            if (controlInput instanceof QuantityControl) {
              ((QuantityControl) controlInput).setQuantityInfo(graph.getInstrument());
            }
          }
          // Hidden controls in an otherwise visible row are created and stored but not placed.
          boolean hidden = false;
          List<InputDependency> dependencies = descriptor.getDependencies(control.getId());
          for (InputDependency depend : dependencies) {
            if (depend.isHideControl() && !depend.areConditionsMet(settings)) {
              hidden = true;
              break;
            }
          }
          if (!hidden) {
            // Example in grid layout: a labelled control of width 2 at column 0 puts its label in
            // column 0, the control in columns 1 and 2, and the next one at column 3; a width of 0
            // counts as 1.
            if (cGroup.isGridLayout()) {
              if (control.isShowLabel()) grid.add(createLabel(control.getLabel()), col++, row);
              int span = control.getGridWidth();
              if (span == 0) span = 1;
              grid.add(controlInput, col, row, span, 1);
              col+=span;
            } else {
              // In row layout the first placed control puts its label, or a blank, in column 0 and
              // the row box in column 1; later controls and their labels are appended to that box.
              if (col==0) {
                if (control.isShowLabel()) grid.add(createLabel(control.getLabel()), col++, row);
                else grid.add(createBlankLabel(""), col++, row);
                rowRoot.getChildren().add(controlInput);
                grid.add(rowRoot, col, row);
              } else {
                if (control.isShowLabel()) rowRoot.getChildren().add(createLabel(control.getLabel()));
                rowRoot.getChildren().add(controlInput);
              }
            }
          }
        }
        row++;
      }
    }
    return main;
  }

  /**
   * For each stored control, reloads the input choices for the new graph, keeps the current value
   * if still offered, else uses the saved input, then the default, then the first choice.
   */
  private void refreshInputs() {
    Graph graph = this.graph;
    if (graph == null) return;
    for (String id : (Set<String>) controls.keySet()) {
      SettingDescriptor descr = settings.getDescriptor().getSetting(id);
      Object control = controls.get(id);

      if (descr instanceof InputDescriptor) {
        InputDescriptor inp = (InputDescriptor) descr;
        TimeFormatter.initInputs(inp, settings, graph, study); // Just be sure this is set. it should already.

        // For an InputDescriptor the stored node is the combo box itself, whereas for an InputDesc
        // it is a pane holding one.
        ComboBox combo = (ComboBox)control;
        Object value = combo.getValue();
        combo.getItems().setAll(inp.getInputs());
        if (combo.getItems().contains(value)) combo.setValue(value);
        else {
          Object def = settings.getInput(id);
          if (def == null) def = inp.getDefaultValue();
          if (def != null) combo.setValue(def);
          else combo.setValue(inp.getInputs()[0]);
        }
      }
      else if (descr instanceof InputDesc) {
        InputDesc inp = (InputDesc) descr;
        TimeFormatter.initInputDesc(inp, settings, graph, study); // Just be sure this is set. it should already.

        ComboBox combo = ((InputSelectorPane)control).getInputCombo();
        Object value = combo.getValue();
        combo.getItems().setAll(inp.getInputs());
        if (combo.getItems().contains(value)) {
          combo.setValue(value);
        }
        else {
          Object def = settings.getInput(id);
          if (def == null) def = inp.getDefaultValue();
          if (def != null) combo.setValue(def);
          else combo.setValue(inp.getInputs()[0]);
        }
      }
      else if (control instanceof QuantityControl) {
        ((QuantityControl) control).setQuantityInfo(graph.getInstrument());
      }
    }
  }

  public Settings getSettings() {
    return settings;
  }

  public void addExtraTab(ExtraSettingsTab tab) {
    extraTabs.add(tab);
  }

  public void addListener(SettingsListener l) {
    listeners.addListener(l);
  }

  public void removeListener(SettingsListener l) {
    listeners.removeListener(l);
  }

  @Override
  public void propertyChange(PropertyChangeEvent event) {
    // The event's details are dropped; listeners only learn that something changed.
    listeners.fireChanged();
  }

  private Color lineColor(int line) {
    if (line % 3 == 1) return BarTheme.getTheme().getStudyLine2();
    else if (line % 3 == 2) return BarTheme.getTheme().getStudyLine3();
    else return BarTheme.getTheme().getStudyLine();
  }

  /**
   * Raw map from setting id to its input Node, shared with the dependencies through
   * onSourceUpdated.
   */
  Map controls = new HashMap();
  private Graph graph;
  private Study study;
  Settings settings;
  SettingsDescriptor descriptor;
  private ChangeNotifier listeners = new ChangeNotifier(this);
  private List<ExtraSettingsTab> extraTabs = new ArrayList<>();
  private List<DependencyHandler> dependencyHandlers = new ArrayList<>();
  TabPane tabPane;
}
