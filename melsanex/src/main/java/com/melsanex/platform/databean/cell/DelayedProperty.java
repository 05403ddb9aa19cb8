/*
 * Delays a cell property update until its value has stopped changing for more than 1.5 seconds.
 * Each instance registers in a shared list on construction and leaves it on destroy. A single
 * background thread polls the list every 100 ms and hands each quiet, unposted instance to
 * UIUpdater once; a fresh property change restarts the quiet period.
 */
package com.melsanex.platform.databean.cell;

import app.bean.PropertyHolder;

import com.melsanex.common.CommonUtil;
import com.melsanex.common.util.ItemList;

import java.beans.PropertyChangeEvent;
import java.util.List;

public class DelayedProperty extends BaseProperty {
	private long lastUpdate = 0;
	private boolean posted = false;

	public DelayedProperty(PropertyHolder item, String property, BaseProperty.ByPassListener bypass) {
		super(item, property, bypass);
		// Registration makes the instance visible to the polling thread; destroy must be called to
		// remove it.
		all.add(this);
	}

	public DelayedProperty(PropertyHolder item, String property) {
		this(item, property, null);
	}

	@Override
	public void destroy() {
		super.destroy();
		all.remove(this);
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		super.propertyChange(evt);
		// Restarts the quiet period and re-arms posting. Example: a change at 1000 ms posts on the
		// first poll after 2500 ms.
		lastUpdate = System.currentTimeMillis();
		posted = false;
	}
	
	static ItemList all = new ItemList();
	private static boolean keepRunning = true;
	
	static {
		// Posts each property once it has been quiet for more than 1.5 seconds
		CommonUtil.startThread("DelayedProperty", () -> {
			while (keepRunning) {
				final long now = System.currentTimeMillis();
				for (DelayedProperty p : (List<DelayedProperty>) all.getItems()) {
					if (p != null && !p.posted && (now - p.lastUpdate) > 1500) {
						UIUpdater.postAndReplace(p);
						// Marked posted so the same value is not queued again on later polls.
						p.posted = true;
					}
				}
				try {
					Thread.sleep(100);
				} catch (Exception ex) {}
			}
		});
	}

	/**
	 * Lets the polling loop end after its current sleep; the thread is not restarted later.
	 */
	public static void stop() {
		keepRunning = false;
	}

}
