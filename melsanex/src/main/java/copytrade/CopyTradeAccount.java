/*
 * Copier account that holds a CopierSettings and saves as a map with "id", "name" and "copier".
 * parse restores one, making a fresh id when none is stored. getLeadAccount resolves the lead id
 * through AppServices on every call, and returns the copier itself when there is no known lead.
 */
package copytrade;

import com.melsanex.platform.databean.Account;
import com.melsanex.platform.service.AppServices;

import copier.CopierSettings;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A trade copier: an account of the platform's own whose orders are copied to its follower
 * accounts, each at its ratio. It is saved with the configuration as a map of its id, name and
 * copier settings.
 */
public class CopyTradeAccount extends Account
{
  private static final String ID_PREFIX = "COPIER-";

  private CopierSettings copier = new CopierSettings();

  /** A new copier with a new id and no followers. */
  public CopyTradeAccount()
  {
    // New ids are COPIER- followed by a generated unique id.
    this(ID_PREFIX + Account.genUniqueID());
  }

  private CopyTradeAccount(String id)
  {
    super(id);
    setUseAccountName(true);
  }

  /** Reads the form written by toMap. */
  @SuppressWarnings("unchecked")
  public static CopyTradeAccount parse(Map<String, Object> m)
  {
    Object id = m.get("id");
    // A stored id is kept, so the copier keeps its identity across saves; without one a new id is
    // made.
    CopyTradeAccount a = id == null ? new CopyTradeAccount() : new CopyTradeAccount((String)id);
    a.setAccountName((String)m.get("name"));
    Object c = m.get("copier");
    // Without a "copier" map the settings stay empty: no lead and no followers.
    if (c instanceof Map) a.copier = new CopierSettings((Map<String, Object>)c);
    return a;
  }

  public Map<String, Object> toMap()
  {
    Map<String, Object> m = new LinkedHashMap<>();
    m.put("id", getAccountID());
    if (getAccountName() != null) m.put("name", getAccountName());
    m.put("copier", copier.toMap());
    return m;
  }

  public CopierSettings getCopier() { return copier; }

  @Override
  public boolean isTradeCopier() { return true; }

  /** The copier's lead account, when it has one that is known; else the copier itself. */
  @Override
  public Account getLeadAccount()
  {
    // Looked up on every call, so a lead id that AppServices does not know gives the copier
    // itself.
    Account lead = copier.getLeadAccountId() == null ? null : AppServices.getAccount(copier.getLeadAccountId());
    return lead != null ? lead : this;
  }
}
