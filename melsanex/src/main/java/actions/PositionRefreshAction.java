/*
 * Applies position snapshots to the shared position directory, creating or updating each one by
 * id. Unlike the sync and update variants, it clears the position-loading flag on every consume,
 * not only on full reloads.
 */
package actions;

import app.trading.OrderRequest;
import com.melsanex.common.CommonUtil;
import com.melsanex.platform.databean.Position;
import com.melsanex.platform.databean.PositionDirectory;
import com.melsanex.platform.service.srvc.TradingService;

import java.util.Iterator;
import java.util.List;

public class PositionRefreshAction extends SyncAction {
	private List positions;
	public PositionRefreshAction(List positions, boolean clearFirst) {
		this.positions = positions;
		this.clearFirst = clearFirst;
	}
	public PositionRefreshAction(OrderRequest pos) {
		this(CommonUtil.toList(new OrderRequest[] {
				pos
		}), false);
	}
	@Override
	public void consume(TradingService service) {
		service.loadingPositions = false;
		// A full reload first drops every position held for this service's connection, before any
		// snapshot is applied.
		if(clearFirst)
			PositionDirectory.removeByConnection(service.getConnection());
		for(Iterator iterator = positions.iterator(); iterator.hasNext();) {
			OrderRequest p = (OrderRequest)iterator.next();
			Position position = Position.from(p);
			// A snapshot for which Position.from returns null is skipped. Otherwise, whether the
			// id is already known decides between updated and created.
			if(position != null)
				if(PositionDirectory.find(p.getId()) != null)
					PositionDirectory.updated(position);
				else
					PositionDirectory.created(position);
		}
	}
}
