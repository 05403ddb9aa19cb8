/*
 * The constructor reads the copier's followers from its saved map and builds a checkbox and a
 * ratio spinner for each eligible account; OK runs save, then closes. save rebuilds the copier's
 * settings map from the fields and parses a fresh CopyTradeAccount from it. That new object, not
 * the edited one, goes into the configuration's list. The two account maps share keys and order,
 * so each check pairs with its spinner.
 */
package dom;

import com.melsanex.common.Enums.Icon;
import com.melsanex.platform.common.AppConfig;
import com.melsanex.platform.databean.Account;
import com.melsanex.platform.service.AppServices;

import copytrade.CopyTradeAccount;

import controls.BaseDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Spinner;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;

/**
 * Edits a trade copier: its name, its lead account and the accounts that follow it, each at its
 * ratio. OK saves the copier with the configuration, in place of the one of the same id (or as a
 * new one), and tells the account lists.
 */
public class AccountEditor extends BaseDialog {
  private final CopyTradeAccount account;
  private final TextField nameField;
  private final ComboBox<Account> leadCombo;
  private final Map<Account, CheckBox> followChecks = new LinkedHashMap<>();
  private final Map<Account, Spinner<Double>> ratioSpinners = new LinkedHashMap<>();

  public AccountEditor(CopyTradeAccount account) {
    super(false);
    this.account = account;
    setIcon(Icon.ACCOUNTS);
    setTitle(getString("TITLE_TRADE_COPIER"));

    // A copier copies to the platform's other trading accounts, never to a copier or a replay.
    List<Account> accounts = new ArrayList<>();
    for (Account a : (List<Account>)AppServices.getAllAccounts()) if (!a.isTradeCopier() && !a.isReplay()) accounts.add(a);

    nameField = createInputField(account.getAccountName(), true);
    leadCombo = createComboBox(accounts);
    leadCombo.setValue(AppServices.getAccount(account.getCopier().getLeadAccountId()));

    // The ratios of the followers, as the copier's settings save them.
    Map<String, Double> ratios = new LinkedHashMap<>();
    // Each follower entry is a map holding an account id and a numeric ratio; an account absent
    // from them starts unchecked at ratio 1.0.
    for (Map<String, Object> f : (List<Map<String, Object>>)account.getCopier().toMap().get("followers"))
      ratios.put((String)f.get("account"), ((Number)f.get("ratio")).doubleValue());

    GridPane grid = createGridPane();
    int r = 0;
    grid.addRow(r++, createLabel("LBL_NAME"), nameField);
    grid.addRow(r++, createLabel("LBL_LEAD_ACCOUNT"), leadCombo);
    grid.add(createLabel("LBL_FOLLOWERS"), 0, r++);
    for (Account a : accounts) {
      CheckBox check = new CheckBox(a.getDisplayName());
      check.setSelected(ratios.containsKey(a.getAccountID()));
      // The range is 0.01 to 1000 with a step of 0.5, so a ratio of 1.0 steps to 1.5 or 0.5.
      Spinner<Double> ratio = new Spinner<>(0.01, 1000.0, ratios.getOrDefault(a.getAccountID(), 1.0), 0.5);
      ratio.setEditable(true);
      // A ratio can be edited only while its account is checked.
      ratio.disableProperty().bind(check.selectedProperty().not());
      followChecks.put(a, check);
      ratioSpinners.put(a, ratio);
      grid.addRow(r++, check, ratio);
    }
    setContent(grid);

    addRefreshAction(() -> {
      // The null check covers a refresh that runs before setButtons has created the button.
      if (okButton != null) okButton.setDisable(isInvalid());
    });
    setButtons(createOkButton(e -> {
      save();
      close(false);
    }), createCancelButton());
    enableFields();
  }

  /**
   * Writes the fields into the copier and saves it with the configuration: the copier read back
   * from its saved form takes the place of the one of its id in the configuration's list.
   */
  private void save() {
    String name = nameField.getText().trim();
    account.setAccountName(name);
    Map<String, Object> copier = new LinkedHashMap<>();
    // With no lead chosen, the lead key is left out of the map.
    if (leadCombo.getValue() != null) copier.put("lead", leadCombo.getValue().getAccountID());
    List<Object> followers = new ArrayList<>();
    // Iterates in the order of the accounts list, since both maps are LinkedHashMaps; only checked
    // accounts become followers.
    followChecks.forEach((a, check) -> {
      if (!check.isSelected()) return;
      Map<String, Object> f = new LinkedHashMap<>();
      f.put("account", a.getAccountID());
      f.put("ratio", ratioSpinners.get(a).getValue());
      followers.add(f);
    });
    copier.put("followers", followers);
    Map<String, Object> m = account.toMap();
    m.put("copier", copier);
    // The copier parsed from the merged map is the one stored; the edited account object itself is
    // not put in the list.
    CopyTradeAccount saved = CopyTradeAccount.parse(m);

    List<CopyTradeAccount> list = new ArrayList<>((List<CopyTradeAccount>)AppConfig.getPinnedColumns());
    int i = 0;
    while (i < list.size() && !list.get(i).getAccountID().equals(saved.getAccountID())) i++;
    if (i < list.size()) list.set(i, saved);
    else list.add(saved);
    // The list is set before the configuration is saved, and the account listeners are told last.
    AppConfig.setPinnedColumns(list);
    AppConfig.saveConfig();
    AppServices.fireAccountsChanged();
  }
}
