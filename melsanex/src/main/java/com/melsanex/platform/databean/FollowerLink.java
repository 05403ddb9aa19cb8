/*
 * Holds one copier link and converts it to and from a single semicolon-separated line.
 */
package com.melsanex.platform.databean;

import com.melsanex.common.CommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Links a lead order of the trade copier to the orders it was copied to: the copier's account, the
 * ids of the lead order's siblings and the ids of the follower orders. Saved as text
 * (toString) and read back by parse.
 */
public class FollowerLink
{
  public final String accountId;
  public List siblingIds;
  public final List followerIds;

  public FollowerLink(String accountId, List siblingIds, List followerIds)
  {
    this.accountId = accountId;
    this.siblingIds = siblingIds == null ? new ArrayList() : siblingIds;
    this.followerIds = followerIds == null ? new ArrayList() : followerIds;
  }

  /** Reads a link from its saved text: account;siblings;followers, the ids joined by commas. */
  public static FollowerLink parse(String s)
  {
    // The limit -1 keeps trailing empty parts, and a null or short string leaves the missing parts
    // empty. "A1;s1,s2;f1" reads as account A1, siblings s1 and s2, and follower f1.
    String[] parts = (s == null ? "" : s).split(";", -1);
    return new FollowerLink(parts[0], ids(parts.length > 1 ? parts[1] : ""), ids(parts.length > 2 ? parts[2] : ""));
  }

  private static List ids(String s)
  {
    List list = new ArrayList();
    // Empty pieces are dropped, so "" yields no ids and "a,,b" yields two.
    for (String id : s.split(",")) if (!id.isEmpty()) list.add(id);
    return list;
  }

  @Override
  public String toString()
  {
    return accountId + ";" + CommonUtil.join(siblingIds, ",") + ";" + CommonUtil.join(followerIds, ",");
  }
}
