/*
 * Sets up a Rithmic-based service for MES Capital, whose constructor replaces the inherited
 * environment list with paper trading plus environments whose system name matches "MES Capital".
 */
package com.melsanex.platform.service.rithmic;

import com.melsanex.common.CommonUtil;
import com.melsanex.platform.common.Enums;

public class MesCapitalService extends RithmicService {

	public MesCapitalService() {
		super(Enums.ServiceType.MES_CAPITAL);
		// Offer paper trading plus every MES Capital environment
		environments.clear();
		environments.add(REnv.PAPER_TRADING);
		REnv[] envs = REnv.values();
		for (REnv env:envs) {
			if (CommonUtil.matchesAny(env.getSystemName(), new String[] {"MES Capital"}))
				environments.add(env);
		}
	}
	
	@Override
	public String getGroupName() {
		return "MES Capital";
	}
}
