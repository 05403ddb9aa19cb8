/*
 * Copier settings that go to and from a plain map, with "lead" holding the lead account id and
 * "followers" a list of follower maps that FollowerAccount reads and writes. getFollowerAccount
 * searches the followers in list order.
 */
package copier;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What a trade copier copies to: its follower accounts, and the account whose positions and
 * history stand for the copier (its lead).
 */
public class CopierSettings
{
  private String leadAccountId;
  private final List<FollowerAccount> followers = new ArrayList<>();

  public CopierSettings()
  {
  }

  /** Reads the form written by toMap. */
  @SuppressWarnings("unchecked")
  public CopierSettings(Map<String, Object> m)
  {
    leadAccountId = (String)m.get("lead");
    Object list = m.get("followers");
    // A missing or non-list entry leaves no followers, and list entries that are not maps are
    // skipped.
    if (list instanceof List)
      for (Object o : (List<Object>)list) if (o instanceof Map) followers.add(FollowerAccount.parse((Map<String, Object>)o));
  }

  public Map<String, Object> toMap()
  {
    Map<String, Object> m = new LinkedHashMap<>();
    // No "lead" key is written while there is no lead, so a round trip keeps it null.
    if (leadAccountId != null) m.put("lead", leadAccountId);
    List<Object> list = new ArrayList<>();
    for (FollowerAccount f : followers) list.add(f.toMap());
    // The followers list is always written, empty when there are none.
    m.put("followers", list);
    return m;
  }

  public String getLeadAccountId() { return leadAccountId; }

  /** The follower with the account id, or null when that account does not follow. */
  public FollowerAccount getFollowerAccount(String accountId)
  {
    // When an account id appears twice, the first match wins; a null id never matches.
    for (FollowerAccount f : followers) if (f.getAccountId() != null && f.getAccountId().equals(accountId)) return f;
    return null;
  }
}
