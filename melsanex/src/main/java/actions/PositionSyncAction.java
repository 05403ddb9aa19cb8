/*
 * Applies position snapshots to the shared position directory, creating or updating each one by
 * id. A full reload (clearFirst) clears the position-loading flag and first removes the
 * connection's positions. It passes true to removeByConnection, where PositionUpdateAction passes
 * false.
 */
package actions;

import app.trading.OrderRequest;
import com.melsanex.common.CommonUtil;
import com.melsanex.platform.databean.Position;
import com.melsanex.platform.databean.PositionDirectory;
import com.melsanex.platform.service.srvc.TradingService;

import java.util.Iterator;
import java.util.List;

public class PositionSyncAction extends SyncAction {
	private List positions;

	public PositionSyncAction(List positions, boolean clearFirst) {
		this.positions = positions;
		this.clearFirst = clearFirst;
	}

	public PositionSyncAction(OrderRequest pos) {
		this(CommonUtil.toList(new OrderRequest[] {
				pos
		}), false);
	}

	@Override
	public void consume(TradingService service) {
		if(clearFirst)
			service.loadingPositions = false;
		// Removal must come before the loop, or the incoming snapshots would be removed along with
		// the old positions.
		if(clearFirst)
			PositionDirectory.removeByConnection(service.getConnection(), true);
		for(Iterator iterator = positions.iterator(); iterator.hasNext();) {
			OrderRequest p = (OrderRequest)iterator.next();
			Position position = Position.from(p);
			// Snapshots for which Position.from returns null are skipped, and the id lookup
			// chooses between updated and created.
			if(position != null)
				if(PositionDirectory.find(p.getId()) != null)
					PositionDirectory.updated(position);
				else
					PositionDirectory.created(position);
		}
	}

}
