/*
 * Keeps a combo box of trading accounts in step with an instrument, or with a list of instruments,
 * and mirrors its selection into accountProperty both ways. Instrument changes, account-service
 * callbacks and ACCOUNT config updates all go through refreshItems, which calls loadAccounts on
 * the FX thread. loadAccounts builds the list and picks the selection. While this code changes the
 * value itself, updatingSelection is set so the value listener neither rebuilds the list nor
 * writes accountProperty. destroy detaches every listener the constructor added and must be called
 * for that to happen.
 */
package app.dom;

import com.melsanex.common.CommonUtil;
import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.common.AppConfig;
import com.melsanex.platform.common.ConfigurableComponent;
import com.melsanex.platform.common.Enums;
import com.melsanex.platform.databean.Account;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.service.AccountListener;
import com.melsanex.platform.service.AppServices;

import cu.ConfigListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.ComboBox;

public class AccountComboBox extends ComboBox implements ConfigurableComponent, AccountListener, ConfigListener {
    /**
     * Re-entrancy guard, true while this class sets the value itself. The value listener returns
     * early while it is set, so those paths must set accountProperty themselves.
     */
    private boolean updatingSelection = false;
    /**
     * True only when one of the two constructors without a property argument created the
     * instrument property, so destroy unbinds it only in that case.
     */
    private boolean ownsInstrumentProperty = false;
    private boolean destroyed = false;
    /**
     * When set, a selected replay account that AppServices.findAccount no longer knows is dropped
     * for the default account. Setting it does not trigger a refresh.
     */
    private boolean replayOnly = false;
    /**
     * When false, accounts whose isTradeCopier() is true are left out of the list.
     */
    private boolean includeTradeCopiers = true;
    private ObjectProperty instrumentProperty;
    private ObjectProperty accountProperty = new SimpleObjectProperty();
    /**
     * When this list is non-empty, it takes precedence over instrumentProperty for choosing which
     * accounts to list.
     */
    private List instruments = new ArrayList();
    private ChangeListener instrumentListener;
    private Runnable destroyCallback;

    public AccountComboBox() {
        this(true);
    }

    public AccountComboBox(boolean includeTradeCopiers) {
        this(new SimpleObjectProperty(), includeTradeCopiers);
        // Set after delegation, because the delegated constructor cannot tell its property was
        // created here.
        this.ownsInstrumentProperty = true;
    }

    public AccountComboBox(ObjectProperty property) {
        this(property, true);
    }

    public AccountComboBox(ObjectProperty instrumentProperty, boolean includeTradeCopiers) {
        this.instrumentListener = (given0, given1, given2) -> onInstrumentChanged(given0, (MWInstrument)given1, (MWInstrument)given2);
        this.includeTradeCopiers = includeTradeCopiers;
        this.instrumentProperty = instrumentProperty;
        // Builds the initial list before the listeners below exist, so that load does not reach
        // accountProperty through the value listener.
        this.refreshItems(false);
        this.instrumentProperty.addListener(this.instrumentListener);
        AppServices.addAccountListener(this);
        // Replay accounts are listed alone, so moving onto or off one needs a rebuild. Both old
        // and new values are checked for that reason.
        this.valueProperty().addListener((ChangeListener)(observable, oldValue, newValue) -> {
            if (this.updatingSelection) {
                return;
            }

            this.updatingSelection = true;
            Account account = (Account)oldValue;
            Account account1 = (Account)newValue;
            // Switching to or from a replay account changes the list of available accounts
            if (account != null && account.isReplay()) {
                this.refreshItems(false);
            } else if (account1 != null && account1.isReplay()) {
                this.refreshItems(false);
            }

            this.accountProperty.set(account1);
            this.updatingSelection = false;
        });
        // The round trip ends after one pass: setValue fires the value listener, which sets
        // accountProperty to the same account, so no further change event follows.
        this.accountProperty.addListener((ChangeListener)(observable, oldValue, newValue) -> {
            this.setValue((Account)newValue);
        });
        this.setMinWidth(scale(60));
        this.setMaxWidth(scale(200));
        AppConfig.addSettingsListener(this);
    }

    public MWInstrument getInstrument() {
        return (MWInstrument)this.instrumentProperty.get();
    }

    public void setInstrument(MWInstrument instrument) {
        this.instrumentProperty.set(instrument);
    }

    public ObjectProperty instrumentProperty() {
        return this.instrumentProperty;
    }

    public Account getAccount() {
        return (Account)this.accountProperty.get();
    }

    public void setAccount(Account account) {
        this.accountProperty.set(account);
    }

    public ObjectProperty accountProperty() {
        return this.accountProperty;
    }

    @Override
    public void destroy() {
        if (this.destroyed) {
            return;
        }
        
        this.destroyed = true;
        AppConfig.removeSettingsListener(this);
        this.instrumentProperty.removeListener(this.instrumentListener);
        if (this.ownsInstrumentProperty) {
            this.instrumentProperty.unbind();
        }

        this.valueProperty().unbind();
        AppServices.removeAccountListener(this);
        if (this.destroyCallback != null) {
            this.destroyCallback.run();
        }

    }

    @Override
    public void refresh() {
        this.refreshItems(true);
    }

    @Override
    public void selectDefaultAccount() {
        MWInstrument instrument = this.getInstrument();
        if (instrument == null && !CommonUtil.isEmpty((Collection)this.instruments)) {
            instrument = (MWInstrument)this.instruments.get(0);
        }

        Account account = AppServices.getDefaultAccount(instrument);
        if (account != null) {
            // The flag keeps this change from reaching accountProperty through the value listener,
            // so accountProperty is set explicitly.
            this.updatingSelection = true;
            this.setValue(account);
            this.setAccount(account);
            this.updatingSelection = false;
        }

    }

    /**
     * force skips the "list unchanged" shortcuts in loadAccounts. With an empty instruments list
     * and a null instrument property, the varargs array is [null], which lists every account.
     */
    private void refreshItems(boolean force) {
        UIUtil.runOnFxThread(() -> {
            if (!CommonUtil.isEmpty((Collection)this.instruments)) {
                this.loadAccounts(force, (MWInstrument[])this.instruments.toArray(new MWInstrument[0]));
            } else {
                this.loadAccounts(force, this.getInstrument());
            }

        });
    }

    private void loadAccounts(boolean force, MWInstrument... instruments) {
        // A null or empty array does nothing. Calls from refreshItems always pass at least one
        // element.
        if (instruments != null && instruments.length != 0) {
            this.updatingSelection = true;

            try {
                // The current selection is kept when present; otherwise the default for the first
                // instrument is tried.
                Account account = (Account)this.getValue();
                if (account == null) {
                    account = AppServices.getDefaultAccount(instruments[0]);
                }

                // A replay account is shown on its own
                if (account != null && account.isReplay()) {
                    // If the replay account is gone, the code falls through to the normal listing
                    // with the default account instead of returning.
                    if (this.replayOnly && AppServices.findAccount(account.getAccountID()) == null) {
                        account = AppServices.getDefaultAccount(instruments[0]);
                    } else {
                        // Identity check: the same replay object already shown alone means nothing
                        // to redo.
                        if (!force && this.getItems().size() == 1 && this.getItems().get(0) == account) {
                            return;
                        }

                        this.getItems().setAll(new Account[]{account});
                        if (this.getValue() == account) {
                            this.getSelectionModel().select(account);
                        } else {
                            this.setValue(account);
                        }

                        return;
                    }
                }

                // Union of the accounts for each instrument, without duplicates. A null instrument
                // contributes all accounts. Example: ES and NQ both carrying account A give A
                // once.
                List accounts = new ArrayList();
                MWInstrument[] instruments1 = instruments;
                int i = instruments.length;

                for(int instrument = 0; instrument < i; ++instrument) {
                    MWInstrument instrument1 = instruments1[instrument];
                    List accts = instrument1 == null ? AppServices.getAllAccounts() : AppServices.getAccounts(instrument1);
                    Iterator accountIterator = accts.iterator();

                    while(accountIterator.hasNext()) {
                        Account acct1 = (Account)accountIterator.next();
                        if (acct1 != null && (this.includeTradeCopiers || !acct1.isTradeCopier()) && !accounts.contains(acct1)) {
                            accounts.add(acct1);
                        }
                    }
                }

                // Unforced and identical contents: the list and selection are left untouched.
                if (!force && CommonUtil.isSameList(this.getItems(), accounts)) {
                    return;
                }

                // Use the listed instance of the account with the same ID
                if (account != null) {
                    Iterator iterator = accounts.iterator();

                    while(iterator.hasNext()) {
                        Account acct = (Account)iterator.next();
                        if (CommonUtil.isEqual(account.getAccountID(), acct.getAccountID())) {
                            account = acct;
                            break;
                        }
                    }
                }

                // Fallback order: matched selection, then default for the first instrument, then
                // the first listed account. The value stays null only when everything is empty.
                if (!accounts.contains(account)) {
                    account = AppServices.getDefaultAccount(instruments[0]);
                }

                if (account == null && !CommonUtil.isEmpty((Collection)accounts)) {
                    account = (Account)accounts.get(0);
                }

                this.getItems().clear();
                this.getItems().setAll(accounts);
                Account existing = (Account)this.getValue();
                // Clearing first forces the selection to be shown again for the same account
                if (existing == account || existing != null && account != null && CommonUtil.isEqual(existing.getAccountID(), account.getAccountID())) {
                    this.setValue(null);
                    this.setValue(account);
                } else {
                    this.setValue(account);
                }

                // Needed because the guard stops the value listener from updating accountProperty
                // here.
                this.setAccount(account);
                return;
            } catch (Exception e) {
                // Errors are printed and swallowed. The finally block clears the guard on every
                // exit, including the early returns above.
                e.printStackTrace();
                return;
            } finally {
                this.updatingSelection = false;
            }
        }

    }

    @Override
    public void updated(Enums.ConfigOption option) {
        // Only the ACCOUNT option forces a rebuild; other options are ignored.
        if (option == Enums.ConfigOption.ACCOUNT) {
            this.refreshItems(true);
        }

    }

    public void setInstruments(List instruments) {
        // Keeps the caller's list by reference, so later edits to it apply on the next refresh
        // only.
        this.instruments = instruments;
        this.refreshItems(false);
    }

    public List getInstruments() {
        return this.instruments;
    }

    public void setOnDestroy(Runnable destroyCallback) {
        this.destroyCallback = destroyCallback;
    }

    public void setReplayOnly(boolean replayOnly) {
        this.replayOnly = replayOnly;
    }

    private void onInstrumentChanged(ObservableValue observable, MWInstrument oldValue, MWInstrument newValue) {
        // Old and new instruments are ignored; the list is rebuilt from the current state.
        this.refreshItems(false);
    }
}
