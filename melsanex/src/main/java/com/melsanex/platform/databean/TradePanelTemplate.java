/*
 * Keeps named trade panel templates in a static registry, read from and written to a JSON array
 * file in the workspace. Each template is a Settings object described by one shared definition,
 * and templates compare equal by name alone.
 */
package com.melsanex.platform.databean;

import com.melsanex.common.util.JsonUtil;
import com.melsanex.common.CommonUtil;
import com.melsanex.common.util.ItemList;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TradePanelTemplate extends Settings {
	public TradePanelTemplate(JSONObject json) {
		fromJSON(json);
	}

	public TradePanelTemplate(String name) {
		set("name", name);
	}

	public String getName() { return (String) get("name"); }
	public String getSettings() { return (String) get("settings"); }

	public void delete() {
		all.remove(this);
	}

	@Override
	public TradePanelTemplate clone() {
		return (TradePanelTemplate) super.clone();
	}

	@Override
	public boolean equals(Object obj) {
		// Equality uses only the name. A non-template argument, or a null name on this side, ends
		// in the catch and returns false.
		if (obj == null) return false;
		if (obj == this) return true;
		try {
			TradePanelTemplate tpt = (TradePanelTemplate) obj;
			return getName().equals(tpt.getName());
		}
		catch (Exception e) {
			return false;
		}
	}

	@Override
	public String toString() {
		return "TradePanelTemplate: " + getName();
	}

	@Override
	protected Definition getDefinition() {
		return def;
	}

	private static Definition def = new TradePanelTemplateDefinition();
	private static ItemList<TradePanelTemplate> all = new ItemList<>();

	public static void read() {
		// The registry is cleared first, so a missing, empty or unparsable file leaves no
		// templates.
		clear();
		File f = Workspace.findFile("trade_panel_templates");
		if (f != null && f.exists()) {
			String json = CommonUtil.readFile(f);
			if (CommonUtil.isEmpty(json)) return;
			try {
				List<TradePanelTemplate> tmp = new ArrayList<>();
				for (JSONObject json2 : JsonUtil.asObjList(new JSONArray(json))) {
					tmp.add(new TradePanelTemplate(json2));
				}
				// Templates are installed together only after every entry parses, so one bad entry
				// leaves the registry empty.
				all.setAll(tmp);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Writes the whole registry as an array; the overload below targets any given directory.
	 */
	public static void saveAll() {
		File f = new File(Workspace.findDir("trade_panel_templates"), "trade_panel_templates.json");
		CommonUtil.writeFile(f, write());
	}
	public static void saveAll(File dir) {
		File f = new File(dir, "trade_panel_templates.json");
		CommonUtil.writeFile(f, write());
	}
	private static String write() {
		JsonWriter writer = new JsonWriter();
		return writer.toJson(all.getItems());
	}
	public static void export(TradePanelTemplate t, File file) {
		// Exports a single template as its own JSON object rather than as an array.
		CommonUtil.writeFile(file, t.toJSON());
	}
	public static void register(TradePanelTemplate t) {
		all.add(t);
	}
	public static void setAll(List<TradePanelTemplate> a) {
		all.setAll(a);
	}
	public static void clear() {
		all.clear();
	}
	public static List<TradePanelTemplate> getAll() {
		return all.getItems();
	}
}
